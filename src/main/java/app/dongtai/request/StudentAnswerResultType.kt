/*
 * Gson type token that UnlikeAnswerRequest uses to parse BaseData responses.
 */
package app.dongtai.request

import com.google.gson.reflect.TypeToken
import app.api.BaseData

class StudentAnswerResultType: TypeToken<BaseData<*>>() {

}
