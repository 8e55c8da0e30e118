/*
 * Gson model of one unit-test sentence. It is Serializable, so Java serialization can carry it.
 */
package app.lesson.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One sentence of a unit test. */
class TestBean : Serializable {
    @SerializedName("testId")
    var testId = 0

    @SerializedName("bookId")
    var bookId = 0

    @SerializedName("sentenceId")
    var sentenceId = 0

    @SerializedName("sentence")
    var sentence = ""
}
