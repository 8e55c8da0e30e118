package app.task.model.api

/**
 * 接口链接
 */
object ApiUrls {

    /**
     * Every endpoint below is this base joined with a path, so changing the host here moves all of
     * them.
     */
    private const val url = "https://app.service.example"

    // 获取用户班级信息列表
    val queryClassInfo = url + "/ring/queryClassInfo"

    // 查询班级回答列表
    val queryClassAnswer = url + "/wechatFabulous/queryClassAnswer"

    // 查询班级任务列表
    val queryClassTask = url + "/wechatFabulous/queryClassTask"

    // 查询任务相关的回答
    val queryAnswerByTaskId = url + "/wechatFabulous/queryAnswerByTaskId"

    // 评论功能.
    val comment = url + "/classComment/comment"

    // 插入功能
    val insert = url + "/wechatFabulous/insert"

    // 查询当前用户排名
    val queryScoreRank = url + "/wechatFabulous/queryScoreRank"

    // 查询个人资料信息
    val queryPersonInfo = url + "/wechatFabulous/queryPersonInfo"

    // 查询积分规则
    val queryScoreRule = url + "/wechatFabulous/queryScoreRule"

    // 查询任务详情
    val queryTaskDetail = url + "/wechatFabulous/queryTaskDetail"

    // 查询我的班级
    val queryMyClass = url + "/wechatFabulous/queryMyClass"

    // 查询打卡时间
    val queryClockTime = url + "/wechatFabulous/queryClockTime"

    // 查询我的班级回答
    val queryMyClassAnswer = url + "/wechatFabulous/queryMyClassAnswer"

    // 初始化资源分类
    val initResourceType = url + "/wechatFabulous/initResourceType"

    // 查询班级资料
    val queryClassResource = url + "/wechatFabulous/queryClassResource"

    // 班级成员列表
    val classMember = url + "/ring/classMember"

    // 取消点赞
    val cancelFabulous = url + "/wechatFabulous/concelFabulous"

    // 删除评论
    val deleteComment = url + "/wechatFabulous/deleteComment"

    // 老师班级班级列表
    val getAppTeacherClass = url + "/study/getAppTeacherClass"

    // 发布活动
    val saveReleaseTask = url + "/study/saveReleaseTask"

    // 查询活动详情
    val getAppWechatTaskInfo = url + "/study/getAppWechatTaskInfo"

    // 回复任务
    val saveStudentAnswer = url + "/study/saveStudentAnswer"

    // 查询当前任务回复详情
    val queryRightInfo = url + "/wechatFabulous/queryRightInfo"

    // 按回答ID更新回答
    val updateAnswerById = url + "/wechatFabulous/updateAnswerById"

    // 查询我的打卡详情
    val queryMyClock = url + "/wechatFabulous/queryMyClock"

}
