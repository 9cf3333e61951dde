package org.normebex

import android.view.MotionEvent
import android.view.View
import org.normebex.messenger.MessageObject
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig

/**
 * The user's collected messages (the self dialog, "saved messages") as the discover tab gathers
 * them: a touch tracker for its list, and a task that hands the collected messages to a listener.
 */
class CollectMessage {

    /** Knows where the list was last touched. */
    interface CollectBlock {
        fun getLastTouchX(): Float
        fun getLastTouchY(): Float
    }

    /** Holds the collected messages last gathered. */
    interface CollectGroup {
        fun getMessages(): List<MessageObject>
    }

    fun interface CollectMessageListener {
        fun onCollected(messages: List<MessageObject>)
    }

    class ClickTracker : View.OnTouchListener, CollectBlock {
        private var x = 0f
        private var y = 0f

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            x = event.x
            y = event.y
            return false
        }

        override fun getLastTouchX(): Float = x
        override fun getLastTouchY(): Float = y
    }

    class CollectCallback : CollectGroup, CollectMessageListener {
        private val messages = ArrayList<MessageObject>()

        override fun onCollected(messages: List<MessageObject>) {
            this.messages.clear()
            this.messages.addAll(messages)
        }

        override fun getMessages(): List<MessageObject> = messages
    }

    /** Gathers the latest message of the selected account's self dialog. */
    class CollectMessageTask {
        fun execute(listener: CollectMessageListener) {
            val account = UserConfig.selectedAccount
            val selfId = UserConfig.getInstance(account).getClientUserId().toLong()
            val last = MessagesController.getInstance(account).dialogMessage[selfId]
            listener.onCollected(if (last != null) listOf(last) else emptyList())
        }
    }
}
