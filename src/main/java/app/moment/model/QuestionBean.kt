/*
 * Gson fills a question from the server's JSON keys. The local follow flag and count can then be
 * changed in place to show a follow or unfollow.
 */
package app.moment.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.talraro.huixue.japan.common.json.IntToBooleanTypeAdapter

/** A question of the Q&A ring, as the server sends it. */
class QuestionBean {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("title")
    var title: String = ""
    @SerializedName("content")
    var content: String = ""
    @SerializedName("stuName")
    var stuName: String = ""
    @SerializedName("stuIcon")
    var stuIcon: String = ""
    @SerializedName("answerCount")
    var answerCount: Int = 0
    @JvmField
    @SerializedName("followCount")
    var followCount: Int = 0
    /** Following a question is collecting it on the server. */
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    @SerializedName("collectStutus")
    var isFollowed = false
    @SerializedName("pictureList")
    var pictureList: List<String?> = ArrayList()

    /**
     * Drops null urls, so [a, null, b] gives [a, b].
     */
    val images: List<String> get() = pictureList.filterNotNull()

    fun id() = id
    fun title() = title
    fun answerCount() = answerCount
    fun followCount() = followCount
    fun isFollow() = isFollowed
    /**
     * Both setters change only this object.
     */
    fun setFollow(follow: Boolean) { isFollowed = follow }
    fun setFollowCount(count: Int) { followCount = count }
}
