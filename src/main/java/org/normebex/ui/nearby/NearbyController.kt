/*
 * Sends one account's nearby-feature requests to the server and turns the replies into
 * NotificationCenter events, stored preferences and a cached, paged list of peers. Each public
 * request method first asks tryAcquireRequest for a slot. That allows one request in flight per
 * request type and at most five request starts per 1000 ms. A dispatch method then moves the reply
 * to the UI thread, where an apply method frees the slot and posts the outcome. A connectivity
 * receiver, registered when an instance is built, asks for unread info whenever the network
 * returns. Peer paging is guarded by a loading flag held under lock.
 */
package org.normebex.ui.nearby

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.ConnectivityManager
import android.os.Build
import com.google.gson.Gson
import org.normebex.PhoneFormat.PhoneFormatter
import org.normebex.messenger.AccountAccessor
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NearbyNotifyData
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.moment.util.NetworkUtils
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * One instance per account index, built lazily by getInstance. connectionsManager,
 * messagesController, userConfig and the other accessors used below are not declared here; they
 * reach this class through AccountAccessor.
 */
class NearbyController private constructor(num: Int) : AccountAccessor(num) {

    companion object {
        /**
         * Five slots, so account indexes 0 to 4 work. Any other index makes getInstance throw
         * ArrayIndexOutOfBoundsException.
         */
        private val instances = arrayOfNulls<NearbyController>(5)
        fun getInstance(account: Int): NearbyController {
            // The unlocked read keeps the common path free of locking. The second read inside
            // synchronized stops two threads from each building an instance for the same account,
            // which would also register the connectivity receiver twice.
            var localInstance: NearbyController? = instances[account]
            if (localInstance == null) {
                synchronized(this) {
                    localInstance = instances[account]
                    if (localInstance == null) {
                        localInstance = NearbyController(account)
                        instances[account] = localInstance
                    }
                }
            }
            return localInstance!!
        }

    }

    /**
     * Together with requestWindow this allows at most five request starts within any 1000 ms span,
     * measured against connectionsManager.currentTimeMillis.
     */
    private val maxRequests = 5
    private val requestWindow = 1000
    /**
     * Start times of the most recently granted requests, oldest first, never more than maxRequests
     * entries.
     */
    private val requestTimes = ArrayList<Long>()
    /**
     * Filled by loadPeers. getPeers hands out this same list, so callers see later appends and
     * clears.
     */
    private val peers = ArrayList<TLRPC2.PeerTagsUpdate>()
    /**
     * Set when a page comes back empty. loadPeers then returns at once until resetPeers clears it.
     */
    private var peersExhausted = false
    /**
     * Read and written only under lock; true while a loadPeers request is in flight.
     */
    private var loading = false
    private val lock = Object()
    /**
     * Server-clock time of the last accepted reportLocation, used for its ten-minute gap.
     */
    private var lastLocationTime: Long = 0
    /**
     * Constructor ids of request types with a request in flight. Each id appears at most once,
     * because tryAcquireRequest refuses an id that is already present.
     */
    private val pendingRequests = ArrayList<Int>()
    /**
     * Acts only on the connectivity action and only when NetworkUtils reports a network, so losing
     * the network triggers nothing.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action && NetworkUtils.isNetworkAvailable()) {
                onConnectivityChanged()
            }
        }
    }

    /**
     * Runs once per instance and registers on the application context, so the receiver stays
     * registered for the life of the process. On API 33 and later the exported flag must be given
     * explicitly.
     */
    init {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApplicationLoader.applicationContext!!.registerReceiver(connectivityReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            ApplicationLoader.applicationContext!!.registerReceiver(connectivityReceiver, filter)
        }
    }

    /**
     * Lets a caller unregister the receiver; nothing in this class unregisters it.
     */
    fun getConnectivityReceiver(): BroadcastReceiver {
        return connectivityReceiver
    }

