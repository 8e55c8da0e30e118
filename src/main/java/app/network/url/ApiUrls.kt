/*
 * Builds absolute URLs for the question-and-answer, dongtai, message, collection and search calls
 * by adding fixed paths to AppConfig.baseUrl. The object keeps no state of its own. Properties and
 * functions both rebuild their string on each access, so callers need no call order.
 */
package app.network.url

import app.net.AppConfig

object ApiUrls {
    /**
     * With baseUrl "X", search gives "X/solr/select" and doDianzanUrl gives "X/dongtai/doDianzan".
     */
    private val urlApp get() = AppConfig.baseUrl

    val getQARingId get() = "$urlApp/qa/getQARingId"

    //发布动态
    val makeDongtai get() = "$urlApp/dongtai/makeDongtai"

    //问答圈标签
    val getLabels get() = "$urlApp/qa/getLabels"
    /**
     * Entries are getters, read at each request, so they follow the server setting.
     */
    fun getDoCommentUrl() = "$urlApp/dongtai/doComment"
    /**
     * The path is sent exactly as written, spelling included, so it must match the server.
     */
    val queryQA get() = "$urlApp/wechatFabulous/queryDongtaiDetai"
    /**
     * Deletes a comment, though the path calls it updateTeaComment.
     */
    fun getUpdateTeaCommentUrl() = "$urlApp/wechatFabulous/updateTeaComment"
    fun getCancelTeaFabulousUrl() = "$urlApp/wechatFabulous/cancelTeaFabulous"
    val personByNameUrl get() = "$urlApp/qa/getPersonByName"
    fun getDoCollectUrl() = "$urlApp/dongtai/doCollect"
    fun getCancelCollectUrl() = "$urlApp/dongtai/cancelCollect"

    //我的问题
    fun getMyQuestionUrl() = "$urlApp/qa/myQuestion"
    //我的回答
    val myAnswerUrl get() = "$urlApp/qa/myAnswer"

    //我的收藏
    val myCollectUrl get() = "$urlApp/qa/myCollect"
    /**
     * Despite its name, this list comes from the dongtai path, not a qa one.
     */
    val queryQAList get() = "$urlApp/dongtai/getDongtai"
    //搜索
    val search get() = "$urlApp/solr/select"
    //消息
    fun getQueryStudentMsgUrl() = "$urlApp/wechatFabulous/queryStudentMessage"
    //消息全部已读
    fun getUpdateAllMsgStatusUrl() = "$urlApp/wechatFabulous/updateAllMsgStatus"
    val hotTeacherList get() = "$urlApp/qa/hotTeacherList"
    val updateDongtai get() = "$urlApp/qa/updateDongtai"
    val doDianzanUrl get() = "$urlApp/dongtai/doDianzan"
    /**
     * This is the only entry under the /s path.
     */
    val shareNews get() = "$urlApp/s/shareNews"
    val getHotestAnswer get() = "$urlApp/qa/getHotestAnswer"
    val inviteAnswer get() = "$urlApp/qa/inviteAnswer"
}
