/*
 * Shows a feed card that switches between a horizontal list of followed users and a list of
 * followed islands, built from a FocusDataEntity. Binding stores the holder, then initData fills
 * both adapters and decides whether the two-button menu appears. changeGroupViewVisibility then
 * shows only the recycler that matches friendIsSelected. The selection starts from FeedPreferences
 * and each menu click writes it back, so it carries over to later instances. Item and menu clicks
 * go to the host through raiseAction with action ids.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.R
import com.velberix.island.feed.view.FocusMenuButton
import com.velberix.island.user.export.model.FocusDataEntity
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.commonres.view.StartEndItemDecoration
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ScreenUtils

internal class IslandGroupViewObject(
    context: Context,
    private var focusData: FocusDataEntity,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : ViewObject<IslandGroupViewObject.ViewHolder>(context, focusData, actionDelegateFactory, viewObjectFactory) {

    // 关注话题对象列表
    private val islandGroupAdapter = IslandGroupAdapter()
    // 关注用户对象列表
    private val friendGroupAdapter = FriendGroupAdapter()
    // 是否选中了关注用户
    private var friendIsSelected = FeedPreferences.isFocusFriendSelected()
    /**
     * Set only in onBindViewHolder; until then initData and changeGroupViewVisibility reach no
     * views, so calling setData before binding only stores the data.
     */
    private var viewHolder: ViewHolder? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val friendRecycler: RecyclerView
        val islandRecycler: RecyclerView
        val friendButton: FocusMenuButton
        val islandButton: FocusMenuButton
        val menuLayout: ConstraintLayout

        init {
            friendRecycler = itemView.findViewById(R.id.rv_friend_group)
            islandRecycler = itemView.findViewById(R.id.rv_island_group)
            friendButton = itemView.findViewById(R.id.menu_friend_button)
            islandButton = itemView.findViewById(R.id.menu_island_button)
            menuLayout = itemView.findViewById(R.id.menu_layout)
            // Decorations are added once, when the holder is built, so rebinding the same holder
            // does not stack extra spacing.
            friendRecycler.addItemDecoration(
                    StartEndItemDecoration(ScreenUtils.dp2px(14f))
            )
            islandRecycler.addItemDecoration(
                    StartEndItemDecoration(ScreenUtils.dp2px(14f))
            )
        }
    }

    init {
        this.islandGroupAdapter.setListener(object : IslandGroupAdapter.OnItemClickListener {
            override fun onItemClick(i: Int, itemObject: IslandInfo?) {
                if (itemObject != null) {
                    raiseAction(R.id.vo_action_follow_open_island, itemObject)
                } else {
                    // A null item opens the full follow list only when its view type is
                    // Integer.MAX_VALUE; the string tells the handler which list it is, and any
                    // other null row is ignored.
                    if (islandGroupAdapter.getItemViewType(i) == Integer.MAX_VALUE) {
                        raiseAction(R.id.vo_action_user_island_follow_list, "follow_island")
                    }
                }
            }
        })
        this.friendGroupAdapter.itemClickListener = (object : FriendGroupAdapter.OnItemClickListener {
            override fun onItemClick(i: Int, itemObject: UserInfo?) {
                if (itemObject != null) {
                    raiseAction(R.id.vo_action_user_item_click, itemObject)
                } else {
                    // Same rule as the island adapter, tagged for the user list.
                    if (friendGroupAdapter.getItemViewType(i) == Integer.MAX_VALUE) {
                        raiseAction(R.id.vo_action_user_island_follow_list, "follow_user")
                    }
                }
            }
        })
    }

    /**
     * Refreshes the stored holder with new data but keeps the existing listeners, and unlike
     * onBindViewHolder it does not reset the button selection.
     */
    fun setData(dataEntity: FocusDataEntity) {
        this.focusData = dataEntity
        if (!initData(false)) {
            viewHolder?.menuLayout?.visibility = View.GONE
        } else {
            viewHolder?.menuLayout?.visibility = View.VISIBLE
            changeGroupViewVisibility()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_user_island_group
    }


    override fun onBindViewHolder(holder: ViewHolder) {
        // Must be assigned before initData runs, because initData reads every view through this
        // field.
        this.viewHolder = holder
        if (!initData(false)) {
            holder?.menuLayout?.visibility = View.GONE
        } else {
            holder?.menuLayout?.visibility = View.VISIBLE
            holder ?: return
            // 关注用户按钮
            holder.friendButton.run {
                this.visibility = View.VISIBLE
                this.isSelected = friendIsSelected
                // A new listener is made on every bind and captures this holder, so it toggles the
                // buttons of the holder that is currently bound.
                this.setOnClickListener(FriendMenuClickListener(this, this@IslandGroupViewObject, holder))
            }
            // 关注话题按钮
            holder.islandButton.run {
                this.visibility = View.VISIBLE
                this.isSelected = !friendIsSelected
                this.setOnClickListener(IslandMenuClickListener(this, this@IslandGroupViewObject, holder))
            }
            changeGroupViewVisibility()
        }
    }

    /**
     * Returns true only when the holder is bound and both the user list and the island list are
     * non-empty; isShown is just the starting value. Example: 3 users and 0 islands gives true
     * after the user step and false after the island step, so the menu hides and only the user
     * list stays visible.
     */
    private fun initData(isShown: Boolean): Boolean {
        var result = isShown
        focusData.friendData?.let { friendData ->
            viewHolder?.friendRecycler?.let {
                it.adapter = friendGroupAdapter
                result = friendData.userList.isNotEmpty()
                it.visibility = if (!result) View.GONE else View.VISIBLE
                // The second argument is true when the total exceeds 20, not when the local list
                // does.
                friendGroupAdapter.updateList(friendData.userList, friendData.total > 20)
            }
            viewHolder?.friendButton?.setPointEnable(friendData.followRefresh > 0)
        }

        focusData.islandData?.let { islandData ->
            viewHolder?.islandRecycler?.let {
                it.adapter = islandGroupAdapter
                // The island recycler shows here only when the user step gave false and islands
                // exist; for example, 0 users and 5 islands shows the islands while the menu stays
                // hidden.
                it.visibility = if (result || islandData.islandList.isEmpty()) View.GONE else View.VISIBLE
                islandGroupAdapter.updateList(islandData.islandList, islandData.islandList.size > 20)
                result = result && islandData.islandList.isNotEmpty()
            }
            viewHolder?.islandButton?.setPointEnable(islandData.followIslandRefresh > 0)
        }
        return result
    }

    /**
     * Called only when the menu is shown, and it overrides the per-list visibility set by initData
     * with the selected tab.
     */
    private fun changeGroupViewVisibility() {
        if (friendIsSelected) {
            viewHolder?.islandRecycler?.visibility = View.GONE
            viewHolder?.friendRecycler?.visibility = View.VISIBLE
        } else {
            viewHolder?.islandRecycler?.visibility = View.VISIBLE
            viewHolder?.friendRecycler?.visibility = View.GONE
        }
    }

    internal class FriendMenuClickListener(
        private val button: FocusMenuButton,
        private val viewObject: IslandGroupViewObject,
        private val holder: ViewHolder,
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Clicking the button that is already selected does nothing, so it raises no repeated
            // action and makes no repeated preference write.
            if (v.isSelected) return
            v.isSelected = true
            // The flag must change before changeGroupViewVisibility, which reads it.
            viewObject.friendIsSelected = true
            FeedPreferences.setFocusFriendSelected(true)
            holder.islandButton.isSelected = false
            viewObject.changeGroupViewVisibility()
            viewObject.raiseAction(R.id.vo_action_focus_menu_click)
            // Turns off this button's point indicator once its list has been chosen.
            button.setPointEnable(false)
        }
    }

    /**
     * Mirrors FriendMenuClickListener for the island button: it stores false in FeedPreferences
     * and deselects the user button.
     */
    private class IslandMenuClickListener(
        private val button: FocusMenuButton,
        private val viewObject: IslandGroupViewObject,
        private val holder: ViewHolder,
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            if (v.isSelected) return
            v.isSelected = true
            viewObject.friendIsSelected = false
            FeedPreferences.setFocusFriendSelected(false)
            holder.friendButton.isSelected = false
            viewObject.changeGroupViewVisibility()
            viewObject.raiseAction(R.id.vo_action_focus_menu_click)
            button.setPointEnable(false)
        }
    }
}
