package app.ring

import android.content.Context
import app.api.BaseData
import app.net.RequestBuilder
import app.network.url.ApiUrls
import app.util.JsonParser
import app.util.ToastUtil
import com.google.gson.reflect.TypeToken

/**
 * The Q&A ring: questions, answers and their comments are posts of this ring. Creating one runs
 * [onReady] once the ring is known, asking the server the first time.
 */
class RingManager(context: Context, onReady: () -> Unit) {

    init {
        // 0 means not yet known. Once set, it is kept for the process, so later instances skip the
        // request.
        if (ringId != 0) {
            onReady()
        } else {
            RingRequest()
                .onSuccess { _, data, _ ->
                    val ring = data.data
                    if (data.isSuccess && ring != null) {
                        ringId = ring.ringId
                        ringType = ring.ringType
                        onReady()
                    } else {
                        // onReady never runs here, and ringId stays 0, so the next instance asks
                        // again.
                        ToastUtil.show(data.message)
                    }
                }
                .onFailure { ToastUtil.show(it.message) }
                .executePost()
        }
    }

    class Ring(val ringId: Int, val ringType: Int)

    private class RingRequest : RequestBuilder<BaseData<Ring>>() {
        override fun getUrl() = ApiUrls.getQARingId
        override fun parse(json: String): BaseData<Ring> =
            JsonParser.fromJson(json, object : TypeToken<BaseData<Ring>>() {}.type)
    }

    companion object {
        /**
         * Shared by all instances.
         */
        var ringId = 0
        var ringType = 0
    }
}
