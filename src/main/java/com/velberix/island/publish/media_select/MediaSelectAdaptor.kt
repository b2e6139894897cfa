/*
 * Backs a media picker grid. It holds the listed images and videos, plus an ordered selection
 * seeded from VideoPublisher.getSelectedImages(), and binds each cell with its thumbnail, pick
 * number, cover and duration. A tap on a selectable cell goes to selectImage or unselectImage.
 * Selecting first passes checkSelectable's size, duration and count checks, then either numbers
 * the picture into selectList or, for videos and single mode, just hands it to the listener.
 * Videos become unselectable once any picture is picked and selectable again when the selection
 * empties. Most methods first ask PatchProxy whether a patch handles the call and, if so, return
 * its result instead of running their own body.
 */
package com.velberix.island.publish.media_select

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.publish.R
import com.velberix.island.publish.VideoPublisher
import com.velberix.island.publish.view.TextCheckBox
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.image.MediaScanner
import com.galbelix.commonbase.imageloader.glide.RequestManagerFactory
import com.galbelix.commonbase.model.ImageModel
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import com.xiaomi.bn.utils.coreutils.TimeUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import java.io.File

/**
 * listener hears of each pick and unpick. maxCount caps how many pictures checkSelectable lets
 * into selectList. multiSelectMode decides whether tapped pictures are numbered here or passed
 * straight to the listener.
 */
