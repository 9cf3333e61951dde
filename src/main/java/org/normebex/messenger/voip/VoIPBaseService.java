/*
 * Defines the abstract base of the call service. It records the current call state and hands each
 * change both to the account's NotificationCenter and to registered StateListeners. It reports
 * audio routing through the system AudioManager and can play a ring-back tone. Subclasses drive
 * the call: they set currentAccount, call dispatchStateChanged as the call moves on, and start or
 * stop the tone.
 */
package org.normebex.messenger.voip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;

import org.appspot.apprtc.AppRTCAudioManager;
import org.normebex.messenger.NotificationCenter;
import org.webrtc.StatsReport;

import java.util.ArrayList;

/**
 * The running call's base: its state and who follows it, the audio route (earpiece, speaker,
 * wired headset, bluetooth) and the ring-back tone an outgoing call plays while it waits.
 */
public abstract class VoIPBaseService extends Service {

    /**
     * The state codes are not consecutive. They are passed unchanged to listeners and in the
     * voipStatusChanged notification.
     */
    public static final int STATE_ESTABLISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_RECONNECTING = 5;
    public static final int STATE_HANGING_UP = 10;
    public static final int STATE_ENDED = 11;
    public static final int STATE_WAITING = 13;
    public static final int STATE_REQUESTING = 14;
    public static final int STATE_WAITING_INCOMING = 15;
    public static final int STATE_BUSY = 17;

    /** The call screen: state and audio changes of the call. */
    public interface StateListener {
        void onCallStateChanged(int state);

        void onAudioDeviceChanged();

        void onRemoteVideoReady();

        void onCountChanged(int count);

        void onHeadsetPlugged(boolean isHeadsetPlugged);
    }

    /** The call screen: what happens in the call's room (the peer's messages, statistics). */
    public interface RoomConnectListener {
        void showConnecting();

        void sendCameraMessage(String method, String senderId);

        void onVideoToggled(boolean isOpen);

        void switchToVoice(String senderId);

        void endCall();

        void onStatsReport(StatsReport[] report);
    }

    /**
     * Stays -1 until a subclass assigns the account the call belongs to; dispatchStateChanged
     * posts to that account.
     */
    public int currentAccount = -1;
    protected int callState;
    protected final ArrayList<StateListener> stateListeners = new ArrayList<>();
    protected RoomConnectListener roomConnectListener;
    private ToneGenerator ringback;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; they reach it in other ways.
        return null;
    }

    public void registerStateListener(StateListener listener) {
        // Adding the same listener twice has no effect, so it is called once per event.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void setRoomConnectListener(RoomConnectListener listener) {
        roomConnectListener = listener;
    }

    public int getCallState() {
        return callState;
    }

    protected void dispatchStateChanged(int state) {
        // The state is stored before anyone is told, so a listener that calls getCallState sees
        // the new value.
        callState = state;
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.voipStatusChanged, state);
        // Listeners are called from a copy of the list, so one that unregisters itself during the
        // callback does not disturb the loop.
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onCallStateChanged(state);
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager().setSpeakerphoneOn(on);
        // As above, a copy is walked so listeners can unregister while they are being told of the
        // route change.
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onAudioDeviceChanged();
        }
    }

    public boolean isSpeakerphoneOn() {
        return audioManager().isSpeakerphoneOn();
    }

    public boolean isBluetoothConnected() {
        // This reports whether Bluetooth SCO audio is active, not merely whether a headset is
        // paired.
        return audioManager().isBluetoothScoOn();
    }

    public boolean hasWiredHeadset() {
        return audioManager().isWiredHeadsetOn();
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        // The route is chosen in a fixed order: Bluetooth, then wired headset, then speaker, then
        // earpiece. For example, a plugged headset with the speaker also on returns WIRED_HEADSET.
        if (isBluetoothConnected()) {
            return AppRTCAudioManager.AudioDevice.BLUETOOTH;
        } else if (hasWiredHeadset()) {
            return AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
        }
        return isSpeakerphoneOn() ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE;
    }

    protected void startRinging() {
        // A tone that is already playing is left alone, so repeated calls do not stack generators.
        if (ringback == null) {
            // The volume is 80 on ToneGenerator's 0 to 100 scale, played on the voice-call stream.
            ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }
    }

    public void stopRinging() {
        if (ringback != null) {
            ringback.stopTone();
            ringback.release();
            // Clearing the field after release lets a later startRinging build a fresh generator.
            ringback = null;
        }
    }

    public void stopRingWhenConnecting() {
        // Connecting stops the tone the same way a direct stopRinging call does.
        stopRinging();
    }
}
