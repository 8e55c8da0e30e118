/*
 * Sends the current student's id with optional ring and class ids to the URL from
 * getDelReadNewMsgUrl, and decodes the reply as BaseData with an unchecked payload.
 */
package app.api.request

import app.feed.endpoint.ApiUrls
import app.net.RequestBuilder
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.user.UserManager
import app.util.JsonParser

class RingClassRequest (val ringId:Int,val classId:Int):RequestBuilder<BaseData<*>>(){

    /**
     * Any entry may be null: studentId with no signed-in user, either id when passed as 0; ringId
     * 5 with classId 0 sends ringId=5, classId=null.
     */
    override fun getParams(): Map<String, Any?> {
        var userInfo =UserManager.getCurrentUser()
        // an id of 0 is sent as null
        return mapOf("studentId" to userInfo?.id,"ringId" to if(ringId == 0) null else ringId,
            "classId" to if(classId == 0) null else classId)
    }

    override fun getUrl(): String {
        return ApiUrls.getDelReadNewMsgUrl()
    }

    override fun parse(string: String): BaseData<*> {
        return JsonParser.fromJson(string, RingClassTypeToken().type)
    }

    internal class RingClassTypeToken : TypeToken<BaseData<*>>()
}
