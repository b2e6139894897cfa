/*
 * Manages a downloadable island map package and picks island images from it, falling back to
 * drawables bundled with the app. Local and remote package versions live in AppPrefs. getMapFile
 * records mapPath, and every image getter builds its file paths from mapPath, so getMapFile has to
 * succeed first or those paths begin with "null". startDownload fetches a zip on the io scheduler,
 * checks that no entry escapes the map directory, unzips it, stores the remote version as the
 * local one and then calls listener.onLoaded on the main thread.
 */
package com.velberix.island.home.view.map.offline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.velberix.island.home.R
import com.galbelix.commonbase.account.AppPrefs
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.FileZipper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class IslandDataLoader(private val context: Context, val listener: MapStateListener) {

    /**
     * Shape codes that getIslandImage compares against when theme is 1.
     */
    val largeGroupType: Int = 2
    var normalGroupType: Int = 0
    /**
     * Set only by getMapFile when the versioned map file exists, and never cleared afterwards.
     */
    private var mapPath: String? = null

    // Raises the stored local version to the given one if it is older, then reports whether the remote version is newer.
    fun checkVersion(version: Int): Boolean {
        var localVersion = AppPrefs.getIslandMapLocalVersion()
        if (localVersion < version) {
            AppPrefs.setIslandMapLocalVersion(version)
            localVersion = version
        }
        val curVersion = AppPrefs.getIslandMapVersion()
        // For example, stored local 3, remote 5 and argument 4 raise local to 4 and return true,
        // while argument 5 raises local to 5 and returns false.
        return curVersion > localVersion
    }

    /**
     * Looks for Map/map<localVersion>. When it is absent, the local version is reset to 0, so the
     * next checkVersion reports any positive remote version as newer.
     */
    fun getMapFile(): File? {
        val version = AppPrefs.getIslandMapLocalVersion()
        val mapDir = getMapDir()
        val mapFile = File(mapDir, "map$version")
        return if (mapFile.exists()) {
            mapPath = mapFile.path
            mapFile
        } else {
            AppPrefs.setIslandMapLocalVersion(0)
            null
        }
    }

    /**
     * A null or empty URL returns quietly without calling the listener.
     */
    fun startDownload() {
        val downloadUrl = AppPrefs.getIslandMapAndroidPackageUrl()
        if (TextUtils.isEmpty(downloadUrl)) {
            return
        }
        downloadMap(downloadUrl)
    }

    private fun downloadMap(url: String) {
        val mapDir = getMapDir()
        val zipFile = File(mapDir, "map.zip")
        val task = DownloadTask.Builder(url, zipFile)
            .setPassIfAlreadyCompleted(false)
            .build()
        // execute runs synchronously, so it is moved off the calling thread onto the io scheduler.
        Schedulers.io().scheduleDirect {
            task.execute(object : DownloadListener2() {
                override fun taskStart(task: DownloadTask) {
                }

                override fun taskEnd(
                    task: DownloadTask,
                    cause: EndCause,
                    realCause: Exception?
                ) {
                    // Only COMPLETED and ERROR are handled, so other end causes such as
                    // cancellation reach no listener callback. Failures here call onError on the
                    // download thread, not the main thread.
                    if (cause == EndCause.COMPLETED) {
                        try {
                            // Entries are validated before unzipping, so one bad entry aborts the
                            // whole install before any file is written.
                            checkZipEntries(zipFile, mapDir)
                            FileZipper.unzip(zipFile.path, mapDir.path)
                            zipFile.delete()
                            // Copies the remote version from prefs, not the value passed to
                            // checkVersion.
                            updateLocalVersion()
                            AndroidSchedulers.mainThread().scheduleDirect {
                                listener.onLoaded()
                            }
                        } catch (e: Exception) {
                            listener.onError()
                        }
                    } else if (cause == EndCause.ERROR) {
                        listener.onError()
                    }
                }
            })
        }

    }


    /**
     * Resolves each entry against the canonical destination. An entry "../x" resolves beside Map
     * and throws. Appending the separator stops a sibling such as "Map2" from passing the prefix
     * test.
     */
    private fun checkZipEntries(zipFile: File, destDir: File) {
        val base = destDir.canonicalFile
        ZipFile(zipFile).use { zip ->
            for (entry in zip.entries()) {
                val target = File(base, entry.name).canonicalFile
                if (target != base && !target.path.startsWith(base.path + File.separator)) {
                    throw IOException("Invalid zip entry: ${entry.name}")
                }
            }
        }
    }

    private fun updateLocalVersion() {
        AppPrefs.setIslandMapLocalVersion(AppPrefs.getIslandMapVersion())
    }

    /**
     * Uses the application context rather than the constructor's context and creates the directory
     * on first use.
     */
    private fun getMapDir(): File {
        val context = AppContext.getApplicationContext()
        val dir = File(context.filesDir.toString(), "Map")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Any theme except 1 returns single island icons and never returns null. Theme 1 returns group
     * backgrounds chosen by shape. For example, theme 1, id 3 and shape 2 try
     * bg_island_group_large_3.webp and otherwise return bundled large_1. Theme 1 with a null id,
     * or with a shape that is neither 2 nor 0, returns null.
     */
    fun getIslandImage(
        theme: Int?,
        id: Int?,
        shape: Int?
    ): Drawable? {
        if (theme == null || theme != 1) {
            if (id == null) {
                return context.resources.getDrawable(R.drawable.ic_island_1)
            }
            val path = "$mapPath/drawable/ic_island_$id.webp"
            val drawable = loadDrawable(path)
            if (drawable != null) {
                return drawable
            }
            // Ids 1 through 12 map to bundled icons, and any other id falls through to
            // ic_island_1.
            when (id) {
                1 -> return context.resources.getDrawable(R.drawable.ic_island_1)
                2 -> return context.resources.getDrawable(R.drawable.ic_island_2)
                3 -> return context.resources.getDrawable(R.drawable.ic_island_3)
                4 -> return context.resources.getDrawable(R.drawable.ic_island_4)
                5 -> return context.resources.getDrawable(R.drawable.ic_island_5)
                6 -> return context.resources.getDrawable(R.drawable.ic_island_6)
                7 -> return context.resources.getDrawable(R.drawable.ic_island_7)
                8 -> return context.resources.getDrawable(R.drawable.ic_island_8)
                9 -> return context.resources.getDrawable(R.drawable.ic_island_9)
                10 -> return context.resources.getDrawable(R.drawable.ic_island_10)
                11 -> return context.resources.getDrawable(R.drawable.ic_island_11)
                12 -> return context.resources.getDrawable(R.drawable.ic_island_12)
            }
            return context.resources.getDrawable(R.drawable.ic_island_1)
        }
        if (id != null) {
            if (shape != null && shape == largeGroupType) {
                val path = "$mapPath/drawable/bg_island_group_large_$id.webp"
                val drawable = loadDrawable(path)
                if (drawable != null) {
                    return drawable
                }
                when (id) {
                    1 -> return context.resources.getDrawable(R.drawable.bg_island_group_large_1)
                    else -> return context.resources.getDrawable(R.drawable.bg_island_group_large_1)
                }
            }
            if (shape != null && shape == normalGroupType) {
                val path = "$mapPath/drawable/bg_island_group_normal_$id.webp"
                val drawable = loadDrawable(path)
                if (drawable != null) {
                    return drawable
                }
                when (id) {
                    1 -> return context.resources.getDrawable(R.drawable.bg_island_group_normal_1)
                    else -> return context.resources.getDrawable(R.drawable.bg_island_group_normal_1)
                }
            }
        }
        return null
    }

    private fun loadDrawable(path: String): Drawable? {
        return try {
            // Decodes the file directly; a missing file or any failure yields null so callers fall
            // back to bundled resources.
            BitmapFactory.decodeFile(path)?.let { BitmapDrawable(context.resources, it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Keeps the aspect ratio and adds 1 before truncating. A 200x100 bitmap at width 100 gives
     * 100/200*100+1 = 51. A non-BitmapDrawable makes the cast throw, and a null drawable or a
     * width of 0 or less returns null.
     */
    fun getScaledDrawable(
        drawable: Drawable?,
        width: Int
    ): Drawable? {
        if (drawable != null && width > 0) {
            val bd = drawable as BitmapDrawable
            val bitmap = bd.bitmap
            val b =
                Bitmap.createScaledBitmap(bitmap, width, (width.toDouble() / bitmap.width * bitmap.height + 1).toInt(), false)
            return BitmapDrawable(context.resources, b)
        }
        return null
    }

    /**
     * Returns the same checked image whatever the id, taking the package file first and the
     * bundled resource otherwise.
     */
    fun getShapeImage(id: Int?): Drawable {
        val path = "$mapPath/drawable/ic_island_checked.webp"
        val drawable = loadDrawable(path)
        if (drawable != null) {
            return drawable
        }
        return context.resources.getDrawable(R.drawable.ic_island_checked)
    }
}
