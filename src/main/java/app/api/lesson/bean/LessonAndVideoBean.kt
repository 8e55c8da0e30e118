package app.api.lesson.bean

import app.main.core.base.data.model.course.VodBean

/** A class's lessons (its schedule) and its recorded lessons, in sections. */
class LessonAndVideoBean {
    /**
     * Both lists start empty, not null, when the bean is built in code.
     */
    var lessons: List<LessonBean> = ArrayList()
    var sections: List<VodBean.Section> = ArrayList()
}
