/*
 * Requests the student's wrong-answer questions and parses them into the same AnswerListData shape
 * as the answer list. The constructor supplies the sort and type. getParams adds the current
 * user's id, a fixed "from" of 1 and a limit of 1000. parse then cleans the text of questions,
 * answers, analyses and choices.
 */
package app.school.request

import app.net.AppConfig
import com.google.gson.reflect.TypeToken
import app.util.JsonParser
import app.net.RequestBuilder
import app.user.UserManager
import app.api.BaseData
import com.study.app.main.school.request.model.AnswerListData

/**
 * sort is passed through unchecked. Unlike AnswerListParams, a missing user gives a null studentId
 * here rather than 0.
 */
class ErrorTestRequest(private val sort : String, private val type: Int)
    : RequestBuilder<BaseData<AnswerListData>>(){
    companion object {
        val sort_sign = "sign"
        val sort_new = "new"
    }

    override fun getUrl(): String  = "${AppConfig.baseUrl}/app/queryErrorTest"

    // A type of 0 is sent as null
    override fun getParams(): Map<String, Any?> = hashMapOf(
            "from" to 1,
            "studentId" to UserManager.getUserInfo()?.id,
            "limit" to 1000,
            "sort" to sort,
            "type" to if(type == 0){
                null
            }else {
                type
            }
    )

    override fun parse(string: String): BaseData<AnswerListData> {
        // TypeToken keeps the nested generic type, so data is built as AnswerListData rather than
        // a raw map.
        val responseType = object : TypeToken<BaseData<AnswerListData>>() {}.type
        val bean = JsonParser.fromJson<BaseData<AnswerListData>>(string, responseType)

        // Turn HTML line breaks and non-breaking spaces into plain text
        bean.data?.questions?.forEach { question ->
            question.content = question.content.replace("<br>","\r\n").replace("&nbsp;"," ").trim()
            // Each answer's content and analysis, and each choice's text, get the same replacement
            // and trim as the question content.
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
}
