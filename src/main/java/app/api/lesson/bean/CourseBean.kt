package app.api.lesson.bean

/** One open course. */
class CourseBean {
    var id = 0
    var name = ""
    var picture = ""
    var teacherName = ""
    /**
     * price is text, so any sum or comparison on it needs parsing first.
     */
    var price = ""
    /** The price row an order of this course is made for ([app.data.order.OrderNoRequest]). */
    var priceId = 0
}
