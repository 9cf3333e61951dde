/*
 * Shows an album row: a tinted left icon, a title and up to four thumbnail slots, each an image
 * with an overlay and a small icon. setAlbum sets the title and icon and asks
 * MomentsProtoController for the album list. It then downloads each entry and fills the matching
 * slot when its file arrives, shading videos and showing their icon. previousSize carries the list
 * size from one load to the next, so a shorter list clears stale slots first. setLeftIconVisible
 * and setTextSize only adjust the header.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import io.dalberia.app.databinding.AlbumGridCellBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BitmapDecoder
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView

class AlbumGridCell(context: Context) : FrameLayout(context) {

    private val binding: AlbumGridCellBinding

    private var loading = false
    /**
     * Size of the last loaded list. The next load compares against it to decide whether to wipe
     * old thumbnails.
     */
    private var previousSize = 0 // 用于记录上次的数量

    /**
     * Parallel lists filled in the same order in init, so one index addresses the image, overlay
     * and icon of a single slot.
     */
    private val imageViews = ArrayList<BackupImageView>()
    private val overlayViews = ArrayList<FrameLayout>()
    private val iconViews = ArrayList<ImageView>()

    private val itemSize = AndroidUtilities.dp(44f) // 图片大小
    private val maxCount = 4 // 最大显示数量

    init {

        val inflater = LayoutInflater.from(context)
        binding = AlbumGridCellBinding.inflate(inflater, this, false)
        addView(binding.root)

        // 设置主题颜色
        binding.leftIcon.colorFilter = android.graphics.PorterDuffColorFilter(
            Theme.getColor("key_global_light_color"), android.graphics.PorterDuff.Mode.SRC_IN
        )
        binding.titleText.setTextColor(Theme.getColor("key_global_general_text_color"))

        // 设置标题文本左对齐
        binding.titleText.gravity = Gravity.START

        // 初始化视图列表
        imageViews.add(binding.image1)
        imageViews.add(binding.image2)
        imageViews.add(binding.image3)
        imageViews.add(binding.image4)

        overlayViews.add(binding.overlay1)
        overlayViews.add(binding.overlay2)
        overlayViews.add(binding.overlay3)
        overlayViews.add(binding.overlay4)

        iconViews.add(binding.icon1)
        iconViews.add(binding.icon2)
        iconViews.add(binding.icon3)
        iconViews.add(binding.icon4)
    }

    // 清除单个位置
    private fun clearItem(index: Int) {
        try{
            // An index outside 0..3 makes get throw. The catch logs it and leaves the other slots
            // as they were.
            imageViews?.get(index)?.setImageDrawable(null)
            overlayViews?.get(index)?.setBackgroundColor(Color.TRANSPARENT)
            iconViews?.get(index)?.setVisibility(GONE)
        }catch (e:Exception){e.printStackTrace()}
    }

    fun setAlbum(title:String, leftIcon: Drawable, textSize: Int, isMomemt: Boolean) {

        binding.titleText.text = title
        binding.leftIcon.setImageDrawable(leftIcon)

        // Title and icon are already set when this returns. With textSize 0 nothing loads and the
        // thumbnails keep what they showed before.
        if (imageViews == null || overlayViews == null || iconViews == null || textSize == 0) return

        val momentsProtoController = MomentsProtoController.getInstance(UserConfig.selectedAccount)
        momentsProtoController.loadAlbumList(
            isMomemt,
            textSize,
            {

                // Example: the last load had 4 items and this one has 2, so all four slots are
                // cleared and only slots 0 and 1 refill. An equal or larger count clears nothing.
                if (it.size < previousSize) { // 数量减少时清空所有位置
                    for (i in 0 until maxCount) { clearItem(i) }
                }

                previousSize = it.size

                // Each download callback captures its own i, so slot i gets entry i even when
                // downloads finish out of order.
                for (i in 0 until it.size) {

                    // 下载文件
                    MomentsProtoController.getInstance(UserConfig.selectedAccount).downloadAlbumFile(
                        it[i],
                        { file, fileId, isVideo ->
                            // 加载图片
                            BitmapDecoder.decodeDrawable(file, itemSize, itemSize)?.let {
                                // If decoding returns null, the slot keeps its old image, though
                                // the overlay and icon below are still updated.
                                imageViews.get(i)?.setImageDrawable(it)
                            }

                            // 视频显示特殊效果
                            if (isVideo) {
                                overlayViews[i].setBackgroundColor(Theme.getColor("key_video_shadowcolor")  ) // 视频阴影遮罩
                                iconViews[i].visibility = View.VISIBLE
                            } else {
                                overlayViews[i].setBackgroundColor(Color.TRANSPARENT)
                                iconViews[i].visibility = View.GONE
                            }
                        },
                        {

                        }
                    )

                }
            },
            {_->
                loading = false
            }
        )




    }

    fun setLeftIconVisible(visible: Boolean) {
        // The cast throws unless the container's parent is a LinearLayout. The margin is changed
        // on the existing params object.
        val layoutParams = binding.container.layoutParams as LinearLayout.LayoutParams
        if (visible) {
            binding.leftIcon.visibility = View.VISIBLE
            layoutParams.leftMargin = AndroidUtilities.dp(20f)
        } else {
            binding.leftIcon.visibility = View.GONE
            layoutParams.leftMargin = AndroidUtilities.dp(21f)
        }
    }

    fun setTextSize(textSize: Int) {
        binding.titleText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
    }
}
