/*
 * A bottom-anchored dialog lists four fixed type labels and reports the one the user taps.
 * Construction sets up an untitled, transparent window with screen-wide content and attaches the
 * list. showSelected records the current choice before redrawing and showing, so the matching row
 * is drawn in one color and the rest in another. A tap stores that row as the new choice, notifies
 * the listener, then closes the dialog.
 */
package app.circle.question.select

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fileutil.DensityUtil
import com.talraro.huixue.japan.R

class TypeSelectDialog(context: Context, val onListener: OnTypeSelectListener) :
    Dialog(context) {
    /**
     * Row order follows this array, and the tapped string is passed unchanged to the listener, so
     * callers compare against these exact strings.
     */
    private val types = arrayOf("早读", "翻滚", "玩转", "作业")

    private val adapter = TypeAdapter()

    interface OnTypeSelectListener {
        fun onTypeSelected(type: String)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Because it is inflated with a null parent, its sizing comes from the setContentView call
        // below, which forces the width to the screen's pixel width.
        val contentView =
            LayoutInflater.from(context)
                .inflate(R.layout.circle_classes_send_question_type_select_dialog_view, null)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomSelectorDialogAnimation)
        setContentView(
            contentView,
            ViewGroup.LayoutParams(
                getContext().resources.displayMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // A Dialog's findViewById only finds these views after setContentView, so this must come
        // after that call.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun showSelected(select: String) {
        adapter.select = select
        adapter.notifyDataSetChanged()
        super.show()
    }

    inner class TypeAdapter : RecyclerView.Adapter<TypeAdapter.TypeHolder>() {
        /**
         * Starts empty, so no row is highlighted until showSelected or a tap sets a value.
         */
        var select: String = ""

        override fun onBindViewHolder(holder: TypeHolder, position: Int) {
            holder.textView.text = types[position]
            holder.textView.setTextColor(if (select == types[position]) 0xff333333.toInt() else 0xff999999.toInt())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeHolder {
            val textView = TextView(parent.context)
            textView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.textSize = 14f
            val padding = DensityUtil.dpToPx(parent.context, 16f)
            textView.setPadding(padding, padding, padding, padding)
            textView.gravity = Gravity.CENTER
            return TypeHolder(textView)
        }

        override fun getItemCount(): Int {
            return types.size
        }

        inner class TypeHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {
            init {
                textView.setOnClickListener {
                    // The listener is called before dismiss. The new selection stays in the
                    // adapter and is highlighted the next time the dialog opens.
                    select = types[adapterPosition]
                    onListener.onTypeSelected(select)
                    dismiss()
                }
            }
        }
    }
}
