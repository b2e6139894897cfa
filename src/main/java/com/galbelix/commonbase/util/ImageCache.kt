/*
 * Keeps a process-wide in-memory store of media items grouped by folder name, with a separate map
 * and folder list for videos and for images. Callers fill it one item at a time through addImage,
 * which picks the video or image side from the item's isVideo flag. Readers pick a side with a
 * numeric type, where 1 means videos and any other value means images. clearAll empties one side's
 * folder list and map.
 */
package com.galbelix.commonbase.util

import android.text.TextUtils
import com.galbelix.commonbase.model.Folder
import com.galbelix.commonbase.model.ImageModel
import java.util.ArrayList
import java.util.HashMap

// 按文件夹缓存的图片、视频列表以及文件夹列表
object ImageCache {
    val instance: ImageCache
        get() = this

    private val imagesByFolder: HashMap<String, ArrayList<ImageModel>> = HashMap()
    private val videosByFolder: HashMap<String, ArrayList<ImageModel>> = HashMap()
    private val imageFolders: ArrayList<Folder> = ArrayList()
    private val videoFolders: ArrayList<Folder> = ArrayList()

    // 逐个添加模式
    fun addImage(folderName: String, image: ImageModel) {
        val imagesByFolder = mapFor(image.isVideo)
        // Items whose path is null or empty are dropped silently, so a folder key appears only
        // once it has a usable item.
        if (!TextUtils.isEmpty(image.path)) {
            val images: ArrayList<ImageModel>? = if (imagesByFolder.containsKey(folderName)) {
                imagesByFolder[folderName]
            } else {
                ArrayList<ImageModel>().also { imagesByFolder[folderName] = it }
            }
            images?.add(image)
        }
    }

    private fun mapFor(isVideo: Boolean) = if (isVideo) {
        videosByFolder
    } else {
        imagesByFolder
    }

    // 返回一个 ImageModel
    fun getFirstImage(folderName: String, type: Int): ImageModel? {
        val images = mapFor(type == 1)[folderName]

        // Returns null both for an unknown folder and for an empty list.
        return if (images == null || images.isEmpty()) {
            null
        } else {
            images[0]
        }
    }

    // 返回一组 ImageModel
    fun getImages(folderName: String, type: Int): List<ImageModel>? {
        val imagesByFolder = mapFor(type == 1)
        // Returns the stored list itself, so later addImage calls and clearAll change what the
        // caller holds.
        return imagesByFolder[folderName]
    }

    /**
     * No method here fills these lists; callers add folders through the returned list.
     */
    fun getFolders(type: Int): ArrayList<Folder> =
        if (type == 1) videoFolders else imageFolders

    fun clearAll(type: Int) {
        getFolders(type).clear()
        val decorateAll = mapFor(type == 1)
        // Clearing each list before the map also empties lists already handed out by getImages.
        for (i in decorateAll.values) {
            i.clear()
        }
        decorateAll.clear()
    }
}
