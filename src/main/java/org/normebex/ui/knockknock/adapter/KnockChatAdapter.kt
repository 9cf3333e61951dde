/*
 * Renders a chat as a RecyclerView list of MessageWrapper rows; every row inflates the same
 * layout, and bind hides all sub-views before showing only the ones that fit the message's code
 * and type. addMessage appends rows, records each row's list index and indexes it by id in
 * messageMap, so updateMessageSuccess can refresh one row later. The out flag picks the outgoing
 * or incoming variant of each view. Images come from a local path or a SessionManager download and
 * open in MomentMediaViewer, audio plays through AudioPlayer, and resizeImage sizes image boxes
 * from the screen width.
 */
package org.normebex.ui.knockknock.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.util.Base64Utils

import pelrovik.Knockmessage

import java.io.File

import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.AudioPlayer
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ToastUtils2
import org.normebex.messenger.UserConfig
import org.normebex.messenger.show
import org.normebex.messenger.hide
import org.normebex.ui.MomentMediaViewer
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.knockknock.MatchActivity
import org.normebex.ui.knockknock.SessionManager
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan
import org.normebex.ui.moment.componets.spannable.HighlightMovementMethod
import org.normebex.ui.moment.db.dbmodel.MomentFileDM
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.ui.MomentAudioView
import org.normebex.ui.moment.util.NetworkUtils

import x260ky.m720gs.a2m0t.wz00h.R

