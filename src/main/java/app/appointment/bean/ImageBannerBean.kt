package app.appointment.bean

import java.io.Serializable

/**
 * One of the user's classes as the learn tab shows it: its name, its live room (liveId and
 * groupId, both needed to join), its current lesson and the exercise unit of that lesson.
 */
class ImageBannerBean : Serializable {
    /**
     * The class is Serializable, so every field added here must also be Serializable or writing it
     * fails.
     */
    var classId = 0
    var name = ""
    var liveId = ""
    var groupId = ""
    var lessonId = 0
    var unitId = 0
}
