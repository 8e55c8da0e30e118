/*
 * Lets the user pick one class and returns it to the caller as an activity result. Class entries
 * are loaded once through ClassRequest into classList, and the adapter shows the entries that
 * match the trimmed search text, with each edit filtering that same full list again. Tapping an
 * item puts its bean under resultKey, sets RESULT_OK and finishes, while the back button finishes
 * without setting a result, so the caller gets Android's default RESULT_CANCELED.
 */
package com.talraro.huixue.japan.ui.circle.classes.question.send

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.request.ClassRequest
import app.data.request.ClassData.ClassEntry as ClassItem
import app.circle.question.select.ClassSelectAdapter as ClassAdapter
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/*选择班级*/
class SelectClassActivity : StatusBarActivity() {

    companion object {
        val resultKey = "intent_result"

        /**
         * The caller reads the picked class in onActivityResult, matching this requestCode and the
         * resultKey extra.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, SelectClassActivity::class.java)
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Keeps every loaded entry unfiltered, so each search starts again from the whole list rather
     * than from the last filtered subset.
     */
    private val classList: ArrayList<ClassItem> = ArrayList()

    private val classAdapter = ClassAdapter(object : ClassAdapter.OnClassClickListener {
        override fun onClassClick(item: ClassAdapter.ClassItem) {
            val intent = Intent()
            intent.putExtra(resultKey, item.bean)
            setResult(RESULT_OK, intent)
            finish()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_classes_send_question_select_class_activity)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = classAdapter
        }
        findViewById<EditText>(R.id.editText).also {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The text is read from the EditText itself and trimmed, so a query with only
                    // leading or trailing spaces acts like the bare word.
                    val key = it.text.toString().trim()
                    classAdapter.filter(classList, key)
                }
            })
        }
        loadClasses()
    }

    private fun loadClasses() {
        setLoadingVisible(true)
        ClassRequest().onSuccess { json, data, baseApi ->
            setLoadingVisible(false)
            if (data.isSuccess()) {
                val array = data.result()
                if (array != null) {
                    classList.addAll(array)
                    // The user may type while the request is loading, so the current query is
                    // applied to the new data instead of showing every entry.
                    val key = findViewById<EditText>(R.id.editText).text.toString().trim()
                    classAdapter.filter(array, key)
                }
            } else ToastUtil.show(data.message())
        }.onError {
            // Loading is hidden on both the success and error paths, so a failed request never
            // leaves the indicator showing.
            setLoadingVisible(false)
            ToastUtil.show(it.message)
        }.send()
    }
}
