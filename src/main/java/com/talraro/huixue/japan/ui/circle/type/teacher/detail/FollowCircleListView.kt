package com.talraro.huixue.japan.ui.circle.type.teacher.detail

import android.content.Context
import android.util.AttributeSet
import app.api.request.RingMemberRequest

/** The circles a user (or a circle's owner) follows. */
class FollowCircleListView(context: Context, attrs: AttributeSet?) : MyCircleListView(context, attrs) {
    /**
     * Same loading and max-size cut as the parent; only the list picked from the reply differs.
     */
    override fun pick(data: RingMemberRequest.Data) = data.herCareList
}
