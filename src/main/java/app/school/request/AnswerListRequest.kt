/*
 * Builds the answer-list request for a test and turns the server reply into cleaned question data.
 * AnswerListParams gathers the paper, section, search and student fields, and addDetail adds the
 * student's answers to it. getParams serializes the whole params object to JSON under one
 * "testInfo" key, so details must be added before it is called. parse reads the reply generically
 * and then rewrites its text fields in place.
 */
package app.school.request

import app.net.AppConfig
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.study.app.main.school.request.model.AnswerListData
import java.io.Serializable

class AnswerListRequest(private val parameter: AnswerListParams) : RequestBuilder<BaseData<AnswerListData>>() {
    override fun getUrl(): String = "${AppConfig.baseUrl}/app/queryAnwserList"

    override fun getParams(): Map<String, Any?> {

        return hashMapOf(
            "testInfo" to JsonParser.toJson(parameter)
        )
    }

    override fun parse(string: String): BaseData<AnswerListData> {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so the parser
        // can build AnswerListData inside BaseData.
        val type = object : TypeToken<BaseData<AnswerListData>>() {}.type
        val bean = JsonParser.fromJson<BaseData<AnswerListData>>(string, type)

        // Turn HTML line breaks and non-breaking spaces into plain text
        bean.data?.questions?.forEach { question ->
            question.content = question.content.replace("<br>","\r\n").replace("&nbsp;"," ").trim()
            // "<br>" becomes CRLF before trim, so breaks at either end are dropped. For example,
            // "<br>A&nbsp;B<br>" ends up as "A B".
            question.answers.forEach { answer ->
                answer.content = answer.content.replace("<br>","\r\n").replace("&nbsp;"," ").trim()
                answer.analysis = answer.analysis.replace("<br>","\r\n").replace("&nbsp;"," ").trim()
                answer.choices.forEach { choice ->
                    choice.text = choice.text.replace("<br>","\r\n").replace("&nbsp;"," ").trim()
                }
            }
        }

        return bean
    }

    class AnswerListParams(type: Int, paperId: Int, sectionId: Int, searchType: String, isPk: Boolean)
        : Serializable {

        companion object {
            const val type_list = "list"
            const val type_accuracy = "accuracy"
        }

        @SerializedName("type") val type = type

        @SerializedName("paperId") val paperId = paperId

        @SerializedName("sectionId") val sectionId = sectionId

        /**
         * searchType is the only var here, so it can still change after construction, up until
         * getParams serializes it.
         */
        @SerializedName("searchType") var searchType = searchType

        /**
         * The Boolean is sent as a number: false gives 0, true gives 1.
         */
        @SerializedName("isPk") val isPk = if(!isPk) 0 else 1

        /**
         * This is read once, when the params are built; if there is no user info it falls back to
         * 0.
         */
        @SerializedName("studentId") val studentId = UserManager.getUserInfo()?.id ?: 0

        @SerializedName("limit") val limit = 1000

        @SerializedName("currentPage") val currentPage = 1

        @SerializedName("testDetailInfo") val testDetailInfo = ArrayList<AnswerDetail>()

        /**
         * Details are appended in call order, and duplicates are not filtered.
         */
        fun addDetail(detail: AnswerDetail) {
            testDetailInfo.add(detail)
        }

        class AnswerDetail(testDetailId: Int, studentAnswer: String) : Serializable {

            @SerializedName("testDetailId") val testDetailId = testDetailId

            @SerializedName("studentAnswer") val studentAnswer = studentAnswer

        }
    }
}
