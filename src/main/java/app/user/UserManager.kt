/*
 * Stores the signed-in user as JSON in the "user" shared preferences, along with a token. Each
 * read parses the stored JSON again, so every alias returns a new UserInfo. Being signed in means
 * only that the info key exists. Logout clears the whole file, token included.
 */
package app.user

import android.content.Context
import app.util.JsonParser
import com.talraro.huixue.japan.application.App

/** Keeps the signed-in user across restarts (shared preferences). */
object UserManager {
    private const val PREFS = "user"
    private val prefs get() = App.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val instance get() = this

    fun getUserInfo(): UserInfo? =
        prefs.getString("info", null)?.let { JsonParser.fromJson<UserInfo>(it, UserInfo::class.java) }

    @get:JvmName("userInfoValue")
    val userInfo: UserInfo? get() = getUserInfo()
    @get:JvmName("currentUserValue")
    val currentUser: UserInfo? get() = getUserInfo()
    fun currentUser() = getUserInfo()
    fun getCurrentUser() = getUserInfo()
    fun getUser() = getUserInfo()
    fun userInfo() = getUserInfo()

    fun isLogin() = getUserInfo() != null
    @get:JvmName("isLoginValue")
    val isLogin: Boolean get() = isLogin()
    fun isLoggedIn() = isLogin()

    /**
     * Overwrites the stored user; reads made right after see the new value, because apply updates
     * the in-memory copy at once.
     */
    fun saveUserInfo(info: UserInfo) = prefs.edit().putString("info", JsonParser.toJson(info)).apply()

    fun logout() = prefs.edit().clear().apply()

    /** The live-class token the server hands out before a live lesson. */
    fun saveToken(token: String?) = prefs.edit().putString("token", token).apply()

    fun getToken(): String? = prefs.getString("token", null)
}
