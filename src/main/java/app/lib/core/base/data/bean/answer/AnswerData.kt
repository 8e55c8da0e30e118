/*
 * Gson model of a class task. Its fields are private and are read through accessor methods, and
 * the attachment kind is given by the codes in types.
 */
package app.lib.core.base.data.bean.answer

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AnswerData {

    /** A class task (活动) as a teacher released it, with at most one attachment. */
    class Question : Serializable {
        @SerializedName("id")
        var id = 0

        @SerializedName("classId")
        var classId = 0

        @SerializedName("className")
        var className = ""

        /**
         * The JSON key theme fills this field, which title() returns.
         */
        @SerializedName("theme")
        var title = ""

        @SerializedName("taskType")
        private var taskType = ""

        /**
         * Nullable because the reply may hold null or omit the key. content() turns null into an
         * empty string.
         */
        @SerializedName("taskWord")
        private var taskWord: String? = null

        @SerializedName("releasetime")
        private var releaseTime = ""

        @SerializedName("endtime")
        private var endtime = ""

        /** The attachment: [types] */
        @SerializedName("type")
        private var type = 0

        @SerializedName("url")
        private var url = ""

        /** 音频时长，秒 */
        @SerializedName("duration")
        private var duration = 0

        @SerializedName("coverUrl")
        private var coverUrl = ""

        fun typeName() = taskType
        fun title() = title
        fun startTime() = releaseTime
        fun endTime() = endtime
        fun content() = taskWord.orEmpty()
        fun type() = type
        fun url() = url
        fun duration() = duration
        fun coverUrl() = coverUrl

        /**
         * Compare type() against these codes: 1 is picture, 2 is audio and 3 is video. The default
         * 0 matches none of them.
         */
        companion object types {
            fun pictureType() = 1
            fun audioType() = 2
            fun videoType() = 3
        }
    }
}
