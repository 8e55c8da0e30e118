package com.talraro.huixue.japan.module.spoken.learn

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fileutil.PcmRecorder
import app.fileutil.SoundPlayer
import app.lesson.model.UnitSentence
import app.search.highlight.RecordTouchHandler
import com.talraro.huixue.japan.R
import java.io.File

/**
 * The sentence cards of a unit: play the sentence, hold to record it, play my recording once it
 * is scored; the last card starts the unit test. Each card fills the list, so the card shown is
 * the first visible one.
 */
abstract class SpokenLearnAdapter(private val activity: Activity) : RecyclerView.Adapter<SpokenLearnAdapter.Item>() {

    abstract fun onStartTest(bean: UnitSentence)

    /**
     * Called only for a recording that was not cancelled, with the card it was made on.
     */
    abstract fun onRecordFinished(item: Item, fileWav: File)

    private val list = ArrayList<UnitSentence>()

    /**
     * The sentences are copied, so the caller's list can change without affecting the cards until
     * setData runs again.
     */
    fun setData(data: List<UnitSentence>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /** The scroll that centres a card that scrollToPosition left at the list's left edge: none. */
    fun getScrollOffset() = 0

    /**
     * Null while the card at that position is off screen or not yet laid out.
     */
    fun findViewHolder(recyclerView: RecyclerView, position: Int) =
        recyclerView.findViewHolderForAdapterPosition(position) as Item?

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        return Item(LayoutInflater.from(activity).inflate(R.layout.spoken_learn_item, parent, false))
    }

    override fun onBindViewHolder(holder: Item, position: Int) {
        val sentence = list[position]
        holder.sentence = sentence
        // A scored sentence shows its highlighted form. Any other sentence shows the plain text.
        holder.setText(if (sentence.isReady) sentence.getHighlightedSentence() else sentence.sentence)
        holder.setFinished(sentence.isReady)
        // Only the last card shows the test button. It is set both ways because cards are
        // recycled.
        holder.btnTest.visibility = if (position == list.size - 1) View.VISIBLE else View.GONE
    }

    /** One sentence card; a recording made on it is handed on with the card as its item. */
    inner class Item(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is set on every bind. The click handlers read it at click time, so a recycled card
         * acts on its current sentence.
         */
        lateinit var sentence: UnitSentence
        private val tvSentence = view.findViewById<TextView>(R.id.tv_sentence)
        private val tvScore = view.findViewById<TextView>(R.id.tv_score)
        private val btnPlayMy = view.findViewById<View>(R.id.btn_play_my)
        private val btnRecord = view.findViewById<TextView>(R.id.btn_record)
        val btnTest: View = view.findViewById(R.id.btn_test)

        init {
            view.findViewById<View>(R.id.btn_play).setOnClickListener {
                SoundPlayer.play(activity, sentence.voiceURL, sentence.getCacheFile(activity), null)
            }
            btnPlayMy.setOnClickListener { SoundPlayer.playUrl(activity, sentence.repeatVoiceURL, null) }
            btnTest.setOnClickListener { onStartTest(sentence) }
            btnRecord.setOnTouchListener(object : RecordTouchHandler<Item>(activity) {
                // The card itself is the pending item that comes back in onRecordFinished.
                override fun createPendingItem() = this@Item

                override fun onRecordFinished(isCancel: Boolean, bean: Item, file: File) {
                    // The label returns to its idle text whether the recording was kept or
                    // cancelled.
                    btnRecord.setText(R.string.spoken_record)
                    if (!isCancel) this@SpokenLearnAdapter.onRecordFinished(bean, file)
                }

                override fun setCancelState(isCancel: Boolean) {
                    btnRecord.setText(if (isCancel) R.string.spoken_record_cancel else R.string.spoken_record_release)
                }

                // The file comes from PcmRecorder's default, not from the card or its sentence.
                override fun getFile(bean: Item) = PcmRecorder.getDefaultSaveFile(activity)
            })
        }

        fun setText(text: CharSequence) {
            tvSentence.text = text
        }

        /** A done card shows its score and offers my recording. */
        fun setFinished(finished: Boolean) {
            // The score is cleared when unfinished, since a recycled card may still show an
            // earlier score.
            tvScore.text = if (finished) activity.getString(R.string.spoken_score, sentence.score) else ""
            btnPlayMy.visibility = if (finished) View.VISIBLE else View.GONE
        }
    }
}
