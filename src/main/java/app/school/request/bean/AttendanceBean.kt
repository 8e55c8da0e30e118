package app.school.request.bean

/** The user's attendance at one lesson (/app/workAttendances). */
class AttendanceBean {
    /**
     * Empty, not null, when the reply leaves it out.
     */
    var lessonName = ""
    var time = ""
    /** 0 present, 1 late, 2 absent, 3 on leave. */
    var state = 0
}
