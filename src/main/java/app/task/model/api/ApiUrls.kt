/*
 * Holds the endpoint addresses used by the app's requests, each made by appending a fixed path to
 * the configured base URL. Some are exposed as functions and others as properties with custom
 * getters. Both kinds build the string on each access rather than storing it. Request builders
 * such as SubmitTaskRequest and UpdateAnswerRequest return saveStudentAnswer and updateAnswerById
 * from getUrl.
 */
package app.task.model.api

import app.net.AppConfig

/**
 * 接口链接
 */
object ApiUrls {

    /**
     * As a getter rather than a stored value, this reads AppConfig.baseUrl on every access, so
     * each address follows the current base URL. Every path starts with a slash, so a base ending
     * in one gives a double slash: base "X/" yields "X//study/saveStudentAnswer".
     */
    private val url get() = AppConfig.baseUrl

    // 获取用户班级信息列表
    fun getQueryClassInfoUrl() = url + "/ring/queryClassInfo"

    // 查询班级回答列表
    fun getQueryClassAnswerUrl() = url + "/wechatFabulous/queryClassAnswer"

    // 查询班级任务列表
    val queryClassTask get() = url + "/wechatFabulous/queryClassTask"

    // 查询任务相关的回答
    fun getQueryAnswerByTaskIdUrl() = url + "/wechatFabulous/queryAnswerByTaskId"

    // 评论功能.
    fun getCommentUrl() = url + "/classComment/comment"

    // 插入功能
    fun getInsertUrl() = url + "/wechatFabulous/insert"

    // 查询当前用户排名
    val queryScoreRank get() = url + "/wechatFabulous/queryScoreRank"

    // 查询个人资料信息
    val queryPersonInfoUrl get() = url + "/wechatFabulous/queryPersonInfo"

    // 查询积分规则
    val queryScoreRuleUrl get() = url + "/wechatFabulous/queryScoreRule"

    // 查询任务详情
    val queryTaskDetailUrl get() = url + "/wechatFabulous/queryTaskDetail"

    // 查询我的班级
    val queryMyClass get() = url + "/wechatFabulous/queryMyClass"

    // 查询打卡时间
    val queryClockTimeUrl get() = url + "/wechatFabulous/queryClockTime"

    // 查询我的班级回答
    val queryMyClassAnswerUrl get() = url + "/wechatFabulous/queryMyClassAnswer"

    // 初始化资源分类
    fun getInitResourceTypeUrl() = url + "/wechatFabulous/initResourceType"

    // 查询班级资料
    val queryClassResourceUrl get() = url + "/wechatFabulous/queryClassResource"

    // 班级成员列表
    fun getClassMemberUrl() = url + "/ring/classMember"

    // 取消点赞
    fun getCancelFabulousUrl() = url + "/wechatFabulous/concelFabulous"

    // 删除评论
    fun getDeleteCommentUrl() = url + "/wechatFabulous/deleteComment"

    // 老师班级班级列表
    val getAppTeacherClass get() = url + "/study/getAppTeacherClass"

    // 发布活动
    val saveReleaseTaskUrl get() = url + "/study/saveReleaseTask"

    // 查询活动详情
    val getAppWechatTaskInfo get() = url + "/study/getAppWechatTaskInfo"

    // 回复任务
    val saveStudentAnswer get() = url + "/study/saveStudentAnswer"

    // 查询当前任务回复详情
    val queryRightInfoUrl get() = url + "/wechatFabulous/queryRightInfo"

    // 按回答ID更新回答
    val updateAnswerById get() = url + "/wechatFabulous/updateAnswerById"

    // 查询我的打卡详情
    val queryMyClock get() = url + "/wechatFabulous/queryMyClock"

}
