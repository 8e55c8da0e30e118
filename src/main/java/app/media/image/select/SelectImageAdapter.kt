/*
 * Shows a list of images with a camera entry kept at position 0, and passes camera clicks,
 * selection toggles, image clicks and selection numbering to an ImageAdapterListener. setImages
 * rebuilds the shared data list and addImage inserts one image right after the camera entry; both
 * refresh the whole list. The view type is the item's layout resource id, which onCreateViewHolder
 * inflates directly and maps to a holder. Holders read their item from data by position.
 */
package app.media.image.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.imageloader.ImageLoader

import com.talraro.huixue.japan.R

class SelectImageAdapter(private val onListener: ImageAdapterListener) :
    RecyclerView.Adapter<SelectImageAdapter.BaseHolder>() {
    private val data = ArrayList<Item>()
    /**
     * One shared instance, so remove(cameraItem) finds it by reference, since Item does not
     * override equals.
     */
    private val cameraItem = CameraItem()

    // View types are the layout resource ids of the item kinds.
    private val layout_camera = R.layout.select_image_list_item_camera
    private val layout_image = R.layout.select_image_list_item

    fun setImages(list: List<ImageInfo>) {
        data.clear()
        for (imageInfo in list) data.add(ImageItem(imageInfo))
        // The camera entry goes first after the images are added, so 3 images give 4 items, with
        // the images at positions 1 to 3.
        data.add(0, cameraItem)
        notifyDataSetChanged()
    }

    fun addImage(imageInfo: ImageInfo) {
        // Removing and re-adding the camera entry puts the new image at index 1. If the list is
        // empty, remove does nothing and the camera entry is still added.
        data.remove(cameraItem)
        data.add(0, ImageItem(imageInfo))
        data.add(0, cameraItem)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is CameraItem -> layout_camera
            is ImageItem -> layout_image
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) = holder.bind(position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            layout_camera -> CameraHolder(layout)
            layout_image -> ImageHolder(layout)
            else -> BaseHolder(layout)
        }
    }

    open inner class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(position: Int) {}
    }

    inner class CameraHolder(itemView: View) : BaseHolder(itemView) {
        override fun bind(position: Int) {}

        init {
            itemView.setOnClickListener { onListener.onCameraClick() }
        }
    }

    inner class ImageHolder(itemView: View) : BaseHolder(itemView) {
        private val image = itemView.findViewById<ImageView>(R.id.image)
        private val btn_select = itemView.findViewById<View>(R.id.btn_select)
        private val tv_select = itemView.findViewById<TextView>(R.id.tv_select)
        override fun bind(position: Int) {
            val imageInfo = (data[position] as ImageItem).imageInfo
            // Both branches set the text and the background, so a recycled view does not keep the
            // previous image's selection state.
            if (imageInfo.isSelected) {
                tv_select.text = onListener.getSelectionNumber(imageInfo).toString()
                tv_select.setBackgroundResource(R.drawable.select_image_list_item_select_1)
            } else {
                tv_select.text = ""
                tv_select.setBackgroundResource(R.drawable.select_image_list_item_select_0)
            }
            ImageLoader.loadFromContext(itemView.context, imageInfo.path, image)
        }

        init {
            btn_select.setOnClickListener {
                // adapterPosition can be -1 while an update is pending; getOrNull then returns
                // null and the click is ignored.
                onListener.onSelect((data.getOrNull(adapterPosition) as? ImageItem ?: return@setOnClickListener).imageInfo)
            }
            image.setOnClickListener {
                onListener.onImageClick(
                    (data.getOrNull(adapterPosition) as? ImageItem ?: return@setOnClickListener).imageInfo,
                    adapterPosition,
                    image
                )
            }
        }
    }

    interface ImageAdapterListener {
        fun onCameraClick()
        fun onSelect(imageInfo: ImageInfo)
        fun onImageClick(imageInfo: ImageInfo, index: Int, view: View)
        fun getSelectionNumber(imageInfo: ImageInfo): Int
    }

    open class Item

    class CameraItem : Item()
    class ImageItem(val imageInfo: ImageInfo) : Item()
}
