/*
 * Runs one pronunciation question: it shows the question's sentence, plays the reference clip or
 * the learner's own recording, records the learner, uploads the recording and scores the strings
 * it returns against the sentence. The fields playUrl, audio, audioUser and audioRecorder are
 * shared by the click handlers, the recording listener and the playback receiver. A finished
 * recording sets audioUser and starts the upload. A successful upload hands its strings to
 * scoreSentences, which stores the grade as the first answer's user answer. The next button only
 * advances once every answer has a non-empty user answer, so a scored recording must come first.
 */
package app.learn.pronunciation

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.audio.play.AudioPlayUtil
import app.audio.play.AudioPlayUtil.PlaybackReceiver
import app.fileutil.AudioRecorder
import app.fileutil.PcmRecorder
import app.learn.question.ui.QuestionFragment
import app.search.highlight.SentenceScorer
import app.school.request.SpeechUploadRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.permission.PermissionManage
import java.io.File

class PronunciationFragment : QuestionFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach and unregistered in onDetach, so the receiver follows the fragment's
        // attachment.
        audioPlayBroadcast.register(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.learn_exercise_question_type_6_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        audioPlayBroadcast.unregister(context)
    }

    /**
     * Playback is reset whenever the fragment pauses, so no clip keeps playing after the question
     * leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayUtil.resetPlayback()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recording still running when the question is left lets the microphone go.
        audioRecorder?.stop()
    }

    /**
     * Null means no recording is in progress, so the record button reads this field to choose
     * between starting and stopping.
     */
    private var audioRecorder: AudioRecorder? = null
    /**
     * Holds the clip last asked to play. The playback receiver reads it through getUrl and matches
     * it against audio or audioUser to pick which button icon to change.
     */
    private var playUrl: String = ""
    private var audio = ""
    /**
     * Path of the last finished recording. It stays empty until the first recording completes, and
     * the play-my-recording button and uploadRecording both do nothing while it is empty.
     */
    private var audioUser = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置句子文本
        val sentence = view.findViewById<TextView>(R.id.tv_sentence)
        sentence.text = questionBean.getSentence()

        // 初始化分数显示
        val gradeText = view.findViewById<TextView>(R.id.tv_grade)
        gradeText.text = ""

        // 设置下一题按钮
        val nextButton = view.findViewById<Button>(R.id.btn_submit)
        nextButton.text = if (isLast) "完成" else "下一题"
        nextButton.setOnClickListener {
            // A click returns without action while any answer has an empty user answer. The first
            // answer is filled only by scoreSentences, so the button is inert until a recording
            // has been scored. Otherwise each answer is marked correct when its user answer equals
            // its correct answer.
            for (answer in questionBean.getAnswers()) {
                if (answer.getUserAnswer().isEmpty()) {
                    return@setOnClickListener
                }
                answer.isCorrect = answer.getUserAnswer() == answer.correctAnswer
            }
            // Recording and playback are both stopped before moving on, so neither carries into
            // the next question.
            audioRecorder?.stop()
            AudioPlayUtil.resetPlayback()
            nextQuestion()
        }

        // 初始化播放按钮
        audio = questionBean.audios[0].url
        val playButton = view.findViewById<ImageView>(R.id.btn_play)
        playButton.setOnClickListener {
            audioRecorder?.stop()
            // playUrl is set before playback starts, so the receiver callbacks fired for this clip
            // update the reference button.
            playUrl = audio
            // Tapping while this same clip plays stops it; otherwise it starts, replacing whatever
            // was playing.
            if (AudioPlayUtil.isPlayingUrl(audio)) {
                AudioPlayUtil.resetPlayback()
            } else {
                AudioPlayUtil.startPlayback(audio)
            }
        }

        view.findViewById<ImageView>(R.id.btn_play_my).setOnClickListener {
            if (audioUser.isEmpty()) {
                return@setOnClickListener
            }
            audioRecorder?.stop()
            playUrl = audioUser
            if (AudioPlayUtil.isPlayingUrl(audioUser)) {
                AudioPlayUtil.resetPlayback()
            } else {
                AudioPlayUtil.startPlayback(audioUser)
            }
        }

        // 初始化录音按钮
        val recordButton = view.findViewById<ImageView>(R.id.btn_record)
        recordButton.setOnClickListener {
            // Without the record-audio permission the tap is ignored.
            if (!PermissionManage.checkPermissions(context, arrayOf(Manifest.permission.RECORD_AUDIO))) {
                return@setOnClickListener
            }
            // Any playing clip is stopped so it does not overlap the recording.
            AudioPlayUtil.resetPlayback()
            activity?.let {
                // The recorder is created per recording and started; a second tap stops it.
                // onFinish clears the field back to null, so the tap after that builds a fresh
                // recorder.
                if (audioRecorder == null) {
                    audioRecorder =
                        AudioRecorder(it, recordListener, PcmRecorder.DEFAULT_TIMEOUT_MS)
                    audioRecorder?.start()
                } else {
                    audioRecorder?.stop()
                }
            }
        }
    }

    /**
     * Of these callbacks, only onStart and onFinish act: they swap the record button between its
     * active and idle icons and hand the finished file on.
     */
    private val recordListener = object : AudioRecorder.RecordListener {
        override fun onStart() {
            requireView().findViewById<ImageView>(R.id.btn_record).setImageResource(
                R.drawable.learn_exercise_question_type_6_fragment_btn_2_1
            )
        }

        override fun onTick(remainingMs: Long, elapsedMs: Long) {

        }

        override fun onFinish(file: File, success: Boolean) {
            // A question left while recording has nothing more to show or score.
            val root = view ?: return
            root.findViewById<ImageView>(R.id.btn_record).setImageResource(
                R.drawable.learn_exercise_question_type_6_fragment_btn_2_0
            )
            // The path is kept for playback and upload, and the recorder is cleared before the
            // upload begins.
            audioUser = file.path
            audioRecorder = null
            uploadRecording()
        }

        override fun onVolume(volume: Float) {

        }

        override fun onPause() {

        }

        override fun onResume() {

        }

        override fun onReady() {

        }

        override fun onError() {

        }

        override fun onStop() {

        }

        override fun onProgress(current: Long, total: Long) {

        }
    }

    /**
     * The upload is skipped when there is no recording path or the file no longer exists. The
     * loading indicator is hidden on both success and failure. A successful response with non-null
     * data goes to scoring, and any other response shows its message as a toast.
     */
    private fun uploadRecording() {
        if (audioUser.isEmpty()) {
            return
        }
        val file = File(audioUser)
        if (file.exists().not()) {
            return
        }
        showLoading(true)
        SpeechUploadRequest(file).onSuccess { _, data, baseApi ->
            showLoading(false)
            if (data.isSuccess()) {
                val strings = data.getData()
                if (strings != null) {
                    scoreSentences(strings)
                }
            } else {
                ToastUtil.show(data.getMessage())
            }
        }.onFailure { it ->
            showLoading(false)
            ToastUtil.show(it.message)
        }.withFragment(this)
            .executePost()
    }

    /**
     * Bound to the main looper so the scoring thread can post view updates back to the UI thread.
     */
    private val handlerMain = Handler(Looper.getMainLooper())
    /**
     * Each start, pause or error callback changes only the button whose clip equals playUrl. For
     * example, after a tap on the play-my-recording button, playUrl equals audioUser, so onStart
     * shows the active icon on that button alone.
     */
    private val audioPlayBroadcast =
        PlaybackReceiver(object : PlaybackReceiver.PlaybackListener {
            override fun getUrl(): String {
                return playUrl
            }

            override fun onStart() {
                if (playUrl == audio) {
                    requireView().findViewById<ImageView>(R.id.btn_play).setImageResource(
                        R.drawable.learn_exercise_question_type_6_fragment_btn_1_1
                    )
                } else if (playUrl == audioUser) {
                    requireView().findViewById<ImageView>(R.id.btn_play_my).setImageResource(
                        R.drawable.learn_exercise_question_type_6_fragment_btn_3_1
                    )
                }
            }

            override fun onLoad(isLoad: Boolean) {

            }

            override fun onProgress(progress: AudioPlayUtil.Progress) {

            }

            override fun onPause() {
                if (playUrl == audio) {
                    requireView().findViewById<ImageView>(R.id.btn_play).setImageResource(
                        R.drawable.learn_exercise_question_type_6_fragment_btn_1_0
                    )
                } else if (playUrl == audioUser) {
                    requireView().findViewById<ImageView>(R.id.btn_play_my).setImageResource(
                        R.drawable.learn_exercise_question_type_6_fragment_btn_3_0
                    )
                }
            }

            override fun onError() {
                if (playUrl == audio) {
                    requireView().findViewById<ImageView>(R.id.btn_play).setImageResource(
                        R.drawable.learn_exercise_question_type_6_fragment_btn_1_0
                    )
                } else if (playUrl == audioUser) {
                    requireView().findViewById<ImageView>(R.id.btn_play_my).setImageResource(
                        R.drawable.learn_exercise_question_type_6_fragment_btn_3_0
                    )
                }
            }
        })

    /**
     * Maps a grade to one of six messages by the first threshold that matches. For example, 25
     * takes the first message and 65 the third. Any value from 80 to 100 takes the last one, and
     * 101 or more returns an empty string.
     */
    private fun getGradeMessage(grade: Int): String {
        return when {
            grade < 30 -> "换个姿势 再读一次吧 你是最棒的"
            grade < 50 -> "还差一点点  再读一次吧 加油"
            grade < 70 -> "很有潜力 再读一次吧 加油"
            grade < 80 -> "还不错 再接再厉 加油"
            grade > 100 -> ""
            else -> "完美 非常棒"
        }
    }

    // 在子线程中评分，界面更新通过主线程 Handler 完成
    private fun scoreSentences(strings: List<String>) {
        // The match percent and the highlighted sentence are computed off the main thread. Magenta
        // and black are passed as the two highlight colours.
        Thread {
            handlerMain.post {
                showLoading(true)
            }
            val grade =
                SentenceScorer.calcMatchPercent(questionBean.getSentence(), strings)
            val sentence =
                SentenceScorer.buildHighlightedText(questionBean.getSentence(), strings, Color.MAGENTA, Color.BLACK, false)
            // Storing the grade as text, such as "85", is what later lets the next button's
            // empty-answer check pass.
            questionBean.getAnswers()[0].setUserAnswer(grade.toString())
            // The view is gone when the question was left while scoring ran.
            handlerMain.post {
                // The view lookups are null-safe because the view may be gone by the time this
                // posted block runs.
                view?.findViewById<TextView>(R.id.tv_grade)?.apply {
                    text = grade.toString()
                }
                view?.findViewById<TextView>(R.id.tv_sentence)?.apply {
                    text = sentence
                }
                view?.findViewById<Button>(R.id.btn_submit)?.apply {
                    // The submit button is made visible once a score exists.
                    visibility = View.VISIBLE
                }
                showLoading(false)
            }
        }.start()
    }
}
