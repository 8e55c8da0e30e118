/*
 * Shows the question at the top of the answer-sending screen. Both constructors inflate the same
 * layout, so lookups by id work whether the view is built in code or from XML. A single call to
 * setQuestionBean fills the text fields, hides every media view, then reveals only the one that
 * matches the question's type. It also wires taps: the picture opens an image browser, and the
 * video cover opens a video player. Calling it again with another question rebinds everything from
 * scratch.
 */
package com.talraro.huixue.japan.ui.circle.classes.answer.send

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.lib.core.base.data.bean.answer.AnswerData
import app.imageloader.ImageLoader
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.video.play.small.SmallVideoPlayActivity
import com.talraro.huixue.japan.common.view.EmojiTextView
import com.talraro.huixue.japan.common.view.Scale169ImageView
import com.talraro.huixue.japan.ui.circle.classes.audio.AudioPlayLargeView
import com.talraro.huixue.japan.ui.circle.image.browse.ImageBrowseActivity

class SendAnswerView : FrameLayout {

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.circle_classes_send_answer_top_view, this)
    }

    /**
     * This two-argument form is the one the layout inflater calls when the view is declared in
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.circle_classes_send_answer_top_view, this)
    }

    /**
     * The lint suppression covers the fixed Chinese labels that are concatenated with the start
     * and end times before being set as text.
     */
    @SuppressLint("SetTextI18n")
    fun setQuestionBean(b: AnswerData.Question) {
        findViewById<TextView>(R.id.tv_question_type).text = b.typeName()
        findViewById<EmojiTextView>(R.id.tv_question_title).text = b.title()
        findViewById<TextView>(R.id.tv_startTime).text = "开始时间：${b.startTime()}"
        findViewById<TextView>(R.id.tv_endTime).text = "结束时间：${b.endTime()}"
        findViewById<EmojiTextView>(R.id.tv_question_content).text = b.content()
        // An empty content string hides its view so no blank gap appears; the title and times are
        // always shown.
        findViewById<EmojiTextView>(R.id.tv_question_content).visibility = if (b.content()
                .isEmpty()
        ) GONE else VISIBLE

        // All three media views are reset first, so rebinding a picture question after a video
        // question does not leave the old video container visible.
        findViewById<ImageView>(R.id.iv_question_picture).visibility = GONE
        findViewById<AudioPlayLargeView>(R.id.question_audioPlayLargeView).visibility = GONE
        findViewById<FrameLayout>(R.id.fl_question_video).visibility = GONE

        // A type matching none of the three branches leaves all media hidden, giving a text-only
        // question.
        when (b.type()) {
            // The duration is passed to play scaled by 1000, so a duration of 12 becomes 12000.
            AnswerData.Question.types.audioType() -> {
                findViewById<AudioPlayLargeView>(R.id.question_audioPlayLargeView).apply {
                    visibility = VISIBLE
                }.play(b.url(), b.duration() * 1000)
            }
            // The tap handler reuses the same url that was loaded into the image, so the browser
            // shows the full version of the picture.
            AnswerData.Question.types.pictureType() -> {
                findViewById<ImageView>(R.id.iv_question_picture).visibility = VISIBLE
                ImageLoader.loadFromContext(context, b.url(),
                    findViewById<ImageView>(R.id.iv_question_picture))
                findViewById<ImageView>(R.id.iv_question_picture).setOnClickListener {
                    ImageBrowseActivity.startWithPath(context, b.url())
                }
            }
            // Only the cover image is loaded here; the video url is used only when the cover is
            // tapped.
            AnswerData.Question.types.videoType() -> {
                findViewById<FrameLayout>(R.id.fl_question_video).visibility = VISIBLE
                ImageLoader.loadFromContext(context, b.coverUrl(), findViewById<Scale169ImageView>(R.id.iv_question_video))
                findViewById<Scale169ImageView>(R.id.iv_question_video)
                    .setOnClickListener {
                        // The cast assumes the view was inflated with an Activity context; any
                        // other context throws when tapped.
                        SmallVideoPlayActivity.start(context as Activity, b.url())
                    }
            }
        }

    }
}
