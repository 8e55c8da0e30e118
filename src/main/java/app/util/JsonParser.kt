/*
 * Wraps one shared Gson instance; parseJson lets a string be parsed by calling it on the string
 * itself.
 */
package app.util

import com.google.gson.Gson
import java.lang.reflect.Type

object JsonParser {
    private val gson = Gson()

    fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)

    fun toJson(any: Any?): String = gson.toJson(any)

    fun <T> String.parseJson(type: Type): T = fromJson(this, type)
}
