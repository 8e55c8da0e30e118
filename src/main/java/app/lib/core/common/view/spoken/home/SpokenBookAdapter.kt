package app.lib.core.common.view.spoken.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import app.lesson.model.BookItem
import com.talraro.huixue.japan.R

/**
 * The spoken home list: a "my books" title and the user's books, then an "all books" title and
 * the books not yet added. A book of mine opens; another one offers to be added.
 */
abstract class SpokenBookAdapter(private val context: Context) : RecyclerView.Adapter<SpokenBookAdapter.Holder>() {

    abstract fun onBookClick(bean: BookItem)

    abstract fun onAddBookClick(bean: BookItem)

    // A String is a title row, a BookItem a book row.
    private val rows = ArrayList<Any>()
    /**
     * Kept apart from rows, to tell a book of mine from one in the all-books list.
     */
    private val myBooks = ArrayList<BookItem>()

    fun setBooks(myBookList: MutableList<BookItem>, allBookList: MutableList<BookItem>) {
        myBooks.clear()
        myBooks.addAll(myBookList)
        rows.clear()
        rows.add(context.getString(R.string.spoken_home_my_books))
        rows.addAll(myBookList)
        rows.add(context.getString(R.string.spoken_home_all_books))
        rows.addAll(allBookList)
        // Rebuilds every row, so both title rows are present even when a list is empty.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder inflates viewType directly.
     */
    override fun getItemViewType(position: Int) =
        if (rows[position] is String) R.layout.spoken_home_title_item else R.layout.spoken_home_book_item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        if (row is BookItem) {
            // BookItem has no equals, so a book counts as mine only if it is the same instance
            // passed in myBookList.
            val mine = myBooks.contains(row)
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = row.bookName
            ImageLoader.loadFromContext(context, row.bookPicture, holder.itemView.findViewById<ImageView>(R.id.iv_cover))
            holder.itemView.findViewById<View>(R.id.btn_add).visibility = if (mine) View.GONE else View.VISIBLE
            // The listener is reset on each bind, since holders are reused across rows.
            holder.itemView.setOnClickListener { if (mine) onBookClick(row) else onAddBookClick(row) }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = row as String
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
