/*
 * A screen that asks for runtime permissions for its callers. requestPermissions keeps only the
 * permissions not yet granted and stores the caller's callback in a shared companion field. On API
 * 23 and later, if any remain, it starts this Activity with them, and onCreate asks the system for
 * them. If all are granted, the callback runs and the screen closes. If any are refused, a dialog
 * names them and can open the app's settings page, and dismissing that dialog closes the screen.
 * Only one callback is held at a time, so a newer request replaces it, and it is cleared when this
 * Activity is destroyed.
 */
package com.talraro.huixue.japan.common.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 权限 管理类。
 */
class PermissionManage : Activity() {

    /** 请求码。*/
    private val PERMISSION_REQUEST_CODE = 1000

    /** 需要请求的权限。*/
    private val requestedPermissions: Array<String> by lazy { intent?.getStringArrayExtra(INTENT_PERMISSIONS_KEY) ?: arrayOf() }

    /** "权限设置"提示框。*/
    private val permissionDialog: AlertDialog by lazy {
        // Dismissal follows either button, so choosing settings or cancel both close this screen
        // without running the callback.
        AlertDialog.Builder(this)
                .setTitle("授权")
                .setPositiveButton("去设置") { _, _ -> openAppSettings() }
                .setNegativeButton("取消", null)
                .setOnDismissListener { finish() }
                .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From Lollipop on, the status bar is drawn transparent with content laid out behind it.
        // On KitKat, the translucent flag is the only option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        ActivityCompat.requestPermissions(this, requestedPermissions, PERMISSION_REQUEST_CODE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is static, so it is released here to avoid keeping a lambda from a finished
        // request.
        pendingCallback = null
    }

    /** 打开App详情页设置。*/
    private fun openAppSettings() {
        try {
            val intent = Intent()
            // Gingerbread and later use the app details action with a package URI. Older versions
            // target the settings class directly and pass the package as an extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", this.packageName, null)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", this.packageName)
            }
            this.startActivity(intent)
        } catch (e: Exception) {
            // If no activity handles the intent, the failure is only logged, and the dialog still
            // dismisses and finishes this screen.
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSION_REQUEST_CODE == requestCode) {
            val deniedList = ArrayList<String>()
            // The permissions are paired with grantResults by index. For [CAMERA, RECORD_AUDIO]
            // with results [GRANTED, DENIED], deniedList becomes [RECORD_AUDIO].
            permissions.indices
                    .filter { grantResults[it] != PackageManager.PERMISSION_GRANTED }
                    .mapTo(deniedList) { permissions[it] }

            // Empty results, as after an interrupted request, are a cancellation: the screen
            // closes and the callback does not run.
            if (grantResults.isEmpty()) {
                finish()
            } else if (deniedList.isEmpty()) {
                pendingCallback?.invoke()
                finish()
            } else {
                showPermissionDialog(deniedList.toTypedArray())
            }
        }
    }

    private fun shouldShowRationale(deniedPermissions: Array<String>): Boolean {
        for (permission in deniedPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true
            }
        }
        return false
    }

    /** 展示权限未授予权限提示。*/
    private fun showPermissionDialog(permissions: Array<String>) {
        // Returning here keeps an open dialog from being rebuilt when results arrive again.
        if (permissionDialog.isShowing) {
            return
        }
        // Each permission adds its display name, or its raw name if unmapped, after a separator.
        // CAMERA and RECORD_AUDIO give "、相机、麦克风", and removing the leading separator leaves
        // "相机、麦克风".
        var message = ""
        permissions.forEach {
            val msg: String = PERMISSION_NAMES[it] ?: it
            message += "、$msg"
        }
        message = message.replaceFirst("、", "")
        permissionDialog.setMessage("需要开启${message}权限才能使用此功能")
        permissionDialog.show()
    }

    companion object {

        /** 传递给权限管理Activity的Key。 */
        private const val INTENT_PERMISSIONS_KEY = "intent_permissions"

        /** 权限请求回调，缓存直到[PermissionManage]销毁时置空。 */
        private var pendingCallback: (() -> Unit)? = null

        // Names other callers use
        val CHECKER get() = this
        fun request(context: Context?, permission: String, granted: (() -> Unit)? = null) = checkPermission(context, permission, granted)
        fun checkPermissions(context: Context?, permissions: Array<String>, granted: (() -> Unit)? = null) = requestPermissions(context, permissions, granted)

        /**
         * A single permission is wrapped in an array, so it follows the same path as a batch.
         */
        fun checkPermission(context: Context?, permission: String, granted: (() -> Unit)? = null): Boolean {
            return requestPermissions(context, arrayOf(permission), granted)
        }

        /**
         * 请求权限。
         */
        fun requestPermissions(context: Context?, permissions: Array<String>, granted: (() -> Unit)? = null): Boolean {
            // With no context, nothing is requested, the callback is skipped, and the result is
            // false.
            if (context == null) {
                return false
            }

            // The callback is stored before any check because the launched Activity reads it from
            // this shared field later.
            pendingCallback = granted
            val deniedPermissions = filterDenied(context, permissions)

            // Below API 23, the callback runs here and the result is true, whatever filterDenied
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.isNotEmpty()) {
                val intent = Intent(context, PermissionManage::class.java)
                intent.putExtra(INTENT_PERMISSIONS_KEY, deniedPermissions)
                context.startActivity(intent)

                // A false result means the outcome arrives later, through the callback.
                return false
            }

            granted?.invoke()
            return true
        }

        /**
         * The returned permissions keep their input order.
         */
        private fun filterDenied(context: Context, permissions: Array<String>): Array<String> {
            val deniedList = ArrayList<String>()
            permissions
                    .filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
                    .mapTo(deniedList) { it }
            return deniedList.toTypedArray()
        }

        /** 权限列表。*/
        private val PERMISSION_NAMES: HashMap<String, String> = hashMapOf(
                Manifest.permission.CAMERA to "相机",
                Manifest.permission.RECORD_AUDIO to "麦克风",
                Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
                Manifest.permission.READ_EXTERNAL_STORAGE to "存储"
        )
    }
}
