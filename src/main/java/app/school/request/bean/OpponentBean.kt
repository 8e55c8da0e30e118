package app.school.request.bean

import java.io.Serializable

/** The PK opponent (/app/getPkUserMsg): who it is and its stored result, answer by answer. */
class OpponentBean : Serializable {
    var name: String = ""
    var avatar: String? = null
    /**
     * The other package's OpponentBean, one per answer, despite the same class name.
     */
    var questions: ArrayList<app.school.request.OpponentBean> = ArrayList()
}
