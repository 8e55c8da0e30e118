/*
 * Builds a paged request for class resources of one resource type within a ring, sent to
 * ApiUrls.queryClassResourceUrl with the current user's id and parsed into BaseData holding a list
 * of ResourceBean.
 */
package app.data.request

import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import app.task.model.api.ApiUrls
import app.data.request.resource.ResourceBean
import com.google.gson.reflect.TypeToken

class ResourcePageRequest(

        val ringId: Int,

        val classId: Int,

        val resourceTypeId: Int,

        val currentPage: Int = 1,

        ): RequestBuilder<BaseData<List<ResourceBean>>>() {

    override fun parse(string: String): BaseData<List<ResourceBean>> {
        val type = object : TypeToken<BaseData<List<ResourceBean>>>(){}.type
        return JsonParser.fromJson(string, type)
    }

    override fun getParams(): Map<String, Any?> {
        return mapOf(
                "userId" to UserManager.userInfo?.id,
                "ringId" to ringId,
                "classId" to classId,
                "resourceTypeId" to resourceTypeId,
                "currentPage" to currentPage,
                "pageSize" to 20,
        )
    }

    override fun getUrl(): String {
        return ApiUrls.queryClassResourceUrl
    }
}
