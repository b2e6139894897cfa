/*
 * Shows a list of interest tags the user can toggle on or off, with at most six selected at once.
 * setInterests replaces the backing list and redraws it. Each bind styles a row from its model's
 * selected flag. A click flips that flag on the shared InterestModel, updates selectedCount,
 * redraws the row and then tells the listener. selectedCount is changed only by clicks and is
 * never recounted from the models.
 */
package com.galbelix.account.interest

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.galbelix.account.R
import com.galbelix.commonbase.imageloader.glide.CircleCrop
import com.galbelix.commonbase.imageloader.glide.RequestManagerFactory
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.widget.CustomToast
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class InterestAdapter(private val listener: OnInterestChangedListener) : RecyclerView.Adapter<InterestAdapter.ViewHolder>() {
    /**
     * The adapter owns this list; setInterests copies elements into it, and getInterests hands out
     * this same instance.
     */
    private val interests = ArrayList<InterestModel>()
    /**
     * Counts items toggled on through clicks and starts at 0, so models that arrive already
     * selected are not counted.
     */
    var selectedCount = 0
        private set

    /**
     * Created on the first rejected click and reused after that, so repeated rejections show the
     * same toast.
     */
    private var toast: CustomToast? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindInterestItem(holder, position)
    }

    override fun getItemCount(): Int = interests.size

    fun setInterests(list : ArrayList<InterestModel>){
        this.interests.clear()
        this.interests.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, so its selection flags reflect every click made so far.
     */
    fun getInterests() = this.interests

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.interest_item, null)
        return ViewHolder(view)
    }

    private fun bindInterestItem(holder: ViewHolder, position: Int) {
        val interest = interests[position]
        // Names of exactly four characters get 22dp of horizontal padding and all others get 15dp;
        // a five-character name gets 15dp.
        if (interest.getName().length == 4) {
            holder.getTitleText().setPadding(ScreenUtils.dp2px(22f),0,ScreenUtils.dp2px(22f),0)
        } else {
            holder.getTitleText().setPadding(ScreenUtils.dp2px(15f),0,ScreenUtils.dp2px(15f),0)
        }

        holder.getTitleText().text = interest.getName()
        if (interest.isSelected()) {
            // Cancels any image request still attached to the recycled view, so a load started for
            // an earlier unselected binding can't overwrite the selected drawable.
            RequestManagerFactory.getRequestManager(holder.getBackgroundImage().context).clear(holder.getBackgroundImage())
            holder.getBackgroundImage().setImageResource(R.drawable.bg_selected_interest_item)
            holder.getCoverImage().visibility = View.GONE
            holder.getTitleText().setTextColor(Color.parseColor("#000000"))
        } else {
            // An unselected item shows its remote image cropped to a circle, with the cover
            // visible and white text.
            RequestManagerFactory.getRequestManager(holder.getBackgroundImage().context).load(interest.getImage()).transform(CircleCrop())
                .into(holder.getBackgroundImage())
            holder.getCoverImage().visibility = View.VISIBLE
            holder.getTitleText().setTextColor(Color.parseColor("#ffffff"))
        }

        holder.itemView.setOnQuickClickListener {
            // With six already selected, clicking an unselected item only shows the tip and
            // changes nothing; clicking a selected item still goes through and drops the count to
            // five.
            if (selectedCount >= 6 && !interest.isSelected()) {
                if(toast == null){
                    toast = CustomToast(AppContext.getApplicationContext(), com.galbelix.commonres.R.layout.layout_toast)
                    toast?.setMessage(AppContext.getApplicationContext().getString(R.string.interest_select_tip))
                }
                toast?.setDuration(Toast.LENGTH_SHORT)
                toast?.show()
                return@setOnQuickClickListener
            }
            if (!interest.isSelected()) {
                selectedCount++
            } else {
                selectedCount--
            }
            interest.setSelected(!interest.isSelected())
            // Looks the index up at click time, because the position captured at bind time can be
            // stale.
            notifyItemChanged(interests.indexOf(interest))
            // Called after the flag and the count are updated, so the listener reads the new
            // selectedCount.
            listener.onInterestChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val backgroundImage: ImageView = itemView.findViewById(R.id.iv_interest_bg)
        private val coverImage: ImageView = itemView.findViewById(R.id.iv_interest_bg_cover)
        private val titleText: TextView = itemView.findViewById(R.id.tv_interest_title)

        fun getBackgroundImage(): ImageView = backgroundImage
        fun getCoverImage(): ImageView = coverImage
        fun getTitleText(): TextView = titleText
    }

    /**
     * Fires once for each accepted toggle and never for a click rejected by the limit.
     */
    interface OnInterestChangedListener {
        fun onInterestChanged()
    }

}
