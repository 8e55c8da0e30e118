/*
 * A dialog, 80% of the screen wide, that shows a rule text from UserRequest. init builds the view
 * once, and each show() calls loadRule. loadRule paints any cached text at once, then posts the
 * request. A successful reply replaces the text and refreshes the cache; a null rule, an
 * unsuccessful reply or a failure closes the dialog, and the last two also show a toast.
 */
package app.ui.credit

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.api.BaseData
import app.data.request.UserRequest
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import kotlinx.android.synthetic.main.credit_rule_dialog.*

class CreditRuleDialog(context: Context) : Dialog(context) {
    private fun loadRule() {
        val request = UserRequest()
        // Show the cached rule first; show the progress bar only when there is nothing cached
        try {
            // readCache can throw; the catch treats that the same as an empty cache and shows the
            // loading view instead.
            val cache: BaseData<String>? = request.readCache()
            val data = cache?.data
            if (data != null) {
                tv_rule.text = data
            }else {
                setLoading(true)
            }
        }catch (e: Exception) {
            e.printStackTrace()
            setLoading(true)
        }

        request.onSuccess { json, data, baseApi ->
            setLoading(false)
            if (data.success) {
                // Stores the raw JSON so the next show() can paint this rule at once from
                // readCache.
                baseApi.saveToCache(json)
                val rule = data.data
                if (rule != null) {
                    tv_rule.text = rule
                }else {
                    dismiss()
                }
            }else {
                ToastUtil.show(data.message)
                dismiss()
            }
        }.onFailure { e ->
            setLoading(false)
            ToastUtil.show(e.message)
            dismiss()
        }.executePost()
    }

    private fun setLoading(loading: Boolean) {
        this.loading.visibility = if (loading) View.VISIBLE else View.GONE
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val contentView = layoutInflater.inflate(R.layout.credit_rule_dialog, null)
        // For example, a 1080-pixel-wide screen gives a 864-pixel-wide dialog.
        val windowW = (0.8f * context.resources.displayMetrics.widthPixels.toFloat()).toInt()
        setContentView(contentView, ViewGroup.LayoutParams(windowW, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        setLoading(false)
        // The text stays empty until loadRule fills it from the cache or the server.
        tv_rule.text = ""
        tv_ok.setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // The request runs on every show(), so reopening the same dialog fetches the rule again.
        loadRule()
    }
}
