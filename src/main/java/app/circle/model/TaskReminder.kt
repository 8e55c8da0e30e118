/*
 * Holds one homework reminder as read by Gson, with its read state in status and two derived
 * checks that compare taskId with type.
 */
package app.circle.model

import com.google.gson.annotations.SerializedName

/**
 * 作业信息
 */
class TaskReminder {

    /**
     * 圈
     */
    @SerializedName("classId")
    var classId = 0

    /**
     * 圈消息ID
     */
    @SerializedName("ringId")
    var ringId = 0

    /**
     * 消息ID
     */
    @SerializedName("messageId")
    var messageId = 0

    /**
     * 阅读状态 [status_read] [status_unRead]
     */
    @SerializedName("status")
    var status = 0

    /**
     * 作业Id
     */
    @SerializedName("taskId")
    var taskId = 0

    /**
     * Read with taskId by isOnlyType and isOnlyTask: taskId 0 with type 3 gives isOnlyType, taskId
     * 12 with type 0 gives isOnlyTask, and when both are zero or both nonzero, both checks are
     * false.
     */
    @SerializedName("type")
    var type = 0

    /**
     * 类头像
     */
    @SerializedName("classIcon")
    var classIcon: String = ""

    /**
     * 类名
     */
    @SerializedName("className")
    var className: String = ""

    /**
     * 作业发布时间
     */
    @SerializedName("tasktime")
    var tasktime: String = ""

    /**
     * 作业消息
     */
    @SerializedName("taskmessgeInfo")
    var taskmessgeInfo: String = ""

    /**
     * 资源任务  资源名称
     */
    @SerializedName("resourceName")
    var resourceName: String = ""

    /**
     * 作业ID为0，且type不为0
     */
    val isOnlyType: Boolean
        get() = taskId == 0 && type != 0

    /**
     * 作业ID不为0，且type为0
     */
    val isOnlyTask: Boolean
        get() = taskId != 0 && type == 0

    /**
     * status is compared against these values, where 0 marks unread and 1 marks read.
     */
    companion object {

        val status_unRead = 0

        val status_read = 1

    }

}
