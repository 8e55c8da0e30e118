package app.feed.endpoint

/**
 * Every endpoint is built once when the object is first accessed, by joining the base address with
 * a fixed path, so changing the base moves all of them together.
 */
object ApiUrls {

    /**
     * Has no trailing slash because every path below starts with one; adding one would produce a
     * double slash in each URL.
     */
    private const val url  = "https://service.example"

    /**
     * Plain vals rather than const because string concatenation with a private const here is still
     * evaluated at init; any of these could be const if desired.
     */
    val allRing = url+"/ring/allRing"
    val careRing = url+"/ring/careRing"
    val myRing = url+ "/ring/myRing"
    val makeDongtai = url + "/dongtai/makeDongtai"
    val getDongtai = url+"/dongtai/getDongtai"
    val intoRing = url+"/ring/intoRing"
    val doCollect = url+"/dongtai/doCollect"
    val cancelCollect = url+"/dongtai/cancelCollect"
    val doDianzan = url+"/dongtai/doDianzan"
    /**
     * Uses a different path prefix from the other dongtai actions, so it cannot be derived from
     * doDianzan by swapping the verb.
     */
    val cancelTeaFabulous = url+"/wechatFabulous/cancelTeaFabulous"
    val doComment = url+"/dongtai/doComment"
    val getReportList = url+"/dongtai/getReportList"
    val doComplaint = url+"/dongtai/doComplaint"
    val myRingCanDo = url+"/ring/myRingCanDo"
    val cancleCareRing = url+"/ring/cancleCareRing"
    val studentInfo = url+"/dongtai/studentInfo"
    val updateTeaComment = url+"/wechatFabulous/updateTeaComment"
    val queryStudentMessage = url + "/wechatFabulous/queryStudentMessage"
    val queryUnReadMsgCount = url + "/wechatFabulous/queryUnReadMsgCount"
    val queryDongtaiDetai = url + "/wechatFabulous/queryDongtaiDetai"
    val updateMessageStatus = url + "/wechatFabulous/updateMessageStatus"
    val queryMsgInform = url + "/wechatFabulous/queryMsgInform"
    val delReadNewMsg = url + "/wechatFabulous/delReadNewMsg"
    val updateAllMsgStatus = url + "/wechatFabulous/updateAllMsgStatus"
    val delDongtai = url + "/wechatFabulous/delDongtai"
    val getCourseVideo = url + "/teacherRing/getCourseVideo"
    val queryHerRing = url + "/wechatFabulous/queryHerRing"
    val queryHotRing = url + "/wechatFabulous/queryHotRing"
    val createRing = url + "/wechatFabulous/createRing"
    val queryRingDetail = url + "/wechatFabulous/queryRingDetail"
    val updateBackgroundUrl = url + "/wechatFabulous/updateBackgroundUrl"
    val queryMyDianZan = url + "/wechatFabulous/queryMyDianZan"
    val queryMyComment = url + "/wechatFabulous/queryMyComment"
    val queryMyCollect = url + "/wechatFabulous/queryMyCollect"
    val queryDongtai = url + "/wechatFabulous/queryDongtai"
    val queryPerHotDongTai = url + "/wechatFabulous/queryPerHotDongTai"
    val queryRingPerScore = url + "/wechatFabulous/queryRingPerScore"
    val queryRingRank = url + "/wechatFabulous/queryRingRank"
    val queryGradeDetail = url + "/wechatFabulous/queryGradeDetail"
    val queryRingMember = url + "/wechatFabulous/queryRingMember"
    val updateRingUser = url + "/wechatFabulous/updateRingUser"
    val shareGrade = url + "/wechatFabulous/shareGrade"

}
