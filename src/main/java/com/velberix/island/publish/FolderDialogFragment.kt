/*
 * Shows a bottom-sheet dialog that lists media folders and reports the one the user taps to the
 * host. onAttach reads the source type from the arguments and takes the host as listener when it
 * implements OnFolderPickedListener. onCreateDialog then builds the sheet once, registers how a
 * Folder becomes a list item and which action a tap fires, and starts renderFolderList. That
 * method loads folders for the source type, converts them off the main thread and hands them to
 * the adapter on the main thread. A tap runs onFolderPicked, which notifies the listener and
 * closes the sheet through dismissSafely.
 */
package com.velberix.island.publish

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velberix.island.publish.vo.VideoFolderViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.util.ImageCache
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Most methods start with a PatchProxy.proxy check; when the result reports isSupported, the
 * method returns at once, with the proxy's result where one is needed, and skips its own body.
 */
class FolderDialogFragment : BottomSheetDialogFragment() {
    private var mIvClose //dialog画面的×号 点击关闭本dialog
            : ImageView? = null
    /**
     * Assigned only inside onCreateDialog, so it stays null until the dialog is built; the list
     * callback therefore reaches it through safe calls.
     */
    private var mRecyclerView: CommonRecyclerViewEx? = null
    /**
     * Holds the host only when the attaching context implements OnFolderPickedListener; onDetach
     * clears it, so a pick after detach notifies nobody.
     */
    private var mOnFolderPickedListener: OnFolderPickedListener? = null
    /**
     * Cached dialog whose null check guards all one-time setup in onCreateDialog.
     */
    private var mDialog: BottomSheetDialog? = null
    /**
     * Set in onAttach, which runs before onCreateDialog, so both the folder query and each item
     * see the final value; 0 also turns on the video-folder filter.
     */
    private var mSourceType = 0
    /**
     * Built in init; maps an action id plus data class to the handler that runs when an item fires
     * that action.
     */
    private var actionDelegateProvider: ObjectActionRouter
    /**
     * Built in init; maps a data class to the listener that turns each instance into a list view
     * object.
     */
    private var viewObjectProvider: ItemConverterRegistry
    override fun onAttach(context: Context) {
        AppMethodBeat.i(15263)
        if (PatchProxy.proxy(arrayOf<Any?>(context), this, changeQuickRedirect, false, 2958, arrayOf<Class<*>>(Context::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(15263)
            return
        }

        super.onAttach(context)
        // An activity host that implements the interface becomes the receiver of picks; any other
        // host leaves the listener null.
        if (context is FolderDialogFragment.OnFolderPickedListener) {
            mOnFolderPickedListener = context
        }

        // Bundle.getInt returns 0 for a missing key, so no arguments and no "source_type" entry
        // both give source type 0.
        val bundle: Bundle? = arguments
        var sourceType = 0

        if (null != bundle) {
            sourceType = bundle.getInt("source_type")
        }

        mSourceType = sourceType
        AppMethodBeat.o(15263)
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        AppMethodBeat.i(15264)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 2959, arrayOf<Class<*>>(Bundle::class.java), Dialog::class.java)
        if (result.isSupported) {
            val patchedDialog = result.result as Dialog
            AppMethodBeat.o(15264)
            return patchedDialog
        } else {
            // Setup runs only on the first call; later calls return the same dialog without
            // inflating again or registering converters and actions twice.
            if (mDialog == null) {
                mDialog = super.onCreateDialog(bundle) as BottomSheetDialog
                val contentView: View = View.inflate(requireContext(), R.layout.layout_video_folder_list, null)
                mDialog!!.setContentView(contentView)
                val layoutParams: ViewGroup.LayoutParams = contentView.getLayoutParams()
                // The sheet is fixed at 70% of screen height, e.g. a 2000 px screen gives a 1400
                // px content view.
                layoutParams.height = (ScreenUtils.getScreenHeight() * 0.7F).toInt()
                contentView.setLayoutParams(layoutParams)
                val sheetView: View = contentView.getParent() as View
                val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(sheetView)
                // State 4 is collapsed; because the peek height equals the content height, the
                // collapsed sheet already shows the whole list.
                behavior.setPeekHeight(layoutParams.height)
                behavior.setState(4)
                behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    private var changeQuickRedirect: ChangeQuickRedirect? = null

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        AppMethodBeat.i(15276)
                        if (PatchProxy.proxy(arrayOf<Any?>(bottomSheet, newState), this, changeQuickRedirect, false, 2968, arrayOf<Class<*>>(View::class.java, Integer.TYPE), Void.TYPE).isSupported) {
                            AppMethodBeat.o(15276)
                        } else {
                            // 5 is the hidden state: the sheet was swiped away
                            if (newState == 5) {
                                dismissSafely()
                            }

                            AppMethodBeat.o(15276)
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        AppMethodBeat.i(15275)
                        if (PatchProxy.proxy(arrayOf<Any?>(bottomSheet, slideOffset), this, changeQuickRedirect, false, 2967, arrayOf<Class<*>>(View::class.java, java.lang.Float.TYPE), Void.TYPE).isSupported) {
                            AppMethodBeat.o(15275)
                        } else {
                            AppMethodBeat.o(15275)
                        }
                    }
                })
                // Color 0 is fully transparent, clearing the background of the view that wraps the
                // inflated layout.
                val container: View? = contentView.getParent() as? View
                if (null != container) {
                    container.setBackgroundColor(0)
                }

                mIvClose = contentView.findViewById(R.id.iv_close)
                mRecyclerView = contentView.findViewById(R.id.folder_list)
                // Orientation 1 is vertical, so the divider drawable is drawn between rows.
                val dividerItemDecoration: DividerItemDecoration = DividerItemDecoration(context, 1)
                val drawable: Drawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider_list_black_10)!!
                dividerItemDecoration.setDrawable(drawable)
                mRecyclerView!!.addItemDecoration(dividerItemDecoration)
                // In the supported branch the click is only tracked and the sheet stays open;
                // otherwise it is dismissed first and then tracked.
                mIvClose!!.setOnClickListener(object : View.OnClickListener {
                    private var changeQuickRedirect: ChangeQuickRedirect? = null

                    override fun onClick(view: View?) {
                        AppMethodBeat.i(15277)
                        if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 2969, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                            AopAutoTrackHelper.trackViewOnClick(view)
                            AppMethodBeat.o(15277)
                        } else {
                            dismissSafely()
                            AopAutoTrackHelper.trackViewOnClick(view)
                            AppMethodBeat.o(15277)
                        }
                    }
                })
                // Mode 2 turns off the overscroll glow at the list edges.
                mRecyclerView!!.setOverScrollMode(2)
                mRecyclerView!!.setNestedScrollingEnabled(true)
                mRecyclerView!!.hideFooter()
                // Must be registered before renderFolderList runs, because its mapping step asks
                // viewObjectProvider to convert every folder.
                viewObjectProvider.register(Folder::class.java, object : ItemListener<Folder> {
                    private var changeQuickRedirect: ChangeQuickRedirect? = null

                    override fun createViewObject(data: Folder, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
                        AppMethodBeat.i(15278)
                        val viewObject: VideoFolderViewObject = createVideoFolderViewObject(data, context, actionDelegateFactory, viewObjectFactory)
                        AppMethodBeat.o(15278)
                        return viewObject
                    }

                    fun createVideoFolderViewObject(folder: Folder, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): VideoFolderViewObject {
                        AppMethodBeat.i(15279)
                        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(folder, context, actionDelegateFactory, viewObjectFactory), this, changeQuickRedirect, false, 2970, arrayOf<Class<*>>(Folder::class.java, Context::class.java, ActionResolver::class.java, ViewObjectFactory::class.java), VideoFolderViewObject::class.java)
                        if (proxyResult.isSupported) {
                            val patchedViewObject = proxyResult.result as VideoFolderViewObject
                            AppMethodBeat.o(15279)
                            return patchedViewObject
                        } else {
                            // Each item receives the dialog's source type at creation time, so all
                            // rows in one list share the same value.
                            val viewObject: VideoFolderViewObject = VideoFolderViewObject(context, folder, actionDelegateFactory, viewObjectFactory)
                            viewObject.sourceType = mSourceType
                            AppMethodBeat.o(15279)
                            return viewObject
                        }
                    }
                })
                // Routes the folder-selected action from any row to onFolderPicked with that row's
                // Folder.
                actionDelegateProvider.register(R.id.vo_action_folder_selected, Folder::class.java, ActionHandler<Folder>(::onFolderPicked))
                renderFolderList()
            }

            val dialog: Dialog = mDialog!!
            AppMethodBeat.o(15264)
            return dialog
        }
    }

    private fun renderFolderList() {
        AppMethodBeat.i(15265)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2960, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15265)
        } else {
            // Observable.just evaluates ImageCache.getFolders while the chain is assembled, on the
            // calling thread; subscribeOn(io) moves the emission and the map step onto an io
            // thread.
            val observable: Observable<ArrayList<ViewObject<*>>> = Observable.just(ImageCache.getFolders(mSourceType)).subscribeOn(Schedulers.io()).map(object : Function<ArrayList<Folder>, ArrayList<ViewObject<*>>> {
                private var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun apply(folders: ArrayList<Folder>): ArrayList<ViewObject<*>> {
                    AppMethodBeat.i(15283)
                    val viewObjects: ArrayList<ViewObject<*>> = toViewObjects(folders)
                    AppMethodBeat.o(15283)
                    return viewObjects
                }

                @Suppress("UNCHECKED_CAST")
                fun toViewObjects(folders: ArrayList<Folder>): ArrayList<ViewObject<*>> {
                    AppMethodBeat.i(15284)
                    // The unchecked cast is needed because the proxy result is untyped and
                    // ArrayList::class.java carries no element type.
                    val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(folders), this, changeQuickRedirect, false, 2973, arrayOf<Class<*>>(ArrayList::class.java), ArrayList::class.java)
                    if (proxyResult.isSupported) {
                        val patchedList = proxyResult.result as ArrayList<ViewObject<*>>
                        AppMethodBeat.o(15284)
                        return patchedList
                    } else {
                        val viewObjects: ArrayList<ViewObject<*>> = ArrayList()
                        // An empty folder list yields an empty result, which is still delivered
                        // and replaces the adapter's contents.
                        if (!folders.isEmpty()) {
                            // For example, folders A, the video folder and B give two items when
                            // the source type is 0, and three for any other source type.
                            for (folder in folders) {
                                // source type 0 leaves out the video folder itself
                                if (mSourceType == 0 && folder.name == getString(R.string.folder_video)) {
                                    continue
                                }

                                viewObjects.add(viewObjectProvider.createViewObject(folder, context, actionDelegateProvider))
                            }
                        }

                        AppMethodBeat.o(15284)
                        return viewObjects
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread())
            // The lifecycle scope disposes the subscription at the matching lifecycle end event,
            // so a late result is dropped instead of touching a torn-down view.
            val provider: AndroidLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this)
            observable.`as`(AutoDispose.autoDisposable<ArrayList<ViewObject<*>>>(provider)).subscribe(object : Consumer<ArrayList<ViewObject<*>>> {
                private var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun accept(viewObjects: ArrayList<ViewObject<*>>) {
                    AppMethodBeat.i(15285)
                    showViewObjects(viewObjects)
                    AppMethodBeat.o(15285)
                }

                fun showViewObjects(viewObjects: ArrayList<ViewObject<*>>) {
                    AppMethodBeat.i(15286)
                    if (PatchProxy.proxy(arrayOf<Any?>(viewObjects), this, changeQuickRedirect, false, 2974, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
                        AppMethodBeat.o(15286)
                    } else {
                        // If the list view or its adapter is null, the result is silently
                        // discarded.
                        mRecyclerView?.adapter?.setViewObjects(viewObjects, true)
                        AppMethodBeat.o(15286)
                    }
                }
            }, ErrorConsumer)
            AppMethodBeat.o(15265)
        }
    }

    /**
     * The signature matches what ActionHandler expects; only the folder is passed on, while the
     * context, position and view object are not used here.
     */
    private fun onFolderPicked(context: Context, position: Int, folder: Folder, viewObject: ViewObject<*>) {
        AppMethodBeat.i(15266)
        if (PatchProxy.proxy(arrayOf<Any?>(context, position, folder, viewObject), this, changeQuickRedirect, false, 2961, arrayOf<Class<*>>(Context::class.java, Integer.TYPE, Folder::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(15266)
        } else {
            // The listener is told first so the pick is reported before dismissal begins detaching
            // the fragment.
            mOnFolderPickedListener?.onFolderPicked(folder)

            dismissSafely()
            AppMethodBeat.o(15266)
        }
    }

    /**
     * Wraps show in try/catch; any exception, such as FragmentManager refusing a commit after
     * state is saved, is printed and swallowed, so callers get no signal that the dialog did not
     * appear.
     */
    fun showSafely(fragmentManager: FragmentManager, tag: String?) {
        AppMethodBeat.i(15267)
        if (PatchProxy.proxy(arrayOf<Any?>(fragmentManager, tag), this, changeQuickRedirect, false, 2962, arrayOf<Class<*>>(FragmentManager::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(15267)
        } else {
            try {
                this.show(fragmentManager, tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            AppMethodBeat.o(15267)
        }
    }

    /**
     * Shared exit path for the swipe-to-hide callback, the close button and a folder pick;
     * dismissAllowingStateLoss lets it run even after state is saved, and any exception is printed
     * and swallowed.
     */
    fun dismissSafely() {
        AppMethodBeat.i(15268)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2963, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15268)
        } else {
            try {
                this.dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            AppMethodBeat.o(15268)
        }
    }

    /**
     * Clearing the listener drops the reference to the host once the fragment is detached.
     */
    override fun onDetach() {
        AppMethodBeat.i(15269)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2964, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15269)
        } else {
            super.onDetach()
            mOnFolderPickedListener = null
            AppMethodBeat.o(15269)
        }
    }

    /**
     * Implemented by the host activity to receive the chosen Folder; onAttach picks it up only
     * through the attaching context.
     */
    interface OnFolderPickedListener {
        fun onFolderPicked(folder: Folder)
    }

    /**
     * Singleton onError handler shared by every instance of the fragment; it only prints the trace
     * and never rethrows.
     */
    object ErrorConsumer : Consumer<Throwable> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun logError(throwable: Throwable) {
            AppMethodBeat.i(15288)
            if (PatchProxy.proxy(arrayOf<Any?>(throwable), this, changeQuickRedirect, false, 2975, arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
                AppMethodBeat.o(15288)
            } else {
                throwable.printStackTrace()
                AppMethodBeat.o(15288)
            }
        }

        override fun accept(throwable: Throwable) {
            AppMethodBeat.i(15287)
            logError(throwable)
            AppMethodBeat.o(15287)
        }
    }

    /**
     * Static field passed to PatchProxy.proxy by the fragment's own methods; while it is null,
     * those checks take the normal path.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Runs at construction, before onAttach and onCreateDialog, so both registries exist when
     * onCreateDialog registers into them.
     */
    init {
        AppMethodBeat.i(15270)
        actionDelegateProvider = ObjectActionRouter()
        viewObjectProvider = ItemConverterRegistry()
        AppMethodBeat.o(15270)
    }
}
