package org.normebex.messenger.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.VoIPActivity;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;

/**
 * The running one-to-one call. Started with the account, the peer's user id and the call type (1
 * voice, 2 video), it asks the server for the call and opens the call screen; the call then waits
 * for the peer, and ends with a reason the server keeps (cancelled before an answer, declined,
 * hung up after it). Started with the id and access hash of a call the server pushed, it is the
 * incoming call, which rings until it is accepted or declined. The media goes through the peer connection and the room client, stand-ins
 * of the engine here.
 */
public class VoIPService extends VoIPBaseService {

    public static final int DISCARD_REASON_HANGUP = 1;
    public static final int DISCARD_REASON_DISCONNECT = 2;
    public static final int DISCARD_REASON_MISSED = 3;
    public static final int DISCARD_REASON_DECLINE = 5;

    private static VoIPService sharedInstance;
    /** True while the call screen exists. */
    public static boolean bindActivityExist;

    private TLRPC.User user;
    private TLRPC.PhoneCall call;
    private boolean isOutgoing;
    private int callType = 1;
    private int lastError;
    private long connectedAt;
    private boolean endCallBySelf;
    private boolean hangupByMe;
    private int callEndType;
    /** A hang-up that came before the server's answer to the request, sent once the answer is in. */
    private int pendingDiscardReason = -1;
    private boolean discardSent;

    private boolean shouldRestoreParams;
    private boolean shouldRestoreCamera;
    private boolean swappedFeeds;
    private boolean localCameraIsFront = true;
    private boolean otherSideCameraClose;
    private boolean myCameraClose;
    private boolean closeCameraByUser;

    private PeerConnectionClient peerConnectionClient;
    private AppRTCClient appRtcClient;
    private EglBase rootEglBase;
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private final List<VideoSink> remoteSinks = new ArrayList<>();

    public static VoIPService getSharedInstance() {
        return sharedInstance;
    }

