/*
 * Holds a factory lambda that builds a new DetailsAdapter on every call.
 */
package com.talraro.huixue.japan.ui.circle.classes.details

import base.app.core.common.ui.circle.classes.details.list.adapter.DetailsAdapter

val InstanceFactory = { DetailsAdapter() }
