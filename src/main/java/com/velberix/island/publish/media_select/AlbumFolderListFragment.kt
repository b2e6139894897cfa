/*
 * Shows media folders as a vertical list and opens a folder's media screen when a row is tapped.
 * The host passes folders to onFolderLoaded, which drops the video folder and any folder whose
 * cache holds no media for the source type read in onViewCreated, then hands the rest to
 * FolderAdapter. FolderAdapter reads the thumbnail and count from ImageCache at bind time with the
 * same mSourceType, so rows agree with the filter. onFolderLoaded does nothing until onViewCreated
 * has built the adapter. On every return path each method pairs AppMethodBeat.i and .o with one
 * id, and first lets PatchProxy take over the call.
 */
package com.velberix.island.publish.media_select

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.publish.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.imageloader.glide.RequestManagerFactory
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.util.ImageCache
import com.galbelix.commonres.view.CommonRecycleViewDivider
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class AlbumFolderListFragment : BaseFragment2() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Null until onViewCreated runs; onFolderLoaded checks it to drop folder lists that arrive
     * earlier.
     */
    private var adapter: FolderAdapter? = null
    /**
     * Media type filter passed to every ImageCache lookup in this fragment and its adapter; 0 when
     * the arguments lack "source_type".
     */
    private var mSourceType: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppMethodBeat.i(15485)
        // When PatchProxy reports the call as supported, its result is returned in place of the
        // inflated layout.
        val patchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(inflater, container, savedInstanceState),
            this,
            changeQuickRedirect,
            false,
            3129,
            arrayOf<Class<*>>(LayoutInflater::class.java, ViewGroup::class.java, Bundle::class.java),
            View::class.java
        )
        if (patchProxyResult.isSupported) {
            val result = patchProxyResult.result as View?
            AppMethodBeat.o(15485)
            return result
        }
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        val inflate = inflater.inflate(R.layout.layout_album_list, container, false)
        AppMethodBeat.o(15485)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppMethodBeat.i(15486)
        if (PatchProxy.proxy(
                arrayOf<Any?>(view, savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                3130,
                arrayOf<Class<*>>(View::class.java, Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AppMethodBeat.o(15486)
            return
        }
        super.onViewCreated(view, savedInstanceState)
        // Read before the adapter is created, so the first bind already uses the right type.
        this.mSourceType = arguments?.getInt("source_type") ?: 0
        this.adapter = FolderAdapter()
        // One column, top to bottom, not reversed.
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            linearLayoutManager
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = this.adapter
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            CommonRecycleViewDivider(
                511,
                ScreenUtils.dp2px(16f).toFloat(),
                1,
                Color.parseColor("#09ffffff")
            )
        )
        AppMethodBeat.o(15486)
    }

    fun onFolderLoaded(list: List<Folder>) {
        AppMethodBeat.i(15487)
        if (PatchProxy.proxy(arrayOf<Any?>(list), this, changeQuickRedirect, false, 3131, arrayOf<Class<*>>(
                MutableList::class.java
            ), Void.TYPE).isSupported) {
            AppMethodBeat.o(15487)
            return
        }
        // A list that arrives before onViewCreated is dropped, not queued, so the host must call
        // again once the view exists.
        if (adapter == null) {
            AppMethodBeat.o(15487)
            return
        }
        // Skip the video folder and folders without any media of the current source type
        val filteredList = list.filter {
            // E.g. with folders Video, Camera (3 items for mSourceType) and Screenshots (none),
            // only Camera survives. getString needs the fragment attached to a context.
            it.name != getString(R.string.folder_video) && !ImageCache.instance.getImages(
                it.name,
                mSourceType
            ).isNullOrEmpty()
        }
        // An empty result leaves the rows already shown in place rather than clearing them.
        if (filteredList.isNotEmpty()) {
            adapter?.updateFolderList(filteredList)
        }
        AppMethodBeat.o(15487)
    }

    private fun startFolderImageListActivity(folder: Folder) {
        AppMethodBeat.i(15488)
        if (PatchProxy.proxy(
                arrayOf<Any?>(folder),
                this,
                changeQuickRedirect,
                false,
                3132,
                arrayOf<Class<*>>(Folder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AppMethodBeat.o(15488)
            return
        }
        // Passes the host activity, the tapped folder and a fixed request code to
        // MediaSelectActivity.start.
        MediaSelectActivity.start(activity, folder, 10002)
        AppMethodBeat.o(15488)
    }

    /**
     * Keeps its own copy of the folders; it is inner so binds can read the fragment's mSourceType.
     */
    inner class FolderAdapter : RecyclerView.Adapter<FolderViewHolder>() {

        /**
         * Filled only by updateFolderList, which replaces the whole contents; adapter positions
         * index straight into it.
         */
        private val folderList: ArrayList<Folder>

        init {
            AppMethodBeat.i(15499)
            folderList = ArrayList()
            AppMethodBeat.o(15499)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): FolderViewHolder {
            AppMethodBeat.i(15493)
            val patchProxyResult = PatchProxy.proxy(
                arrayOf<Any?>(viewGroup, Integer.valueOf(i)),
                this,
                changeQuickRedirect,
                false,
                3135,
                arrayOf<Class<*>>(ViewGroup::class.java, Integer.TYPE),
                FolderViewHolder::class.java
            )
            if (patchProxyResult.isSupported) {
                val result = patchProxyResult.result as FolderViewHolder
                AppMethodBeat.o(15493)
                return result
            }
            // Inflates one row with the RecyclerView as parent but unattached, as RecyclerView
            // requires.
            val holder = FolderViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_folder_list, viewGroup, false))
            AppMethodBeat.o(15493)
            return holder
        }

        override fun onBindViewHolder(viewHolder: FolderViewHolder, i: Int) {
            AppMethodBeat.i(15496)
            if (PatchProxy.proxy(
                    arrayOf<Any?>(viewHolder, Integer.valueOf(i)),
                    this,
                    changeQuickRedirect,
                    false,
                    3137,
                    arrayOf<Class<*>>(FolderViewHolder::class.java, Integer.TYPE),
                    Void.TYPE
                ).isSupported
            ) {
                AppMethodBeat.o(15496)
                return
            }
            val folder = this.folderList[i]
            val with = RequestManagerFactory.getRequestManager(viewHolder.getAlbumImage().context)
            // The folder's first cached item for the source type becomes the thumbnail; if there
            // is none, an empty path is loaded into the ImageView.
            val firstImage = ImageCache.instance.getFirstImage(folder.name, this@AlbumFolderListFragment.mSourceType)
            val load = with.load(firstImage?.path ?: "")
            load.into(viewHolder.getAlbumImage())

            viewHolder.getAlbumNameView().text = folder.name ?: ""
            // The count is the cache size at bind time, e.g. 12 cached items show "12"; a missing
            // list shows "0".
            viewHolder.getCountView().text = "${ImageCache.instance.getImages(folder.name, mSourceType)?.size ?: 0}"

            // A new listener is set on each bind, so a recycled row opens the folder it now shows,
            // not the one it showed before.
            viewHolder.itemView.setOnClickListener { view ->
                AppMethodBeat.i(15500)
                if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 3139, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    // The click is tracked even when PatchProxy takes over, so both paths report
                    // it.
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(15500)
                    return@setOnClickListener
                }
                this@AlbumFolderListFragment.startFolderImageListActivity(folder)
                AopAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(15500)
            }
            AppMethodBeat.o(15496)
        }

        override fun getItemCount(): Int {
            AppMethodBeat.i(15495)
            val patchProxyResult = PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                3136,
                arrayOf<Class<*>>(),
                Integer.TYPE
            )
            if (patchProxyResult.isSupported) {
                val result = patchProxyResult.result as Int
                AppMethodBeat.o(15495)
                return result
            }
            val size = this.folderList.size
            AppMethodBeat.o(15495)
            return size
        }

        fun updateFolderList(list: List<Folder>) {
            AppMethodBeat.i(15498)
            if (PatchProxy.proxy(arrayOf<Any?>(list), this, changeQuickRedirect, false, 3138, arrayOf<Class<*>>(
                    MutableList::class.java
                ), Void.TYPE
            ).isSupported
            ) {
                AppMethodBeat.o(15498)
                return
            }
            // Clear then addAll keeps the same ArrayList instance; notifyDataSetChanged redraws
            // every row because no diff is computed.
            this.folderList.clear()
            this.folderList.addAll(list)
            notifyDataSetChanged()
            AppMethodBeat.o(15498)
        }
    }

    /**
     * Looks up the three row views once per holder so binds don't repeat findViewById.
     */
    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val albumImage: ImageView
        private val albumNameView: TextView
        private val countView: TextView

        init {
            AppMethodBeat.i(15501)
            albumImage = view.findViewById(R.id.album_image)
            albumNameView = view.findViewById(R.id.tv_album_name)
            countView = view.findViewById(R.id.tv_count)
            AppMethodBeat.o(15501)
        }

        fun getAlbumImage(): ImageView {
            return albumImage
        }

        fun getAlbumNameView(): TextView {
            return albumNameView
        }

        fun getCountView(): TextView {
            return countView
        }
    }

    override fun getTagName(): String {
        return "javaClass"
    }

    /**
     * Fields are not reset here; the next onViewCreated replaces the adapter.
     */
    override fun onDestroyView() {
        AppMethodBeat.i(15492)
        super.onDestroyView()
        AppMethodBeat.o(15492)
    }
}
