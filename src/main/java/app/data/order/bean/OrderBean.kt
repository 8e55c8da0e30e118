package app.data.order.bean

/** One of the user's orders; status 0 = unpaid, 1 = paid. */
class OrderBean {
    var orderId = ""
    var courseName = ""
    /**
     * price stays the string the server sent, so no rounding happens here.
     */
    var price = ""
    var status = 0
    var createTime = ""
}
