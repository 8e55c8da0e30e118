package app.main.core.base.data.model.course

/** A lesson's Gensee replay (number and password); its recorded videos come in [Section]s. */
class VodBean {
    var number = ""
    var vodPwd = ""

    class Section {
        var name = ""
        /**
         * Starts as an empty list, so a section without items has none.
         */
        var items: List<Item> = ArrayList()

        /** One recorded video (vodId) of a lesson (lessonId). */
        class Item {
            var title = ""
            var vodId = ""
            var lessonId = 0
        }
    }
}
