/*
 * Shows the device's JPEG and PNG images in a three-column grid, newest-modified first, so the
 * user can pick up to a capped number of paths or add a new photo from the camera. A caller
 * launches it through startSelect with preselected paths and a cap, both read lazily from the
 * intent. The adapter listener toggles paths between selectList and cancelList. The camera flow
 * stores the target file in photoTaken, keeps it across recreation via the saved state, and
 * appends the photo when the capture returns OK. The OK button sends both lists back on the
 * launching intent.
 */
package com.talraro.huixue.japan.common.media.image.select

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.carousel.SpaceItemDecoration
import app.fileutil.DensityUtil
import app.fileutil.PermissionHelper
import app.ui.statusbar.StatusBarActivity
import app.urls.FileUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.image.select.browse.ImageViewActivity
import app.media.image.select.ImageInfo
import app.media.image.select.SelectImageAdapter
import app.util.ToastUtil
import java.io.File

class SelectImageActivity : StatusBarActivity() {

    /**
     * File the camera app is told to write into; set just before launching the capture and read
     * back in onActivityResult.
     */
    private var photoTaken: File? = null

    private val requestCode_system_camera = 1000
    /**
     * spanCount also sizes the spacing decoration in onCreate, so changing the column count here
     * changes both.
     */
    private val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)



    private val adapter = SelectImageAdapter(object : SelectImageAdapter.ImageAdapterListener {
        override fun onSelect(imageInfo: ImageInfo) {
            val filePath = imageInfo.path
            // Tapping a selected path moves it from selectList to cancelList; an unselected path
            // is added only below the cap. For example, with maxSelect 9 and nine paths chosen, a
            // tenth tap only shows the toast.
            if (selectList.contains(filePath)) {
                selectList.remove(filePath)
                cancelList.add(filePath)
                imageInfo.isSelected = false
            } else {
                if (selectList.size >= maxSelect) {
                    ToastUtil.show("最多只能选择${maxSelect}张图片")
                } else {
                    selectList.add(filePath)
                    cancelList.remove(filePath)
                    imageInfo.isSelected = true
                }
            }
            // A full refresh is needed because removing one path shifts the numbers shown on the
            // others. Deselecting the first of three renumbers the remaining two from 2,3 to 1,2.
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        }

        override fun onImageClick(imageInfo: ImageInfo, position: Int, view: View) {
            ImageViewActivity.start(this@SelectImageActivity, File(imageInfo.path))
        }

        override fun getSelectionNumber(imageInfo: ImageInfo): Int {
            // Gives the 1-based position in selectList; an unselected path gets indexOf -1, so 0.
            return selectList.indexOf(imageInfo.path) + 1
        }

        override fun onCameraClick() {
            launchCamera()
        }

    })


    private fun launchCamera() {

        // When requestPermissions returns false, the tap ends here and no camera is started.
        if (!permissionUtil.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
        ) {
            return
        }

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 判断是否有相机
        if (intent.resolveActivity(packageManager) != null) {
            val photoFile = FileUtil.createFile("jpg")

            // Stored before launching so the result handler, or a recreated activity, knows where
            // the photo was written.
            photoTaken = photoFile

            // A content URI from FileProvider lets the camera app write into this app's file.
            val photoUri = FileProvider.getUriForFile(
                this,
                "com.talraro.huixue.japan.fileProvider",
                photoFile!!
            )

            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                photoUri
            )

            startActivityForResult(intent, requestCode_system_camera)
        }

    }


    private fun loadImages() {

        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val columns = arrayOf(
            MediaStore.Images.ImageColumns.DATA
        )

        // Matches either MIME type; the two placeholders take selectionArgs in order.
        val selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
                MediaStore.Images.Media.MIME_TYPE + "=?"

        val selectionArgs = arrayOf("image/jpeg", "image/png")

        val orderBy = "${MediaStore.Images.ImageColumns.DATE_MODIFIED} desc"

        val images = mutableListOf<ImageInfo>()

        contentResolver.query(
            imageUri,
            columns,
            selection,
            selectionArgs,
            orderBy

        )?.also { cursor ->
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))

                val imageInfo = ImageInfo()
                imageInfo.path = path
                // Paths passed in as defaults appear already selected.
                imageInfo.isSelected = selectList.contains(path)
                images.add(imageInfo)
            }
            cursor.close()
        }

        adapter.setImages(images)

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("takePhoto", photoTaken)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed capture is ignored, leaving photoTaken unused.
        if (requestCode == requestCode_system_camera && resultCode == RESULT_OK) {

            photoTaken?.let {
                FileUtil.scanFile(it)

                // The new photo joins the grid unselected; the user still has to tap it to count
                // toward the cap.
                val imageInfo = ImageInfo()
                imageInfo.path = it.path
                imageInfo.isSelected = false

                adapter.addImage(imageInfo)
            }


        }

    }


    /**
     * lazy defers reading the intent until first use, after the activity has one; a missing extra
     * gives a cap of 9.
     */
    private val maxSelectLazy = lazy {
        intent.getIntExtra(intent_maxSelect, 9)
    }

    private val selectListLazy = lazy {
        // A missing extra falls back to an empty list, so selection starts empty.
        intent.getStringArrayListExtra(intent_defaultSelect) ?: arrayListOf()
    }

    // Paths the user deselected while on this screen
    private val cancelList = arrayListOf<String>()


    private val permissionUtilLazy = lazy { PermissionHelper(this) }


    private val permissionUtil by permissionUtilLazy

    private val selectList by selectListLazy

    private val maxSelect by maxSelectLazy

    companion object {

        private val intent_defaultSelect = "intent_defaultSelect"

        private val intent_maxSelect = "intent_maxSelect"


        val readPermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * Uses the same cap of 9 that maxSelectLazy falls back to.
         */
        fun startSelectWithDefaultMax(activity: Activity, requestCode: Int, defaultSelect: ArrayList<String>) {
            startSelect(activity, 9, requestCode, defaultSelect)

        }

        fun startSelect(activity: Activity, maxSelect: Int, requestCode: Int, defaultSelect: ArrayList<String>) {
            val intent = Intent(activity, SelectImageActivity::class.java)

            intent.putStringArrayListExtra(intent_defaultSelect, defaultSelect)
            intent.putExtra(intent_maxSelect, maxSelect)

            activity.startActivityForResult(
                intent,
                requestCode
            )
        }

        /**
         * Keys the caller reads from the OK result: the final selection and the paths deselected
         * on this screen.
         */
        val result_selectList = "result_selectList"

        val result_cancelList = "result_cancelList"

    }



    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {

        super.onCreate(savedInstanceState)
        // The photo's path outlives a recreate while the camera app is open.
        photoTaken = savedInstanceState?.getSerializable("takePhoto") as File?
        setContentView(R.layout.select_image_activity)
        setDarkStatusBar(true)

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })

        findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The launching intent is reused as result data, so the input extras travel back
                // alongside the two result lists.
                val data = intent

                data.putStringArrayListExtra(result_selectList, selectList)
                data.putStringArrayListExtra(result_cancelList, cancelList)

                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })



        // Adds 3dp spacing between the grid cells.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SpaceItemDecoration(
                layoutManager.spanCount,
                DensityUtil.dpToPx(this, 3f),
                false
            )
        )

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Runs after the adapter is attached, so setImages fills the visible grid.
        loadImages()

    }


}
