/*
 * Builds web page URLs from AppConfig.baseUrl. Several of them append the current user's id, or an
 * empty value when no user is signed in. url and urlApp are getters, so each call reads the
 * current base URL.
 */
package app.urls

import app.net.AppConfig
import app.user.UserManager

object AppUrls {
    val url get() = AppConfig.baseUrl
    val urlApp get() = AppConfig.baseUrl
    /**
     * Returns the object itself.
     */
    val instance get() = this

    fun newsDetailUrl(id: Int): String {
        // With no current user the id is an empty string, so the query parameter is left blank.
        val userId = UserManager.currentUser()?.id()?.toString() ?: ""
        return "$urlApp/app/news-detail.html?dongtaiId=$id=$userId"
    }

    fun newsUrl(): String {
        val userId = UserManager.currentUser()?.id()?.toString() ?: ""
        return "$urlApp/app/news.html?userId=$userId"
    }

    fun myNewsUrl(): String {
        val userId = UserManager.currentUser()?.id()?.toString() ?: ""
        return "$urlApp/app/my-news.html?userId=$userId"
    }

    fun circleShareUrl(circleId: Int): String {
        return "$url/public/shareCircle/circle.html?ringId=$circleId"
    }

    fun dynamicShareUrl(postId: Int): String {
        val userId = UserManager.currentUser()?.id()?.toString() ?: ""
        return "$url/public/shareCircle/dynamic.html?dongtaiId=$postId&studentId=$userId"
    }

    // Absolute URLs pass through; bare picture names go through the picture loader
    fun toImageUrl(userImage: String?): String {
        val image = userImage?.trim() ?: ""
        return if (image.startsWith("http")) {
            image
        } else if (image.isNotEmpty()) {
            "$url/app/loadPicture?childDirId=1&picName=$image"
        } else {
            ""
        }
    }

    fun promotionUrl(): String {
        return "$url/wap/cjTG.html"
    }
}
