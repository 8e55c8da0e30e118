/*
 * Runs a spoken test over a list of TestBean items passed in the starting intent. A touch handler
 * on the record button records the current sentence, and a finished recording that was not
 * cancelled goes to upload. upload scores the recognised text with SearchHighlighter.matchPercent
 * and then passes it to saveScore. Only after that second request succeeds is the score stored in
 * scores at the current index and the next button enabled, so the sentences are scored one after
 * another. next moves index forward and, past the last sentence, shows the truncated average and
 * finishes.
 */
package com.talraro.huixue.japan.ui.spoken.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.fileutil.PcmRecorder
import app.imageloader.ImageLoader
import app.learn.request.SentenceUploadRequest
import app.learn.request.VoiceUploadRequest
import app.lesson.model.RecognitionBean
import app.lesson.model.TestBean
import app.search.highlight.RecordTouchHandler
import app.search.highlight.SearchHighlighter
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import java.io.File
import java.io.Serializable

/**
 * A unit's test: each sentence in turn is recorded, uploaded as a test recording, scored against
 * what was heard and its score saved; after the last one the average score is shown.
 */
class SpokenTestActivity : StatusBarActivity() {

    /**
     * Read from the intent on first use, which is showSentence during onCreate. start is the
     * matching writer; an intent without this extra makes the cast throw.
     */
    private val list: List<TestBean> by lazy {
        @Suppress("UNCHECKED_CAST")
        intent.getSerializableExtra(LIST_KEY) as List<TestBean>
    }
    /**
     * One slot per sentence, all 0 at first. A slot is written only when that sentence's score has
     * been saved on the server.
     */
    private val scores by lazy { IntArray(list.size) }
    private var index = 0

    /**
     * RecordTouchHandler drives the recording from the button's touch events. The overrides supply
     * the current sentence, the button label as the cancel state changes, and the file to record
     * into.
     */
    private val recordHandler by lazy {
        object : RecordTouchHandler<TestBean>(this) {
            override fun createPendingItem() = list[index]

            /**
             * The label goes back to the idle text on every finish, but only a recording that was
             * not cancelled is uploaded.
             */
            override fun onRecordFinished(isCancel: Boolean, bean: TestBean, file: File) {
                findViewById<TextView>(R.id.btn_record).setText(R.string.spoken_record)
                if (!isCancel) upload(bean, file)
            }

            override fun setCancelState(isCancel: Boolean) {
                findViewById<TextView>(R.id.btn_record)
                    .setText(if (isCancel) R.string.spoken_record_cancel else R.string.spoken_record_release)
            }

            /**
             * Every sentence uses PcmRecorder's default save file for this activity, whatever the
             * bean.
             */
            override fun getFile(bean: TestBean) = PcmRecorder.getDefaultSaveFile(this@SpokenTestActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spoken_test_activity)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        ImageLoader.loadBlurredFromFragmentActivity(this, intent.getStringExtra(PICTURE_KEY), findViewById(R.id.iv_background))
        findViewById<TextView>(R.id.btn_record).setOnTouchListener(recordHandler)
        findViewById<TextView>(R.id.btn_next).setOnClickListener { next() }
        // Shows the first sentence, since index is 0 here.
        showSentence()
    }

    private fun showSentence() {
        // For example, index 2 of a 5-item list reads "3/5".
        findViewById<TextView>(R.id.tv_progress).text = "${index + 1}/${list.size}"
        findViewById<TextView>(R.id.tv_sentence).text = list[index].sentence
        // Clears the previous sentence's score and disables next, which stays disabled until
        // saveScore succeeds for this sentence.
        findViewById<TextView>(R.id.tv_score).text = ""
        findViewById<TextView>(R.id.btn_next).isEnabled = false
    }

    private fun next() {
        // With 5 sentences, indices 0 to 3 advance and index 4 ends the test. Next is only enabled
        // after a saved score, so every slot of scores is filled by then. average().toInt()
        // truncates, so scores of 80 and 75 show 77.
        if (index < list.size - 1) {
            index++
            showSentence()
        } else {
            ToastUtil.show(getString(R.string.spoken_test_result, scores.average().toInt()))
            finish()
        }
    }

    private fun upload(bean: TestBean, file: File) {
        // The loading view stays up across both requests on the success path. Each failure branch,
        // here and in saveScore, hides it.
        setLoadingVisible(true)
        SentenceUploadRequest(bean.bookId.toString(), bean.sentenceId.toString(), file, bean.testId)
            .onSuccess { _, data, _ ->
                val heard = data.data
                // A successful response without data is handled like a refused one.
                if (data.isSuccess && heard != null) {
                    saveScore(bean, heard, SearchHighlighter.matchPercent(bean.sentence, heard.audioParsing))
                } else {
                    setLoadingVisible(false)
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

    private fun saveScore(bean: TestBean, heard: RecognitionBean, score: Int) {
        // Sends the server's learnId and repeatVoiceURL from the recognition result together with
        // the locally computed score, as a GET.
        VoiceUploadRequest(heard.learnId.toString(), bean.sentenceId.toString(), heard.repeatVoiceURL, score.toString())
            .onSuccess { _, data, _ ->
                setLoadingVisible(false)
                if (data.isSuccess) {
                    // Stores the score under the current index; saving again for the same sentence
                    // overwrites it.
                    scores[index] = score
                    // Replaces the plain sentence with one highlighted against the recognised
                    // text.
                    findViewById<TextView>(R.id.tv_sentence).text =
                        SearchHighlighter.highlight(bean.sentence, heard.audioParsing, 0xFFF55A0C.toInt(), 0xFF333333.toInt(), true)
                    findViewById<TextView>(R.id.tv_score).text = getString(R.string.spoken_score, score)
                    findViewById<TextView>(R.id.btn_next).isEnabled = true
                } else {
                    ToastUtil.show(data.message)
                }
            }
            .onFailure {
                setLoadingVisible(false)
                ToastUtil.show(it.message)
            }
            .withActivity(this)
            .executeGet()
    }

    companion object {
        private const val LIST_KEY = "intent_list"
        private const val PICTURE_KEY = "intent_picture"

        fun start(activity: Activity, list: List<TestBean>, picture: String) {
            val intent = Intent(activity, SpokenTestActivity::class.java)
            // The cast throws ClassCastException if the given list's class is not Serializable.
            intent.putExtra(LIST_KEY, list as Serializable)
            intent.putExtra(PICTURE_KEY, picture)
            activity.startActivity(intent)
        }
    }
}
