/*
 * Supplies full server addresses as plain strings, each formed by concatenating the current
 * AppConfig base with a fixed path. No state is cached here and no call order matters; a change to
 * the base shows up on the next read of any member.
 */
package app.feed.endpoint

import app.net.AppConfig

/**
 * Every endpoint is built on each read by joining the base address (AppConfig's server setting)
 * with a fixed path, so changing the base moves all of them together.
 */
object ApiUrls {

    /**
     * Paths all start with "/" and nothing trims the base, so a base ending in "/" gives a doubled
     * slash, e.g. base "h/" plus "/ring/myRing" becomes "h//ring/myRing".
     */
    private val url get() = AppConfig.baseUrl

    /**
     * Getters rather than const, so each URL follows the server setting. Names are the ones the
     * request classes use.
     */
    val allRing get() = url+"/ring/allRing"
    val careRingUrl get() = url+"/ring/careRing"
    val myRing get() = url+ "/ring/myRing"
    val makeDongtaiUrl get() = url + "/dongtai/makeDongtai"
    val getDongtai get() = url+"/dongtai/getDongtai"
    val intoRingUrl get() = url+"/ring/intoRing"
    /**
     * Functions and getters behave the same, rebuilding the string per call; only the call syntax
     * at use sites differs.
     */
    fun getDoCollectUrl() = url+"/dongtai/doCollect"
    val cancelCollectUrl get() = url+"/dongtai/cancelCollect"
    val doDianzanUrl get() = url+"/dongtai/doDianzan"
    val cancelTeaFabulousUrl get() = url+"/wechatFabulous/cancelTeaFabulous"
    val doCommentUrl get() = url+"/dongtai/doComment"
    val reportListUrl get() = url+"/dongtai/getReportList"
    val doComplaintUrl get() = url+"/dongtai/doComplaint"
    val myRingCanDoUrl get() = url+"/ring/myRingCanDo"
    val cancleCareRingUrl get() = url+"/ring/cancleCareRing"
    val studentInfoUrl get() = url+"/dongtai/studentInfo"
    val updateTeaCommentUrl get() = url+"/wechatFabulous/updateTeaComment"
    /**
     * Without this JvmName the property's JVM getter would be getQueryStudentMessageUrl(),
     * clashing with the function below; both still return the identical string.
     */
    @get:JvmName("queryStudentMessageUrlValue") val queryStudentMessageUrl get() = url + "/wechatFabulous/queryStudentMessage"
    /**
     * Same address as queryStudentMessageUrl, kept as a function for callers using call syntax.
     */
    fun getQueryStudentMessageUrl() = url + "/wechatFabulous/queryStudentMessage"
    val queryUnReadMsgCount get() = url + "/wechatFabulous/queryUnReadMsgCount"
    val queryDongtaiDetailUrl get() = url + "/wechatFabulous/queryDongtaiDetai"
    val updateMessageStatusUrl get() = url + "/wechatFabulous/updateMessageStatus"
    fun queryMsgInformUrl() = url + "/wechatFabulous/queryMsgInform"
    fun getDelReadNewMsgUrl() = url + "/wechatFabulous/delReadNewMsg"
    val updateAllMsgStatus get() = url + "/wechatFabulous/updateAllMsgStatus"
    fun getDelDongtaiUrl() = url + "/wechatFabulous/delDongtai"
    val courseVideoUrl get() = url + "/teacherRing/getCourseVideo"
    fun queryHerRingUrl() = url + "/wechatFabulous/queryHerRing"
    fun queryHotRingUrl() = url + "/wechatFabulous/queryHotRing"
    val createRing get() = url + "/wechatFabulous/createRing"
    val queryRingDetailUrl get() = url + "/wechatFabulous/queryRingDetail"
    /**
     * Here "Url" is part of the server path itself, not only the member name.
     */
    val updateBackgroundUrl get() = url + "/wechatFabulous/updateBackgroundUrl"
    val queryMyDianZan get() = url + "/wechatFabulous/queryMyDianZan"
    val queryMyComment get() = url + "/wechatFabulous/queryMyComment"
    val queryMyCollect get() = url + "/wechatFabulous/queryMyCollect"
    val queryDongtai get() = url + "/wechatFabulous/queryDongtai"
    val queryPerHotDongTai get() = url + "/wechatFabulous/queryPerHotDongTai"
    fun getQueryRingPerScoreUrl() = url + "/wechatFabulous/queryRingPerScore"
    val queryRingRank get() = url + "/wechatFabulous/queryRingRank"
    val queryGradeDetail get() = url + "/wechatFabulous/queryGradeDetail"
    val queryRingMember get() = url + "/wechatFabulous/queryRingMember"
    val updateRingUser get() = url + "/wechatFabulous/updateRingUser"
    /**
     * Paths sit under several prefixes (/ring, /dongtai, /wechatFabulous, /teacherRing), all on
     * the same base.
     */
    val shareGradeUrl get() = url + "/wechatFabulous/shareGrade"

}
