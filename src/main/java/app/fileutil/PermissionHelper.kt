/*
 * Checks and requests Android runtime permissions for one activity, and remembers in private
 * shared preferences which permissions have been requested before. requestPermissions returns true
 * at once when everything is granted or the device is below API 23. Otherwise it either shows the
 * system permission prompt and marks all passed permissions as requested, or it shows a dialog
 * that leads to the app's settings page. checkPermissions only reads the current state and never
 * prompts. The dialog and the preferences are created on first use and reused after that.
 */
package app.fileutil

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(private val activity: Activity) {

    private var requestCode: Int = 0
    private var onPermissionListener: PermissionCallback? = null

    /**
     * Built once and reused; showPermissionDialog sets a new message before each show, and the
     * button opens this app's settings page.
     */
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(activity)
            .setTitle("授权")
            .setPositiveButton(
                "去设置"
            ) { dialog, which ->
                openAppSettings()
            }.create()
    }

    private val sharedPreferences: SharedPreferences by lazy {
        activity.getSharedPreferences("permission_util", Context.MODE_PRIVATE)
    }

    /**
     * A missing flag reads as true, so any permission never stored as requested makes this return
     * true.
     */
    private fun hasFirstRequest(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (sharedPreferences.getBoolean("isFirst_$permission", true)) {
                return true
            }
        }
        return false
    }

    /**
     * 遍历所有权限,返回未授权的权限
     */
    private fun getDeniedPermissions(permissions: Array<String>): Array<String> {
        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }
        return deniedPermissions.toTypedArray()
    }

    /**
     * 是否需要显示权限描述
     */
    private fun shouldShowRationale(permissions: Array<String>): Boolean {
        // Becomes true if any single permission needs a rationale; the loop does not stop early,
        // but the result is the same.
        var rationale = false
        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale = true
            }
        }
        return rationale
    }

    /**
     * 多权限请求回调处理
     */
    private fun handleRequestResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (this.requestCode == requestCode) {
            val deniedPermissions = ArrayList<String>()
            for (index in permissions.indices) {
                val permission = permissions[index]
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission)
                }
            }
            if (deniedPermissions.isEmpty()) {
                onPermissionListener?.onGranted()
            } else {
                onPermissionListener?.onDenied()
            }
        }
    }

    /**
     * 打开权限配置设置
     */
    private fun openAppSettings() {
        try {
            val intent = Intent()
            // From API 9 this opens the app's details screen through a package URI; the other
            // branch targets the settings component directly, and any exception, such as no
            // activity handling the intent, is printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts(
                    "package",
                    activity.getPackageName(), null
                )
                intent.data = uri
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.InstalledAppDetails"
                )
                intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName())
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestPermissionsInternal(
        permissions: Array<String>,
        requestCode: Int,
        onPermissionListener: PermissionCallback?
    ): Boolean {
        this.requestCode = requestCode
        this.onPermissionListener = onPermissionListener

        val deniedPermissions = getDeniedPermissions(permissions)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.isNotEmpty()) {
            // The system prompt is used while any denied permission needs a rationale or has never
            // been requested; once neither holds, the settings dialog is shown instead.
            if (shouldShowRationale(deniedPermissions) || hasFirstRequest(deniedPermissions)) {
                //第一次请求权限或者用户没有勾选了禁止后弹框申请权限
                ActivityCompat.requestPermissions(activity, deniedPermissions, 0)
                // Flags are cleared for every passed permission, including ones already granted,
                // so later calls depend on the rationale check alone.
                saveFirstFlags(permissions, false)
            } else {
                //不是第一次请求权限,弹出dialog提醒用户开始设置
                this.showPermissionDialog(deniedPermissions)
            }
            // False only means at least one permission is still missing; the user's answer is not
            // known when this returns.
            return false
        }
        return true
    }

    private fun saveFirstFlags(permissions: Array<String>, isFirst: Boolean) {
        val editor = sharedPreferences.edit()
        permissions.forEach {
            editor.putBoolean("isFirst_$it", isFirst)
        }
        editor.apply()
    }

    private fun showPermissionDialog(permissions: Array<String>) {
        // Returning here keeps a visible dialog from being changed or shown twice.
        if (dialog.isShowing) {
            return
        }

        var message = ""
        permissions.forEach {
            // Unknown permissions show their raw string; both storage permissions map to the same
            // name, so the message can repeat it.
            message += "、${permissionName[it] ?: it}"
        }
        // Drops the leading separator, so CAMERA and RECORD_AUDIO give "相机、麦克风".
        message = message.replaceFirst("、", "")
        dialog.setMessage("需要开启${message}权限才能使用此功能")
        dialog.show()
    }

    /**
     * 检测权限是否开启
     */
    fun checkPermissions(permissions: Array<String>): Boolean {
        // True when every permission is granted; an empty array also gives true.
        return permissions.none { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
    }

    /**
     * 请求权限
     */
    fun requestPermissions(permissions: Array<String>): Boolean {
        return requestPermissionsInternal(permissions, 0, null)
    }

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    companion object {
        /**
         * Display names used in the settings dialog message.
         */
        private val permissionName = hashMapOf(
            Manifest.permission.CAMERA to "相机",
            Manifest.permission.RECORD_AUDIO to "麦克风",
            Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
            Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
        )
    }
}
