/*
 * Shows an exercise question's text with at most one picture and one audio clip. setData shows or
 * hides the image view and the audio player depending on whether the question carries any. Only
 * the first entry of each list is used.
 */
package com.talraro.huixue.japan.ui.learn.exercise.type.synthesize

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.imageloader.ImageLoader
import app.school.request.ExerciseQuestion
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.learn.audio.AudioPlayView

class SynthesizeQuestionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.learn_exercise_synthesize_question_view, this)
    }

    fun setData(questionBean: ExerciseQuestion) {
        findViewById<TextView>(R.id.tv_text).text = questionBean.content

        // Visibility is set in both branches, so a reused view hides a picture left from an
        // earlier question.
        if (questionBean.images.isEmpty()) {
            findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_image).visibility = View.VISIBLE
            // Only the first image is loaded, and any later entries in images are ignored.
            ImageLoader.loadFromView(this, questionBean.images.get(0).url, findViewById<ImageView>(R.id.iv_image))
        }
        // The audio player follows the same rule: it is hidden when there is no clip, and
        // otherwise it gets the first clip's url.
        if (questionBean.audios.isEmpty()) {
            findViewById<AudioPlayView>(R.id.audioPlayView).visibility = View.GONE
        } else {
            findViewById<AudioPlayView>(R.id.audioPlayView).visibility = View.VISIBLE
            findViewById<AudioPlayView>(R.id.audioPlayView).setUrl(questionBean.audios.get(0).url)
        }
    }
}