class KnockChatAdapter(
  val context: Activity,
  var data: ArrayList<MessageWrapper>
) : RecyclerView.Adapter<KnockChatAdapter.ViewHolder>() {

  /**
   * id to wrapper index used by updateMessageSuccess and hasIncomingMessages; it is filled only by
   * addMessage and emptied only by clearMessageMap, so after a clear both see no earlier rows even
   * though they stay in data; a repeated id replaces the map entry while both rows remain in data.
   */
  private val messageMap = HashMap<String, MessageWrapper>()

  /**
   * Appends a message unless it is a one-off hint already present: a second type 12, code 3 or
   * code -2 message is dropped silently. The stored position equals the new index only while rows
   * are added through this method.
   */
  fun addMessage(msg: MessageWrapper) {
    // these hints are shown at most once per chat
    when (msg.msg.type) {
      12 -> {
        // none negated means "some existing row already matches"; each check scans the whole list.
        if (!data.none { it.msg.type == 12 }) {
          return
        }
      }
    }
    when (msg.msg.code) {
      3 -> {
        if (!data.none { it.msg.code == 3 }) {
          return
        }
      }
    }
    when (msg.msg.code) {
      -2 -> {
        if (!data.none { it.msg.code == -2 }) {
          return
        }
      }
    }
    msg.position = data.size
    data.add(msg)
    messageMap[msg.id] = msg
    notifyItemInserted(data.size - 1)
  }

  fun clearMessageMap() {
    messageMap.clear()
  }

  /**
   * True when any indexed row is incoming with code 0, which includes the type 11 and 12 notices
   * as well as text, image and audio.
   */
  fun hasIncomingMessages(): Boolean {
    return messageMap.filter { !it.value.out }.filter { it.value.msg.code == 0 }.isNotEmpty()
  }

  /**
   * Unknown ids are ignored; the row is redrawn at the position recorded by addMessage so the
   * error icon can appear or disappear.
   */
  fun updateMessageSuccess(id: String, res: Boolean) {
    val msg = messageMap[id]
    if (msg != null) {
      msg.success = res
      notifyItemChanged(msg.position)
    }
  }

  /**
   * One layout serves every row, so viewType is not used.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view =
      LayoutInflater.from(context)
        .inflate(R.layout.item_knock_chat_recv, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val msg = data[position]
    val holderDrawable: Drawable =
      context.resources.getDrawable(R.drawable.shape_knock_image_holder) //thumbnail background

    // Holders are recycled, so every sub-view is hidden and both images are reset to the
    // placeholder first; otherwise a reused row would still show parts of the message it held
    // before.
    holder.progressIn.hide()
    holder.progressOut.hide()
    holder.hint.hide()
    holder.text.hide()
    holder.msgIn.hide()
    holder.msgOut.hide()
    holder.imageIn.hide()
    holder.imageOut.hide()
    holder.imageIn.reset(holderDrawable)
    holder.imageOut.reset(holderDrawable)
    holder.audioIn.hide()
    holder.audioOut.hide()
    holder.inError.hide()
    holder.outError.hide()

    // Codes -2, -1 and 3 are plain centred notices, code 0 carries content; any other code leaves
    // the row empty.
    when (msg.msg.code) {
      -2 -> {
        holder.hint.show()
        holder.hint.text = LocaleController.getString("addFriend", R.string.knock_add_contact)
      }
      -1 -> {
        holder.hint.show()
        holder.hint.text = LocaleController.getString("safeHouse", R.string.knock_enter_safehouse)
      }
      0 -> {
        // The error icon appears only for failed code 0 messages that are not the type 11 or 12
        // notices, on the side given by out.
        if (msg.success
          || msg.msg.type == 11
          || msg.msg.type == 12
        ) {

        } else {
          val msgView = if (msg.out) holder.outError else holder.inError
          msgView.show()
        }

        // Type 0 is text, 1 image, 2 audio, 11 friend request, 12 friendship notice; any other
        // type shows nothing beyond a possible error icon.
        when (msg.msg.type) {
          0 -> {
            val msgView = if (msg.out) holder.msgOut else holder.msgIn
            msgView.show()
            msgView.text = msg.msg.content
            msgView.requestLayout()
          }
          1 -> {
            val imageView = if (msg.out) holder.imageOut else holder.imageIn
            imageView.show()
            imageView.setRoundRadius(AndroidUtilities.dp(10f))
            MomentMediaViewer.getInstance().setParentActivity(context)

            MomentMediaViewer.getInstance().actionBar.hide()
            MomentMediaViewer.getInstance().actionBar.backButton?.visibility = View.VISIBLE
            val dm = MomentFileDM()
            dm.type = 1
            // For outgoing images the content is a local file path, so its EXIF rotation is read
            // once and used both to size the box and to rotate the drawn image.
            if (msg.out) {
              dm.fileName = msg.msg.content
              val orientation =
                MomentMediaHelper.getInstance().readExifRotation(dm.fileName)
              resizeImage(imageView, msg.msg.mediaInfo, orientation)
              imageView.setOrientation(orientation, true)
              imageView.setImage(msg.msg.content, "200_200", null)
              imageView.setOnClickListener { showMomentViewer(imageView, dm) }
            } else {
              // Incoming images are sized as unrotated because the file may not exist yet;
              // loadImage resizes again if the downloaded file turns out to be rotated by 90 or
              // 270.
              resizeImage(imageView, msg.msg.mediaInfo, 0)
              imageView.setOnClickListener {
                // The unbraced if makes the whole if/else below its body: taps during a download
                // do nothing, a resolved local file opens the viewer, anything else retries the
                // download.
                if (!SessionManager.getInstance().isDownloading(msg.msg.content))
                if (SessionManager.getInstance().resolveDownloadedPath(msg.msg.content, msg.msg.mediaInfo).isNotEmpty()) {
                  dm.fileName = SessionManager.getInstance().resolveDownloadedPath(msg.msg.content, msg.msg.mediaInfo)
                  showMomentViewer(imageView, dm)
                } else {
                  loadImage(msg.msg.content, msg.msg.mediaInfo, imageView, holder)
                }
              }
              // The download starts on every bind, not just on tap.
              loadImage(msg.msg.content, msg.msg.mediaInfo, imageView, holder)
            }
          }
          2 -> {
            val momentAudioView =
              if (msg.out) holder.audioOut else holder.audioIn
            momentAudioView.show()
            // The waveform arrives as URL-safe Base64 without padding; the duration goes through
            // its string form into parseDurationSeconds.
            momentAudioView.setWaveform(Base64Utils.decodeUrlSafeNoPadding(msg.msg.mediaInfo.waveform))
            momentAudioView.setDuration(MomentMediaHelper.parseDurationSeconds(msg.msg.mediaInfo.duration.toString()))
            momentAudioView.setParentView(holder.itemView)
            (if (msg.out) holder.audioOut else holder.audioIn).setOnClickListener {
              // Outgoing audio plays from msg.path, while incoming audio is fetched through
              // downloadMedia on each tap and played from the file it returns.
              if (msg.out) {
                playAudioFile(File(msg.path), momentAudioView, msg)
              } else {
                SessionManager.getInstance().downloadMedia(msg.msg.mediaInfo.fid, msg.msg.mediaInfo, {
                  Log.i("knock", "Download Audio File Completed.")
                  playAudioFile(it, momentAudioView, msg)
                })
              }
            }
          }
          11 -> {
            val msgView = if (msg.out) holder.hint else holder.text
            msgView.show()
            if (msg.out) {
              msgView.text = LocaleController.getString("requested", R.string.knock_friend_request_send)
            } else {
              // The incoming request text is three localized parts whose middle part is quoted and
              // made clickable; clicks reach it because the holder gives text a
              // HighlightMovementMethod.
              val builder = SpannableStringBuilder()
              builder.append(LocaleController.getString("part1", R.string.knock_friend_request_tip_1))

              val approvePrefix = SpannableString("\"" + LocaleController.getString("part2", R.string.knock_friend_request_tip_2) + "\"")
              val textColor = Color.parseColor("#babae2")
              approvePrefix.setSpan(NetworkCheckSpan(textColor), 0, approvePrefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              builder.append(approvePrefix)
              builder.append(LocaleController.getString("part3", R.string.knock_friend_request_tip_3))

              msgView.text = builder
            }
          }
          12 -> {
            holder.hint.show()
            holder.hint.text = LocaleController.getString("becomeFriend", R.string.knock_become_friend)
          }
        }
      }
      3 -> {
        holder.hint.show()
        holder.hint.text = LocaleController.getString("peerLeave", R.string.knock_peer_leave)
      }
    }
  }

  override fun getItemCount(): Int {
    return data.size
  }

  /**
   * Looks every sub-view up once per holder and gives the text bubbles their shared incoming and
   * outgoing backgrounds.
   */
  open class ViewHolder
  internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rootView: View = itemView

    val text = itemView.findViewById<TextView>(R.id.text)

    val msgIn = itemView.findViewById<TextView>(R.id.msg_in)

    val msgOut = itemView.findViewById<TextView>(R.id.msg_out)

    val hint = itemView.findViewById<TextView>(R.id.hint)

    val imageIn = itemView.findViewById<BackupImageView>(R.id.imageIn)

    val imageOut = itemView.findViewById<BackupImageView>(R.id.imageOut)

    val progressIn = itemView.findViewById<ProgressBar>(R.id.progressIn)

    val progressOut = itemView.findViewById<ProgressBar>(R.id.progressOut)

    val audioIn = itemView.findViewById<MomentAudioView>(R.id.audioIn)

    val audioOut = itemView.findViewById<MomentAudioView>(R.id.audioOut)

    val inError = itemView.findViewById<ImageView>(R.id.in_error)

    val outError = itemView.findViewById<ImageView>(R.id.out_error)

    init {
      msgIn.background = MatchActivity.sharedDrawableHolder.incomingBubble()
      msgOut.background = MatchActivity.sharedDrawableHolder.outgoingBubble()
      text.movementMethod = HighlightMovementMethod()
    }
  }

  /**
   * success defaults to true, so a message only shows the error icon after updateMessageSuccess
   * sets it false; position is set by addMessage.
   */
  data class MessageWrapper(
    var id: String,
    var out: Boolean,
    var msg: Knockmessage.MessageRecvRes,
    var path: String = "",
    var success: Boolean = true,
    var position: Int = 0,
  )

  /**
   * Acts as a toggle: starts playback when nothing is playing, another file is playing or playback
   * is paused, and pauses when this same file is already playing.
   */
  private fun playAudioFile(it: File, momentAudioView: MomentAudioView, msg: MessageWrapper) {
    val playingDowmload = AudioPlayer.getInstance().getPlayingFile()
    val isPauseing = AudioPlayer.getInstance().isPaused()
    if (playingDowmload == null || playingDowmload.absolutePath != it.absolutePath || isPauseing) {
      AudioPlayer.getInstance().play(UserConfig.selectedAccount, it, momentAudioView, MomentMediaHelper.parseDurationSeconds(msg.msg.mediaInfo.duration.toString()))
      AudioPlayer.getInstance().setPaused(false)
    } else
      AudioPlayer.getInstance().pause(it)
  }

  /**
   * Builds the viewer gallery from every type 1 row that resolveDownloadedPath reports as present,
   * using content for outgoing rows and the resolved path for incoming ones. selectedIndex is the
   * last entry whose path equals the tapped one, else 0; for example, with three such images where
   * the tapped file is the second, it is 1.
   */
  private fun showMomentViewer(imageView: BackupImageView, dm: MomentFileDM) {
    val mediaFiles: ArrayList<MomentFileDM> = ArrayList()
    var selectedIndex = 0
    val availableImgs = data.filter {
      (it.msg.type == 1
        && SessionManager.getInstance().resolveDownloadedPath(it.msg.content, it.msg.mediaInfo).isNotEmpty())
    }
    availableImgs.forEachIndexed { index, mm ->
      var item = MomentFileDM()
      item.type = 1
      item.fileName = if (mm.out) mm.msg.content else SessionManager.getInstance().resolveDownloadedPath(mm.msg.content, mm.msg.mediaInfo)
      if (item.fileName == dm.fileName) selectedIndex = index
      mediaFiles.add(item)
    }
    MomentMediaViewer.getInstance()
      .openMedia(mediaFiles, selectedIndex, object : MomentMediaViewer.MediaViewerListener() {
        // Only the tapped image supplies a position and thumbnail, so the open and close animation
        // runs from that view alone.
        override fun getPlaceForPhoto(index: Int): MomentMediaViewer.MediaViewerPosition? {
          if (selectedIndex != index) return null
          val location = IntArray(2)

          imageView.getLocationInWindow(location)

          val position = MomentMediaViewer.MediaViewerPosition()
          position.viewX = location[0]
          position.viewY = location[1] - 0
          position.parentView = imageView
          position.imageReceiver = imageView.imageReceiver
          position.thumb = position.imageReceiver.bitmap
          position.size = -1
          position.radius = imageView.roundRadius
          position.scale = imageView.scaleX
          return position
        }

        override fun getThumbForPhoto(index: Int): Bitmap? =
          if (index == selectedIndex) imageView.imageReceiver.bitmap else null
      })
  }

  @SuppressLint("LogNotTimber")
  fun loadImage(fid: String, mediaInfo: Knockmessage.MediaInfo, imageView: BackupImageView, holder: ViewHolder) {
    // The fid tag marks which message the view currently shows; if the holder is rebound before a
    // callback arrives, the tags differ and the stale result is skipped rather than drawn into
    // another message's row.
    imageView.setDownloadTag(fid)
    SessionManager.getInstance().downloadMedia(fid, mediaInfo, {
      if (imageView.downloadTag != fid) {
        Log.e("knock", "ImageView's tag dose not match, skip")
        return@downloadMedia
      }
      val dm = MomentFileDM()
      dm.type = 1
      dm.fileName = it.path
      val orientation = MomentMediaHelper.getInstance().readExifRotation(it.path)
      // Binding already sized the box as unrotated, so it is resized only for a quarter turn, e.g.
      // 90 or 270, where width and height swap.
      if (orientation % 180 != 0) {
        resizeImage(imageView, mediaInfo, orientation)
      }
      imageView.requestLayout()
      imageView.setOrientation(orientation, true)
      imageView.setImage(it.path, "200_200", null)
      Log.i("knock", "download success:" + fid)
      // After a successful download the tap opens the viewer directly instead of going through the
      // download check set in bind.
      imageView.setOnClickListener { showMomentViewer(imageView, dm) }
      AndroidUtilities.runOnUIThread {
        holder.progressIn.hide()
      }
    }, {
      if (imageView.downloadTag != fid) {
        Log.e("knock", "ImageView's tag dose not match, skip")
        return@downloadMedia
      }
      // The second callback only shows the incoming spinner; the success callback hides it again,
      // both through runOnUIThread.
      AndroidUtilities.runOnUIThread {
        holder.progressIn.show()
      }
    })
  }

  /**
   * Fits the box between 2/5 and 3/5 of the screen width on the longer side and keeps the aspect
   * ratio. On a 1080 px screen the limits are 432 and 648: a 600x1200 portrait becomes 324x648, a
   * 2000x500 landscape becomes 648x364 because its height is set by 16:9, and a 300x300 square
   * grows to 432x432.
   */
  private fun resizeImage(
    imageView: BackupImageView,
    mediaInfo: Knockmessage.MediaInfo,
    orientation: Int,
  ) {
    var realWidth: Float
    var realHeight: Float
    val screenWidth = AndroidUtilities.displayMetrics.widthPixels
    // The same maximum and minimum apply to width and height, and both depend only on the screen
    // width.
    val knockImageWidth: Float = screenWidth * 3 / 5f
    val knockImageHeight: Float = screenWidth * 3 / 5f

    //最小范围
    val knockImageWidthMin: Float = screenWidth * 2 / 5f
    val knockImageHeightMin: Float = screenWidth * 2 / 5f

    // 加载原图尺寸
    var imgOrgWidth = mediaInfo.width.toFloat()
    var imgOrgHeight = mediaInfo.height.toFloat()

    // whScale is always at least 1: the long side divided by the short side.
    var whScale = 1f
    if (imgOrgWidth > imgOrgHeight) {
      whScale = imgOrgWidth / imgOrgHeight
    } else if (imgOrgHeight > imgOrgWidth) {
      whScale = imgOrgHeight / imgOrgWidth
    }

    if (imgOrgHeight > imgOrgWidth) {
      // 纵向图，w/h
      FileLog.d("width height: h>w, wh:$imgOrgWidth $imgOrgHeight")

      realHeight = if (imgOrgHeight < knockImageHeightMin)
        knockImageHeightMin
      else if (imgOrgHeight > knockImageHeight)
        knockImageHeight
      else
        imgOrgHeight

      // 计算对应宽度
      realWidth = realHeight / whScale
    } else if (imgOrgWidth > imgOrgHeight) {
      //横向图，w/h
      FileLog.d("width height: w>h, wh:$imgOrgWidth $imgOrgHeight")
      realWidth = if (imgOrgWidth < knockImageWidthMin)
        knockImageWidthMin
      else if (imgOrgWidth > knockImageWidth)
        knockImageWidth
      else
        imgOrgWidth

      // A landscape box is never flatter than 16:9; a wider image gets the 16:9 height instead of
      // its own.
      if (whScale > 16f / 9) {
        realHeight = realWidth / (16f / 9)
      } else {
        realHeight = realWidth / whScale
      }
    } else {
      // 宽高相同
      FileLog.d("width height: h=w, wh:$imgOrgWidth $imgOrgHeight")

      realWidth = if (imgOrgWidth < knockImageWidthMin)
        knockImageWidthMin
      else if (imgOrgWidth > knockImageWidth)
        knockImageWidth
      else
        imgOrgWidth
      realHeight = if (imgOrgHeight < knockImageHeightMin)
        knockImageHeightMin
      else if (imgOrgHeight > knockImageHeight)
        knockImageHeight
      else
        imgOrgHeight
    }

    // 根据方向重新计算尺寸
    if (orientation % 180 == 0) {
      // Rotations of 0 or 180 keep the computed width and height; a quarter turn puts them on the
      // other axes.
      imageView.layoutParams.width = realWidth.toInt()
      imageView.layoutParams.height = realHeight.toInt()
    } else {
      imageView.layoutParams.height = realWidth.toInt()
      imageView.layoutParams.width = realHeight.toInt()
    }
  }

  /**
   * A clickable coloured span that shows a network-error toast when offline and otherwise asks
   * SessionManager to approve the friend request.
   */
  private class NetworkCheckSpan(color: Int) : ColoredClickableSpan(color){

    override fun onClick(widget: View) {
      if (!NetworkUtils.isConnected(ApplicationLoader.getAppContext())) {
        ToastUtils2.showToast("NetworkError", R.string.WalletNetError, ApplicationLoader.getAppContext(), 0)
        return
      }
      SessionManager.getInstance().approveFriendRequest()
    }
  }

}
