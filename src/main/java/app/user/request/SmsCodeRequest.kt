/*
 * Requests an SMS verification code for the given phone number, taking its URL from ApiUrls.
 */
package app.user.request

import app.util.JsonParser.parseJson
import app.net.RequestBuilder
import app.api.BaseData
import app.school.android.core.data.request.urls.ApiUrls
import com.google.gson.reflect.TypeToken

/**
 * 获取验证码
 */
class SmsCodeRequest(private var phone: String) :
    RequestBuilder<BaseData<*>>() {

    override fun getParams(): MutableMap<String, Any> = mutableMapOf("from" to "1", "phone" to phone)

    override fun getUrl(): String = ApiUrls.sms.getSmsCodeUrl()

    override fun parse(string: String): BaseData<*> {
        // The anonymous TypeToken subclass keeps the generic type at runtime, which Gson needs in
        // order to decode into BaseData.
        return string.parseJson(object : TypeToken<BaseData<*>>() {}.type)
    }
}
