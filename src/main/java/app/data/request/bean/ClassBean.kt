package app.data.request.bean

import com.google.gson.annotations.SerializedName

/** A class as seen by one student: its name and how many days the student checked in. */
class ClassBean {
    @SerializedName("className")
    private val name: String? = null

    @SerializedName("signInDays")
    private val days = 0

    /**
     * A missing className gives an empty string, never null.
     */
    fun className() = name.orEmpty()

    fun signInDays() = days
}
