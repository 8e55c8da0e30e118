/*
 * Shows the spoken-course book list, split into the user's books and all books, in a vertical list
 * backed by SpokenBookAdapter. Books come from BookListRequest. On first open a cached response is
 * shown while the network request runs, and each successful response is written back to the cache.
 * Pull-to-refresh, the update broadcast sent by sendUpdateBroadcast, and a confirmed add-book
 * dialog all lead back to loadBooks(true). Adding a book first calls BookInfoRequest and reloads
 * the list only if that request succeeds.
 */
package com.talraro.huixue.japan.ui.spoken.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.learn.request.BookInfoRequest
import app.learn.request.BookListRequest
import app.lesson.model.BookItem
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import app.ui.dialog.AddBookDialog
import app.lib.core.common.view.spoken.home.SpokenBookAdapter
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.application.App
import com.talraro.huixue.japan.ui.spoken.unit.SpokenUnitActivity

class SpokenHomeActivity : StatusBarActivity() {

    companion object {
        /**
         * The class name is appended so the action string belongs to this screen alone.
         */
        private val updateAction: String = "broadcast_update" + SpokenHomeActivity::class.java.name

        fun sendUpdateBroadcast() {
            val intent = Intent()
            intent.action = updateAction

            App.instance().sendBroadcast(intent)
        }
    }

    /**
     * This is built when the activity is constructed. Book taps open the unit screen, and add taps
     * open a confirmation dialog whose confirm button calls addBook.
     */
    private val adapter = object : SpokenBookAdapter(this) {
        override fun onBookClick(bean: BookItem) {
            SpokenUnitActivity.start(this@SpokenHomeActivity, bean.bookId())
        }

        override fun onAddBookClick(bean: BookItem) {
            object : AddBookDialog(this@SpokenHomeActivity, bean) {
                override fun onConfirm(bean: BookItem) {
                    addBook(bean)
                }

            }.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spoken_home_activity)
        setTransparentStatusBar()
        registerUpdateReceiver()

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary_spoken)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadBooks(true)
        }

        loadBooks(false)
    }

    private fun registerUpdateReceiver() {
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside the app can reach it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(broadcastReceiver, IntentFilter(updateAction), Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(broadcastReceiver, IntentFilter(updateAction))
    }

    /**
     * Property initializers run at construction, so this field is set before onCreate registers
     * it.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (updateAction == action) {
                // The reload goes through runOnUiThread because loadBooks touches the refresh
                // view.
                runOnUiThread {
                    loadBooks(true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration made in onCreate.
        unregisterReceiver(broadcastReceiver)
    }

    fun addBook(bean: BookItem) {
        setLoadingVisible(true)
        // The request takes the book id as a string.
        BookInfoRequest(bean.bookId().toString())
            .onSuccess { json, data, baseApi ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    // The list is reloaded only on success, so the newly added book shows up. On
                    // an error the toast shows the server message instead.
                    reloadBooks()
                } else {
                    showToast(data.message())
                }
            }.onFailure {
                setLoadingVisible(false)
                showToast(it.message)
            }.withActivity(this)
            .executeGet()
    }

    fun reloadBooks() {
        loadBooks(true)
    }

    /**
     * With isUpdate true the refresh spinner shows while waiting for the network. With false,
     * cached books are shown at once and the network result replaces them when it arrives.
     */
    fun loadBooks(isUpdate: Boolean) {
        val bookListRequest = BookListRequest()
        bookListRequest.onSuccess { json, data, baseApi ->
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (data.isSuccess) {
                // The raw JSON is saved so that a later non-update load can read it back through
                // readCache.
                baseApi.saveToCache(json)

                // A null payload leaves the list as it is.
                data.data()?.apply {
                    showBooks(myBookList, allBookList)
                }

            } else {
                showToast(data.message())
            }
        }.onFailure {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            showToast(it.message)
        }.withActivity(this).executeGet()

        if (isUpdate) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        } else {
            // Show cached books right away; if the cache can't be read, show the refresh indicator
            try {
                val bookListResponse = bookListRequest.readCache()

                // A null cache shows nothing and does not start the spinner. Only an exception
                // does that.
                bookListResponse?.apply {
                    val data = data()
                    data?.apply {
                        showBooks(myBookList, allBookList)
                    }
                }

            } catch (e: Exception) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            }
        }
    }

    fun showToast(message: String?) {
        ToastUtil.show(message)
    }

    fun showBooks(myBookList: MutableList<BookItem>, allBookList: MutableList<BookItem>) {
        adapter.setBooks(myBookList, allBookList)
    }
}
