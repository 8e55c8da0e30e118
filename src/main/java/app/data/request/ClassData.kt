package app.data.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The user's classes (queryMyClass); [ClassEntry] is also one class of a teacher's class list. */
class ClassData {
    @SerializedName("classes")
    private val classes: List<ClassEntry>? = null

    /**
     * A missing or null classes key gives an empty list, so this never returns null.
     */
    fun getClasses(): List<ClassEntry> = classes.orEmpty()

    class ClassEntry : Serializable {
        @SerializedName("id")
        var id = 0

        @SerializedName("name")
        var name = ""

        /** 班级所在的圈子 */
        @SerializedName("ringId")
        var ringId = 0
    }
}
