/*
 * Builds endpoint addresses from AppConfig.baseUrl each time they are asked for.
 */
package app.school.android.core.data.request.urls

import app.net.AppConfig

object ApiUrls {
    val sms = Sms

    object Sms {
        fun getSmsCodeUrl() = "${AppConfig.baseUrl}/app/getSmsCode"
    }
}
