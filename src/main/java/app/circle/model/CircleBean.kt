/*
 * Gson model of a circle. kind is read-only and mirrors type, while isJoined reads and writes
 * isFollow, so the two names always agree. isFollow is filled from the isCare key through
 * IntToBooleanTypeAdapter.
 */
package app.circle.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.talraro.huixue.japan.common.json.IntToBooleanTypeAdapter

/**
 * 圈子
 */
class CircleBean {
    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("desc")
    var desc: String = ""

    /**
     * 圈子类型 [kinds]
     */
    @SerializedName("type")
    var type = 0

    /** 圈子类型，同 [type] */
    val kind get() = type

    /**
     * 是否已加入（关注）
     */
    @SerializedName("isCare")
    @JsonAdapter(IntToBooleanTypeAdapter::class)
    var isFollow = false

    /**
     * Setting isJoined writes isFollow directly, so neither name holds a value of its own.
     */
    var isJoined: Boolean
        get() = isFollow
        set(value) {
            isFollow = value
        }

    /**
     * normal, owned and teacher are the values of type. tabDefault and tabAlternate share the
     * numbers 1 and 2 with owned and teacher but form a separate set, so don't compare them with
     * type.
     */
    object kinds {
        /** 普通圈子：可直接加入 */
        const val normal = 0
        /** 课程圈子：购买课程后才能加入 */
        const val owned = 1
        /** 名师圈子：有老师主页 */
        const val teacher = 2

        /** 全部圈子页的两个分类 */
        const val tabDefault = 1
        const val tabAlternate = 2
    }
}
