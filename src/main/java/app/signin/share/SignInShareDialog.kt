/*
 * Fetches a class's sign-in statistics, renders a fixed-size sign-in card with the user's avatar,
 * name, class and today's date into a cached JPEG, and hands that file to the share manager.
 * Control passes signIn → submitSignIn → loadHeadImage → renderSharePicture → sharePicture, each
 * step started from the previous step's callback. The signInDay, className, userName and circleId
 * fields are filled by earlier steps and read by later ones, so this order must hold. The loading
 * dialog shows from the request until rendering finishes.
 */
package app.signin.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import app.carousel.LoadingDialog
import app.api.request.ShareGradeRequest
import app.data.request.ClassDetailRequest
import app.imageloader.ImageLoader
import app.network.NetworkUtil
import app.share.FileMedia
import app.share.ShareContent
import app.share.ShareManager
import app.urls.AppUrls
import app.user.UserManager
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

class SignInShareDialog(context: Context, private val listener: DismissListener? = null) {
    private val appContext = context
    private var signInDay = 0
    private var circleId = 0
    private var userName = ""
    private var className = ""

    /**
     * Every render writes to this same path, so each share overwrites the previous picture; the
     * parent directory is created on first access.
     */
    private val tempFile: File by lazy {
        val circleShareFile =
            File("${appContext.cacheDir.path}/SignInShareFile/SharePicture.jpg")
        circleShareFile.parentFile.mkdirs()
        circleShareFile
    }

    interface DismissListener {
        fun onDismiss()
    }

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(appContext) }

    /**
     * circleId is stored before the request chain starts because sharePicture reads it at the end
     * to send ShareGradeRequest.
     */
    fun signIn(classId: Int, circleId: Int = 0) {
        this.circleId = circleId
        submitSignIn(classId)
    }

    private fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    /**
     * On success the chain continues with the avatar step, with 0 and "" used when the body is
     * null; on an unsuccessful reply or a failure the dialog is hidden, the message toasted, the
     * listener notified, and nothing is shared.
     */
    private fun submitSignIn(classId: Int) {
        setLoadingVisible(true)
        ClassDetailRequest(classId).onSuccess { _, data, _ ->
            if (data.isSuccess()) {
                signInDay = data.body()?.signInDays() ?: 0
                className = data.body()?.className() ?: ""
                loadHeadImage()
            } else {
                setLoadingVisible(false)
                ToastUtil.show(data.message())
                listener?.onDismiss()
            }
        }.onFailure {
            setLoadingVisible(false)
            ToastUtil.show(it.message)
            listener?.onDismiss()
        }.executePost()
    }

    private fun loadHeadImage() {
        val user = UserManager.instance.currentUser()
        userName = user?.nickname() ?: ""
        val headUrl = AppUrls.instance.toImageUrl(user?.avatar())
        // A failed avatar load still renders the card, passing null so the default head drawable
        // is used.
        ImageLoader.loadImage(appContext, headUrl, { }, { _, file ->
            renderSharePicture(BitmapFactory.decodeFile(file.path))
        }, {
            renderSharePicture(null)
        })
    }

    private fun renderSharePicture(headBitmap: Bitmap?) {
        // Inflation, layout and JPEG encoding run on a worker thread; sharing and hiding the
        // dialog are posted back to the main looper.
        Thread {
            val view = LayoutInflater.from(appContext)
                .inflate(R.layout.circle_class_sign_in_share_picture_view, null)
            view.findViewById<ImageView>(R.id.iv_head).setImageBitmap(
                headBitmap ?: BitmapFactory.decodeResource(
                    appContext.resources,
                    R.drawable.user_head_default
                )
            )
            view.findViewById<TextView>(R.id.tv_name).text = userName
            view.findViewById<TextView>(R.id.tv_desc).text = "你已在#$className#坚持打卡"
            view.findViewById<TextView>(R.id.tv_signInDay).text = signInDay.toString()
            val calendar = Calendar.getInstance()
            view.findViewById<TextView>(R.id.tv_month).text =
                monthMap[calendar.get(Calendar.MONTH) + 1]
            view.findViewById<TextView>(R.id.tv_day).text =
                calendar.get(Calendar.DAY_OF_MONTH).toString()
            view.findViewById<TextView>(R.id.tv_yearMonth).text =
                "${calendar.get(Calendar.YEAR)}.${calendar.get(Calendar.MONTH) + 1}"
            // Lay the card out off-screen at a fixed size before drawing it into a bitmap
            val width = MeasureSpec.makeMeasureSpec(1440, MeasureSpec.EXACTLY)
            val height = MeasureSpec.makeMeasureSpec(2352, MeasureSpec.EXACTLY)
            view.measure(width, height)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            // After layout the view is 1440 × 2352, so this ARGB_8888 bitmap takes 1440 × 2352 × 4
            // = 13,547,520 bytes, about 13.5 MB.
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            view.draw(canvas)
            canvas.save()
            canvas.restore()
            val fos = FileOutputStream(tempFile)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            Handler(Looper.getMainLooper()).post {
                sharePicture()
                setLoadingVisible(false)
            }
        }.start()
    }

    /**
     * Keys run 1 to 12; property initializers run in the constructor, so the map is filled before
     * any render thread reads it.
     */
    private val monthMap = hashMapOf(
        1 to "JAN",
        2 to "FEB",
        3 to "MAR",
        4 to "APR",
        5 to "MAY",
        6 to "JUN",
        7 to "JUL",
        8 to "AUG",
        9 to "SEP",
        10 to "OCT",
        11 to "NOV",
        12 to "DEC",
    )

    private fun sharePicture() {
        // If the file is missing nothing is shared and the listener is not notified; the caller
        // only sees the loading dialog close.
        if (tempFile.exists()) {
            ShareManager.instance.share(
                appContext,
                ShareContent.Item(
                    "樱花课堂",
                    "我在樱花课堂坚持打卡${signInDay}天",
                    FileMedia(tempFile)
                )
            )
            listener?.onDismiss()
            // The share grade is reported after the share sheet is launched; an unsuccessful reply
            // shows the network error, while a successful one toasts the server message.
            ShareGradeRequest(circleId).onSuccess { _, data, _ ->
                if (!data.isSuccess()) {
                    NetworkUtil.instance.showNetworkError(appContext)
                } else {
                    ToastUtil.show(data.message())
                }
            }.onFailure {
                ToastUtil.show(it.message)
            }.executePost()
        }
    }
}