    /** A call still running when the main screen opens gets its overlay back there. */
    public static void checkPendingCalls(Activity activity) {
        VoIPService service = sharedInstance;
        if (activity != null && service != null && service.call != null && !service.isHangup()) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.voipOverlayRestored);
        }
    }

    /** The message the room carries to the peer: what changed (camera, microphone, call type) and who sent it. */
    public static String getJSonString(String method, String senderId) {
        try {
            return new JSONObject().put("method", method).put("senderId", senderId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || sharedInstance != null && call != null && !isHangup()) {
            return START_NOT_STICKY;
        }
        sharedInstance = this;
        currentAccount = intent.getIntExtra("account", UserConfig.selectedAccount);
        user = MessagesController.getInstance(currentAccount).getUser(intent.getIntExtra("user_id", 0));
        callType = intent.getIntExtra("call_type", 1);
        isOutgoing = intent.getLongExtra("call_id", 0) == 0;
        call = null;
        if (!isOutgoing) {
            call = new TLRPC.TL_phoneCallWaiting();
            call.id = intent.getLongExtra("call_id", 0);
            call.access_hash = intent.getLongExtra("call_access_hash", 0);
            call.admin_id = intent.getIntExtra("user_id", 0);
            call.participant_id = UserConfig.getInstance(currentAccount).getClientUserId();
            call.video = callType == 2;
        }
        lastError = 0;
        connectedAt = 0;
        endCallBySelf = false;
        shouldRestoreParams = false;
        pendingDiscardReason = -1;
        discardSent = false;
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.voipCallStarted);
        startActivity(new Intent(this, VoIPActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (isOutgoing) {
            requestCall();
        } else {
            dispatchStateChanged(STATE_WAITING_INCOMING);
            startRinging();
        }
        return START_NOT_STICKY;
    }

    /**
     * A change of one of the account's calls that the server pushed: a call waiting for the user
     * starts the service as an incoming call; the other side accepting or ending the running call
     * moves it on.
     */
    public static void onPhoneCallUpdate(int account, TLRPC.PhoneCall update) {
        VoIPService service = sharedInstance;
        if (service != null && service.currentAccount == account && service.call != null && service.call.id == update.id) {
            service.onCallUpdated(update);
        } else if (update instanceof TLRPC.TL_phoneCallWaiting && update.participant_id == UserConfig.getInstance(account).getClientUserId()) {
            Context context = ApplicationLoader.applicationContext;
            context.startService(new Intent(context, VoIPService.class)
                    .putExtra("account", account)
                    .putExtra("user_id", update.admin_id)
                    .putExtra("call_type", update.video ? 2 : 1)
                    .putExtra("call_id", update.id)
                    .putExtra("call_access_hash", update.access_hash));
        }
    }

    private void onCallUpdated(TLRPC.PhoneCall update) {
        if (isHangup()) {
            return;
        }
        if (update instanceof TLRPC.TL_phoneCallDiscarded) {
            call = update;
            callEndType = isOutgoing ? 0 : 1;
            finishCall(STATE_ENDED);
        } else if (update instanceof TLRPC.TL_phoneCallAccepted && isOutgoing) {
            call = update;
            connect();
        }
    }

    /** The call was accepted: the room is joined and the call is connected. */
    private void connect() {
        stopRinging();
        initAndConnectToRoom();
        dispatchStateChanged(STATE_ESTABLISHED);
    }

    private void requestCall() {
        if (user == null) {
            lastError = -2;
            dispatchStateChanged(STATE_FAILED);
            return;
        }
        dispatchStateChanged(STATE_REQUESTING);
        TLRPC.TL_phone_requestCall req = new TLRPC.TL_phone_requestCall();
        req.user_id = MessagesController.getInstance(currentAccount).getInputUser(user);
        req.video = callType == 2;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_phone_phoneCall) {
                call = ((TLRPC.TL_phone_phoneCall) response).phone_call;
                if (pendingDiscardReason >= 0) {
                    discard(pendingDiscardReason);
                } else {
                    dispatchStateChanged(STATE_WAITING);
                    startRinging();
                }
            } else if (error != null && "USER_BUSY".equals(error.text)) {
                finishCall(STATE_BUSY);
            } else {
                FileLog.e("pt-voip: requestCall failed " + (error != null ? error.text : ""));
                lastError = -2;
                finishCall(STATE_FAILED);
            }
        });
    }

    /** Sets up the media connection and the room the media would pass through (stand-ins: nobody joins). */
    public void initAndConnectToRoom() {
        if (peerConnectionClient == null) {
            peerConnectionClient = new PeerConnectionClient();
            rootEglBase = new EglBase();
            appRtcClient = new AppRTCClient();
        }
    }

    public void acceptIncomingCall() {
        if (call == null) {
            return;
        }
        stopRinging();
        TLRPC.TL_phone_acceptCall req = new TLRPC.TL_phone_acceptCall();
        req.peer = inputCall();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_phone_phoneCall) {
                call = ((TLRPC.TL_phone_phoneCall) response).phone_call;
                if (roomConnectListener != null) {
                    roomConnectListener.showConnecting();
                }
                connect();
            } else {
                lastError = -2;
                finishCall(STATE_FAILED);
            }
        });
    }

    public void declineIncomingCall(int reason, Runnable onDone) {
        endCallBySelf = true;
        discard(reason);
        if (onDone != null) {
            onDone.run();
        }
    }

    /** Ends the call: a connected call hangs up; before an answer the caller cancels, the callee declines. */
    public void hangUp() {
        endCallBySelf = true;
        hangupByMe = true;
        discard(callState == STATE_ESTABLISHED ? DISCARD_REASON_HANGUP : isOutgoing ? 0 : DISCARD_REASON_DECLINE);
    }

    private void discard(int reason) {
        stopRinging();
        if (discardSent || callState == STATE_ENDED) {
            return;
        }
        if (callState != STATE_HANGING_UP) {
            dispatchStateChanged(STATE_HANGING_UP);
        }
        if (call == null) {
            pendingDiscardReason = reason;
            return;
        }
        discardSent = true;
        TLRPC.TL_phone_discardCall req = new TLRPC.TL_phone_discardCall();
        req.peer = inputCall();
        req.duration = (int) (getCallDuration() / 1000);
        switch (reason) {
            case DISCARD_REASON_HANGUP:
                req.reason = new TLRPC.TL_phoneCallDiscardReasonHangup();
                break;
            case DISCARD_REASON_DISCONNECT:
                req.reason = new TLRPC.TL_phoneCallDiscardReasonDisconnected();
                break;
            case DISCARD_REASON_MISSED:
                req.reason = new TLRPC.TL_phoneCallDiscardReasonMissed();
                break;
            case DISCARD_REASON_DECLINE:
                req.reason = new TLRPC.TL_phoneCallDiscardReasonDeclined();
                break;
            default:
                req.reason = new TLRPC.TL_phoneCallDiscardReasonCancelled();
                break;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_phone_phoneCall) {
                call = ((TLRPC.TL_phone_phoneCall) response).phone_call;
            } else {
                call.reason = req.reason;
            }
            callEndType = isOutgoing ? 0 : 1;
            finishCall(STATE_ENDED);
        });
    }

    private void finishCall(int state) {
        stopRinging();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        dispatchStateChanged(state);
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.voipCallFinished);
    }

    private TLRPC.TL_inputPhoneCall inputCall() {
        TLRPC.TL_inputPhoneCall peer = new TLRPC.TL_inputPhoneCall();
        peer.id = call.id;
        peer.access_hash = call.access_hash;
        return peer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharedInstance == this) {
            sharedInstance = null;
        }
    }

    public void silentSwitch(boolean mute) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(mute);
        if (peerConnectionClient != null) {
            peerConnectionClient.setAudioEnabled(!mute);
        }
    }

    /** A boolean setting of the call screen, its key and default given as string resources. */
    public boolean sharedPrefGetBoolean(int keyRes, String intentName, int defaultRes, boolean useFromIntent) {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(keyRes), Boolean.parseBoolean(getString(defaultRes)));
    }

    /** The floating window shows the call as it is now: a call switched to voice shows as voice. */
    public void setFloatingWindowCallType() {
        org.normebex.ui.components.voip.FloatingWindowManager.getInstance().setCallType(callType);
    }

    @Override
    protected void dispatchStateChanged(int state) {
        if (state == STATE_ESTABLISHED && connectedAt == 0) {
            connectedAt = SystemClock.elapsedRealtime();
        }
        super.dispatchStateChanged(state);
    }

    public long getCallDuration() {
        return connectedAt == 0 ? 0 : SystemClock.elapsedRealtime() - connectedAt;
    }

    public boolean isConnecting() {
        return callState == STATE_REQUESTING || callState == STATE_WAITING || callState == STATE_RECONNECTING;
    }

    public boolean isConnected() {
        return callState == STATE_ESTABLISHED;
    }

    public boolean isHangup() {
        return callState == STATE_HANGING_UP || callState == STATE_ENDED || callState == STATE_FAILED || callState == STATE_BUSY;
    }

    public TLRPC.User getCallUser() {
        return user;
    }

    public TLRPC.PhoneCall getCall() {
        return call;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getLastError() {
        return lastError;
    }

    public int getCallEndType() {
        return callEndType;
    }

    public boolean isEndCallBySelf() {
        return endCallBySelf;
    }

    public boolean isHangupByMe() {
        return hangupByMe;
    }

    public void setHangupByMe(boolean hangupByMe) {
        this.hangupByMe = hangupByMe;
    }

    public PeerConnectionClient getPeerConnectionClient() {
        return peerConnectionClient;
    }

    public AppRTCClient getAppRtcClient() {
        return appRtcClient;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public ProxyVideoSink getLocalProxyVideoSink() {
        return localProxyVideoSink;
    }

    public List<VideoSink> getRemoteSinks() {
        return remoteSinks;
    }

    public boolean isShouldRestoreParams() {
        return shouldRestoreParams;
    }

    public void setShouldRestoreParams(boolean shouldRestoreParams) {
        this.shouldRestoreParams = shouldRestoreParams;
    }

    public void setShouldRestoreCamera(boolean shouldRestoreCamera) {
        this.shouldRestoreCamera = shouldRestoreCamera;
    }

    public boolean isSwappedFeeds() {
        return swappedFeeds;
    }

    public void setSwappedFeeds(boolean swappedFeeds) {
        this.swappedFeeds = swappedFeeds;
    }

    public boolean isLocalCameraIsFront() {
        return localCameraIsFront;
    }

    public void setLocalCameraIsFront(boolean front) {
        localCameraIsFront = front;
    }

    public boolean isOtherSideCameraClose() {
        return otherSideCameraClose;
    }

    public void setOtherSideCameraClose(boolean close) {
        otherSideCameraClose = close;
    }

    public boolean isMyCameraClose() {
        return myCameraClose;
    }

    public void setMyCameraClose(boolean close) {
        myCameraClose = close;
    }

    public boolean isCloseCameraByUser() {
        return closeCameraByUser;
    }

    public void setCloseCameraByUser(boolean close) {
        closeCameraByUser = close;
    }

    /** Where the local camera's frames go: the renderer the call screen points it at, or nowhere. */
    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        public synchronized void onFrame(org.webrtc.VideoFrame frame) {
            if (target != null) {
                target.onFrame(frame);
            }
        }

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
