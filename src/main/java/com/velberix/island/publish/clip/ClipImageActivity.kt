/*
 * Shows an image in a crop view and returns the cropped result to the launching activity. start
 * puts the image path and a width/height ratio into the intent under keys that initExtra reads
 * back. initExtra sets up the top bar, loads the image asynchronously into imageTarget (which
 * hands the bitmap to the crop view) and applies the ratio. On confirm, the crop is saved as a PNG
 * in the external cache on the IO dispatcher. The file path is returned under "crop_image_path"
 * with RESULT_OK, or a failure toast is shown; the activity finishes in both cases.
 */
package com.velberix.island.publish.clip

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velberix.island.publish.R
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.CacheUtil
import com.galbelix.commonbase.util.ImageUtils
import com.galbelix.commonres.widget.crop.CropView
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片裁剪页
 */

class ClipImageActivity : BaseActivity2() {

    companion object Launcher {
        /**
         * The caller gets the result in onActivityResult under requestCode; the two extra keys
         * here must match those read in initExtra.
         */
        fun start(activity: Activity, requestCode: Int, imagePath: String, ratio: Float) {
            val intent = Intent(activity, ClipImageActivity::class.java).apply {
                putExtra("image_path", imagePath)
                putExtra("wh_ratio", ratio)
            }

            activity.startActivityForResult(intent, requestCode)
        }

    }

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun initView() {
        setContentView(R.layout.activity_clip_image)
    }

    override fun initExtra() {
        super.initExtra()
        val imagePath = intent.getStringExtra("image_path")

        findViewById<QMUITopBar>(R.id.top_bar)?.addLeftBackImageButton()?.setOnClickListener{
            onBackPressed()
        }

        // Every branch of the confirm handler ends in finish(): a null crop finishes at once, and
        // a crop finishes after the save coroutine ends.
        findViewById<QMUITopBar>(R.id.top_bar)?.addRightTextButton(R.string.confirm, R.id.qmui_topbar_item_right)?.setOnClickListener {
            val cropView = findViewById<CropView>(R.id.crop_view)

            val croppedBitmap = cropView?.crop()

            croppedBitmap?.let {

                // lifecycleScope ties the save to this activity's lifecycle, so the coroutine is
                // cancelled if the activity is destroyed first.
                lifecycleScope.launch {
                    // Any exception while saving becomes null, which sends control to the failure
                    // toast; no result is set in that case, so the caller sees the default
                    // RESULT_CANCELED.
                    var file = try {
                        saveCroppedImage(croppedBitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (file != null) {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("crop_image_path", file.absolutePath)
                        })
                    } else {
                        ToastUtils.showRes(R.string.crop_image_failed)
                    }
                    finish()
                }
            } ?: apply {
                ToastUtils.showRes(R.string.crop_image_failed)
                finish()
            }
        }
        // Loading is asynchronous, so the crop view gets its bitmap later, in
        // imageTarget.onResourceReady.
        ImageLoader.newRequest(this)
                .load(imagePath)
                .asBitmap()
                .into(imageTarget)

        val cropView = findViewById<CropView>(R.id.crop_view)
        // If the "wh_ratio" extra is missing, 0f is passed.
        cropView?.setViewportRatio(intent.getFloatExtra("wh_ratio", 0f))
    }

    /**
     * This field is initialised when the activity is constructed, so it already exists when
     * initExtra uses it.
     */
    private val imageTarget = object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val cropView = findViewById<CropView>(R.id.crop_view)
            cropView?.setImageBitmap(resource)
        }

        // Left empty, so the bitmap already given to the crop view is not cleared here.
        override fun onLoadCleared(drawable: Drawable?) {
        }
    }

    /**
     * The file name is the current time in milliseconds, e.g. <cache>/123456789.png, so two saves
     * in the same millisecond would share a path.
     */
    private suspend fun saveCroppedImage(bitmap: Bitmap): File? = withContext(Dispatchers.IO) {
        val croppedImagePath = CacheUtil.getExternalCache().toString() + File.separator + System.currentTimeMillis() +".png"

        return@withContext ImageUtils.compressImage(bitmap, "", croppedImagePath, 500 * 1024);
    }

    override fun getPageName(): String {
        return ClipImageActivity::class.java.simpleName
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }
}
