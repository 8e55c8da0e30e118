package app.shared.lib.core.update

import app.api.BaseData
import app.net.AppConfig
import app.net.RequestBuilder
import app.util.JsonParser.parseJson
import com.google.gson.reflect.TypeToken

/** The newest version of the app that the server offers. */
class AppVersionRequest : RequestBuilder<BaseData<AppVersionRequest.Version>>() {
    class Version {
        /**
         * Stays 0 when the reply lacks it, so UpdateManager finds no newer version.
         */
        var versionCode = 0
        /** Where that version is downloaded. */
        var url = ""
    }

    override fun getUrl(): String = "${AppConfig.baseUrl}/app/getAppVersion"

    /**
     * The anonymous TypeToken keeps the Version type argument, which a plain class literal would
     * lose.
     */
    override fun parse(json: String): BaseData<Version> = json.parseJson(object : TypeToken<BaseData<Version>>() {}.type)
}
