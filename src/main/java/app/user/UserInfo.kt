/*
 * Holds the signed-in user's profile in mutable fields that the JSON parser fills. The extra
 * properties and functions return id, nickname and the other fields under other names. The getter
 * of id is renamed for the JVM so that it does not clash with getId().
 */
package app.user

/** The signed-in user, as the login reply gives it and [UserManager] keeps it. */
class UserInfo {
    @get:JvmName("idValue")
    var id: Int = 0
    var nickname: String? = null
    var phone: String? = null
    var avatar: String? = null
    var gender: String? = null
    var birthday: String? = null
    var email: String? = null
    var motto: String = ""
    var trueName: String? = null
    var role: Int = 0

    val userId: Int get() = id
    val studentId: Int get() = id
    val nickName: String? get() = nickname
    val name: String? get() = nickname

    fun id() = id
    fun getId() = id
    fun userId() = id
    fun nickname() = nickname
    fun nickName() = nickname
    fun avatar() = avatar
    fun phone() = phone
    fun trueName() = trueName
    fun motto() = motto
}