    /**
     * Reports the position at most once per 10 * 60 * 1000 = 600 000 ms of server time; a call 599
     * 999 ms after the last accepted one returns silently. The gap check runs before
     * tryAcquireRequest, so a skipped call uses no rate slot. lastLocationTime is set before
     * sending, so a failed send still blocks the next ten minutes.
     */
    fun reportLocation(location: Location) {
        if (connectionsManager.currentTimeMillis - lastLocationTime < 10 * 60 * 1000L) {
            return
        }
        if (!tryAcquireRequest(TLRPC2.ReportLocationRequest.constructor)) {
            return
        }
        lastLocationTime = connectionsManager.currentTimeMillis
        // selfUserFull may be null; sex and access_hash then fall back to the values in the else
        // branches.
        val oo = messagesController.selfUserFull
        val req = TLRPC2.ReportLocationRequest()
        req.latitude = location.latitude
        req.longitude = location.longitude
        if (oo?.userDetailInfo != null) {
            req.sex = oo.userDetailInfo.sex
        } else {
            req.sex = 2
        }
        if (oo?.user_full?.user?.access_hash != null) {
            req.access_hash = oo.user_full.user.access_hash
        } else {
            req.access_hash = 0L
        }
        req.user_id = userConfig.clientUserId
        // If oo is null, oo!! throws inside the try and the catch sends an empty phone. A
        // formatted number without ')' makes substring throw and ends the same way.
        try {
            if (UserObject.hasPhone(oo!!.user_full.user)) {
                val user = oo.user_full.user
                val number1 = PhoneFormatter.getInstance().format("+" + user.phone)
                // Takes the part of the formatted number between '+' and ')'
                val finalNumber = number1.substring(number1.indexOf("+") + 1, number1.indexOf(")"))
                req.phone = finalNumber
            } else {
                req.phone = ""
            }
        } catch (e: Exception) {
            req.phone = ""
        }
        req.date = connectionsManager.currentTime
        // The reply only frees the pending slot through applyPositionResult; nothing is posted.
        connectionsManager.sendRequest(req) { res, err ->
            dispatchPositionResult(res, err)
        }
    }

    fun requestNearbyUsers(loc: Location?, sex: Int) {
        // Checked before tryAcquireRequest, so an offline call shows a toast and takes no rate
        // slot.
        if( !NetworkUtils.isNetworkAvailable(ApplicationLoader.applicationContext) ) {
            AndroidUtilities.showToast(LocaleController.getString("networkUnavailable", R.string.networkUnavailable))
            return
        }
        if (!tryAcquireRequest(TLRPC2.NearbyUsersRequest.constructor)) {
            return
        }
        val req = TLRPC2.NearbyUsersRequest()
        // A null location is sent as 0.0, 0.0.
        req.latitude = loc?.latitude ?: 0.0
        req.longitude = loc?.longitude ?: 0.0
        req.sex = sex
        req.dis = 49999
        req.limit = 100
        req.user_id = userConfig.clientUserId
        if (userConfig.currentUser?.access_hash != null) {
            req.access_hash = userConfig.currentUser?.access_hash!!
        } else {
            req.access_hash = 0L
        }
        // The pending slot is freed on the UI thread before the outcome is handled. An error shows
        // its text and code as a toast. A reply of another type with no error posts nothing.
        connectionsManager.sendRequest(req) { res, err -> AndroidUtilities.runOnUIThread { removePendingRequest(TLRPC2.NearbyUsersRequest.constructor);
            if( err== null && res is TLRPC2.NearbyUsersResult){
                notificationCenter.postNotificationName(NotificationCenter.nearbyUsersLoaded, res as TLRPC2.NearbyUsersResult?);
            }else if (err != null){
                AndroidUtilities.showToast(err.text+"-"+err.code)
            }
        } }
    }

    /**
     * With a null dialogInfo only sex, typ, dis and access_hash are set, and the other request
     * fields keep their defaults. The dialogInfo passed in returns unchanged as the second
     * argument of nearbyDialogUpdated.
     */
    fun requestDialogUpdate(dialogInfo: TLRPC2.DialogInfo?, typ: Int, dis: Double?) {
        if (!tryAcquireRequest(TLRPC2.DialogUpdateRequest.constructor)) {
            return
        }
        val oo = messagesController.selfUserFull
        val req = TLRPC2.DialogUpdateRequest()
        if (dialogInfo != null) {
            req.uid = dialogInfo.uid
            // from_id takes the dialog's to_uid, not its uid.
            req.from_id = dialogInfo.to_uid
            req.caller_name = dialogInfo.caller_name
            req.target_name = dialogInfo.target_name
            req.dialog_id = dialogInfo.dialog_id
            req.content = dialogInfo.content
        }
        if( oo?.userDetailInfo != null) {
            req.sex = oo.userDetailInfo.sex
        }else{
            req.sex = 2
        }
        req.typ = typ
        req.dis = dis
        if (userConfig.currentUser?.access_hash != null) {
            req.access_hash = userConfig.currentUser?.access_hash!!
        } else {
            req.access_hash = 0L
        }
        connectionsManager.sendRequest(req) { res, err ->
            dispatchDialogInfoResult(dialogInfo, res, err)
        }
    }

