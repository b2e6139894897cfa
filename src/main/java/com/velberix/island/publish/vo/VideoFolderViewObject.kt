/*
 * Binds a Folder into an album row that shows a thumbnail from the folder's first cached image,
 * the folder name and its image count. Both lookups go through ImageCache, keyed by the folder
 * name and sourceType. That means sourceType must be set before the row is bound. Tapping the row
 * raises the folder-selected action through the ViewObject base.
 */
package com.velberix.island.publish.vo

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.publish.R
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.util.ImageCache
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class VideoFolderViewObject(
    context: Context,
    data: Folder,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
):ViewObject<VideoFolderViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    override fun getLayoutId(): Int {
        return R.layout.item_video_folder_list
    }

    /**
     * Defaults to 0 and is passed unchanged to both ImageCache lookups in onBindViewHolder.
     */
    public var sourceType: Int=0

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        val data = getData() as Folder
        // When there is no first image or path, the loader is given an empty URL rather than null.
        ImageLoader.newRequest(context).setUrl(ImageCache.getFirstImage(data.name,sourceType)?.getPath()?:"").
                into(viewHolder.ivIcon)
        viewHolder.tvName.text=data.name?:""
        // A missing image list shows "0"; for example, a folder with 12 cached images shows "12".
        viewHolder.tvCount.text=ImageCache.getImages(data.name,sourceType)?.size?.toString()?:"0"
        viewHolder.itemView.setOnClickListener {
            raiseAction(R.id.vo_action_folder_selected)
        }
    }

    /**
     * View lookups happen once per holder rather than on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public var ivIcon: ImageView
        public var tvName:TextView
        public var tvCount:TextView
        init {
            ivIcon = itemView.findViewById(R.id.album_image)
            tvName=itemView.findViewById(R.id.tv_album_name)
            tvCount=itemView.findViewById(R.id.tv_count)
        }
    }
}
