package com.talraro.huixue.japan.api.main.bean

import java.io.Serializable

/** An open-course video with its teacher, the course video it counts views and comments for, and its circle. */
class OpenCourseBean : Serializable {
    /**
     * Defaults stand for keys the JSON leaves out, so the fields are never null.
     */
    var avatar = ""
    var teacherName = ""
    var teacherDesc = ""
    var name = ""
    var videoUrl = ""
    var videoTitle = ""
    var coursesVideoId = 0
    var circleId = 0
}
