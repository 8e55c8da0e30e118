package app.school.request.bean

/** One row of a paper's ranking (/app/queryStudentTest): a student's best accuracy. */
class RankItem {
    var rank: Int = 0
    var name: String = ""
    /**
     * May be null, unlike name, which defaults to empty.
     */
    var avatar: String? = null
    var accuracy: Int = 0
}
