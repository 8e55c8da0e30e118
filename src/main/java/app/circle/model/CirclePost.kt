/*
 * Holds one circle post as Gson reads it from the JSON keys named in @SerializedName, and keeps
 * its like list, like count and like flag in step when likes change locally. replaceLikes swaps in
 * a whole like list and resets the count from it, while addCurrentUserLike and
 * removeCurrentUserLike fetch the signed-in user from UserManager and add or drop that user's
 * entry by matching userId. All three change likeBeans in place, so any code holding that same
 * list sees the change.
 */
package app.circle.model

import app.user.UserManager
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.talraro.huixue.japan.common.json.IntToBooleanTypeAdapter
import java.io.Serializable
import java.util.ArrayList

class CirclePost : Serializable {

    @SerializedName("id")
    var id = 0

    /**
     * Read-only alias that always returns id.
     */
    val postId: Int get() = id

    /**
     * 圈子id
     */
    @SerializedName("ringId")
    var circleId = 0

    @SerializedName("templetType")
    var circleType = 0

    @SerializedName("stuId")
    var stuId = 0

    /**
     * 评论数
     */
    @SerializedName("commentNum")
    var commentNum = 0

    /**
     * 点赞数
     */
    @SerializedName("dianzanNum")
    var likeNum = 0

    /**
     * 是否点赞
     */
    @SerializedName("dianzanStutus")
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var isLike = false

    /**
     * These boolean flags are read through IntToBooleanTypeAdapter, not through Gson's default
     * boolean handling.
     */
    @SerializedName("isCare")
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var isFollow = false

    /**
     * 是否收藏
     */
    @SerializedName("collectStutus")
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var isCollect = false

    /**
     * 视频状态
     */
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var videoStatus = false

    /**
     * 圈子名字
     */
    @SerializedName("ringName")
    var circleName: String = ""

    /**
     * 头像
     */
    @SerializedName("stuIcon")
    var stuIcon: String = ""

    /**
     * 用户名
     */
    @SerializedName("stuName")
    var stuName: String = ""

    /**
     * 时间
     */
    @SerializedName("createTime")
    var createTime: String = ""

    /**
     * 文字内容
     */
    @SerializedName("content")
    var content: String = ""

    /**
     * 图片
     */
    @SerializedName("pictureList")
    var pictureList: ArrayList<String> = arrayListOf()

    /**
     * 视频资源
     */
    @SerializedName("video")
    var video: String = ""

    /**
     * 视频id
     */
    @SerializedName("videoId")
    var videoId: String = ""

    /**
     * 头像框路径
     */
    @SerializedName("frame")
    var frame: String = ""

    /**
     * Kept in step with likeNum and isLike by the like methods below.
     */
    @SerializedName("dianzanList")
    var likeBeans = arrayListOf<CircleLike>() // 点赞数据

    @SerializedName("comments")
    var comments = arrayListOf<CircleComment>() // 评论数据

    fun replaceLikes(likes: List<CircleLike>) {
        // The count is taken from the new list's size, so a likeNum sent by the server is
        // replaced.
        likeNum = likes.size
        likeBeans.clear()
        likeBeans.addAll(likes)
    }

    fun addCurrentUserLike() {
        // With no signed-in user, nothing changes.
        val currentUser = UserManager.getCurrentUser() ?: return

        // find the current user's like, if any
        var userHasLiked = false
        var selfLikePosition = -1
        val likesCount = likeBeans.size
        var index = 0
        // The scan does not stop at a match, so selfLikePosition ends on the last entry carrying
        // the user's id.
        while (index < likesCount) {
            likeBeans[index].let {
                if (it.userId == currentUser.userId) {
                    userHasLiked = true
                    selfLikePosition = index
                }
            }
            index++
        }

        // Only a user with no entry yet is added, at index 0 so it comes first; if an entry
        // already exists, isLike and likeNum stay as they are.
        if (!userHasLiked) {
            val likedUser = CircleLike()
            likedUser.nickname = currentUser.nickname
            likedUser.userId = currentUser.userId
            likedUser.avatar = currentUser.avatar
            likeBeans.add(0, likedUser)
            isLike = true
            likeNum++
        }
    }

    fun removeCurrentUserLike() {
        val currentUser = UserManager.getCurrentUser() ?: return

        var userHasLiked = false
        var selfLikePosition = -1
        val likesCount = likeBeans.size
        var index = 0

        // As in addCurrentUserLike, the last match wins: for userIds [5, 7, 5] and current user 5,
        // index 2 is removed.
        while (index < likesCount) {
            likeBeans[index].let {
                if (it.userId == currentUser.userId) {
                    userHasLiked = true
                    selfLikePosition = index
                }
            }

            index++
        }

        if (userHasLiked) {
            likeBeans.removeAt(selfLikePosition)
            isLike = false
            // The count drops by one even if other entries with the same userId remain.
            likeNum--
        }
    }

}
