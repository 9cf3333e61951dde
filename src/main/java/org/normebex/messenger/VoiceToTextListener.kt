package org.normebex.messenger

/** What a chat screen does when VoiceToTextController changes a voice message's text state. */
interface VoiceToTextListener {
    /** The voice-to-text menu entry was tapped. */
    fun onConvertClick()

    /** The message's cell must be drawn again. */
    fun refreshCell()

    fun setConverting(converting: Boolean)

    /** A conversion could not start (no network). */
    fun showFailed()
}
