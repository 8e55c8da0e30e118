/*
 * Looks up student info for an explicit userId rather than the logged-in user. A TypeToken keeps
 * the StudentInfoBean type argument, so the reply is parsed into a BaseData<StudentInfoBean>.
 */
package app.api.request

import app.api.BaseData
import app.circle.model.StudentInfoBean
import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

class StudentInfoRequest(val userId: Int): RequestBuilder<BaseData<StudentInfoBean>>() {

    override fun getParams(): Map<String, Any?> ={
        mapOf("userId" to userId)
    }()

    override fun getUrl(): String = ApiUrls.studentInfoUrl

    override fun parse(string: String): BaseData<StudentInfoBean> {
        return JsonParser.fromJson(string, object : TypeToken<BaseData<StudentInfoBean>>() {}.type)
    }

}
