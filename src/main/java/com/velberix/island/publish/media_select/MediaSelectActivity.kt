/*
 * Lets the user pick images or videos from device media, optionally scoped to one folder passed in
 * the launching intent. applyTheme reads the extras first, initView builds a tab bar and a pager
 * with a media page and, only for unscoped source type 0, an album page. initExtra then starts a
 * media scan when no folder is given. The scan results are grouped into folders, preselected paths
 * are marked, and the data is handed to the pages. Picks and unpicks go to the shared
 * VideoPublisher, and back navigation either resets it or returns the current selection.
 */
package com.velberix.island.publish.media_select

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.velberix.island.publish.R
import com.velberix.island.publish.VideoPublisher
import com.galbelix.commonbase.adapter.FragmentPagerItemAdapter
import com.galbelix.commonbase.base.CheckBackActivity
import com.galbelix.commonbase.image.ImageLoadListener
import com.galbelix.commonbase.image.MediaScanner
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.model.ImageModel
import com.galbelix.commonbase.util.ImageCache
import com.galbelix.commonbase.util.ImageUtils
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.velberix.island.publish.clip.ClipVideoActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

/**
 * Implements the adaptor's select listener so that clicks on media items in the pages are routed
 * back here.
 */
class MediaSelectActivity : CheckBackActivity(), MediaSelectAdaptor.SelectListener {
    private var tabLayout: SlidingTabLayout? = null
    private var pagerAdapter: FragmentPagerItemAdapter? = null

    /**
     * Source type 0 shows all media with an album tab, and 1 shows videos under the video folder
     * title.
     */
    private var sourceType: Int = 0
    private var from: String? = null
    /**
     * When non-null, the screen is scoped to this one folder: no scan runs, and back returns the
     * selection instead of resetting publish state.
     */
    private var folder: Folder? = null
    /**
     * Replaced on every scan result by buildFolderList, which is given the previous list, and
     * passed to the album page.
     */
    private var folders: ArrayList<Folder> = arrayListOf()

    override fun getPageName(): String {
        return MediaSelectActivity::class.java.name
    }

    /**
     * Returns null when page 0 is not an AlbumListFragment, and onBackPressed then sets no result.
     */
    private fun getSelectedImages(): List<ImageModel>? {
        return if (pagerAdapter!!.findFragmentByPos(0) is AlbumListFragment) {
            (pagerAdapter!!.findFragmentByPos(0) as AlbumListFragment).getSelectListFromAdapter()
        } else null
    }

    /**
     * The extras are read here because initView, initViewPager and initExtra all branch on
     * sourceType and folder.
     */
    override fun applyTheme() {
        super.applyTheme()
        sourceType = intent.getIntExtra("source_type", 0)
        from = intent.getStringExtra("from")
        folder = intent.getParcelableExtra("folder")
    }

    override fun initView() {
        setSwipeBackEnabled(false)
        setContentView(R.layout.activity_media_select)
        when (sourceType) {
            // sourceTitle lives in the companion object, so this write is seen by every caller of
            // getSourceTitle, not only this instance. Other source types leave the previous value
            // in place.
            0 -> sourceTitle = "全部"
            1 -> sourceTitle = getString(R.string.folder_video)
        }
        findViewById<QMUITopBar>(R.id.top_bar)?.addLeftBackImageButton()?.setOnClickListener { onBackPressed() }
        initTabLayout()
        initViewPager()
    }

