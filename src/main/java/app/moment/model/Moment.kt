/*
 * Holds one posted moment as Gson reads it from JSON. Each SerializedName ties a property to a
 * wire key, and several Kotlin names differ from their keys. Two flags go through
 * IntToBooleanTypeAdapter instead of plain Boolean parsing. Comments nest as MomentComment
 * objects.
 */
package app.moment.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.talraro.huixue.japan.common.json.IntToBooleanTypeAdapter

class Moment {
    /**
     * The wire key parentId fills questionId, which pairs with questionTitle read from the title
     * key.
     */
    @SerializedName("parentId")
    var questionId: Int = 0
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("stuId")
    var stuId: Int = 0
    /**
     * There is no SerializedName here, so Gson's field naming picks the key, and the adapter turns
     * its raw value into true or false.
     */
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var videoStatus = false
    @SerializedName("commentNum")
    var commentCount: Int = 0
    @SerializedName("dianzanNum")
    var likeCount: Int = 0
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    @SerializedName("dianzanStutus")
    var liked = false
    @SerializedName("readNum")
    var readNum: Int = 0
    @SerializedName("stuIcon")
    var stuIcon: String = ""
    @SerializedName("stuName")
    var stuName: String = ""
    @SerializedName("createTime")
    var createTime: String = ""
    @SerializedName("content")
    var content: String = ""
    @SerializedName("pictureList")
    var pictureList: ArrayList<String> = ArrayList()
    @SerializedName("video")
    var video: String = ""
    @SerializedName("videoId")
    var videoId: String = ""
    @SerializedName("frame")
    var frame: String = ""
    /**
     * When the key is absent, Gson keeps this empty list.
     */
    @SerializedName("comments")
    var comments: ArrayList<MomentComment> = ArrayList()
    @SerializedName("title")
    var questionTitle: String = ""
}
