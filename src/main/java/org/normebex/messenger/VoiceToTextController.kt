/*
 * Drives voice-message transcription for one account. It builds the menu entry that starts or
 * collapses a transcript, sends the transcription request, and writes the result into the
 * message's convert_state and converted_string. Those fields go from 0 (idle) to 1 (waiting) to 2
 * (text shown). Failure, timeout and collapse return them to 0, and only collapse keeps the stored
 * text, so a later start reuses it without a request. Each sent request stays in pendingRequests
 * by token until its callback or a delayed expiry scan removes it. UI refreshes go through the
 * listener whenever no ChatMessageCell is passed.
 */
package org.normebex.messenger

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import org.normebex.ui.TextAppender
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.ChatMessageCell
import x260ky.m720gs.a2m0t.wz00h.R

class VoiceToTextController private constructor(num: Int) : AccountAccessor(num) {

    companion object Factory {
        /**
         * One lazily built controller per account index; getInstance with an index outside 0..4
         * throws ArrayIndexOutOfBoundsException.
         */
        private val instances = arrayOfNulls<VoiceToTextController>(5)
        private fun ignoreError(response: TLObject?, rpcError: TLRPC.RpcError?) {}

        @JvmStatic
        fun ignoreResponse(response: TLObject?, rpcError: TLRPC.RpcError?) {}

        /**
         * Reads the slot without locking, then re-reads it inside the class lock, so two threads
         * racing on an empty slot still build only one controller.
         */
        fun getInstance(num: Int): VoiceToTextController? {
            var instance: VoiceToTextController? = instances[num]
            if (instance == null) {
                synchronized(VoiceToTextController::class.java) {
                    instance = instances[num]
                    if (instance == null) {
                        instance = VoiceToTextController(num)
                        instances[num] = instance as VoiceToTextController
                    }
                }
            }
            return instance
        }
    }


    private var listener: VoiceToTextListener? = null
    private val TAG = "VoiceToTextController"
    /**
     * Maps a request token to its PendingRequest; an entry leaves when its server callback runs or
     * when expirePendingRequests finds it too old.
     */
    private val pendingRequests = HashMap<Long, PendingRequest>()
    private var requestToken: Long = 0

    // Requests older than this are cancelled and reported as failed
    private val requestTimeout = 30000L

    /**
     * True only for a received, non-secret audio voice message that has no stored transcript and
     * sits in state 0; a null message gives false.
     */
    private fun canConvert(messageObject: MessageObject?): Boolean {
        return messageObject != null && messageObject.isVoiceMessage() && !messageObject.isOutgoingMessage() &&
                messageObject.messageOwner.converted_string == "" && messageObject.messageOwner.convert_state == 0 &&
                !messageObject.isSecretChat() && messageObject.isAudioContent()
    }

