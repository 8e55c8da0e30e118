package com.talraro.huixue.japan.ui.search.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.history.api.DongtaiSearchRequest
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/**
 * Circles and posts found for a keyword. It hands the keyword back, so the input screen shows it
 * again (tapping the keyword goes back there to change it).
 */
class SearchResultActivity : StatusBarActivity() {

    companion object {
        const val keywordExtra = "intent_keyword"
        private const val typeExtra = "intent_type"

        /** [type]: DongtaiSearchRequest.type_dongtai or type_ring, null for both. */
        fun start(activity: Activity, keyword: String, type: String?, requestCode: Int) {
            val intent = Intent(activity, SearchResultActivity::class.java)
                .putExtra(keywordExtra, keyword)
                .putExtra(typeExtra, type)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val results = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_result_activity)
        setDarkStatusBar(true)
        val keyword = intent.getStringExtra(keywordExtra) ?: ""
        setResult(Activity.RESULT_OK, Intent().putExtra(keywordExtra, keyword))

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_keyword).apply {
            text = keyword
            setOnClickListener { finish() }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = results.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.search_result_list_item, parent, false)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = results[position]
            }
        }

        setLoadingVisible(true)
        DongtaiSearchRequest(keyword, 0, intent.getStringExtra(typeExtra), 20)
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                val found = data.data
                if (data.isSuccess && found != null) {
                    found.rings.forEach { results.add("圈子：" + it.name) }
                    found.dongtais.forEach { results.add((it.title.ifEmpty { it.content }) + " - " + it.stuName) }
                    if (results.isEmpty()) results.add("没有找到相关内容")
                    recyclerView.adapter?.notifyDataSetChanged()
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure {
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }
            .withActivity(this)
            .executePost()
    }
}