    /**
     * The pending key is the SayHiRequest constructor, not reqFlag. reqFlag is only echoed back
     * with nearbySayHiLoaded so the caller can tell its requests apart.
     */
    fun requestSayHi(from_id: Int, dialogId: String, reqFlag: Int) {
        if (!tryAcquireRequest(TLRPC2.SayHiRequest.constructor)) {
            return
        }
        val req = TLRPC2.SayHiRequest()
        req.user_id = userConfig.clientUserId
        req.from_id = from_id
        req.dialog_id = dialogId
        connectionsManager.sendRequest(req) { res, err ->
            dispatchNearbyResult(res, err, reqFlag)
        }
    }

    /**
     * Any Updates in the reply are applied by dispatchGeoResult before the switch to the UI
     * thread.
     */
    fun requestGeoPoint(location: Location) {
        if (!tryAcquireRequest(TLRPC2.GeoPointRequest.constructor)) {
            return
        }
        val req = TLRPC2.GeoPointRequest()
        val point = TLRPC.TL_inputGeoPoint()
        point._long = location.longitude
        point.lat = location.latitude
        req.inputGeoPoint = point
        connectionsManager.sendRequest(req) { res, err ->
            dispatchGeoResult(res, err)
        }
    }

    /**
     * The reply is posted as nearbyDialogActionLoaded: the result on success, otherwise the error.
     */
    fun requestDialogAction(dialogId: String, from_id: Int, uid: Int) {
        if (!tryAcquireRequest(TLRPC2.DialogActionRequest.constructor)) {
            return
        }
        val req = TLRPC2.DialogActionRequest()
        req.dialog_id = dialogId
        req.uid = uid
        req.from_id = from_id

        connectionsManager.sendRequest(req) { res, err ->
            dispatchDialogResult(res, err)
        }
    }

    fun requestClearDialog() {
        if (!tryAcquireRequest(TLRPC2.ClearDialogRequest.constructor)) {
            return
        }
        val req = TLRPC2.ClearDialogRequest()
        req.uid = userConfig.clientUserId
        req.dialog_id = ""

        connectionsManager.sendRequest(req) { res, err ->
            dispatchResetResult(res, err)
        }
    }

    fun requestVisibility() {
        if (!tryAcquireRequest(TLRPC2.VisibilityRequest.constructor)) {
            return
        }
        val req = TLRPC2.VisibilityRequest()
        req.user_id = userConfig.clientUserId

        connectionsManager.sendRequest(req) { res, err ->
            dispatchVisibilityResult(res, err)
        }
    }

    /**
     * Stored per account under "nearbyUsed"; isNearbyUsed reads false when nothing is stored.
     */
    fun setNearbyUsed(used: Boolean) {
        accountInstance.preferences.edit().putBoolean("nearbyUsed", used).apply()
    }

    fun isNearbyUsed() : Boolean{
        return accountInstance.preferences.getBoolean("nearbyUsed", false)
    }

    /**
     * sex keeps its default when selfUserFull or its detail info is missing. The reply only frees
     * the slot and is not forwarded.
     */
    fun requestUserDetail() {
        if (!tryAcquireRequest(TLRPC2.UserDetailRequest.constructor)) {
            return
        }
        val oo = messagesController.selfUserFull
        val req = TLRPC2.UserDetailRequest()
        req.user_id = userConfig.clientUserId
        if (oo?.userDetailInfo != null) {
            req.sex = oo.userDetailInfo.sex
        }
        connectionsManager.sendRequest(req) { res, err ->
            dispatchSexResult(res, err)
        }
    }

