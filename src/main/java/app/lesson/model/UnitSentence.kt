/*
 * Holds one lesson sentence as Gson deserializes it: ids, score, audio URLs and the recognized
 * speech fragments in audioParsing. Those fragments drive the match percent, the highlighted text
 * and the readiness check. getCacheFile turns the ids and text into a key for locating cached
 * speech audio.
 */
package app.lesson.model

import android.content.Context
import app.media.speech.SpeechCache
import app.search.highlight.SearchHighlighter
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.Serializable

class UnitSentence : Serializable {
    //书ID
    @SerializedName("bookId")
    var bookId = 0

    //单元ID
    @SerializedName("unitId")
    var unitId = 0

    //句子ID
    @SerializedName("sentenceId")
    var sentenceId = 0

    //分数
    @SerializedName("score")
    var score = 0

    //单元图片
    @SerializedName("unitPicture")
    var unitPicture = ""

    //单元标题
    @SerializedName("unitTitle")
    var unitTitle = ""

    //句子
    @SerializedName("sentence")
    var sentence = ""

    //句子语音
    @SerializedName("voiceURL")
    var voiceURL = ""

    //跟读录音
    @SerializedName("repeatVoiceURL")
    var repeatVoiceURL = ""

    //声音分句
    @SerializedName("audioParsing")
    var audioParsing = ArrayList<String>()
        // Gson may leave the field null despite the non-null type
        get() = field ?: ArrayList()
    /**
     * The sentence text is part of the key, so editing the text gives a different cache file even
     * when the ids stay the same.
     */
    fun getCacheFile(context: Context): File {
        // The ids are separated, so 1,12,3 and 11,2,3 give different keys.
        val key = "$bookId/$unitId/$sentenceId/$sentence"
        return SpeechCache.getFile(context, key)
    }

    /**
     * Returns -1 when there are no fragments, so callers can tell "not yet recognized" apart from
     * a real 0% match.
     */
    fun getMatchPercent(): Int {
        return if (audioParsing.isNotEmpty()) SearchHighlighter.matchPercent(sentence, audioParsing) else -1
    }

    fun getHighlightedSentence(): CharSequence {
        var result: CharSequence = sentence
        // With no fragments, the plain sentence is returned unchanged.
        if (audioParsing.isNotEmpty()) {
            result = SearchHighlighter.highlight(
                    sentence,
                    audioParsing,
                    0xFFF55A0C.toInt(),
                    0xFF333333.toInt(),
                    true
            )
        }
        return result
    }

    /**
     * All three conditions must hold: fragments present, a recording URL set, and a non-negative
     * score. For example, score -1 with both lists filled gives false.
     */
    val isReady: Boolean
        get() {
            var flag = false
            if (audioParsing.isNotEmpty() && repeatVoiceURL.isNotEmpty()) {
                flag = true
            }
            return flag && score >= 0
        }
}
