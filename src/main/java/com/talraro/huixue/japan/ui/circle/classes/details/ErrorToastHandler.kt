/*
 * Reports an exception to the user by showing its message as a toast.
 */
package com.talraro.huixue.japan.ui.circle.classes.details

import app.util.ToastUtil

val ErrorToastHandler: (Exception) -> Unit = {
    ToastUtil.show(it.message)
}