    private fun initTabLayout() {
        // The indicator is only drawn when the album tab is shown next to the media tab
        var single = folder == null && sourceType == 0
        tabLayout = SlidingTabLayout(this)
        tabLayout?.run {
            setStartOffset(6)
            setTabPaddingLeftRight(16)
            setIndicatorFixedWidth(ScreenUtils.dpToPx(16f))
            setIndicatorHeight(if (single) ScreenUtils.dpToPx(3f) else 0)
            setDrawIndicator(single)
            setTextSize(17)
            setSelectedTabTextSize(17)
            setTextColor(Color.WHITE)
            setIndicatorColor(Color.WHITE)
            setSelectedTabTextColor(Color.WHITE)
            setSelectTextBold(true)
            setTextBold(true)
            setUnderlineHeight(0)
            setFullIndicatorWidth(false)
            setDividerColor(Color.TRANSPARENT)
            setDividerPadding(0)
            setAnimStyle(115)
        }
        findViewById<QMUITopBar>(R.id.top_bar)?.setCenterView(tabLayout)
    }

    private fun initViewPager() {
        val builder = FragmentPagerItemAdapter.Builder(this, supportFragmentManager)
        val args = Bundle()
        args.putInt("source_type", sourceType)
        // The folder goes into the fragment arguments only when scoped, and its name then replaces
        // the source title as the first tab label.
        val title: String? = if (folder == null) sourceTitle else {
            args.putParcelable("folder", folder)
            folder?.name
        }
        builder.addPage(title, AlbumListFragment::class.java, args)
        // Both pages share the same args bundle, so the album page also receives source_type.
        if (sourceType == 0 && folder == null) builder.addPage("相册", AlbumFolderListFragment::class.java, args)
        pagerAdapter = builder.build()
        findViewById<CommonViewPager>(R.id.content_view_pager)?.adapter = pagerAdapter
        // The pager must already have its adapter here, because the tab layout builds its tabs
        // from that pager.
        tabLayout?.setViewPager(findViewById<CommonViewPager>(R.id.content_view_pager))
        tabLayout?.populateTabs()
    }