    /**
     * Only the target's id and access hash are sent. On a TLRPC.User reply the callback receives
     * that user. A contact-limit error raises a global alert instead, and the callback is never
     * called on an error.
     */
    fun requestContactApply(applyUser: TLRPC.User, resultCallback: ResultCallback?) {
        if (!tryAcquireRequest(TLRPC2.ContactApplyRequest.constructor)) {
            return
        }
        val req = TLRPC2.ContactApplyRequest()
        req.contactApplyFrom = TLRPC2.ContactApplyFrom()
        val inputUser = TLRPC.TL_inputUser()
        inputUser.user_id = applyUser.id
        inputUser.access_hash = applyUser.access_hash
        req.contactApplyFrom.inputUser = inputUser
        connectionsManager.sendRequest(req) { res, err ->
            dispatchApplyResult(res, err, resultCallback)
        }
    }

    fun setNearbySex(value:Int){
        accountInstance.preferences.edit().putInt("nearbysex", value).apply()
    }

    /**
     * Returns 2 when no value has been stored for this account.
     */
    fun getNearbySex():Int {
        return accountInstance.preferences.getInt("nearbysex",2)
    }

    fun setNearbyListEnabled(used:Boolean){
        accountInstance.preferences.edit().putBoolean("isNearbyList", used).apply()
    }

    fun isNearbyList(): Boolean {
        // Defaults to true when nothing is stored.
        return accountInstance.preferences.getBoolean("isNearbyList", true)
    }

    /**
     * The offset goes to the server as is. The reply is posted as nearbyPageLoaded: the
     * NearbyPageResult on success, otherwise the error.
     */
    fun requestNearbyPage(offest: Int) {
        if (!tryAcquireRequest(TLRPC2.NearbyPageRequest.constructor)) {
            return
        }
        val req = TLRPC2.NearbyPageRequest()
        req.user_id = userConfig.clientUserId
        if (userConfig.currentUser?.access_hash != null) {
            req.access_hash = userConfig.currentUser?.access_hash!!
        } else {
            req.access_hash = 0L
        }
        req.offest = offest
        connectionsManager.sendRequest(req) { res, err ->
            dispatchNearbyListResult(res, err)
        }
    }

    /**
     * Needed before a fresh paging run once a page has come back empty, since loadPeers ignores
     * calls while peersExhausted is set.
     */
    fun resetPeers() {
        peers.clear()
        peersExhausted = false
    }

    fun getPeers(): ArrayList<TLRPC2.PeerTagsUpdate> {
        return peers
    }

    fun loadPeers(isReload: Boolean, completion: () -> Unit) {
        // Without isReload the request runs only for an empty list. With isReload it runs and
        // pages on from the last stored peer. In both early-return cases completion runs at once.
        if (peersExhausted || (!isReload && peers.isNotEmpty())) {
            completion()
            return
        }
        // A second call while one is in flight returns without calling completion.
        if (tryMarkLoading()) {
            return
        }
        val req = TLRPC2.PeersRequest()
        // The last stored peer is sent as the paging cursor: a channel id for channel peers,
        // otherwise a chat id.
        if (peers.isNotEmpty()) {
            val lastPeer = peers.last().peer
            if (lastPeer is TLRPC.TL_peerChannel) {
                req.lastChannelId = lastPeer.channel_id
            } else {
                req.lastChannelId = lastPeer.chat_id
            }
        }

        // Only a TLRPC.Updates reply fills the list and calls completion; for any other reply or
        // an error, completion is skipped. clearLoadingFlag runs in every case, so a later call
        // can load again.
        connectionsManager.sendRequest(req) { res, err -> AndroidUtilities.runOnUIThread {
            if (res is TLRPC.Updates) {
                messagesController.processUpdates(res, false)
                val newPeers = ArrayList<TLRPC2.PeerTagsUpdate>()
                if (res.updates != null && res.updates.isNotEmpty()) {
                    // Only the first update is read. An empty PeersUpdate marks the end of paging.
                    val update = res.updates[0]
                    if (update is TLRPC2.PeersUpdate<*>) {
                        newPeers.addAll(update.peers)
                        if (newPeers.isEmpty()) {
                            peersExhausted = true
                        }
                    }
                }
                // A first load replaces what the list holds, while a reload appends the page after
                // the cursor peer. For example, 20 stored peers and a reload returning 20 give 40;
                // an empty page leaves 20 and sets peersExhausted.
                if (!isReload) {
                    peers.clear()
                }
                peers.addAll(newPeers)
                completion()
            }
            clearLoadingFlag()
        } }
    }

