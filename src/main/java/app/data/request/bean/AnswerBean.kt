/*
 * Gson model of a student's answer to a class task. Keys missing from the reply keep the empty or
 * zero defaults.
 */
package app.data.request.bean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.talraro.huixue.japan.common.json.IntToBooleanTypeAdapter

/** A student's answer to a class task (a check-in), with its likes and comments. */
class AnswerBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("taskId")
    var taskId = 0

    @SerializedName("taskType")
    var taskType = ""

    @SerializedName("theme")
    var theme = ""

    @SerializedName("userId")
    var userId = 0

    @SerializedName("name")
    var name = ""

    @SerializedName("headUrl")
    var headUrl = ""

    @SerializedName("answerText")
    var answerText = ""

    /**
     * Empty when the reply omits the key, because the no-argument constructor runs the
     * initializers.
     */
    @SerializedName("files")
    var files: List<String> = ArrayList()

    @SerializedName("createTime")
    var createTime = ""

    @SerializedName("likeNum")
    var likeNum = 0

    /**
     * Gson reads and writes this flag through IntToBooleanTypeAdapter rather than its built-in
     * boolean handling.
     */
    @SerializedName("isLike")
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var isLike = false

    /**
     * Like files, this list is empty when the key is missing.
     */
    @SerializedName("comments")
    var comments: List<CommentBean> = ArrayList()
}
