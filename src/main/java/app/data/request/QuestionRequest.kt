/*
 * Builds the request for one question's details. getUrl points at the task detail endpoint,
 * getParams pairs the given id with the current user's id, and parse reads the reply as BaseData
 * wrapping a Question.
 */
package app.data.request

import app.api.BaseData
import app.lib.core.base.data.bean.answer.AnswerData.Question as QuestionBean
import app.net.RequestBuilder
import app.task.model.api.ApiUrls
import app.user.UserManager
import app.util.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * 描述：向后台请求获取问题详情信息的请求头数据信息
 */
class QuestionRequest(val id: Int) : RequestBuilder<BaseData<QuestionBean>>() {
    override fun getUrl(): String {
        return ApiUrls.queryTaskDetailUrl
    }

    /**
     * If getUserInfo() returns null, studentId is still put in the map, with a null value.
     */
    override fun getParams(): Map<String, Any?> {
        //根据用户信息获取当前用户ID
        return mutableMapOf<String, Any?>(
            "id" to this.id,
            "studentId" to UserManager.getUserInfo()?.id
        )
    }

    override fun parse(string: String): BaseData<QuestionBean> {
        val type=object :TypeToken<BaseData<QuestionBean>>(){}.type
        return JsonParser.fromJson(string, type)
    }


}
