package app.data.order.bean

/** Alipay's payment parameters for an order. */
class ZFBOrderBean {
    var appId = ""
    /**
     * bizContent holds the order details as a single JSON string, which is the form Alipay takes.
     */
    var bizContent = ""
    var charset = ""
    var method = ""
    var notifyUrl = ""
    var signType = ""
    var timestamp = ""
    var version = ""
    var sign = ""
}
