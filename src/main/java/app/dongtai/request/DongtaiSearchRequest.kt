/*
 * Builds a keyword search for dongtai against the solr/select endpoint and parses the reply into a
 * BaseData whose Data holds the matching QuestionBean list.
 */
package app.dongtai.request

import app.net.AppConfig
import app.api.BaseData
import app.moment.model.QuestionBean
import app.net.RequestBuilder
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class DongtaiSearchRequest(
    val keyWord: String,
    val start: Int,
    val row: Int
) : RequestBuilder<BaseData<DongtaiSearchRequest.Data>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/solr/select"

    /**
     * The keyword, start and row are passed as given, with no bounds checks. The fixed values from
     * = 2 and subject = "dongtai" go with every search, and userId is null when no user is logged
     * in.
     */
    override fun getParams(): Map<String, Any?> {
            return mapOf(
                "q" to keyWord,
                "start" to start,
                "row" to row,
                "userId" to UserManager.currentUser?.id,
                "from" to 2,
                "subject" to "dongtai"
            )
        }

    private class DongtaiSearchTypeToken : TypeToken<BaseData<Data>>()

    /**
     * Holds the "dongtais" array of the reply. The list starts empty rather than null.
     */
    class Data {
        @SerializedName("dongtais")
        val dongtais: ArrayList<QuestionBean> = arrayListOf()
    }

    override fun parse(string: String): BaseData<Data> {
        return JsonParser.fromJson(string, DongtaiSearchTypeToken().type)
    }

}
