/*
 * Builds the order endpoint URLs from AppConfig.baseUrl anew on each call.
 */
package app.data.order.api

import app.net.AppConfig

object ApiUrls {
    fun getOrderNoUrl() = "${AppConfig.baseUrl}/app/getOrderNo"
    fun getWxOrderUrl() = "${AppConfig.baseUrl}/app/getWxOrder"
    fun getZfbOrderUrl() = "${AppConfig.baseUrl}/app/getZfbOrder"
}
