/*
 * Builds the request that posts a comment on an answer: getParams packs the constructor values and
 * the signed-in user's id into a map, getUrl points at the comment endpoint, and parse reads the
 * JSON reply into BaseData holding a list of CommentBean.
 */
package app.data.request

import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.bean.CommentBean
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken
import java.io.File

class CommentSubmitRequest(val is_comment: Boolean,
                           val wechat_answer_id: Int,
                           val commentIdentity: Int,
                           val toStudentId: Int? = null,
                           val toCommentIdentity: Int? = null,
                           val commentText: String,
                           val commentOtherFile: File? = null,
                           val state: Int) : RequestBuilder<BaseData<ArrayList<CommentBean>>>() {

    /**
     * studentId is looked up from UserManager on every call and is null when no user info is
     * present; is_comment is sent as CommentBean.yes() or no(), not as a Boolean.
     */
    override fun getParams(): Map<String, Any?> = mapOf(
        "is_comment" to (if (is_comment) CommentBean.yes() else CommentBean.no()),
        "wechat_answer_id" to wechat_answer_id,
        "studentId" to UserManager.getUserInfo()?.id(),
        "commentIdentity" to commentIdentity,
        // a toStudentId of 0 is sent as no value
        "toStudentId" to (if (toStudentId != null && toStudentId == 0) null else toStudentId),
        "toCommentIdentity" to toCommentIdentity,
        "commentText" to commentText,
        "commentOtherFile" to commentOtherFile,
        "state" to state
    )

    override fun getUrl(): String = ApiUrls.getCommentUrl()

    override fun parse(string: String): BaseData<ArrayList<CommentBean>> {
        val type = object : TypeToken<BaseData<ArrayList<CommentBean>>>() {}.type
        return JsonParser.fromJson(string, type)
    }

}
