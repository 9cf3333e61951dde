/*
 * Records a voice clip through the shared AudioPlayer instance into a cache file. The record
 * button toggles isRecording, and progress notifications drive the time text and wave view and
 * stop recording at the five-minute cap. Error, too-short and interrupted notifications reset the
 * controls, and a ringing phone also stops recording. Done closes the screen and posts
 * recordFinished with the recorder, the rounded duration and the last samples, while cancel and
 * back delete the recorder's file. Observers and call listeners set up here are removed in
 * onFragmentDestroy.
 */
package org.normebex.ui.moment.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.concurrent.Executor;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.DialogTextHelper;
import org.normebex.messenger.FileLog2;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.moment.componets.RecordWaveView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class VoiceRecordFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ImageView recordButton;
    private TextView timeText;
    private ImageView cancelIcon;
    private TextView cancelText;
    private ImageView doneButton;
    private FrameLayout waveContainer;
    private RecordWaveView waveView;

    /**
     * Flipped by the record button and cleared on every stop path; the call-state listeners and
     * back press act only while it is true.
     */
    private boolean isRecording = false;
    private AudioPlayer recorder;
    /**
     * Rounded whole seconds from the latest progress notification; they are posted with
     * recordFinished.
     */
    private int durationSeconds;
    /**
     * Samples from the latest progress notification; this stays null until one arrives.
     */
    private short[] recordedSamples;
    private double amplitude;
    private NotificationCenter notificationCenter;
    /** Where this screen records to: one file in the app's cache, named by the time it opened. */
    private String recordPath;

    /**
     * Restores the idle controls only, and does not touch isRecording, durationSeconds,
     * recordedSamples or the recorded file.
     */
    private void resetUi(){

        cancelIcon.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        timeText.setText("00:00:00");
        waveView.setAmplitude(0);

    }

    private TelephonyManager callStateTelephonyManager;
    private AudioPlayer.CallStateCallback registeredCallStateCallback;

    /**
     * Used below Android 12 to stop a running recording when the phone starts ringing.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (isRecording) {
                    isRecording = false;
                    stopRecording();
                }
            }
        }
    };

    /**
     * On Android 12 and later the callback is registered only if READ_PHONE_STATE is granted.
     * Otherwise nothing is registered, and registeredCallStateCallback stays null, which
     * onFragmentDestroy checks before unregistering. Earlier versions register phoneStateListener
     * with no permission check here.
     */
    private void registerCallStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getParentActivity().getSystemService(Context.TELEPHONY_SERVICE);
        callStateTelephonyManager = telephonyManager;
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioPlayer.CallStateCallback callStateCallback = new AudioPlayer.CallStateCallback() {
                    @Override
                    public void onCallStateChanged(int state) {
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            if (isRecording) {
                                isRecording = false;
                                stopRecording();
                            }
                        }
                    }
                };
                if (ContextCompat.checkSelfPermission(ApplicationLoader.applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    Executor mainExecutor = ContextCompat.getMainExecutor(ApplicationLoader.applicationContext);
                    telephonyManager.registerTelephonyCallback(mainExecutor, callStateCallback);
                    registeredCallStateCallback = callStateCallback;
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Shared by every stop path: it swaps the icon back, passes state 1 to the recorder, and shows
     * the cancel and done controls in place of the record button. It does not change isRecording,
     * so callers clear that themselves.
     */
    private void stopRecording() {
        recordButton.setImageResource(R.drawable.record_start);
        recorder.setState(1);
        cancelIcon.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        waveView.setAmplitude(0);

    }

    @Override
    public boolean onBackPressed() {
        // The recorder's file is deleted on every back press, even when the press only stops a
        // running recording.
        if (recorder != null && recorder.getFilePath() != null) {
            File file = new File(recorder.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
        // While recording, back stops the recording and returns false instead of passing the press
        // to the base class.
        if (isRecording) {
            isRecording = false;
            stopRecording();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {

        recorder = AudioPlayer.getInstance();
        recordPath = new File(ApplicationLoader.applicationContext.getCacheDir(), "moment_audio_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
        notificationCenter = getNotificationCenter();
        notificationCenter.addObserver(this, NotificationCenter.recordProgressChanged);
        notificationCenter.addObserver(this, NotificationCenter.recordError);
        notificationCenter.addObserver(this, NotificationCenter.recordStartError);
        notificationCenter.addObserver(this, NotificationCenter.recordTooShort);
        notificationCenter.addObserver(this, NotificationCenter.recordInterrupted);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        notificationCenter.removeObserver(this, NotificationCenter.recordProgressChanged);
        notificationCenter.removeObserver(this, NotificationCenter.recordError);
        notificationCenter.removeObserver(this, NotificationCenter.recordStartError);
        notificationCenter.removeObserver(this, NotificationCenter.recordTooShort);
        notificationCenter.removeObserver(this, NotificationCenter.recordInterrupted);
        // Unregisters whichever call-state listener registerCallStateListener set up for this
        // Android version.
        if (callStateTelephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (registeredCallStateCallback != null) {
                    callStateTelephonyManager.unregisterTelephonyCallback(registeredCallStateCallback);
                    registeredCallStateCallback = null;
                }
            } else {
                callStateTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Probes the microphone with a 44.1 kHz stereo 16-bit AudioRecord at the minimum buffer size.
     * A failed start is printed, and the state check that follows then returns false; the
     * AudioRecord is released on both paths.
     */
    public boolean testMicrophone(Context context) {
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        int state = audioRecord.getRecordingState();
        if (state != AudioRecord.RECORDSTATE_RECORDING) {
            //phone is in call or microphone is unavailable
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    @Override
    @SuppressLint("MissingInflatedId")
    public View createView(Context context) {
        actionBar.setAnimationsEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        fragmentView = inflater.inflate(R.layout.activity_record, null);

        timeText = fragmentView.findViewById(R.id.time);
        recordButton = fragmentView.findViewById(R.id.record);
        waveContainer = fragmentView.findViewById(R.id.recordwaveContainer);
        waveView = fragmentView.findViewById(R.id.recordWave);

        cancelText = fragmentView.findViewById(R.id.back);
        cancelText.setText(LocaleController.getString("Cancel", R.string.Cancel));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelText.getLayoutParams();
        // The top margin equals the status bar height, so the cancel text sits below the status
        // bar.
        layoutParams.setMargins(AndroidUtilities.dp(20), AndroidUtilities.statusBarHeight, AndroidUtilities.dp(20), AndroidUtilities.dp(20));
        cancelText.setLayoutParams(layoutParams);
        

        cancelIcon = fragmentView.findViewById(R.id.cancle);
        doneButton = fragmentView.findViewById(R.id.done);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, cancel asks for confirmation first, and the positive button
                // passes state 1 to the recorder, deletes its file and closes. When idle, the file
                // is deleted and the screen closes at once.
                if (isRecording) {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setPositiveButton(DialogTextHelper.resolveText("AppName", R.string.AppName, builder, "AreYouSureDiscard",  R.string.AreYouSureDiscard, "OK", R.string.OK), (dialog1, which) ->{
                        recorder.setState(1);
                        if (recorder != null && recorder.getFilePath() != null) {
                            File file = new File(recorder.getFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        finishFragment();
                    } );
                 builder.show();

                } else {
                    if (recorder != null && recorder.getFilePath() != null) {
                        File file = new File(recorder.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    finishFragment();
                }
            }
        });


        // The cancel icon is visible only after a stop, and tapping it returns the controls to the
        // idle layout.
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUi();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without RECORD_AUDIO, a tap only requests it, with request code 3, and does not
                // toggle the state, so the user has to tap again after granting.
                if (getParentActivity() != null && getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                    return;
                }
                // When isInVideoCall or isInVoiceCall reports a call, a toast is shown for each
                // active call and recording is not toggled.
                if (AndroidUtilities.isInVideoCall() || AndroidUtilities.isInVoiceCall()) {
                    if(AndroidUtilities.isInVideoCall())
                        AndroidUtilities.showToast(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall));
                    if(AndroidUtilities.isInVoiceCall())
                        AndroidUtilities.showToast(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall));
                    return;
                }
                FileLog2.log(new StringBuilder("isRecord "), isRecording);
                // Starting sets recordPath as the recorder's output file, and stopping goes
                // through stopRecording; the flag flips after either branch.
                if (!isRecording) {
                    recordButton.setImageResource(R.drawable.record_stop);
                    recorder.setOutputFile(recordPath);
                } else {
                    stopRecording();
                }
                isRecording = !isRecording;
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes before recordFinished is posted, and recordedSamples is null
                // if no progress notification arrived.
                finishFragment();
                getNotificationCenter().postNotificationName(NotificationCenter.recordFinished,recorder,durationSeconds,recordedSamples);
            }
        });
        registerCallStateListener();
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        // The args hold elapsed milliseconds, the amplitude and the samples. Seconds round up from
        // half a second: 61,740 ms gives 61 s with 740 ms left, so durationSeconds becomes 62 and
        // the text reads 01:01:74 as minutes, seconds and centiseconds.
        if(id == NotificationCenter.recordProgressChanged){
            long millis = (Long) args[0];
            long seconds = millis / 1000;
            long remainingMillis = millis % 1000;
            if (remainingMillis >= 500) {
                seconds += 1;
            }
            int centiseconds = (int) (remainingMillis / 10);
            recordedSamples = (short[]) args[2];
            // The cap is 300 rounded seconds, so it triggers from 299,500 ms; the text is then
            // fixed at 05:00:00 and recording stops.
            if (seconds >= 300 && centiseconds >= 0) {
                long maxSeconds = 5;
                String maxTime = String.format("%02d:%02d:%02d", maxSeconds, 0, 0);
                durationSeconds = (int) seconds;
                timeText.setText(maxTime);
                stopRecording();
                isRecording = false;
            } else {
                String time = String.format("%02d:%02d:%02d", (millis / 1000) / 60, (millis / 1000) % 60, centiseconds);
                timeText.setText(time);
                durationSeconds =(int) seconds;
                amplitude = (double) args[1];
                // The wave view gets the amplitude divided by 100, so 42.0 becomes 0.42.
                float amp = (float) (amplitude / 100.0);
                waveView.setAmplitude(amp);
            }
        }else if(id == NotificationCenter.recordError || id == NotificationCenter.recordStartError ) {
            // Both error kinds are handled on the UI thread: the flag and icon reset and an alert
            // is shown, while the cancel and done controls keep their visibility.
            AndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRecording = false;
                    recordButton.setImageResource(R.drawable.record_start);
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setMessage(LocaleController.getString("AudioException", R.string.AudioException));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                    builder.show();
                }
            });
        }else if(id == NotificationCenter.recordTooShort){
            // A too-short recording returns the controls to the idle layout, apart from the wave
            // amplitude, and shows an alert.
            AndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRecording = false;
                    recordButton.setImageResource(R.drawable.record_start);
                    timeText.setText("00:00:00");
                    cancelIcon.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setMessage(LocaleController.getString("AudioTooShort", R.string.AudioTooShort));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                    builder.show();
                }
            });
        }
        else if(id == NotificationCenter.recordInterrupted){

            isRecording = false;
            stopRecording();
        }

    }

    /**
     * Hides the wave view before the base class closes the screen.
     */
    @Override
    public void finishFragment(){
        waveView.setVisibility(View.GONE);

        super.finishFragment();

    }

}
