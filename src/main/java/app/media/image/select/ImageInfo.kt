package app.media.image.select

/** A picture in the picker: its file path and whether it is chosen. */
class ImageInfo {
    var path: String = ""
    /**
     * Starts false for every new picture.
     */
    var isSelected: Boolean = false
}
