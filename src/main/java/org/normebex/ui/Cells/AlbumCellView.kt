/*
 * Shows a titled row with up to five rounded thumbnails from a user's album, and marks video items
 * with a shaded frame and an overlay icon. The init block copies the five image, frame and overlay
 * views from the binding into three parallel lists. loadAlbum sets the title and asks
 * MomentsProtoController for the album list. For each of the first five items it downloads the
 * file, decodes it to a square drawable of imageSize, and fills the slot with the same index.
 * setIconVisible and setTitleTextSize change layout and text on their own, without touching
 * loading.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import io.dalberia.app.databinding.ProfileAlbumCellBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BitmapDecoder
import org.normebex.messenger.FileLog
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import x260ky.m720gs.a2m0t.wz00h.R

class AlbumCellView(context: Context) : FrameLayout(context) {
    /**
     * Inflated with attachToParent false and then added in init, so the root becomes this frame's
     * only child.
     */
    private val binding: ProfileAlbumCellBinding = ProfileAlbumCellBinding.inflate(LayoutInflater.from(context), this, false)
    private var loading = false
    /**
     * These three lists are filled in slot order in init, so index i in imageViews, overlayViews
     * and frameViews always refers to the same thumbnail slot.
     */
    private val imageViews = ArrayList<BackupImageView>()//image
    private val overlayViews = ArrayList<ImageView>()//video
    private val frameViews = ArrayList<FrameLayout>()
    /**
     * Number of thumbnail slots; both the clearing loop and the download loop stop here, so any
     * extra album items are ignored.
     */
    private val maxCount = 5
    /**
     * Edge length in pixels, passed as both the width and the height when each downloaded file is
     * decoded.
     */
    private val imageSize = AndroidUtilities.dp(56f)//image size
    /**
     * Size of the last non-empty album list; a later, shorter list causes every slot to be cleared
     * before refilling.
     */
    private var imageCount = 0

    init {
        addView(binding.root)

        binding.leftTextView.setTextColor(Theme.getColor(Theme.key_player_actionBarTitle))
        binding.dividerView.setBackgroundColor(Theme.getColor("key_c9c9c9_393939"))
        binding.leftImageView.setImageResource(R.drawable.icon_info_moment)
        // Each of the five thumbnails gets a 7dp corner radius.
        binding.ivPhoto1.setRoundRadius(AndroidUtilities.dp(7f))
        binding.ivPhoto2.setRoundRadius(AndroidUtilities.dp(7f))
        binding.ivPhoto3.setRoundRadius(AndroidUtilities.dp(7f))
        binding.ivPhoto4.setRoundRadius(AndroidUtilities.dp(7f))
        binding.ivPhoto5.setRoundRadius(AndroidUtilities.dp(7f))

        imageViews.add(binding.ivPhoto1)
        imageViews.add(binding.ivPhoto2)
        imageViews.add(binding.ivPhoto3)
        imageViews.add(binding.ivPhoto4)
        imageViews.add(binding.ivPhoto5)
        frameViews.add(binding.fra1)
        frameViews.add(binding.fra2)
        frameViews.add(binding.fra3)
        frameViews.add(binding.fra4)
        frameViews.add(binding.fra5)
        overlayViews.add(binding.iv1)
        overlayViews.add(binding.iv2)
        overlayViews.add(binding.iv3)
        overlayViews.add(binding.iv4)
        overlayViews.add(binding.iv5)
    }

    /**
     * Clears one slot: removes the image, makes the frame transparent and hides the video overlay.
     * An exception, such as an index outside 0..4, is printed instead of thrown.
     */
    private fun resetItem(index: Int) {
        try {
            imageViews[index].setImageDrawable(null)
            frameViews[index].setBackgroundColor(0)
            overlayViews[index].visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A uid of 0 updates only the title and skips loading. hasMoments is passed unchanged to
     * loadAlbumList.
     */
    fun loadAlbum(albumTitle: String, uid: Int, hasMoments: Boolean) {

        binding.leftTextView.text = albumTitle
        if (uid == 0) return

        FileLog.p("onGetAlbumImages  start")

        MomentsProtoController.getInstance(UserConfig.selectedAccount).loadAlbumList(
            hasMoments,
            uid,
            { albumImages ->
                FileLog.p("onGetAlbumImages  success")
                // If the new list is shorter than the count shown before, all five slots are
                // cleared first so old thumbnails don't remain. For example, 4 shown and then 2
                // returned clears every slot, and the loop below refills slots 0 and 1.
                if (albumImages.size < imageCount) {
                    for (index in 0 until maxCount) {
                        resetItem(index)
                    }
                }

                // An empty list leaves the album row and divider visibility unchanged, although
                // any earlier thumbnails were just cleared above.
                if (albumImages.isEmpty()) return@loadAlbumList // Early return if no data

                // The visibility changes and the imageCount update are posted to the UI thread.
                // imageCount stores the full list size, not the number of slots filled.
                AndroidUtilities.runOnUIThread {
                    binding.llayAlbum.visibility = View.VISIBLE
                    binding.dividerView.visibility = View.VISIBLE
                    imageCount = albumImages.size
                }

                // At most maxCount downloads are requested; with 8 items, only indices 0 to 4 are
                // fetched.
                for (i in 0 until minOf(albumImages.size, maxCount)) {
                    MomentsProtoController.getInstance(UserConfig.selectedAccount).downloadAlbumFile(
                        albumImages[i],
                        { file, fid, isVideo ->
                            val bitmapDrawable = BitmapDecoder.decodeDrawable(file, imageSize, imageSize)
                            // A null decode keeps the slot's previous image, but the video styling
                            // below is still applied.
                            if (bitmapDrawable != null) {
                                imageViews[i].setImageDrawable(bitmapDrawable)
                            }
                            // Video items get a shaded frame and a visible overlay. Other items
                            // reset both, so a reused slot loses any earlier video styling.
                            if (isVideo) {
                                frameViews[i].setBackgroundColor(Theme.getColor("key_video_shadowcolor"))
                                overlayViews[i].visibility = View.VISIBLE
                            } else {
                                frameViews[i].setBackgroundColor(0)
                                overlayViews[i].visibility = View.GONE
                            }
                        },
                        object : MomentsProtoController.ErrorCallback {
                            override fun onError(throwable: Throwable) {
                            }
                        }
                    )
                }
            },
            object : MomentsProtoController.ErrorCallback {
                // If the list request fails, the loading flag is cleared and the event is logged;
                // the thumbnails already shown stay as they are.
                override fun onError(throwable: Throwable) {
                    loading = false
                    FileLog.p("onGetAlbumImages  onError")
                }
            },
        )
    }

    /**
     * Shows or hides the left icon and sets the album row's left margin to match. The params are
     * assigned back at the end so the new margin takes effect.
     */
    fun setIconVisible(visible: Boolean) {
        val params = binding.llayAlbum.layoutParams as LinearLayout.LayoutParams
        if (visible) {
            binding.leftImageView.visibility = View.VISIBLE
            params.leftMargin = AndroidUtilities.dp(20f)//图标状态 间距20
        } else {
            binding.leftImageView.visibility = View.GONE
            params.leftMargin = AndroidUtilities.dp(21f)//正常状态 间距21
        }
        binding.llayAlbum.layoutParams = params
    }

    fun setTitleTextSize(size: Int) {
        // The size is read in dp units.
        binding.leftTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }
}
