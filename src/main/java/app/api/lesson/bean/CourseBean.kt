package app.api.lesson.bean

/** One open course. */
class CourseBean {
    var id = 0
    var name = ""
    var picture = ""
    var teacherName = ""
    var price = ""
}
