/*
 * Asks the backend for the current user's role. getParams sends only the user's id as studentId to
 * the rights endpoint, and parse reads the reply as BaseData holding an Int role id.
 */
package app.data.request

import app.api.BaseData
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 描述：获取用户身份的数据请求信息
 */
class StudentRequest : RequestBuilder<BaseData<Int>>() {
    /**
     * These are the role ids: 2 stands for student and 1 for teacher.
     */
    companion object {
        //身份是学生的id为2，身份是教师的id为1
        val student = 2
        val teacher = 1
    }

    override fun getUrl(): String {
        return ApiUrls.queryRightInfoUrl
    }

    override fun getParams(): Map<String, Any?> {
        //根据用户信息获取用户的身份ID
        return mutableMapOf<String, Any?>(
            "studentId" to UserManager.getUserInfo()?.id
        )
    }

    override fun parse(string: String): BaseData<Int> {
        val type=object : TypeToken<BaseData<Int>>(){}.type
        return JsonParser.fromJson(string, type)
    }

}
