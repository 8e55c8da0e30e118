/*
 * Builds a request for free live-stream information for the current user and parses the reply into
 * a BaseData holding a nullable AppointmentInfo.
 */
package app.api.lesson

import app.net.AppConfig
import app.api.BaseData
import app.appointment.bean.AppointmentInfo
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import com.google.gson.reflect.TypeToken

/**
 * 免费直播信息获取
 */
class FreeLiveRequest : RequestBuilder<BaseData<AppointmentInfo?>>() {

    override fun getUrl() = "${AppConfig.baseUrl}/app/liveinfo"

    override fun parse(string: String): BaseData<AppointmentInfo?> {
        val type = object : TypeToken<BaseData<AppointmentInfo?>>() {}.type
        return JsonParser.fromJson(string, type)
    }

    /**
     * userId is null when UserManager returns no user.
     */
    override fun getParams(): Map<String, Any?> =
        mapOf("userId" to UserManager.getUser()?.userId)

}
