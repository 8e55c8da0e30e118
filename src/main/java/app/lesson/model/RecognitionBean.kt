package app.lesson.model

import com.google.gson.annotations.SerializedName

/** The reply to a recording upload: its record id, its URL and the fragments recognised in it. */
class RecognitionBean {
    @SerializedName("learnId")
    var learnId = 0

    @SerializedName("repeatVoiceURL")
    var repeatVoiceURL = ""

    /**
     * Starts empty, so a reply without this field leaves an empty list.
     */
    @SerializedName("audioParsing")
    var audioParsing = ArrayList<String>()
}
