/*
 * Callbacks a chat list host implements to hear lifecycle events, id changes, ad item removals or
 * updates with a top-space flag, error-state changes and selection entry or clearing.
 */
package org.normebex.messenger

import org.normebex.tgnet.TLRPC

interface ChatListener {
    fun onResume()
    fun onPause()
    fun onStop()
    fun onStart()
    fun onDetach()
    fun onHide()
    fun onAttach()
    fun onIdsChanged(item:ArrayList<Long>)
    fun onRefresh()
    fun onReset()
    fun onDismiss()
    fun onClear()
    fun onItemsRemoved(ids: ArrayList<Long>?, item: ArrayList<TLRPC.AdItem>?, hasTopSpaceChanged: Boolean)
    fun onItemsUpdated(ids: ArrayList<Long>, item: ArrayList<TLRPC.AdItem>, hasTopSpaceChanged: Boolean)

    fun onStateChanged(showError: Boolean)

    fun onEnterSelection()
    fun onSelectionCleared()
}