    fun bindVoiceToTextMenu(
        context: Context,
        voiceToTextBottomMenu: TextView,
        messageObject: MessageObject?,
        visible: Boolean
    ) {
        // Returns before touching the view when the feature is off or the message is null, so the
        // view keeps whatever label, icon and visibility it had.
        if (!MessagesController.getInstance(
                accountId
            ).voiceToTextEnabled) return
        if (messageObject == null) return
        // State 0 offers transcription; any other state, including 1 while waiting, offers
        // collapse.
        voiceToTextBottomMenu.text = LocaleController.getString(
            if (messageObject.messageOwner.convert_state == 0) "ChatVoiceToText" else "Collapse",
            if (messageObject.messageOwner.convert_state == 0) R.string.ChatVoiceToText else R.string.Collapse
        )
        voiceToTextBottomMenu.compoundDrawablePadding =
            AndroidUtilities.dp(10.0f)
        val icon = Theme.getIcon(
            context,
            if (messageObject.messageOwner.convert_state == 0) R.drawable.ic_voice_text else R.drawable.ic_voice_fold,
            Theme.getColor(Theme.key_voiceTextIcon)
        )
        // setCompoundDrawables draws with the drawable's current bounds, so they must be set first
        // or the icon would not show.
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        voiceToTextBottomMenu.setCompoundDrawables(
            icon,
            null,
            null,
            null
        )
        // convert_state is read at click time, not bind time; a start passes no cell, so
        // startConversion refreshes through the listener and also starts the document load.
        voiceToTextBottomMenu.setOnClickListener {
            if (messageObject.messageOwner.convert_state == 0) startConversion(messageObject, null)
            else collapseVoiceText(messageObject)
            listener?.onConvertClick()
        }
        voiceToTextBottomMenu.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides the transcript but keeps converted_string, so a later startConversion takes its cached
     * path and sends no request.
     */
    fun collapseVoiceText(messageObject: MessageObject?) {
        if (messageObject == null) return
        val owner = messageObject.messageOwner ?: return
        owner.convert_state = 0
        messageObject.needsRedraw = true
        MessagesController.getInstance(accountId).updateConvertState(messageObject, 0, owner.converted_string)
        listener?.refreshCell()
    }

    /**
     * Walks visible positions from the last back to the first and returns the first one found that
     * is in range, has a visible view and passes canConvert, else -1. Example: first 3, last 7 and
     * only 5 qualifying: 7 and 6 fail and 5 is returned. If the layout reports no visible items,
     * both positions are -1, the range check fails and last == first ends the loop with -1.
     */
    fun findLastVisibleConvertible(messages:ArrayList<MessageObject>,chatLayoutManager: LinearLayoutManager, isPlayingOnTop: Boolean):Int {
        val first = chatLayoutManager.findFirstVisibleItemPosition()
        var last = chatLayoutManager.findLastVisibleItemPosition()
        if (messages.isNotEmpty() && first <= last) {
            val messagesSize = messages.size
            while (true) {
                if (last < messagesSize && last >= 0 && messages[last] != null && messages[last].messageOwner != null
                  && AndroidUtilities.isViewVisible(chatLayoutManager.findViewByPosition(last), isPlayingOnTop) &&
                    canConvert(messages[last]))
                    return last
                if (last == first) return -1
                last--
            }
        }
        return -1
    }

    /**
     * Acts once per message: the audio_played flag is set and stored before the read-contents
     * request goes out, so repeat calls return at the flag check.
     */
    fun markAudioPlayed(messageObject: MessageObject?) {
        if (messageObject == null) return
        val owner = messageObject.messageOwner ?: return
        if (owner.audio_played == 1) return
        owner.audio_played = 1
        MessagesController.getInstance(accountId).markVoiceAsPlayed(messageObject)
        listener?.let {
            it.refreshCell()
            it.setConverting(false)
        }
        val readMessageContents = TLRPC.ReadMessageContents()
        readMessageContents.msg_id = messageObject.messageId
        readMessageContents.peer =
            messagesController.getInputPeer(messageObject.dialogId.toInt())
        // The server reply is dropped through ignoreResponse; the local flag already records the
        // played state.
        connectionsManager.sendRequestWithFlags(
            readMessageContents,
            ::ignoreResponse,
            2
        )
    }

    fun setListener(listener: VoiceToTextListener?) {
        this.listener = listener
    }

    /**
     * Sets the visibility of action-mode items 52 and 53 and, for a single selection, item 10.
     * Every path other than a single selected audio message with the feature on hides 52 and 53.
     */
    fun updateActionMode(
        actionBar: ActionBarView,
        messageObject: MessageObject?,
        selectedCount: Int,
        otherSelectedCount: Int
    ) {
        if (messageObject == null) return
        val actionModeMenu = actionBar.getActionModeMenu()
        val voiceToTextEnabled = MessagesController.getInstance(accountId).voiceToTextEnabled
        if (voiceToTextEnabled && messageObject.isAudioContent()) {
            if (selectedCount == 1 && otherSelectedCount == 1) {
                val convertedString = messageObject.messageOwner.converted_string
                // Items 52 and 53 start visible only when a transcript is stored; a failed send
                // then hides both, and an upload in progress forces 53 visible even without a
                // transcript.
                val text = if ((convertedString ?: "") != "") View.VISIBLE else View.GONE
                actionModeMenu.getItem(52).visibility = text
                actionModeMenu.getItem(53).visibility = text
                if (messageObject.isSendingFailed()) {
                    actionModeMenu.getItem(52).visibility = View.GONE
                    actionModeMenu.getItem(53).visibility = View.GONE
                } else if (messageObject.isUploading()) {
                    actionModeMenu.getItem(53).visibility = View.VISIBLE
                }
                val messageText = messageObject.messageText
                actionModeMenu.getItem(10).visibility =
                    if (messageText != null && messageText != "") View.VISIBLE else View.GONE
            } else {
                actionModeMenu.getItem(52).visibility = View.GONE
                actionModeMenu.getItem(53).visibility = View.GONE
            }
        } else {
            actionModeMenu.getItem(52).visibility = View.GONE
            actionModeMenu.getItem(53).visibility = View.GONE
        }
    }


    /**
     * Removes entries through the iterator, because removing from the map directly during the loop
     * would throw ConcurrentModificationException. Each entry at least requestTimeout old is
     * cancelled on the connection, reported with a failure toast and reset to state 0; younger
     * entries stay for a later scan.
     */
    private fun expirePendingRequests() {
        pendingRequests.entries.iterator().run {
            while (hasNext()) {
                val pendingRequest = next()
                if (System.currentTimeMillis() - pendingRequest.value.timeStamp >= requestTimeout) {
                    connectionsManager.cancelRequest(pendingRequest.key.toInt(), false)
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(
                        AndroidUtilities.inflateLayout(R.layout.toast_voice_text_failure_layout)
                    )
                    resetConversion(pendingRequest.value.messageObject)
                    remove()
                }
            }
        }
    }

    /**
     * A passed cell is invalidated directly; with no cell the listener redraws instead.
     */
    private fun refreshMessageCell(messageObject: MessageObject?, chatMessageCell: ChatMessageCell?) {
        if (messageObject != null) messageObject.needsRedraw = true
        if (chatMessageCell == null) listener?.refreshCell() else chatMessageCell.invalidate()
    }

    /**
     * Needs a non-null message, since the !! throws otherwise. Clears both state and stored text
     * and persists that, but does no redraw itself.
     */
    private fun resetConversion(messageObject: MessageObject?) {
        val owner = messageObject!!.messageOwner
        owner.convert_state = 0
        owner.converted_string = ""
        messageObject.needsRedraw = true
        MessagesController.getInstance(accountId).updateConvertState(messageObject, 0, "")
    }

    /**
     * Expects a TL_message_speechTextContent response; the cast throws for any other type.
     */
    private fun applyTranscript(
        response: TLObject,
        messageObject: MessageObject?,
        chatMessageCell: ChatMessageCell?
    ) {
        val speechText = response as TLRPC.TL_message_speechTextContent
        messageObject?.messageOwner?.let {
            // Empty or "..." content counts as failure: a toast and a reset run on the UI thread
            // after 1000 ms. Other content is stored as state 2, persisted, and the listener's
            // converting flag is cleared.
            if (speechText.content == "" ||
                speechText.content == "..."
            ) messageObject.let {
                        AndroidUtilities.runOnUIThread({
                            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                                .show(
                                    AndroidUtilities.inflateLayout(
                                        R.layout.toast_voice_text_failure_layout
                                    )
                                )
                            resetConversion(it) }, 1000)
                    }
            else {
                it.convert_state = 2
                it.converted_string = speechText.content
                MessagesController.getInstance(accountId).updateConvertState(
                    messageObject,
                    2,
                    speechText.content
                )
                listener?.setConverting(false)
            }
        }
        // Runs for both outcomes, right away, on the thread that called applyTranscript.
        refreshMessageCell(messageObject, chatMessageCell)
    }

    /**
     * Order matters. The message is marked played first. Next, a stored transcript is shown with
     * no request, and a missing network resets and reports failure. Only after both checks does
     * state go to 1, the request go out and a PendingRequest with its timeout scan get registered.
     */
    fun startConversion(messageObject: MessageObject?, chatMessageCell: ChatMessageCell?) {
        if (messageObject == null || messageObject.messageOwner == null) return
        markAudioPlayed(messageObject)
        val string = messageObject.messageOwner.converted_string ?: ""
        if (string != "") {
            MessagesController.getInstance(accountId).updateConvertState(messageObject, 2, string)
            messageObject.messageOwner.convert_state = 2
            messageObject.needsRedraw = true
            listener?.refreshCell()
            return
        }
        if (!AndroidUtilities.isNetworkAvailable(
                ApplicationLoader.applicationContext
            )
        ) {
            resetConversion(messageObject)
            refreshMessageCell(messageObject, chatMessageCell)
            listener?.showFailed()
            return
        }
        messageObject.messageOwner.convert_state = 1
        messageObject.needsLayout = true
        messageObject.needsRedraw = true
        // With no cell, the listener redraws and the document load starts here; with a cell, the
        // cell relays out and updates its playback state.
        if (chatMessageCell == null) {
            listener?.refreshCell()
            FileLoader.getInstance(accountId)
                .loadFile(messageObject.getDocument(), true, 0)
        } else {
            chatMessageCell.requestLayout()
            chatMessageCell.updatePlaybackState()
        }
        val transcribeAudio = TLRPC.TranscribeAudio()
        val textInfo = LocaleController.getInstance().getAccountInfo()
        val document = messageObject.getDocument()
        transcribeAudio.peer =
            messagesController.getInputPeer(messageObject.dialogId.toInt())
        transcribeAudio.msg_id = messageObject.messageId
        if (document != null) {
            transcribeAudio.id = document.id
            transcribeAudio.access_hash = document.access_hash
        }
        // The language comes from account info and is blank when absent; underscores become
        // hyphens, so "pt_BR" is sent as "pt-BR".
        transcribeAudio.lang_code = if (textInfo == null) "" else textInfo.langCode
        transcribeAudio.lang_code =
            transcribeAudio.lang_code.replace("_", "-")
        connectionsManager.checkRequestState()
        var token = 0L
        // The callback captures token by reference, so once the token is assigned it removes the
        // matching pending entry; both outcomes switch to the UI thread before touching
        // pendingRequests and message state.
        token = connectionsManager.sendRequest(
            transcribeAudio
        ) { response, error ->
            if (response != null) {
                AndroidUtilities.runOnUIThread(Runnable {
                    pendingRequests.remove(token)
                    applyTranscript(
                        response,
                        messageObject,
                        chatMessageCell
                    )
                })
            }
            // The error path resets state and redraws on the UI thread.
            if (error != null) {
                AndroidUtilities.showToast(error.text)
                AndroidUtilities.runOnUIThread {
                    pendingRequests.remove(token)
                    resetConversion(messageObject)
                    messageObject.needsRedraw = true
                    if (chatMessageCell == null) listener?.refreshCell() else chatMessageCell.requestLayout()
                }
                org.normebex.messenger.FileLog.d(StringBuilder("requestVoiceToText, error:").append(error.text).toString())
            }
        }.toLong()
        // requestToken keeps only the most recent token; the map holds every outstanding one.
        requestToken = token
        connectionsManager.checkRequestState()
        pendingRequests[requestToken] = PendingRequest(
            requestToken,
            System.currentTimeMillis(),
            messageObject
        )
        // One expiry scan is posted per request, requestTimeout later; it also expires any older
        // entry still in the map.
        AndroidUtilities.runOnUIThread(
            { expirePendingRequests() } ,requestTimeout
        )
    }

    /**
     * Constructor values are copied into public mutable properties, which the expiry scan reads.
     */
    class PendingRequest(
        private var token_id: Long,
        private var time_stamp: Long,
        private var message_object: MessageObject
    ) {
        var tokenId: Long = token_id
        var timeStamp: Long = time_stamp
        var messageObject: MessageObject? = message_object
    }

}