    override fun initExtra() {
        super.initExtra()
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.TRANSPARENT)
        StatusBarUtils.setLightStatusBar(this, false)
        StatusBarUtils.setStatusBarPadding(findViewById<QMUITopBar>(R.id.top_bar))
        // A scoped screen gets no listener and no scan.
        if (folder == null) {
            MediaScanner.getInstance().addListener(imageLoadCallback)
            MediaScanner.getInstance().restartScan(sourceType, from)
        }
    }

    private val imageLoadCallback: ImageLoadListener = object : ImageLoadListener {
        override fun onImagesLoaded(imageModels: ArrayList<ImageModel>?) {
            // The cache for this source type is cleared before the empty check, so an empty result
            // still empties it.
            ImageCache.instance.clearAll(sourceType)
            if (imageModels.isNullOrEmpty()) return
            // Folders are rebuilt under sourceTitle, and then the folder with that title is
            // fetched; the false argument goes straight to getOrCreateFolder.
            folders = ImageUtils.buildFolderList(folders, imageModels, sourceTitle)
            val vc = ImageUtils.getOrCreateFolder(sourceTitle, folders, false)
            // Marks preselected items before the fragments receive the list, so they first show
            // with their selection.
            syncSelectedStatus(imageModels)
            // 数据发生了更新，重新初始化
            val viewPager: CommonViewPager? = findViewById(R.id.content_view_pager)
            // The handoff is posted 100 ms later on the pager's queue rather than run inside the
            // callback.
            viewPager?.postDelayed(object : Runnable {
                override fun run() {
                    onFolderImagesLoaded(vc, imageModels)
                }
            }, 100)
        }

        override fun onError(e: Throwable) {
            ToastUtils.showText(getString(R.string.load_image_failed))
            // A scan error closes the screen after the toast.
            finish()
        }

        // The listener removes itself once the scan completes. onDestroy removes it again for
        // screens closed before completion.
        override fun onComplete() = MediaScanner.getInstance().removeListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // A canceled child returns its selection under "updateList", the same key
                // onBackPressed writes. A missing extra becomes an empty list, so the page is
                // still refreshed.
                val selectedList = intent?.getParcelableArrayListExtra<ImageModel>("updateList") ?: emptyList()
                notifyAlbumListUpdated(selectedList)
            } else if (resultCode == Activity.RESULT_OK) {
                // A confirmed result from the child is passed straight up to this screen's caller,
                // and this screen closes.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun notifyAlbumListUpdated(selectedList: List<ImageModel>) {
        if (pagerAdapter!!.findFragmentByPos(0) is AlbumListFragment) (pagerAdapter!!.findFragmentByPos(0) as AlbumListFragment).notifyAdapterUpdateList(selectedList)
    }

    override fun onBackPressed() {
        if(folder == null){
            // An unscoped screen clears the publisher's whole publish state on back. A scoped one
            // keeps it and returns its selection as a canceled result.
            VideoPublisher.instance.resetPublishState()
        }else{
            getSelectedImages()?.let {
                val intent = Intent()
                intent.putParcelableArrayListExtra("updateList", it as ArrayList<ImageModel>?)
                setResult(Activity.RESULT_CANCELED, intent)
            }
        }

        super.onBackPressed()
    }

    /**
     * Reads preselected paths from the intent's "selectedList", compares them with each item's
     * path, and also registers every match with the publisher.
     */
    private fun syncSelectedStatus(data: ArrayList<ImageModel>?) {
        val selectedPathList = intent.getStringArrayListExtra("selectedList")
        if (selectedPathList.isNullOrEmpty()) return
        data?.forEach { it ->
            if (it.path != null && selectedPathList.contains(it.path)) {
                // The index is 1-based and follows the intent's order. For example, with
                // selectedList ["a", "b"], the item with path "b" gets selectedIndex 2.
                it.selectedIndex = selectedPathList.indexOf(it.path) + 1
                it.isSelect = true
                VideoPublisher.instance.putSelectedImage(it)
            }
        }
    }

    private fun onFolderImagesLoaded(folder: Folder, imageModels: ArrayList<ImageModel>?) {
        if (pagerAdapter!!.findFragmentByPos(0) is AlbumListFragment) {
            (pagerAdapter!!.findFragmentByPos(0) as AlbumListFragment).onImageLoaded(folder, imageModels)
        }
        // The album page exists only in this unscoped type-0 case, so position 1 is looked up only
        // then.
        if (sourceType == 0 && this.folder == null) {
            if (pagerAdapter!!.findFragmentByPos(1) is AlbumFolderListFragment) {
                (pagerAdapter!!.findFragmentByPos(1) as AlbumFolderListFragment).onFolderLoaded(folders)
            }
        }
    }

    //region MediaSelectAdaptor.SelectListener
    override fun onImageClick(model: ImageModel) {
        if (model.isVideo) {
            // Videos are not added to the selection; they open the clip screen with start 0 and
            // the model's duration multiplied by 1000.
            ClipVideoActivity.start(this, model.path, 0, model.duration * 1000)
        } else {
            VideoPublisher.instance.putSelectedImage(model)
        }
    }

    override fun onImageUnselected(model: ImageModel) {
        VideoPublisher.instance.removeSelectedImage(model)
    }
    //endregion

    override fun onDestroy() {
        super.onDestroy()
        MediaScanner.getInstance().removeListener(imageLoadCallback)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }

    companion object {
        /**
         * Shared by all instances and set in initView, so it holds the title of the most recently
         * created screen.
         */
        private var sourceTitle: String? = null

        fun getSourceTitle(): String? {
            return sourceTitle
        }

        /**
         * Always launches with source type 0, so a non-null folder gives a single-tab scoped
         * screen. A null activity launches nothing.
         */
        fun start(activity: Activity?, folder: Folder?, requestCode: Int) {
            if (activity == null) {
                return
            }
            Intent(activity, MediaSelectActivity::class.java).apply {
                putExtra("source_type", 0)
                putExtra("folder", folder)
                activity.startActivityForResult(this, requestCode)
            }
        }
    }
}
