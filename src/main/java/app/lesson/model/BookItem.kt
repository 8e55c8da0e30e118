package app.lesson.model

import com.google.gson.annotations.SerializedName

/** One spoken-practice book of the catalogue. */
class BookItem {
    @SerializedName("bookId")
    var bookId = 0

    //书名
    @SerializedName("bookName")
    var bookName = ""

    //封面
    @SerializedName("bookPicture")
    var bookPicture = ""

    /**
     * Returns the same value as the bookId property.
     */
    fun bookId() = bookId
}
