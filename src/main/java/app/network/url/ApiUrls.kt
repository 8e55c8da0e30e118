package app.network.url

object ApiUrls {
    /**
     * Every endpoint below is built by string template on this base, so changing it moves all of
     * them at once.
     */
    private const val urlApp = "https://app.service.example"

    const val getQARingId = "$urlApp/qa/getQARingId"

    //发布动态
    const val makeDongtai = "$urlApp/dongtai/makeDongtai"

    //问答圈标签
    const val getLabels = "$urlApp/qa/getLabels"
    /**
     * Plain val entries are read at runtime; const val entries are inlined into callers at compile
     * time, so callers must be rebuilt after editing them.
     */
    val doComment = "$urlApp/dongtai/doComment"
    /**
     * The path says queryDongtaiDetai while the name says queryQA; go by the path when matching
     * server routes.
     */
    const val queryQA = "$urlApp/wechatFabulous/queryDongtaiDetai"
    /**
     * This name deletes a comment but the path calls updateTeaComment.
     */
    val deleteComment = "$urlApp/wechatFabulous/updateTeaComment"
    val cancelTeaFabulous = "$urlApp/wechatFabulous/cancelTeaFabulous"
    val getPersonByName = "$urlApp/qa/getPersonByName"
    val doCollect = "$urlApp/dongtai/doCollect"
    val cancelCollect = "$urlApp/dongtai/cancelCollect"

    //我的问题
    val myQuestion = "$urlApp/qa/myQuestion"
    //我的回答
    val myAnswer = "$urlApp/qa/myAnswer"

    //我的收藏
    val myCollect = "$urlApp/qa/myCollect"
    const val queryQAList = "$urlApp/dongtai/getDongtai"
    //搜索
    const val search = "$urlApp/solr/select"
    //消息
    val queryStudentMessage = "$urlApp/wechatFabulous/queryStudentMessage"
    //消息全部已读
    val updateAllMsgStatus = "$urlApp/wechatFabulous/updateAllMsgStatus"
    const val hotTeacherList = "$urlApp/qa/hotTeacherList"
    val updateDongtai = "$urlApp/qa/updateDongtai"
    val doDianzan = "$urlApp/dongtai/doDianzan"
    val shareNews = "$urlApp/s/shareNews"
    val getHotestAnswer = "$urlApp/qa/getHotestAnswer"
    const val inviteAnswer = "$urlApp/qa/inviteAnswer"
}
