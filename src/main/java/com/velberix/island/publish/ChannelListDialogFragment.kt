/*
 * A bottom sheet lets the user pick a channel and then one of its sub channels, and reports that
 * pair to the host activity when the host implements the listener. onCreateDialog builds the sheet
 * once and registers the item converter and the click handlers. setupDialog then fetches the
 * channel list in a coroutine and fills the upper list, preselecting the first channel that has
 * sub channels. Picking a channel rebuilds the sub channel list through renderSubChannels, and
 * picking a sub channel notifies the listener and closes the sheet. Selection lives in the two
 * current-view-object fields, and mIsLoaded stops repeat fetches once a non-empty list has
 * arrived.
 */
package com.velberix.island.publish

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velberix.island.home.export.HomeServiceLocator
import com.velberix.island.home.export.model.Channel
import com.velberix.island.home.export.model.ChannelList
import com.velberix.island.publish.vo.ChannelViewObject
import com.velberix.island.publish.vo.SubChannelViewObject
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import kotlinx.coroutines.launch

class ChannelListDialogFragment : BottomSheetDialogFragment() {
    private var mIvClose: ImageView? = null
    private var mRvChannelList: CommonRecyclerViewEx? = null
    private var mRvSubChannelList: CommonRecyclerViewEx? = null

    /**
     * Set only when the attached context implements the interface; otherwise it stays null and
     * picks are silently not reported.
     */
    private var mOnChannelPickedListener: OnChannelPickedListener? = null

    /**
     * Becomes true only after a successful, non-empty fetch, so a failed or empty load is retried
     * on the next setupDialog call.
     */
    private var mIsLoaded = false

    /**
     * Cached so that later onCreateDialog calls return the same dialog and skip all the setup
     * below.
     */
    private var mDialog: BottomSheetDialog? = null

    /**
     * Maps a click action id plus data type to a handler, and is passed into every created view
     * object.
     */
    private var actionDelegateProvider = ObjectActionRouter()
    /**
     * Chooses which view object class wraps a Channel when items are built for either list.
     */
    private var viewObjectProvider = ItemConverterRegistry()

