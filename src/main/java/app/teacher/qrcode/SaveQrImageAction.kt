/*
 * Success callback for a downloaded QR image, which copies it into the save directory, refreshes
 * the album and shows a success toast.
 */
package app.teacher.qrcode

import app.filename.FileNameUtil
import app.fileutil.FileUtils
import app.util.ToastUtil
import app.urls.FileUtil
import java.io.File

class SaveQrImageAction : (String, File) -> Unit {
    override fun invoke(url: String, image: File) {
        saveImage(url, image)
    }

    private fun saveImage(url: String, image: File) {
        // The same URL always gives the same name, so deleting first lets a repeated save replace
        // the old copy.
        val file = File(FileUtil.saveDir(), FileNameUtil.md5(url) + ".png")
        file.delete()
        FileUtils.copyFile(image, file)
        FileUtil.updateAlbum(file)
        ToastUtil.show("保存成功")
    }

    companion object {
        val instance = SaveQrImageAction()
    }
}
