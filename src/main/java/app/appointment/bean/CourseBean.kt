/*
 * Gson model of one course video in a circle: its cover, its title, its video id and the teacher
 * who owns it.
 */
package app.appointment.bean

import com.google.gson.annotations.SerializedName

/**
 * 圈子里老师的课程视频
 */
class CourseBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("cover")
    var cover: String = ""

    /**
     * videoId is a string, kept apart from the numeric row id.
     */
    @SerializedName("videoId")
    var videoId: String = ""

    @SerializedName("teacherId")
    var teacherId = 0

    @SerializedName("teacherName")
    var teacherName: String = ""
}
