/*
 * Fetches the details of one ring by its id and parses the JSON reply into a BaseData that wraps a
 * CircleBean.
 */
package app.api.request

import app.net.RequestBuilder
import app.circle.model.CircleBean
import app.feed.endpoint.ApiUrls
import com.google.gson.reflect.TypeToken
import app.api.BaseData
import app.util.JsonParser

/**
 *   info: 圈详情接口
 */
class RingDetailRequest(private val ringId: Int) : RequestBuilder<BaseData<CircleBean>>() {
    override fun url(): String = ApiUrls.queryRingDetailUrl

    /**
     * The anonymous TypeToken subclass keeps the CircleBean type argument available at runtime, so
     * the nested payload can be built as a CircleBean.
     */
    override fun parse(string: String): BaseData<CircleBean> {
        return JsonParser.fromJson(string, object : TypeToken<BaseData<CircleBean>>() {}.type)
    }

    /**
     * Only the ring id is sent; this request carries no user id.
     */
    override fun params(): Map<String, Any?> = hashMapOf(
        "ringId" to ringId,
    )
}
