package app.ui.loading

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.carousel.ZoomImageView
import app.imageloader.ImageLoader
import app.util.ToastUtil
import com.talraro.huixue.japan.R

/** One picture of the image browser: a spinner while it downloads, then the zoomable picture. */
class LoadingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.loading_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ZoomImageView>(R.id.image)
        val loading = view.findViewById<View>(R.id.loading)
        // A tap on the picture is a tap on the pager that holds this page.
        image.setOnClickListener { (view.parent as? View)?.performClick() }
        // Arguments come only from create(); a fragment made any other way throws here. A missing
        // path becomes "". The callbacks toggle the spinner, show the decoded file, or toast on
        // failure; an undecodable file leaves the picture empty.
        ImageLoader.downloadFromFragment(this, requireArguments().getString(pathKey) ?: "",
            { loading.visibility = if (it) View.VISIBLE else View.GONE },
            { _, file -> image.setImageBitmap(BitmapFactory.decodeFile(file.path)) },
            { ToastUtil.show(getString(R.string.circle_image_load_failed)) })
    }

    companion object {
        private const val pathKey = "intent_path"

        /**
         * The path goes in the arguments, so it survives the fragment being recreated.
         */
        fun create(path: String) = LoadingFragment().apply {
            arguments = Bundle().apply { putString(pathKey, path) }
        }
    }
}
