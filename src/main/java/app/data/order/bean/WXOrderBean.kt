package app.data.order.bean

/** WeChat's payment parameters for an order. */
class WXOrderBean {
    var appId = ""
    var partnerId = ""
    var prepayId = ""
    var nonceStr = ""
    var timeStamp = ""
    /**
     * package is a Kotlin keyword, so this field cannot take that plain name.
     */
    var packageValue = ""
    var sign = ""
}