    /**
     * Items currently drawn as selected; compared with the clicked item so that re-taps can be
     * detected.
     */
    private var mCurrentChannelViewObject: ChannelViewObject? = null
    private var mCurrentSubChannelViewObject: SubChannelViewObject? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnChannelPickedListener) {
            mOnChannelPickedListener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            mDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

            // Layout params are read only after setContentView, because a view inflated without a
            // parent has none until it is attached.
            val contentView = View.inflate(requireContext(), R.layout.layout_channel_list, null)
            mDialog!!.setContentView(contentView)
            val layoutParams = contentView.layoutParams
            // For example, a 2400 px screen gives a sheet height of 1824 px.
            layoutParams.height = (ScreenUtils.getScreenHeight() * 0.76).toInt()
            contentView.layoutParams = layoutParams
            (contentView.parent as View).let {
                val behavior = BottomSheetBehavior.from(it)
                // With peek height equal to the full height, the collapsed state already shows the
                // whole sheet.
                behavior.setPeekHeight(layoutParams.height)
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }

            (contentView.parent as View).let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.setPeekHeight(layoutParams.height)
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Dragging the sheet away also removes the fragment, so no dialog is left
                        // behind without a visible sheet.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismissSafely()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    }

                })
            }
            (contentView.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

            mIvClose = contentView.findViewById(R.id.iv_close)
            mRvChannelList = contentView.findViewById(R.id.channel_list)
            mRvSubChannelList = contentView.findViewById(R.id.sub_channel_list)

            mIvClose!!.setOnClickListener {
                dismissSafely()
            }

            mRvChannelList?.let {
                it.setOverScrollMode(View.OVER_SCROLL_NEVER)
                it.setNestedScrollingEnabled(true)

                it.hideFooter()
            }

            mRvSubChannelList?.let {
                it.setOverScrollMode(View.OVER_SCROLL_NEVER)
                it.setNestedScrollingEnabled(true)

                it.hideFooter()
            }

            // Channels without sub channels are shown as sub channel items
            viewObjectProvider.register(Channel::class.java, ItemListener { data, context, actionDelegateFactory, viewObjectFactory ->
                val viewObject = if (data.subChannels.isNullOrEmpty()) {
                    SubChannelViewObject(context, data, actionDelegateFactory, viewObjectFactory)
                } else {
                    ChannelViewObject(context, data, actionDelegateFactory, viewObjectFactory)
                }
                // The cast lets both view object types satisfy the converter's return type.
                viewObject as ViewObject<RecyclerView.ViewHolder>
            })

            // Both actions are registered for Channel data, so each handler receives the clicked
            // item's Channel.
            actionDelegateProvider.register(R.id.vo_action_pick_channel, Channel::class.java, ::onChannelPicked)

            actionDelegateProvider.register(R.id.vo_action_pick_sub_channel, Channel::class.java, ::onSubChannelPicked)
        }
        return mDialog!!
    }

    private fun onChannelPicked(context: Context, position: Int, itemData: Channel, viewObject: ViewObject<*>?) {
        // Tapping the already selected channel does nothing, which avoids rebuilding its sub
        // channel list.
        if (viewObject == mCurrentChannelViewObject) {
            return
        }

        mCurrentChannelViewObject?.isSelected = false
        // The old item is redrawn as deselected; on the first pick after load it is the
        // preselected channel.
        mRvChannelList?.refreshItem(mCurrentChannelViewObject)
        mCurrentChannelViewObject = viewObject as ChannelViewObject
        mCurrentChannelViewObject?.isSelected = true
        mRvChannelList?.refreshItem(mCurrentChannelViewObject)
        renderSubChannels(itemData)

    }

    private fun renderSubChannels(channel: Channel) {
        val viewObjectList = mutableListOf<ViewObject<*>>()

        channel.subChannels.forEach {
            // Each sub channel goes through the same converter, so one with no sub channels of its
            // own becomes a SubChannelViewObject.
            viewObjectList.add(viewObjectProvider.createViewObject(it, getContext(), actionDelegateProvider))
        }

        mRvSubChannelList?.adapter?.setViewObjects(viewObjectList, true)
    }

    private fun onSubChannelPicked(context: Context, position: Int, itemData: Channel, viewObject: ViewObject<*>?) {
        // A repeated tap on the selected sub channel skips the redraw but still notifies the
        // listener and dismisses.
        if (viewObject != mCurrentSubChannelViewObject) {

            if (mCurrentSubChannelViewObject != null) {
                mCurrentSubChannelViewObject?.isSelected = false
                mRvSubChannelList?.refreshItem(mCurrentSubChannelViewObject)
            }
            mCurrentSubChannelViewObject = viewObject as SubChannelViewObject
            mCurrentSubChannelViewObject?.isSelected = true
            mRvSubChannelList?.refreshItem(mCurrentSubChannelViewObject)
        }
        // The parent comes from the current channel selection and is null when none is selected or
        // its data is not a Channel.
        mOnChannelPickedListener?.onChannelPicked(mCurrentChannelViewObject?.getData() as? Channel, itemData)
        dismissSafely()
    }

    /**
     * The load result arrives asynchronously, so the sheet may appear empty until the coroutine
     * fills the lists.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        if (mIsLoaded) {
            return
        }

        lifecycleScope.launch {
            var channelObject: ModelBase<ChannelList>? = null
            try {
                // Any exception is printed and swallowed, which leaves channelObject null so that
                // nothing is shown.
                channelObject = HomeServiceLocator.getService()?.getChannelList()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The lists are filled only for status 200 with at least one record; any other status
            // leaves the sheet empty.
            if (null != channelObject && channelObject.status == 200 && !channelObject.data.records.isNullOrEmpty()) {
                mIsLoaded = true
                val viewObjectList = mutableListOf<ViewObject<*>>()
                // Channels without sub channels are left out of the top list entirely.
                channelObject.data.records.forEachIndexed { index, channel ->
                    if (!channel.subChannels.isNullOrEmpty()) {
                        val viewObject = viewObjectProvider.createViewObject(channel, getContext(), actionDelegateProvider) as ChannelViewObject
                        // The first channel with sub channels starts selected with its sub channels shown
                        if (viewObjectList.isEmpty()) {
                            mCurrentChannelViewObject = viewObject
                            viewObject.isSelected = true
                            renderSubChannels(channel)
                        }
                        viewObjectList.add(viewObject)
                    }
                }
                // Filled after the loop, so the preselected channel's sub channels have already
                // been rendered.
                mRvChannelList?.adapter?.setViewObjects(viewObjectList, true)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a pick made after detach does not call back into the old host.
        mOnChannelPickedListener = null
    }

    fun showSafely(fragmentManager: FragmentManager, tag: String?) {
        try {
            // Exceptions from show, such as calling it after the host has saved its state, are
            // printed instead of crashing.
            show(fragmentManager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissSafely() {
        try {
            // Allowing state loss lets dismissal run from callbacks that fire after state has been
            // saved.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnChannelPickedListener {
        /**
         * The channel is null when no parent channel was selected at the moment the sub channel
         * was picked.
         */
        fun onChannelPicked(channel: Channel?, subChannel: Channel?)
    }
}
