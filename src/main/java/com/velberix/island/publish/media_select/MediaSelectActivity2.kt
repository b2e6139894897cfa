/*
 * Lets the user browse device media grouped into folders and pass a chosen item on to a crop
 * screen. Setup registers a listener with MediaScanner and restarts a scan for the source type
 * taken from the intent. When results arrive, the shared ImageCache folder list for that type is
 * rebuilt, the default folder becomes current, and the album fragment receives the images after a
 * short delay. Picking another folder in the dialog refills the fragment from the cache. An OK
 * result from the image crop screen is passed back to the caller.
 */
package com.velberix.island.publish.media_select

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.velberix.island.publish.FolderDialogFragment
import com.velberix.island.publish.PublishTracker
import com.velberix.island.publish.R
import com.velberix.island.publish.clip.ClipImageActivity
import com.velberix.island.publish.clip.ClipVideoActivity
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.image.ImageLoadListener
import com.galbelix.commonbase.image.MediaScanner
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.model.ImageModel
import com.galbelix.commonbase.util.ImageCache
import com.galbelix.commonbase.util.ImageUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import kotlinx.android.synthetic.main.activity_media_select2.*
import java.io.File

class MediaSelectActivity2 : BaseActivity2(), FolderDialogFragment.OnFolderPickedListener,
    MediaSelectAdaptor.SelectListener {

    private var folderTextView: AppCompatTextView? = null
    private var currentFolder: Folder? = null
    private var albumListFragment: AlbumListFragment? = null
    private var folderDialog: FolderDialogFragment? = null
    /**
     * Read from the "source_type" extra in applyTheme; it keys the ImageCache and scanner calls,
     * picks the default folder title in initExtra, and only the value 1 turns on selection
     * tracking.
     */
    private var sourceType: Int = 0
    private var folderTitle: String = ""

    private var loadListener: ImageLoadListener = object : ImageLoadListener {
        override fun onImagesLoaded(images: ArrayList<ImageModel>?) {
            //reset the cache before the folder list is rebuilt
            ImageCache.instance.clearAll(sourceType)

            // The folder list is the cache's own list for this source type, so clearing it and
            // filling it here is what the folder dialog later reads.
            var folders = ImageCache.instance.getFolders(sourceType)
            folders.clear()
            // On a null or empty result the folder list stays empty and the title view stays
            // disabled, so the folder dialog cannot be opened and the fragment receives nothing.
            if (images.isNullOrEmpty()) {
                return
            }
            folderTextView?.isEnabled = true
            ImageUtils.buildFolderList(folders, images, folderTitle)

            val targetFolder = ImageUtils.getOrCreateFolder(folderTitle, folders, false)

            //update current folder
            currentFolder = targetFolder
            // Delivery is posted 100 ms later on the container view; if the container is null, no
            // images reach the fragment.
            container?.postDelayed({
                notifyImageLoaded(targetFolder, images)
            }, 100)
        }

        override fun onError(e: Throwable) {
            ToastUtils.showText(getString(R.string.load_image_failed))
            // A failed scan closes the screen through onBackPressed, which also records a tracking
            // event.
            onBackPressed()
        }

        override fun onComplete() {
            // Removing the listener on completion stops later scans from reaching this activity;
            // onDestroy removes it again for the case where the scan never completes.
            MediaScanner.getInstance().removeListener(this)
        }
    }

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightMode(this, true)
        sourceType = intent.getIntExtra("source_type", 0)
    }

    override fun initView() {
        setContentView(R.layout.activity_media_select2)
    }

    override fun getPageName(): String = MediaSelectActivity2::class.java.simpleName

    override fun initExtra() {
        super.initExtra()

        // Relies on applyTheme having set sourceType first; the same title is passed to
        // buildFolderList and getOrCreateFolder to select the starting folder.
        folderTitle = if (sourceType == 0) {
            "全部"
        } else {
            getString(R.string.folder_video)
        }

        //configure top bar
        top_bar?.run {
            addLeftBackImageButton()?.run {
                setOnClickListener {
                    onBackPressed()
                }
            }
        }

        //folders text
        folderTextView = AppCompatTextView(this).apply {
            this.text = folderTitle
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(17f).toFloat())
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER_VERTICAL
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_video_folder_arrow, 0)
            compoundDrawablePadding = ScreenUtils.dp2px(4f)
            setOnClickListener {
                openFolderDialog()
            }
            maxLines = 1
            this.isEnabled = false //无缓存数据，放置接口未初始化数据，无法打开弹窗
            // -2 is WRAP_CONTENT; the 48dp margins on both sides keep the centred title within the
            // bar.
            layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                marginEnd = ScreenUtils.dp2px(48f)
                marginStart = ScreenUtils.dp2px(48f)
            }
        }
        top_bar?.setCenterView(folderTextView)

        // The listener is added before the scan restarts so the results are not delivered before
        // anyone is listening.
        MediaScanner.getInstance().addListener(loadListener)
        MediaScanner.getInstance().restartScan(sourceType, "")
    }

    private fun openFolderDialog() {
        // The dialog is created once and reused on later taps.
        if (folderDialog == null) {
            folderDialog = FolderDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("source_type", sourceType)
                }
            }
        }

        folderDialog?.run {
            this.showSafely(supportFragmentManager, "video_folder")
        }
    }

    override fun showDefaultFragment() {
        albumListFragment = AlbumListFragment().apply {
            this.setContainerId(R.id.container)
            arguments = Bundle().apply {
                putBoolean("is_multi_select", intent.getBooleanExtra("is_multi_select", true))
                putInt("source_type", sourceType)
            }
        }
        addFragments(albumListFragment!!)
    }

    override fun getFragmentTag(): String = AlbumFolderListFragment::class.java.simpleName

    override fun onFolderPicked(folder: Folder) {
        // Choosing the folder already shown does nothing, which avoids reloading the same list.
        if (folder == currentFolder) return

        folderTextView?.text = folder.name
        currentFolder = folder
        // The images come from the cache by folder name and source type, which the scan callback
        // filled.
        albumListFragment?.onImageLoaded(folder, ImageCache.instance.getImages(folder.name, sourceType) as ArrayList<ImageModel>)
    }

    private fun notifyImageLoaded(folder: Folder, images: ArrayList<ImageModel>) {
        albumListFragment?.onImageLoaded(folder, images)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 is the request code given to ClipImageActivity; its result data is forwarded
        // unchanged to the caller and this screen closes.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onBackPressed() {
        // Records a leave event with no file and zero duration; it has an effect only when
        // sourceType is 1.
        trackSelection(null, 0, false)
        super.onBackPressed()
        overridePendingTransition(0, R.anim.activity_slide_out_bottom)
    }

    override fun onImageUnselected(model: ImageModel) {
    }

    override fun onImageClick(model: ImageModel) {
        val file = File(model.path)
        if (file.exists()) {
            if (model.isVideo) {
                trackSelection(file, model.duration, true)
                // The duration is multiplied by 1000 before it is passed, so a model duration of
                // 15 becomes 15000.
                ClipVideoActivity.start(this, model.path, 0, model.duration * 1000)
            } else {
                ClipImageActivity.start(
                    this,
                    1001,
                    model.path,
                    intent.getFloatExtra("wh_ratio", 0f)
                )
            }
        } else {
            ToastUtils.showRes(R.string.file_not_exist)
        }
    }

    override fun onDestroy() {
        // The cache for this source type is emptied so no stale folders outlive the screen.
        ImageCache.instance.clearAll(sourceType)
        super.onDestroy()
        MediaScanner.getInstance().removeListener(loadListener)
    }

    private fun trackSelection(file: File?, duration: Long, isVideo: Boolean) {
        if (sourceType == 1) {
            // A null file reports a length of 0.
            PublishTracker.trackVideoSelection(file?.length() ?: 0, duration, isVideo)
        }
    }

    companion object {
        /**
         * @param ratio 截图比例
         */
        fun start(context: Activity, requestCode: Int, ratio: Float) {
            // Always opens in source type 0 with single selection; the bottom slide-in here pairs
            // with the bottom slide-out in onBackPressed.
            val intent = Intent(context, MediaSelectActivity2::class.java).apply {
                putExtra("source_type", 0)
                putExtra("wh_ratio", ratio)
                putExtra("is_multi_select", false)
            }
            context.startActivityForResult(intent, requestCode)
            context.overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_hold)
        }
    }
}
