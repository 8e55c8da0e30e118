/*
 * Shows a QR code image from a URL in an alert dialog and lets the user save it to the album.
 * showQrCode stores the URL and, if it is not empty, shows the dialog and downloads the image
 * while toggling the loading view. On success the image is put into the image view, and on failure
 * the dialog is closed. The save button first asks for storage write permission, then downloads
 * the same URL again and passes the result to the shared save and failure actions.
 */
package app.teacher.qrcode

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.imageloader.ImageLoader
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.permission.PermissionManage

class QrCodeDialog(private val context: Context) {

    private val view = LayoutInflater.from(context).inflate(R.layout.free_teacher_qrcode_dialog, null)
    /**
     * Built lazily on the first non-empty URL, then reused by later calls.
     */
    private val dialog by lazy {
        AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("保存到相册") { _, _ ->
                    requestPermissionAndSave()
                }
                .setNegativeButton("取消", null).create()
    }
    private val imageView = view.findViewById<ImageView>(R.id.image)
    private val loading = view.findViewById<View>(R.id.loadingView)
    private var url = ""

    private fun requestPermissionAndSave() {
        PermissionManage.request(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            ImageLoader.download(context, url, ::setLoading, SaveQrImageAction.instance, SaveFailedAction.instance)
        }
    }

    private fun setLoading(isLoading: Boolean) {
        loading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun loadQrCode() {
        // A null or empty URL returns here, so the dialog is never shown.
        if (url.isEmpty()) {
            return
        }
        dialog.show()
        ImageLoader.download(context, url, ::setLoading, { url, _ ->
            ImageLoader.loadFromContext(context, url, imageView)
        }, {
            // 加载失败
            dialog.dismiss()
        })
    }

    fun showQrCode(url: String?) {
        this.url = url ?: ""
        loadQrCode()
    }
}
