package app.api.lesson.bean

/** One lesson of a class: when it is held and its lesson plan. */
class LessonBean {
    var id = 0
    var name = ""
    /**
     * time and plan are plain text. An unset bean holds empty strings, not null.
     */
    var time = ""
    var plan = ""
}