    // Returns true if a peer load is already running, otherwise marks one as running
    private fun tryMarkLoading(): Boolean {
        synchronized(lock) {
            if (loading) return true
            loading = true
            return false
        }
    }

    /**
     * Called after every peer reply and from cancelRequests.
     */
    private fun clearLoadingFlag() {
        synchronized(lock) {
            loading = false
        }
    }

    private fun isRequestPending(reqFlag: Int): Boolean {
        return pendingRequests.contains(reqFlag)
    }

    private fun addPendingRequest(reqFlag: Int) {
        pendingRequests.add(reqFlag)
    }

    // Allows one pending request per type and throttles by the oldest recorded request time
    private fun tryAcquireRequest(reqFlag: Int): Boolean {
        val nowTimestamp = connectionsManager.currentTimeMillis
        // Checked first, so a second request of the same type is refused even when the rate would
        // allow it. The slot opens only when the matching reply handler calls
        // removePendingRequest.
        if (isRequestPending(reqFlag)) {
            return false
        }
        if (requestTimes.size < maxRequests) {
            requestTimes.add(nowTimestamp)
            addPendingRequest(reqFlag)
            return true
        }
        // Worked case: with times [0, 100, 200, 300, 400], a call at 900 ms is refused because 900
        // - 0 < 1000. At 1000 ms the 0 is dropped and 1000 appended, giving [100, 200, 300, 400,
        // 1000]. A refused call records nothing.
        if (nowTimestamp - requestTimes[0] < requestWindow) {
            return false
        }
        requestTimes.removeAt(0)
        requestTimes.add(nowTimestamp)
        addPendingRequest(reqFlag)
        return true
    }

    /**
     * Removes one occurrence of the id; an id that is not present is ignored.
     */
    private fun removePendingRequest(reqFlag: Int) {
        pendingRequests.remove(reqFlag)
    }

    @Synchronized
    fun saveUnreadData(unReadNum: TLRPC2.UnreadInfo?) {
        var content: String = "";
        try {
            var rst = unReadNum;
            if( rst != null ) {
                var photo_small = rst!!.photo.photo_small;
                // photo_small is kept only when it is a TLRPC.TL_fileLocation; any other location
                // type becomes null.
                val su1 = NearbyNotifyData(photo_small as? TLRPC.TL_fileLocation, rst!!.first_name, rst!!.last_name, rst!!.uid, rst!!.count)
                val gson1 = Gson()
                content = gson1.toJson(su1, NearbyNotifyData::class.java)
            }
        }catch (e: Exception) {
            e.printStackTrace();
        }

        accountInstance.preferences.edit().putString("nearbyUnreadNum", content).apply()
    }

