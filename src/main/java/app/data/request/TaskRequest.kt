/*
 * Packs a teacher's new task for the release endpoint. The constructor takes the class, theme,
 * type, text, start and end times and an optional attachment. getParams maps these under the
 * backend's field names along with the current user's id, and parse reads the reply as BaseData
 * with an open payload type.
 */
package app.data.request

import app.api.BaseData
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 描述：教师发布任务的数据请求信息
 */
class TaskRequest(private val classId: Int, private val className: String,
                  private val theme: String, private val taskType: String,
                  private val taskWord: String?, private val releasetime: Date,
                  private val endtime: Date, private val taskOther: File?)
    : RequestBuilder<BaseData<*>>() {
    /**
     * The pattern gives a zero-padded 24-hour timestamp: four-digit year, month and day joined by
     * dashes, then a space and hours:minutes:seconds.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun getUrl(): String {
        return ApiUrls.saveReleaseTaskUrl
    }

    /**
     * taskWord and taskOther may be null and then go into the map as null values. The File object
     * is placed in the map as it is, while both dates are sent as formatted strings.
     */
    override fun getParams(): Map<String, Any?> {
        //根据用户信息获取当前用户ID
        return mutableMapOf<String, Any?>(
            "userId" to UserManager.getUserInfo()?.id,
            "classId" to this.classId,
            "className" to this.className,
            "theme" to this.theme,
            "taskType" to this.taskType,
            "taskWord" to this.taskWord,
            //需要用自己编写的类型转化成字符串传过去
            "releasetime" to sdf.format(this.releasetime),
            "endtime" to sdf.format(this.endtime),
            "taskOther" to this.taskOther
        )
    }

    override fun parse(string: String): BaseData<*> {
        val type=object : TypeToken<BaseData<*>>(){}.type
        return JsonParser.fromJson(string, type)
    }

}
