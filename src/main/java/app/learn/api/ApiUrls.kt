/*
 * Builds the spoken-practice endpoint URLs on each call.
 */
package app.learn.api

import app.net.AppConfig

/** The spoken-practice endpoints. */
object ApiUrls {
    object learn {
        /**
         * This is a getter, so every URL reads the current AppConfig.baseUrl rather than a value
         * taken when the object loads.
         */
        private val url get() = AppConfig.baseUrl

        fun bookList() = "$url/app/bookList"

        //添加课本
        fun bookInfo() = "$url/app/bookInfo"

        fun bookResultUrl() = "$url/app/bookResult"

        fun unitList() = "$url/app/unitList"

        fun sentenceUpload() = "$url/app/sentenceUpload"

        fun repeatVoiceUrl() = "$url/app/repeatVoice"

        fun voiceUploadUrl() = "$url/app/voiceUpload"
    }
}