    @Synchronized
    fun getUnreadData() : NearbyNotifyData? {
        try {
            var res: String? = accountInstance.preferences.getString("nearbyUnreadNum", "")
            val reader1 = Gson()
            var rst1 = reader1.fromJson(res, NearbyNotifyData::class.java)
            return rst1;
        }catch (e: Exception) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null fromId leaves from_id at its default. The notification carries the result on success,
     * otherwise the error, which is null when a reply of another type arrives without an error.
     */
    fun requestSetDialogRead(dialogId: String?, fromId: Int?) {
        if (!tryAcquireRequest(TLRPC2.DialogReadRequest.constructor)) {
            return
        }
        val req = TLRPC2.DialogReadRequest()
        req.dialog_id = dialogId
        if (fromId != null) {
            req.from_id = fromId
        }
        if (userConfig.currentUser?.access_hash != null) {
            req.access_hash = userConfig.currentUser?.access_hash!!
        } else {
            req.access_hash = 0L
        }
        req.uid = userConfig.clientUserId
        connectionsManager.sendRequest(req) { res, err -> AndroidUtilities.runOnUIThread { removePendingRequest(TLRPC2.DialogReadRequest.constructor);
            notificationCenter.postNotificationName(NotificationCenter.nearbyDialogReadLoaded, if (err == null && res is TLRPC2.DialogReadResult) res else err);
        } }
    }

    /**
     * Posts nearbyStatusLoaded with the SuccessResult on success, otherwise with the error, which
     * may be null.
     */
    fun requestUserStatus() {
        if (!tryAcquireRequest(TLRPC2.UserStatusRequest.constructor)) {
            return
        }

        val req = TLRPC2.UserStatusRequest()
        req.user_id = userConfig.clientUserId

        connectionsManager.sendRequest(req) { res, err -> AndroidUtilities.runOnUIThread { removePendingRequest(TLRPC2.UserStatusRequest.constructor);
            notificationCenter.postNotificationName(NotificationCenter.nearbyStatusLoaded, if (err == null && res is TLRPC2.SuccessResult) res else err);
        } }
    }

    /**
     * Only reads the flag; nothing in this class writes "vclubEnabled".
     */
    fun isVclubEnabled() : Boolean{
        return accountInstance.preferences.getBoolean("vclubEnabled", false)
    }

    /**
     * Lets a caller restore or reset the reportLocation gap. Setting 0 allows the next report at
     * once.
     */
    fun setLastLocationTime(time: Long) {
        lastLocationTime = time
    }

    fun getLastLocationTime(): Long {
        return lastLocationTime
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect tryAcquireRequest.
     */
    fun getPendingRequests(): ArrayList<Int> {
        return pendingRequests
    }

    fun getRequestTimes(): ArrayList<Long> {
        return requestTimes
    }

    fun getMaxRequests(): Int {
        return maxRequests
    }

    fun getRequestWindow(): Int {
        return requestWindow
    }

    /**
     * Called by the receiver. It switches to the UI thread so that requestUserInfo and its
     * bookkeeping run there.
     */
    fun onConnectivityChanged() {
        AndroidUtilities.runOnUIThread { requestUserInfo() }
    }

    /**
     * Fetches the unread summary. dispatchUserInfo stores it with saveUnreadData and posts it as
     * nearbyUnreadUpdated.
     */
    private fun requestUserInfo() {
        if (!tryAcquireRequest(TLRPC2.UnreadInfoRequest.constructor)) {
            return
        }
        val req = TLRPC2.UnreadInfoRequest()
        req.uid = userConfig.clientUserId
        if (userConfig.currentUser?.access_hash != null) {
            req.access_hash = userConfig.currentUser?.access_hash!!
        } else {
            req.access_hash = 0L
        }

        connectionsManager.sendRequest(req) { res, err ->
            dispatchUserInfo(res, err)
        }
    }

    /**
     * Each dispatch method moves a reply to the UI thread, where the paired apply method frees the
     * pending slot of the matching request type.
     */
    private fun dispatchResetResult(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { applyResetResult(res, err) }
    }

    private fun dispatchSexResult(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { applySexResult(err,res) }
    }

    private fun dispatchDialogInfoResult(
        rst: TLRPC2.DialogInfo?,
        res: TLObject?,
        err: TLRPC.RpcError?
    ) {
        AndroidUtilities.runOnUIThread { applyDialogInfoResult(res, err, rst) }
    }

    private fun dispatchApplyResult(res: TLObject?, err: TLRPC.RpcError?, resultCallback: ResultCallback?) {
        AndroidUtilities.runOnUIThread { applyContactResult(err,res, resultCallback) }
    }

    private fun dispatchNearbyListResult(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { applyNearbyListResult(err,res) }
    }

    /**
     * Updates are processed before the switch to the UI thread. The notification gets the raw
     * reply, null on error, and the error itself is not passed on.
     */
    private fun dispatchGeoResult(res: TLObject?, err: TLRPC.RpcError?) {
        if( res is TLRPC.Updates ){
            messagesController.processUpdates(res, false)
        }
        AndroidUtilities.runOnUIThread { applyGeoResult(res) }
    }

    /**
     * On success the reply, taken as UnreadInfo, is saved before it is posted, so listeners that
     * read getUnreadData see the new data.
     */
    private fun dispatchUserInfo(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread {
            removePendingRequest(TLRPC2.UnreadInfoRequest.constructor)
            if (res != null && err == null) {
                val unreadInfo = res as TLRPC2.UnreadInfo
                saveUnreadData(unreadInfo)
                notificationCenter.postNotificationName(NotificationCenter.nearbyUnreadUpdated, unreadInfo)
            }
        }
    }

    private fun dispatchVisibilityResult(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { applyVisibilityResult(res,err) }
    }

    private fun dispatchPositionResult(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { applyPositionResult(res,err) }
    }

    private fun dispatchDialogResult(res: TLObject?, err: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { applyDialogResult(res, err) }
    }

    private fun dispatchNearbyResult(res: TLObject?, err: TLRPC.RpcError?, reqFlag: Int) {
        AndroidUtilities.runOnUIThread { applyNearbyResult(res, err, reqFlag) }
    }

    /**
     * On success the stored summary is emptied and nearbyUnreadUpdated is posted with no payload.
     * Listeners must then read getUnreadData themselves.
     */
    private fun applyResetResult(res: TLObject?, err: TLRPC.RpcError?) {
        removePendingRequest(TLRPC2.ClearDialogRequest.constructor)
        if (res is TLRPC2.SuccessResult && err == null) {
            saveUnreadData(null)
            notificationCenter.postNotificationName(NotificationCenter.nearbyUnreadUpdated)
        }
    }

    private fun applySexResult(err: TLRPC.RpcError?, res: TLObject?) {
        removePendingRequest(TLRPC2.UserDetailRequest.constructor)
        if (err == null) {
            val vv: Boolean = res is TLRPC2.SuccessResult
        }
    }

    private fun applyDialogInfoResult(
        res: TLObject?,
        err: TLRPC.RpcError?,
        rst: TLRPC2.DialogInfo?
    ) {
        removePendingRequest(TLRPC2.DialogUpdateRequest.constructor)
        notificationCenter.postNotificationName(NotificationCenter.nearbyDialogUpdated, if (res != null && err == null) res else err, rst)
    }

    private fun applyContactResult(err: TLRPC.RpcError?,res: TLObject?, resultCallback: ResultCallback?) {
        removePendingRequest(TLRPC2.ContactApplyRequest.constructor)
        if (err == null && res is TLRPC.User) {
            resultCallback ?.onResult(res)
        } else {
            if (err != null) {
                // Only errors whose text starts with this prefix raise the alert, and they raise
                // it on the global center rather than this account's.
                if (err.text.startsWith("CONTACT_MAXNUM_")) {
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showAlert, 2, LocaleController.getString("ContactMaximum", R.string.ContactMaximum))
                }
            }
        }
    }

    private fun applyNearbyListResult(err: TLRPC.RpcError?,res: TLObject?) {
        removePendingRequest(TLRPC2.NearbyPageRequest.constructor)
        notificationCenter.postNotificationName(NotificationCenter.nearbyPageLoaded, if (err == null && res is TLRPC2.NearbyPageResult) res else err)
    }

    private fun applyGeoResult(res: TLObject?) {
        removePendingRequest(TLRPC2.GeoPointRequest.constructor)
        notificationCenter.postNotificationName(NotificationCenter.nearbyGeoPointLoaded, res)
    }

    private fun applyVisibilityResult(res: TLObject?, err: TLRPC.RpcError?) {
        removePendingRequest(TLRPC2.VisibilityRequest.constructor)

        notificationCenter.postNotificationName(NotificationCenter.nearbyVisibilityLoaded, if (res != null && err == null) res else err)
    }

    /**
     * Only frees the slot, so the next location report is not refused as pending.
     */
    private fun applyPositionResult(res: TLObject?, err: TLRPC.RpcError?) {
        removePendingRequest(TLRPC2.ReportLocationRequest.constructor)
    }

    private fun applyDialogResult(res: TLObject?, err: TLRPC.RpcError?) {
        removePendingRequest(TLRPC2.DialogActionRequest.constructor)

        notificationCenter.postNotificationName(NotificationCenter.nearbyDialogActionLoaded, if (res != null && err == null) res else err)
    }

    private fun applyNearbyResult(res: TLObject?, err: TLRPC.RpcError?, reqFlag: Int) {
        removePendingRequest(TLRPC2.SayHiRequest.constructor)

        notificationCenter.postNotificationName(NotificationCenter.nearbySayHiLoaded, if (res != null && err == null) res else err, reqFlag)
    }


    /**
     * Forgets the requests in flight when their screen closes: their replies still arrive, but
     * the next screen may ask again at once.
     */
    fun cancelRequests() {
        // requestTimes is left as it is, so the rate limit still counts recent starts. Clearing
        // loading lets loadPeers start again while an older peer reply may still arrive and append
        // to the list.
        clearLoadingFlag()
        pendingRequests.clear()
    }
}
