package app.data.order.bean

/** A new, unpaid order. */
class OrderNoBean {
    /**
     * The id is kept as a string, exactly as the server sent it.
     */
    var orderId = ""
}
