/*
 * Exposes AppVersion through info, read anew on each access.
 */
package app.shared.lib.core.common.version

import app.fileutil.AppVersion

object VersionHelper {
    val info get() = AppVersion
}
