/*
 * Shows the media of one folder in a three-column grid with selectable items, backed by
 * MediaSelectAdaptor. onViewCreated reads the source type, then initRecyclerView builds the
 * adaptor and grid and calls initData, which fills the grid from ImageCache for the folder passed
 * in the arguments. Later onImageLoaded calls either append the new tail of the same folder or
 * replace the whole list. The host reads or pushes the selection through getSelectListFromAdapter
 * and notifyAdapterUpdateList. Calls that arrive before the adaptor exists are ignored or return
 * null.
 */
package com.velberix.island.publish.media_select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velberix.island.publish.R
import com.velberix.island.publish.VideoPublisher
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.model.ImageModel
import com.galbelix.commonbase.util.ImageCache
import com.galbelix.commonres.view.CommonRecycleViewDivider
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class AlbumListFragment : BaseFragment2() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Created in initRecyclerView; null before onViewCreated.
     */
    private var adaptor: MediaSelectAdaptor? = null
    /**
     * The last folder passed to onImageLoaded; it is compared with equals to choose between append
     * and full reset.
     */
    private var mCurrentFolder: Folder? = null
    private var mSourceType: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppMethodBeat.i(15502)
        val patchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(inflater, container, savedInstanceState),
            this,
            changeQuickRedirect,
            false,
            3140,
            arrayOf<Class<*>>(LayoutInflater::class.java, ViewGroup::class.java, Bundle::class.java),
            View::class.java
        )
        if (patchProxyResult.isSupported) {
            val result = patchProxyResult.result as View?
            AppMethodBeat.o(15502)
            return result
        }
        val inflate = inflater.inflate(R.layout.layout_album_list, container, false)
        AppMethodBeat.o(15502)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppMethodBeat.i(15503)
        if (PatchProxy.proxy(
                arrayOf<Any?>(view, savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                3141,
                arrayOf<Class<*>>(View::class.java, Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AppMethodBeat.o(15503)
            return
        }
        super.onViewCreated(view, savedInstanceState)
        this.mSourceType = arguments?.getInt("source_type") ?: 0
        initRecyclerView()
        AppMethodBeat.o(15503)
    }

    private fun initRecyclerView() {
        AppMethodBeat.i(15504)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3142, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15504)
            return
        }
        // The host activity gets selection callbacks only when it implements SelectListener;
        // otherwise the adaptor receives null.
        val authorizedListener = if (activity is MediaSelectAdaptor.SelectListener) (activity as MediaSelectAdaptor.SelectListener) else null
        // Selection is capped at VideoPublisher.MAX_SELECT_IMAGES; multi-select stays on unless
        // the arguments set "is_multi_select" to false.
        this.adaptor = MediaSelectAdaptor(authorizedListener, VideoPublisher.MAX_SELECT_IMAGES, this.arguments?.getBoolean("is_multi_select") ?: true)
        // Three columns, orientation 1 (vertical), not reversed.
        val gridLayoutManager = GridLayoutManager(context, 3, 1, false)
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = this.adaptor
        (this.requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false // 禁止更新动画
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(CommonRecycleViewDivider(513, 0f, ScreenUtils.dp2px(3f), 0))
        // Runs last so the adaptor is attached before the first data arrives.
        initData()
        AppMethodBeat.o(15504)
    }

    private fun initData() {
        AppMethodBeat.i(15505)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3143, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15505)
            return
        }
        val arguments = getArguments()
        if (arguments != null) {
            val folder = arguments.getParcelable<Folder>("folder")
            if (folder != null) {
                val images = ImageCache.instance.getImages(folder.name, mSourceType)
                // Only a non-empty ArrayList is passed on; an empty list or another list type
                // means nothing is loaded.
                if (images is ArrayList && !images.isEmpty()) {
                    onImageLoaded(folder, images as ArrayList<ImageModel>)
                }
            }
        }
        AppMethodBeat.o(15505)
    }

    fun onImageLoaded(folder: Folder, imageList: ArrayList<ImageModel>?) {
        AppMethodBeat.i(15506)
        if (PatchProxy.proxy(
                arrayOf<Any?>(folder, imageList),
                this,
                changeQuickRedirect,
                false,
                3144,
                arrayOf<Class<*>>(Folder::class.java, ArrayList::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AppMethodBeat.o(15506)
            return
        }
        if (this.adaptor == null) {
            AppMethodBeat.o(15506)
            return
        }
        // Must be computed before mCurrentFolder is overwritten on the next line.
        val isSameFolder = this.mCurrentFolder == folder
        this.mCurrentFolder = folder
        val images = ImageCache.instance.getImages(folder.name, mSourceType)
        val size = images?.size ?: 0

        val adapter = this.adaptor!!
        val itemCount = adapter.itemCount

        // Same folder with more images than shown: only hand over the new tail
        if (isSameFolder && 1 <= itemCount && size > itemCount) {
            adapter.appendImages(images?.subList(itemCount, size))
            adapter.notifyItemRangeInserted(itemCount, adapter.itemCount - itemCount)
        } else {
            // The reset uses the imageList argument, not the cache lookup above.
            adapter.setImages(imageList)
            adapter.notifyDataSetChanged()
        }
        AppMethodBeat.o(15506)
    }

    fun getSelectListFromAdapter(): List<ImageModel>? {
        AppMethodBeat.i(15507)
        val patchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            3145,
            arrayOf<Class<*>>(),
            List::class.java
        )
        if (patchProxyResult.isSupported) {
            val list = patchProxyResult.result as List<ImageModel>?
            AppMethodBeat.o(15507)
            return list
        }
        // Null when the view was never created.
        val result = adaptor?.getSelectedList()
        AppMethodBeat.o(15507)
        return result
    }

    fun notifyAdapterUpdateList(list: List<ImageModel>) {
        AppMethodBeat.i(15508)
        if (PatchProxy.proxy(arrayOf<Any?>(list), this, changeQuickRedirect, false, 3146, arrayOf<Class<*>>(MutableList::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(15508)
            return
        }
        // Pushes an outside selection into the adaptor; ignored before the view exists.
        adaptor?.updateSelection(list)
        AppMethodBeat.o(15508)
    }

    override fun getTagName(): String {
        return "javaClass"
    }

    override fun onDestroyView() {
        AppMethodBeat.i(15511)
        super.onDestroyView()
        AppMethodBeat.o(15511)
    }
}
