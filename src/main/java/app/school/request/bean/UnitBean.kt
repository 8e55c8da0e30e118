package app.school.request.bean

import java.io.Serializable

/** One unit of a course (/app/queryUnitSection) with its exercise sections. */
class UnitBean : Serializable {
    var unitName: String = ""
    /**
     * Empty when the reply leaves it out.
     */
    var sections: ArrayList<Section> = ArrayList()

    /** A section's exercise: the paper of questions and its type (2 words, 3 listening, 4 combined). */
    class Section : Serializable {
        var sectionId: Int = 0
        var sectionName: String = ""
        var paperId: Int = 0
        // One of the codes above; 0 when the reply leaves it out.
        var type: Int = 0
    }
}