class MediaSelectAdaptor(
  private val listener: SelectListener?,
  private val maxCount: Int,
  private val multiSelectMode: Boolean
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * This block and the one after the fields run in declaration order around the property
   * initializers, so the AppMethodBeat i/o pair encloses all construction work.
   */
  init {
    AppMethodBeat.i(15583)
  }

  /**
   * Grid contents in adapter position order; positions passed to notifyItemChanged are indexes
   * into this list.
   */
  private val images = ArrayList<ImageModel>()
  /**
   * Picks in the order they were made; each entry's selectedIndex is its 1-based place in this
   * list.
   */
  private val selectList = ArrayList<ImageModel>()
  /**
   * Kept equal to selectList.size; addToSelectList increments it to get the next pick number.
   */
  private var selectedCount: Int = 0

  interface SelectListener {
    fun onImageClick(model: ImageModel)
    fun onImageUnselected(model: ImageModel)
  }

  init {
    selectList.addAll(VideoPublisher.getSelectedImages())
    // Equivalent to selectList.size, since an empty list already has size 0.
    this.selectedCount = if (selectList.isEmpty()) 0 else selectList.size
    AppMethodBeat.o(15583)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    AppMethodBeat.i(15571)
    val holder = createItemViewHolder(parent, viewType)
    AppMethodBeat.o(15571)
    return holder
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    AppMethodBeat.i(15573)
    bindViewHolder(holder as ViewHolder, position)
    AppMethodBeat.o(15573)
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller alter the adapter's selection
   * state.
   */
  fun getSelectedList(): ArrayList<ImageModel> = selectList

  fun setImages(list: ArrayList<ImageModel>?) {
    AppMethodBeat.i(15566)
    // A supported PatchProxy result means a patch has handled the call, so the method's own body
    // is skipped.
    if (PatchProxy.proxy(arrayOf<Any?>(list), this, changeQuickRedirect, false, 3200, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15566)
      return
    }
    images.clear()
    // A null list throws here because of the !! operator.
    images.addAll(list!!)
    // Neither setImages nor appendImages calls a notify method, so the caller has to refresh the
    // view afterwards.
    refreshVideoSelectable()
    AppMethodBeat.o(15566)
  }

  fun appendImages(list: List<ImageModel>?) {
    AppMethodBeat.i(15567)
    if (PatchProxy.proxy(arrayOf<Any?>(list), this, changeQuickRedirect, false, 3201, arrayOf<Class<*>>(List::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15567)
      return
    }
    images.addAll(list!!)
    refreshVideoSelectable()
    AppMethodBeat.o(15567)
  }

  /**
   * Replaces the selection with newList and redraws only the cells whose state changes. Models are
   * matched with indexOf, so equals() decides which entries count as the same item.
   */
  fun updateSelection(newList:List<ImageModel>) {
    AppMethodBeat.i(15568)
    if (PatchProxy.proxy(arrayOf<Any?>(newList), this, changeQuickRedirect, false, 3202, arrayOf<Class<*>>(List::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15568)
      return
    }
    for(index in 0 until images.size) {
      val model = images[index]
      val oldIndex = selectList.indexOf(model)
      val newIndex = newList.indexOf(model)
      if(oldIndex >= 0 || newIndex >= 0) {
        if(oldIndex >= 0) {
          // The old mark is cleared first; an item present in both lists then takes its number
          // from newList.
          model.selectedIndex = 0
          model.isSelect = false
        }
        if(newIndex >= 0) {
          model.isSelect = true
          model.selectedIndex = newList[newIndex].selectedIndex
        }
        notifyItemChanged(index)
      }
    }
    selectList.clear()
    selectList.addAll(newList)
    selectedCount = if(selectList.isEmpty()) 0 else  selectList.size
    // A video is selectable exactly when nothing is picked; only videos whose flag actually flips
    // are redrawn.
    for (index in 0 until images.size) {
      val model = images[index]
      if (model.isVideo && model.isSelectable != selectList.isEmpty()) {
        model.isSelectable = selectList.isEmpty()
        notifyItemChanged(index)
      }
    }
    AppMethodBeat.o(15568)
  }

  /**
   * This only ever disables videos and never re-enables them, because setImages and appendImages
   * can only add items alongside an existing selection.
   */
  private fun refreshVideoSelectable() {
    AppMethodBeat.i(15569)
    if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3203, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
      AppMethodBeat.o(15569)
      return
    }
    if (selectList.isEmpty()) {
      AppMethodBeat.o(15569)
      return
    }
    for (model in images) {
      if (model.isVideo) {
        model.isSelectable = false
      }
    }
    AppMethodBeat.o(15569)
  }


  fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    AppMethodBeat.i(15570)
    val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(parent, viewType), this, changeQuickRedirect, false, 3204,
      arrayOf<Class<*>>(ViewGroup::class.java, Int::class.java), ViewHolder::class.java)
    if (result.isSupported) {
      val proxied = result.result as ViewHolder
      AppMethodBeat.o(15570)
      return proxied
    }
    val contentView =
      LayoutInflater.from(parent.context).inflate(R.layout.item_media_list, null)
    val holder = ViewHolder(contentView)
    AppMethodBeat.o(15570)
    return holder
  }

  fun bindViewHolder(holder: ViewHolder, position: Int) {
    AppMethodBeat.i(15572)
    if (PatchProxy.proxy(arrayOf<Any?>(holder, position), this, changeQuickRedirect, false, 3205,
        arrayOf<Class<*>>(ViewHolder::class.java, Int::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15572)
      return
    }
    val model = images[position]
    // An equal entry in selectList supplies the pick number. This covers a model instance that
    // differs from the one stored at pick time.
    val selectedIndex = selectList.indexOf(model)

    if (selectedIndex >= 0) {
      val otherModel = selectList[selectedIndex]
      model.selectedIndex = otherModel.selectedIndex
      model.isSelect = true
    }

    val context = holder.imageView.context
    RequestManagerFactory.getRequestManager(context).load(model.path)
      .into(holder.imageView)
    if (model.isVideo) {
      // The duration is queried once per model and cached on it, so later binds skip the media
      // query.
      if (!model.hasSetDuration()) {
        val duration = MediaScanner.getInstance().queryVideoDuration(context, model.path)
        model.duration = duration
        model.setHasSetDuration(true)
      }
      holder.duration.text = TimeUtils.formatDuration(model.duration, false)
      holder.checkBox.visibility = View.GONE
      holder.coverImage.visibility = View.GONE
      // The video cover is shown only while the video is blocked by an active picture selection.
      holder.coverVideo.visibility = if (model.isSelectable) View.GONE else View.VISIBLE
    } else {
      // In single mode pictures show no checkbox, cover or duration; a tap forwards them to the
      // listener.
      if (!multiSelectMode) {
        holder.checkBox.visibility = View.GONE
        holder.coverImage.visibility = View.GONE
        holder.coverVideo.visibility = View.GONE
        holder.duration.text = ""
      } else {
        holder.duration.text = ""
        holder.checkBox.visibility = View.VISIBLE
        holder.coverVideo.visibility = View.GONE
        holder.coverImage.visibility = if (model.isSelect) View.VISIBLE else View.GONE
        // The checkbox is not clickable, so taps on it fall through to the itemView listener set
        // below.
        holder.checkBox.isClickable = false
        holder.checkBox.setChecked(model.isSelect)
        holder.checkBox.text =
          if (model.isSelect) model.selectedIndex.toString() else ""
      }
    }

    // The listener is replaced on every bind, so it always captures the model now shown in this
    // cell.
    holder.itemView.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        AppMethodBeat.i(15587)
        if(!PatchProxy.proxy(arrayOf<Any?>(view), this , onClickChangeQuickRedirect, false, 3217, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {

      // Taps on unselectable items do nothing, but the click-tracking call below still runs.
      if (model.isSelectable) {
        if (model.isSelect) {
          unselectImage(model)
        } else {
          selectImage(model)
        }
      }
      }
        AopAutoTrackHelper.trackViewOnClick(view)
        AppMethodBeat.o(15587)
      }
    })
    AppMethodBeat.o(15572)
  }

  override fun getItemCount(): Int {
    AppMethodBeat.i(15574)
    val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3206, arrayOf<Class<*>>(), Int::class.java)
    if (result.isSupported) {
      val proxied = result.result as Int
      AppMethodBeat.o(15574)
      return proxied
    }
    val size = images.size
    AppMethodBeat.o(15574)
    return size
  }

  /**
   * Order matters: removal renumbers later picks and may empty the list before videos are
   * re-enabled. The final pass then redraws every still-selected cell so its new number shows.
   */
  private fun unselectImage(model: ImageModel) {
    AppMethodBeat.i(15575)
    if (PatchProxy.proxy(arrayOf<Any?>(model), this, changeQuickRedirect, false, 3207, arrayOf<Class<*>>(ImageModel::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15575)
      return
    }
    removeFromSelectList(model)
    enableVideosWhenEmpty()
    notifyItemChanged(images.indexOf(model))
    refreshSelectedItems()
    AppMethodBeat.o(15575)
  }

  private fun selectImage(model: ImageModel) {
    AppMethodBeat.i(15576)
    if (PatchProxy.proxy(arrayOf<Any?>(model), this, changeQuickRedirect, false, 3208, arrayOf<Class<*>>(ImageModel::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15576)
      return
    } else if (checkSelectable(ApplicationStatus.getApplicationContext(), model)) {
      AppMethodBeat.o(15576)
      return
    } else {
      if (!model.isVideo && multiSelectMode) {
        addToSelectList(model)
        disableVideosWhenSingle()
        notifyItemChanged(images.indexOf(model))
      } else {
        // Videos and single-mode pictures are never added to selectList here; the listener alone
        // handles them.
        listener?.onImageClick(model)
      }
    }
    AppMethodBeat.o(15576)
  }

  /**
   * A null model, an empty path or a duplicate is ignored. For example, with two picks already
   * made, the new model gets selectedIndex 3.
   */
  private fun addToSelectList(model: ImageModel?) {
    AppMethodBeat.i(15577)
    if (PatchProxy.proxy(arrayOf<Any?>(model), this, changeQuickRedirect, false, 3209, arrayOf<Class<*>>(ImageModel::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15577)
      return
    }
    if (model != null && !TextUtils.isEmpty(model.path)) {
      if (selectList.contains(model)) {
        AppMethodBeat.o(15577)
        return
      }
      selectedCount++
      model.isSelect = true
      model.selectedIndex = selectedCount
      selectList.add(model)
      listener?.onImageClick(model)
    }
    AppMethodBeat.o(15577)
  }

  private fun removeFromSelectList(model: ImageModel) {
    AppMethodBeat.i(15578)
    if (PatchProxy.proxy(arrayOf<Any?>(model), this, changeQuickRedirect, false, 3210, arrayOf<Class<*>>(ImageModel::class.java), Void.TYPE).isSupported) {
      AppMethodBeat.o(15578)
      return
    }

    selectedCount--
    model.isSelect = false
    model.selectedIndex = 0

    // Later picks move up one place. For example, in [A=1, B=2, C=3], removing A makes B=1 and C=2
    // before A is dropped from the list.
    for (i in selectList.indexOf(model) + 1 until selectList.size) {
      val otherModel = selectList[i]
      val newSelectIndex = otherModel.selectedIndex - 1
      // The equal entry in images is updated too, since it may be a different instance from the
      // one held in selectList.
      for (imageModel in images) {
        if (imageModel == otherModel) {
          imageModel.selectedIndex = newSelectIndex
          break
        }
      }

      otherModel.selectedIndex = newSelectIndex
    }

    selectList.remove(model)

    listener?.onImageUnselected(model)
    AppMethodBeat.o(15578)
  }

  private fun refreshSelectedItems() {
    AppMethodBeat.i(15579)
    if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3211, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
      AppMethodBeat.o(15579)
      return
    }
    // Redraws each selected cell so renumbered picks show their new index.
    for (imageModel in images) {
      if (imageModel.isSelect) {
        notifyItemChanged(images.indexOf(imageModel))
      }
    }
    AppMethodBeat.o(15579)
  }

  private fun disableVideosWhenSingle() {
    AppMethodBeat.i(15580)
    if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3212, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
      AppMethodBeat.o(15580)
      return
    }
    // A size of 1 means this was the first pick, so videos are locked once; later picks find them
    // already locked.
    if (selectList.size == 1) {
      for (model in images) {
        if (model.isVideo) {
          model.isSelectable = false
          notifyItemChanged(images.indexOf(model))
        }
      }
    }
    AppMethodBeat.o(15580)
  }

  private fun enableVideosWhenEmpty() {
    AppMethodBeat.i(15581)
    if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 3213, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
      AppMethodBeat.o(15581)
      return
    }
    // Videos unlock only when the last pick has been removed.
    if (selectList.isEmpty()) {
      for (model in images) {
        if (model.isVideo) {
          model.isSelectable = true
          notifyItemChanged(images.indexOf(model))
        }
      }
    }
    AppMethodBeat.o(15581)
  }

  /**
   * Returns true, and shows a toast, when the item may not be picked; returns false when it may.
   */
  private fun checkSelectable(context: Context, image: ImageModel?): Boolean {
    AppMethodBeat.i(15582)
    val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(context, image), this, changeQuickRedirect, false, 3214,
      arrayOf<Class<*>>(Context::class.java, ImageModel::class.java), Boolean::class.java)
    if (result.isSupported) {
      val proxied = result.result as Boolean
      AppMethodBeat.o(15582)
      return proxied
    }
    // A missing path would otherwise make the File constructor throw
    if (image == null || TextUtils.isEmpty(image.path)) {
      ToastUtils.showText(context.getString(R.string.notice_image_error))
      AppMethodBeat.o(15582)
      return true
    } else {
      val file = File(image.path)
      if (image.isVideo) {
        // File.length() is in bytes, so this limit is 838,860,800 bytes (800 MiB).
        if (file.length() > 800 * 1024 * 1024) {
          ToastUtils.showRes(R.string.too_large_video_size)
          AppMethodBeat.o(15582)
          return true
        } else if (image.duration < 3 * 1000) {
          ToastUtils.showRes(R.string.too_short_video_duration)
          AppMethodBeat.o(15582)
          return true
        } else if (image.duration > 30 * 60 * 1000) {
          ToastUtils.showRes(R.string.too_long_video_duration)
          AppMethodBeat.o(15582)
          return true
        }
      } else {
        // With maxCount 9, a size of 9 is refused, while a size of 8 lets the ninth picture in.
        if (selectList.size > maxCount - 1) {
          ToastUtils.showText(context.getString(R.string.notice_max_select_image_size, maxCount))
          AppMethodBeat.o(15582)
          return true
        }
        // GIFs are limited to 5,242,880 bytes and other pictures to 10,485,760 bytes.
        val limitSize = if (image.path.endsWith(".gif")) {
          1024 * 1024 * 5
        } else {
          1024 * 1024 * 10
        }
        if (file.length() > limitSize) {
          // The message resource is chosen by which limit applied, so non-GIF pictures get
          // too_large_gif_size_10.
          ToastUtils.showRes(
            if (limitSize == 1024 * 1024 * 10) {
              R.string.too_large_gif_size_10
            } else {
              R.string.too_large_gif_size_5
            }
          )
          AppMethodBeat.o(15582)
          return true
        }
      }
      AppMethodBeat.o(15582)
      return false
    }
  }

  /**
   * Looks up the cell's child views once at construction so bindViewHolder can reuse them.
   */
  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
      AppMethodBeat.i(15586)
    }

    val imageView = itemView.findViewById<ImageView>(R.id.image_view)
    val checkBox: TextCheckBox = itemView.findViewById(R.id.checkbox)
    val coverImage: View = itemView.findViewById(R.id.cover_image)
    val coverVideo: View = itemView.findViewById(R.id.cover_video)
    val duration: TextView = itemView.findViewById(R.id.duration)

    init {
      AppMethodBeat.o(15586)
    }
  }

  companion object {
    // Hot-patch redirect hooks
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Checked by the click listener inside bindViewHolder, separately from changeQuickRedirect,
     * which guards the adapter's methods.
     */
    @JvmField
    var onClickChangeQuickRedirect: ChangeQuickRedirect? = null

  }
}
