/*
 * Full-screen screen for one audio or video call run by the shared VoIPService. onCreate reads the
 * call type, and any view state saved by an earlier instance, from the service. It then builds the
 * audio and video layouts and wires the service's WebRTC renderers through proxy sinks. The
 * service drives the screen through StateListener and RoomConnectListener callbacks, which are
 * moved to the UI thread and handled by onStateChangedUi and updateViewsForState; taps go back to
 * the service and, for mute, camera and voice switching, to the peer as JSON messages. The screen
 * can shrink into a FloatingWindowManager overlay and be re-created, so swap, camera and mute
 * flags are mirrored into the service and read back when shouldRestoreParams is set.
 */
package org.normebex.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import androidx.annotation.RequiresApi;

import androidx.annotation.NonNull;

import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.FloatWindowUtils_in_sdk;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.HudFragment;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.ImageBlur;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationsController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.voip.VoIPBaseService;
import org.normebex.messenger.voip.VoIPService;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.voip.FloatingWindowManager;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.nearby.view.OptionsDialog;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Registered with the service as state listener and room connect listener in onCreate and removed
 * from both in onDestroy; it also observes four NotificationCenter events and is the click
 * listener for the buttons wired in initViews.
 */
public class VoIPActivity extends Activity implements VoIPBaseService.StateListener, VoIPBaseService.RoomConnectListener, NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

	/**
	 * Minimize button; shown in every state by updateViewsForState and hidden together with the
	 * video controls during a connected video call.
	 */
	private ImageView smallWindowButton;

	/**
	 * Stays -1 until onCreate copies the service's account, and onCreate finishes at once if it is
	 * still -1. Every NotificationCenter observer uses it except minimizeVoipActivity, which is
	 * registered on account 0.
	 */
	private int currentAccount = -1;

	private static final String TAG = "pt-voip-ui";

	// 1 audio, 2 video
	private int callType = 1;

	private View audioLayout;
	private BackupImageView audioAvatarView;
	private TextView audioNameView;
	private TextView audioStatusView;
	private View outgoingAudioBottom;
	private ImageView audioHangUpButton;
	private ImageView audioMuteButton;
	private ImageView speakerButton;
	private View incomingAudioBottom;
	private ImageView audioDeclineButton;
	private ImageView audioAcceptButton;
	private LinearLayout audioReplyLayout;
	private LinearLayout videoReplyLayout;
	private BackupImageView avatarBackground;
	/**
	 * Blurred copy of the background avatar made by onAvatarBackgroundLoaded; once it is non-null
	 * no further bitmap is blurred, and onDestroy recycles it.
	 */
	private Bitmap blurredBitmap;

	private View videoLayout;

	private View outgoingVideoLayout;
	private View outgoingTopView;
	private BackupImageView calledAvatarView;
	private TextView calledNameView;
	private TextView outgoingStatusView;
	private ImageView outgoingHangUpButton;

	private View incomingLayout;
	private BackupImageView callerAvatarView;
	private TextView callerNameView;
	private View incomingCoverView;
	private TextView incomingStatusView;
	private ImageView declineButton;
	private ImageView acceptButton;
	private View chattingLayout;
	/**
	 * Both renderers are initialised in initRenderers with the service's EGL context; which call
	 * side each shows depends on isSwappedFeeds, not on its name.
	 */
	private SurfaceViewRenderer remoteRenderer;
	private SurfaceViewRenderer localRenderer;

	private View videoControllerLayout;
	private ImageView muteButton;
	private ImageView cameraButton;
	private ImageView switchCameraButton;
	private ImageView changeToVoiceButton;
	private ImageView hangUpButton;
	private TextView durationView;
	private TextView closeCameraText;
	private View closeCameraLayout;
	/**
	 * Clickable frame around localRenderer; a tap on it swaps the two feeds.
	 */
	private View localRendererContainer;

	/**
	 * closeCameraIcon reflects the camera state of the side whose frames go to localRenderer, and
	 * closeCameraLayout with its text the side feeding remoteRenderer.
	 */
	private ImageView closeCameraIcon;

	private static final int CALL_TYPE_VIDEO = 2;

	/**
	 * Drawable id last chosen by getSignalIcon; written by updateSignalIcons and by each tick of
	 * the duration timer.
	 */
	private int signalIconRes;
	// 5 is good, 1 is bad
	private int signalLevel = 5;
	// 1 LTE, 2 WCDMA, 3 GSM
	private int networkType = 1;

	private TLRPC.User user;

	/**
	 * Set when the launching intent carries from=accept; onCreate then shows the connecting UI at
	 * once.
	 */
	private boolean acceptedFromNotification;

	/**
	 * Keeps the poor network toast from the duration timer to one showing per activity instance.
	 */
	private boolean poorNetworkShown;

	/**
	 * Forwards peer frames to whichever renderer setSwappedFeeds picks; it is registered with the
	 * service on a fresh start or with the peer connection client on a restore, and unhooked in
	 * onDestroy.
	 */
	private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();

	/**
	 * Last state from onCallStateChanged, or the service's state on a restore; state 3 is the one
	 * in which updateViewsForState starts the duration timer and the connected layouts.
	 */
	private int callState;
	/**
	 * True when the own camera feed goes to remoteRenderer and the peer's feed to localRenderer.
	 */
	private boolean isSwappedFeeds;
	/**
	 * Drives mirroring in setSwappedFeeds; updated from camera switch results and saved into the
	 * service.
	 */
	private boolean isFrontCamera = true;

	private boolean isLandscape;
	/**
	 * elapsedRealtime of the last accepted minimize tap, used for the 1 second debounce in
	 * onClick.
	 */
	private long lastSmallWindowClick;

	private static final int CALL_TYPE_AUDIO = 1;

	/**
	 * Set by checkPermissions only when the permissions the call type needs were already granted;
	 * onCreate then connects an incoming call straight away.
	 */
	private boolean hasPermissions;

	/**
	 * callId is taken from the service's call in onCreate, or on a later state change if it was
	 * still 0; wasConnected is set once state 3 is seen and picks the toast in showCallEndToast.
	 */
	private long callId;
	private boolean wasConnected;

	/**
	 * Method names sent to the peer through getJsonString and matched in onCameraStateMessage;
	 * audio on and off are also sent as literals from onClick.
	 */
	private static final String METHOD_SWITCH_TO_AUDIO = "switch_to_audio";
	private static final String METHOD_VIDEO_OFF = "video_off";
	private static final String METHOD_VIDEO_ON = "video_on";
	private static final String METHOD_AUDIO_OFF = "audio_off";
	private static final String METHOD_AUDIO_ON = "audio_on";

	/**
	 * Set by every local way of ending the call, so the busy toast and the remote discard reason
	 * toasts are skipped.
	 */
	private boolean endedBySelf;

	/**
	 * Copied from the service: true when an earlier instance of this screen was destroyed without
	 * finish while the call went on, so swap, camera and mute flags are read back instead of
	 * defaulted.
	 */
	private boolean shouldRestoreParams;
	/**
	 * Set when a restored screen receives state 3 while it already holds 3, so the connected toast
	 * is skipped and animateLayout runs with zero durations.
	 */
	private boolean showNoAnimation;
	/**
	 * Makes the body of showConnecting run only once per instance.
	 */
	private boolean connectingShown;
	/**
	 * Lets onStateChangedUi decide FLAG_TURN_SCREEN_ON from the first state it sees.
	 */
	private boolean isFirstStateChange = true;
	/**
	 * Camera-off flags for the peer and for this device, set from video on/off messages and
	 * mirrored into the service.
	 */
	private boolean isOtherCameraClosed;
	private boolean isMyCameraClosed;
	private HudFragment hudFragment;
	/**
	 * Set by finish(); onDestroy stops the service only when this is true, otherwise it asks the
	 * service to keep the view state.
	 */
	private boolean isFinished;
	/**
	 * Cached from the service by updateAudioDevice; null until the first call.
	 */
	private AppRTCAudioManager.AudioDevice selectedAudioDevice;

	/**
	 * True while the user has turned the camera off with the camera button; onVideoToggled does
	 * nothing while it is set, so automatic toggles cannot reopen the camera.
	 */
	private boolean cameraClosedByUser;

	/**
	 * Flipped by toggleHud and decides whether the next transaction shows or hides the HUD
	 * fragment.
	 */
	private boolean isHudVisible = true;

	/**
	 * Kept so onDestroy can dismiss the dialog if it is still showing.
	 */
	private AlertDialog2 overlayPermissionDialog;

	/**
	 * Pending delayed tasks; each is cancelled before being replaced and again in onDestroy, so
	 * none of them runs after teardown.
	 */
	private Runnable hideControlsRunnable;
	private Runnable finishRunnable;
	private Runnable cameraSwitchRunnable;

	/**
	 * Built on the first reply tap and reused for every later one.
	 */
	private BottomSheet replySheet;

	/**
	 * Kept so onDestroy can pass it with LISTEN_NONE to stop signal updates.
	 */
	private PhoneStateListener signalListener;

	/**
	 * Builds the JSON signalling message for a method and sender id; the messages this class sends
	 * to the peer all go through this same VoIPService helper.
	 */
	public static String getJsonString(String text, String currentUid) {
		return VoIPService.getJSonString(text, currentUid);
	}

	/**
	 * Runs after the ringing layout has slid away. A restored screen keeps its saved swap while a
	 * fresh one puts the peer on remoteRenderer; the floating window is told the new routing and
	 * the 10 second auto-hide of the controls is armed.
	 */
	private void onVideoLayoutShown() {
		if (shouldRestoreParams) {
			setSwappedFeeds(isSwappedFeeds);
		} else {
			setSwappedFeeds(false);
		}
		FloatingWindowManager.getInstance().updateCamera(isSwappedFeeds, isFrontCamera);
		hideControls(true);
	}

	/**
	 * Acts only in a video call at state 3. With isDelay the pending hide is replaced by a new one
	 * 10 seconds out, so each control tap restarts the countdown; without it the controls and
	 * minimize button go at once and, when setFullscreen is set and the screen is in portrait, the
	 * status bar is hidden too. moveToFloatingWindow passes false so the window is not made
	 * fullscreen while it minimizes.
	 */
	public void hideControls(boolean isDelay, boolean setFullscreen) {
		if (callState != 3 || callType != 2) {
			return;
		}
		if (isDelay) {
			Runnable runnable = this.hideControlsRunnable;
			if (runnable != null) {
				AndroidUtilities.cancelRunOnUIThread(runnable);
				this.hideControlsRunnable = null;
			}
			if (callType == 2) {
				AndroidUtilities.runOnUIThreadDelayed(this.hideControlsRunnable = this::hideControlsNow, 10 * 1000);
			}

		} else {
			if (smallWindowButton != null) {
				smallWindowButton.setVisibility(View.GONE);
			}
			if (videoControllerLayout != null) {
				videoControllerLayout.setVisibility(View.GONE);
			}
			// Window flags are left alone once the activity is finishing or destroyed.
			if (!isActivityGone() && setFullscreen) {
				if (!isLandscape) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		}

	}

	/**
	 * Both isConnecting and isHangup return false when no service exists.
	 */
	private boolean isConnecting() {
		return VoIPService.getSharedInstance() != null
				&& VoIPService.getSharedInstance().isConnecting();
	}

	/**
	 * Guard used before touching window flags and before starting animations from delayed
	 * callbacks.
	 */
	private boolean isActivityGone() {
		return isDestroyed() || isFinishing();
	}

	private boolean isHangup() {
		return VoIPService.getSharedInstance() != null
				&& VoIPService.getSharedInstance().isHangup();
	}

	public void hideControls(boolean isDelay) {
		hideControls(isDelay, true);
	}

	/**
	 * Reverse of hideControlsNow; callers re-arm the auto-hide afterwards. Fullscreen is cleared
	 * only in portrait, since the hide paths add it only in portrait.
	 */
	private void showControls() {
		if (!isLandscape) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		smallWindowButton.setVisibility(View.VISIBLE);
		videoControllerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Body of the delayed hide; it clears its own handle first so a later cancel does not target a
	 * task that has already run.
	 */
	private void hideControlsNow() {
		this.hideControlsRunnable = null;
		if (videoControllerLayout != null) {
			videoControllerLayout.setVisibility(View.GONE);
		}
		if (smallWindowButton != null && callType == 2) {
			smallWindowButton.setVisibility(View.GONE);
		}
		if (!isActivityGone() && !isLandscape) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Image delegate for the background avatar: the first bitmap that arrives is blurred with
	 * radius 20 and kept, and later loads are ignored.
	 */
	private void onAvatarBackgroundLoaded(ImageReceiver imageReceiver, boolean isSet, boolean thumb) {
		Bitmap bitmap = imageReceiver.getBitmap();
		if (bitmap != null && blurredBitmap == null) {

			blurredBitmap = ImageBlur.stackBlur(bitmap, 20, false);

			avatarBackground.setImageBitmap(blurredBitmap);
		}
	}

	/**
	 * Run 500 ms after returning from settings: if the call is still connecting or hung up and
	 * overlays are now allowed, the screen minimizes without asking again.
	 */
	private void checkMinimize() {
		if ((isConnecting() || isHangup()) && AndroidUtilities.canDrawOverlays(this)) {
			moveToFloatingWindow(false, true);
		}
	}

	/**
	 * Posted by onRemoteVideoReady, so type and renderer are checked again: the call may have
	 * switched to audio, or onDestroy may have cleared the renderer, in the meantime.
	 */
	private void showRemoteRenderer() {
		if (callType == 2 && remoteRenderer != null) {
			remoteRenderer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posted 300 ms after onResume.
	 */
	private void notifyResumed() {
		NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.voipActivityResumed);
	}

	/**
	 * Runs 5 seconds after state 3 or 5. The HUD flag comes from the service's shared preferences,
	 * and the fragment is added only if it is not already added. Exceptions from setting arguments
	 * or from the transaction are logged and dropped, so a failure leaves the call running without
	 * the HUD.
	 */
	private void addHudFragment() {
		if (VoIPService.getSharedInstance() == null || isActivityGone()) {
			return;
		}
		Bundle args = new Bundle();
		args.putBoolean("org.appspot.apprtc.DISPLAY_HUD", VoIPService.getSharedInstance().sharedPrefGetBoolean(R.string.pref_displayhud_key,
				"org.appspot.org.appspot.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default, false));
		try {
			hudFragment.setArguments(args);
			if (!hudFragment.isAdded()) {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.hud_fragment_container, hudFragment);
				fragmentTransaction.commit();
			}

		} catch (Exception e) {
			FileLog.e("pt-voip-ui:e.getMessage() is " + e.getMessage());
		}
	}

	/**
	 * A tap on remoteRenderer in state 3 flips the controls: visible ones hide at once, hidden
	 * ones show and re-arm the 10 second auto-hide. The HUD visibility is flipped on the same tap.
	 */
	private void onRemoteRendererClick(View v) {
		if (callState != 3) {
			return;
		}
		if (videoControllerLayout.getVisibility() == View.VISIBLE) {
			hideControls(false);
		} else {
			showControls();
			hideControls(true);
		}
		toggleHud();
	}

	/**
	 * A tap on the small preview in state 3 swaps the feeds, tells the floating window, and moves
	 * the camera-off text and markers so each follows the side now shown in its renderer.
	 */
	private void onLocalRendererClick(View v) {
		if (callState != 3) {
			return;
		}
		setSwappedFeeds(!isSwappedFeeds);
		FloatingWindowManager.getInstance().updateCamera(isSwappedFeeds, isFrontCamera);

		// When swapped, remoteRenderer shows the own camera, so its overlay text refers to the own
		// camera.
		if (isSwappedFeeds) {
			closeCameraText.setText(LocaleController.getString("VoIPYourCameraOff", R.string.VoIPYourCameraOff));
		} else {
			closeCameraText.setText(LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
		}
		if (isSwappedFeeds) {
			closeCameraIcon.setVisibility(isOtherCameraClosed ? View.VISIBLE : View.INVISIBLE);
			closeCameraLayout.setVisibility(isMyCameraClosed ? View.VISIBLE : View.GONE);
		} else {
			closeCameraIcon.setVisibility(isMyCameraClosed ? View.VISIBLE : View.INVISIBLE);
			closeCameraLayout.setVisibility(isOtherCameraClosed ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Negative button of the overlay dialog. With overlays still refused, moveToFloatingWindow
	 * skips the animated path and falls through to moveTaskToBack, so the call keeps going in the
	 * background.
	 */
	private void onOverlayPermissionCancel(DialogInterface di, int which) {
		moveToFloatingWindow(false, true);
	}

	private void onErrorDialogDismiss(DialogInterface dlg) {
		finish();
	}

	// auto reply
	private void onReplyItemClick(boolean isAudio, View view, int position, int itemId) {
		// Ignored once state 11 has been reached. Otherwise the chosen position and call kind go
		// to an AutoReplyCallback, which is installed as the sheet's delegate just before the
		// sheet is dismissed.
		if (callState == 11) {
			return;
		}
		replySheet.setDelegate(new AutoReplyCallback(this, position, isAudio));
		replySheet.dismiss();
	}

	private void startVideoLayoutAnimation() {
		animateLayout(1);
	}

	/**
	 * Fallback that re-enables the switch button and clears the client's switching flag if the
	 * camera has not reported back within 2 seconds.
	 */
	private void onCameraSwitchTimeout() {
		cameraSwitchRunnable = null;
		if (switchCameraButton != null) {
			switchCameraButton.setEnabled(true);
		}
		if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
			VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(false);
		}
	}

	/**
	 * The own id as sender means this device started the switch, so the toast wording differs.
	 */
	private void showSwitchedToVoiceToast(String senderId) {
		if (String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId()).equals(senderId)) {
			AndroidUtilities.showToast(LocaleController.getString("VoIPSwitchedToVoice", R.string.VoIPSwitchedToVoice));
		} else {
			AndroidUtilities.showToast(LocaleController.getString("VoIPOtherUserSwitchedToVoice", R.string.VoIPOtherUserSwitchedToVoice));
		}
	}

	/**
	 * Runs on the UI thread from switchToVoice. A call already in audio mode ignores it, so a
	 * repeated request does nothing; the toast follows 500 ms later.
	 */
	private void onSwitchToVoice(String senderId) {

		if (callType == 1) {
			return;
		}
		switchToAudioCall();
		AndroidUtilities.runOnUIThreadDelayed(() -> showSwitchedToVoiceToast(senderId), 500);
	}

	/**
	 * Wi-Fi bars on the same 1 to 5 scale as signalLevel: calculateSignalLevel with 5 levels gives
	 * 0 to 4 and one is added. With no BSSID the result is 1.
	 */
	private int getWifiLevel() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		int level = 0;
		if (info.getBSSID() != null) {
			level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
		}
		return level + 1;
	}

	/**
	 * Returning from the overlay settings screen after the call has reached state 11 closes the
	 * screen; any other result schedules checkMinimize 500 ms later.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (FloatWindowUtils_in_sdk.REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION == requestCode && callState == 11) {
			finish();
			return;
		}
		AndroidUtilities.runOnUIThreadDelayed(() -> checkMinimize(), 500);
	}

	/**
	 * Back never reaches the default finish. With overlay permission the screen animates into the
	 * floating window; without it the permission dialog is shown.
	 */
	@Override
	public void onBackPressed() {
		if (checkOverlayPermission()) {
			moveToFloatingWindow(true, true);
		}
	}

	/**
	 * Audio calls need RECORD_AUDIO and video calls need RECORD_AUDIO and CAMERA. If any is
	 * missing, all of them plus READ_PHONE_STATE are requested under code 101 and hasPermissions
	 * stays false, so connecting waits for onRequestPermissionsResult. The order RECORD_AUDIO then
	 * CAMERA matters, because the result handler reads grantResults by index.
	 */
	private void checkPermissions() {
		if (callType == 2) {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED
					||
					checkSelfPermission(Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED
			) {

				String[] perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
				requestPermissions(perms, 101);
			} else {
				hasPermissions = true;
			}
		} else {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

				String[] perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
				requestPermissions(perms, 101);
			} else {
				hasPermissions = true;
			}
		}

		// From Android 11 a second request covers READ_PHONE_STATE under code 102 and, from
		// Android 12, BLUETOOTH_CONNECT; code 103 marks a request that holds only
		// BLUETOOTH_CONNECT. Nothing is requested when both are already granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			int whichRequest;
			ArrayList<String> permissions = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				whichRequest = 102;
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			} else {
				whichRequest = 103;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
					checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
							!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
			}
			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), whichRequest);
			}
		}
	}

	/**
	 * Builds the canned-reply bottom sheet on first use: a title row, four reply texts, an empty
	 * spacer row and Cancel. Later taps reuse the same sheet, so its click listener keeps the
	 * isAudio value passed on the first call.
	 */
	private void showReplySheet(Context context, boolean isAudio) {
		if (replySheet == null) {
			BottomSheet.Builder builder = new BottomSheet.Builder(context, false);
			replySheet = builder.create();
			OptionsDialog.OptionItem titleOption = new OptionsDialog.OptionItem(LocaleController.getString("replyMessageList", R.string.replyMessageList),
					Theme.getColor("key_voiceReplyTipText"), false);
			GradientDrawable titleBackground = new GradientDrawable();
			// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
			// bottom-left, so only the top two corners are rounded by 20 dp.
			titleBackground.setCornerRadii(new float[]{AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20),
					AndroidUtilities.dp(20), 0, 0, 0, 0});
			titleBackground.setColor(Theme.getColor("key_voiceReplyTipTextBg"));
			titleOption.setBackground(titleBackground);
			GradientDrawable itemBackground = new GradientDrawable();
			itemBackground.setColor(Theme.getColor("key_voiceReplyTextBg"));
			GradientDrawable emptyBackground = new GradientDrawable();
			emptyBackground.setColor(Theme.getColor("key_voiceReplyPopEmpty"));
			OptionsDialog optionsDialog = new OptionsDialog(context, new OptionsDialog.OptionItem[]{titleOption,
					new OptionsDialog.OptionItem(LocaleController.getString("inconvenientToAnswerPhone", R.string.inconvenientToAnswerPhone),
							Theme.getColor("key_voiceReplyText"), itemBackground),
					new OptionsDialog.OptionItem(LocaleController.getString("replyYourPhoneMoment", R.string.replyYourPhoneMoment),
							Theme.getColor("key_voiceReplyText"), itemBackground),
					new OptionsDialog.OptionItem(LocaleController.getString("arriveMoment", R.string.arriveMoment),
							Theme.getColor("key_voiceReplyText"), itemBackground),
					new OptionsDialog.OptionItem(LocaleController.getString("onTheRoad", R.string.onTheRoad),
							Theme.getColor("key_voiceReplyText"), itemBackground),
					new OptionsDialog.OptionItem("", Theme.getColor("key_voiceReplyPopEmpty"), emptyBackground),
					new OptionsDialog.OptionItem(LocaleController.getString("Cancel", R.string.Cancel),
							Theme.getColor("key_voiceReplyText"), itemBackground)});
			optionsDialog.setOnItemClickListener((view, position, itemId) -> onReplyItemClick(isAudio, view, position, itemId));
			builder.setCustomView(optionsDialog);
			builder.setApplyTopPadding(false);
			builder.setApplyBottomPadding(false);
			replySheet.setCanDismissWithSwipe(false);
			replySheet.getSheetContainer().setBackgroundDrawable(null);
		}
		replySheet.show();
	}

	/**
	 * Ends an incoming call from the reply path. The reply and decline controls of the matching
	 * layout are disabled first, so a second tap cannot decline again, and then declineCall runs.
	 */
	final void closeLine(boolean isAudio) {
		if (isAudio) {
			audioReplyLayout.setEnabled(false);
			audioDeclineButton.setEnabled(false);
			declineCall();
		} else {
			videoReplyLayout.setEnabled(false);
			declineButton.setEnabled(false);
			declineCall();

		}
	}

	/**
	 * Returns whether overlay drawing is allowed now. When it is not, a modal dialog that ignores
	 * outside taps is shown and false is returned, so the caller stops; the dialog's buttons then
	 * open settings or send the task to the back.
	 */
	private boolean checkOverlayPermission() {
		boolean result = AndroidUtilities.canDrawOverlays(this);
		if (!result) {
			AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
			builder.setPositiveButton(LocaleFormatter.setDialogTexts("PermissionDrawAboveOtherApps1",
					R.string.PermissionDrawAboveOtherApps1, builder, "AuthorizedAccess", R.string.AuthorizedAccess,
					"PermissionOpenSettings", R.string.PermissionOpenSettings), (di, which) -> openOverlaySettings(di, which));
			builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (di, which) -> onOverlayPermissionCancel(di, which));
			overlayPermissionDialog = builder.create();
			overlayPermissionDialog.setCancelable(false);
			overlayPermissionDialog.setCanceledOnTouchOutside(false);
			overlayPermissionDialog.show();
		}
		return result;
	}

	/**
	 * Both branches first try the package's overlay permission screen. On devices flagged by the
	 * two fallback checks, a failure then tries the app details screen, and a failure there is
	 * only logged. Either screen reports back to onActivityResult under the same request code.
	 */
	private void openOverlaySettings(DialogInterface di, int which) {
		if (!AndroidUtilities.needsOverlayFallback() && !AndroidUtilities.needsDetailsSettingsFallback()) {
			try {
				Uri packageUri = Uri.parse("package:" + getPackageName());
				Intent manageIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
				startActivityForResult(manageIntent, FloatWindowUtils_in_sdk.REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION);
			} catch (Exception e) {
				FileLog.d("pt-voip-ui:e.getMessage()=" + e.getMessage());
			}
		} else {
			try {
				Uri packageUri = Uri.parse("package:" + getPackageName());
				Intent manageIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
				startActivityForResult(manageIntent, FloatWindowUtils_in_sdk.REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION);
			} catch (Exception e) {
				FileLog.d("pt-voip-ui:e.getMessage()=" + e.getMessage());
				try {
					Intent i = new Intent();
					i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					i.setData(Uri.fromParts("package", getPackageName(), null));
					startActivityForResult(i, FloatWindowUtils_in_sdk.REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION);
				} catch (Exception ex) {
					FileLog.d("pt-voip-ui:e1.getMessage()=" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Runs once per instance: it stops the ringtone, removes the accept button and shows the
	 * connecting text. In a video call the decline button's left margin is cleared and it is
	 * centred horizontally in the space left by accept.
	 */
	@Override
	public void showConnecting() {
		if (connectingShown) {
			return;
		}
		connectingShown = true;
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().stopRingWhenConnecting();
		}
		if (callType == 1) {
			audioAcceptButton.setVisibility(View.GONE);
			audioStatusView.setText(LocaleController.getString("VoIPConnecting", R.string.VoIPConnecting));
		} else {
			acceptButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) declineButton.getLayoutParams();
			cancelParams.leftMargin = 0;
			cancelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			incomingStatusView.setText(LocaleController.getString("VoIPConnecting", R.string.VoIPConnecting));
			outgoingStatusView.setText(LocaleController.getString("VoIPConnecting", R.string.VoIPConnecting));
		}
	}

	/**
	 * Turns the screen into the audio layout. A pending auto-hide is cancelled so it cannot hide
	 * the minimize button, which is shown now and again after 8 seconds. In state 3 the change is
	 * animated; before that, video is stopped and the layouts are swapped at once.
	 */
	private void switchToAudioCall() {
		callType = 1;
		if (hideControlsRunnable != null) {
			AndroidUtilities.cancelRunOnUIThread(hideControlsRunnable);
			hideControlsRunnable = null;
		}
		smallWindowButton.setVisibility(View.VISIBLE);
		AndroidUtilities.runOnUIThreadDelayed(this::showSmallWindowButton, 8000);
		// Unmute and earpiece routing are applied only in the connected case.
		if (callState == 3) {
			setSilent(false);
			setSpeakerphoneOn(false);
			animateLayout(2);
			FloatingWindowManager.getInstance().switchToAudio();

		} else {
			if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
				VoIPService.getSharedInstance().getPeerConnectionClient().setRenderVideo(false);
				VoIPService.getSharedInstance().getPeerConnectionClient().stopVideoSource();
			}
			if (videoLayout != null) {
				videoLayout.setVisibility(View.GONE);
			}
			if (audioLayout != null) {
				audioLayout.setVisibility(View.VISIBLE);
			}
			if (remoteRenderer != null) {
				remoteRenderer.setVisibility(View.INVISIBLE);
			}
			if (localRenderer != null) {
				localRenderer.setVisibility(View.INVISIBLE);
			}
			if (incomingAudioBottom != null) {
				incomingAudioBottom.setVisibility(View.GONE);
			}
			if (outgoingAudioBottom != null) {
				outgoingAudioBottom.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Posted 8 seconds after a switch to audio.
	 */
	private void showSmallWindowButton() {
		if (smallWindowButton != null) {
			smallWindowButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used once the audio accept button is gone, so decline sits alone in the middle.
	 */
	private void centerDeclineButton() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioDeclineButton.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/**
	 * When Wi-Fi is connected its level wins over the cellular one; the chosen icon goes to the
	 * left of each status text that exists.
	 */
	private void updateSignalIcons() {
		if (ConnectionsManager.isConnectedToWiFi()) {
			signalIconRes = getSignalIcon(getWifiLevel());
		} else {
			signalIconRes = getSignalIcon(signalLevel);
		}
		if (audioStatusView != null) {
			audioStatusView.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
		}
		if (incomingStatusView != null) {
			incomingStatusView.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
		}
		if (outgoingStatusView != null) {
			outgoingStatusView.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
		}
	}

	// the icon numbering runs opposite to the level
	private int getSignalIcon(int strength) {
		// Level 1 maps to icon 5 and level 4 to icon 2; level 5, 0 and any other value fall to
		// icon 1.
		switch (strength) {
			case 1:
				return R.drawable.icon_call_signal_5;
			case 2:
				return R.drawable.icon_call_signal_4;
			case 3:
				return R.drawable.icon_call_signal_3;
			case 4:
				return R.drawable.icon_call_signal_2;
			default:
				return R.drawable.icon_call_signal_1;
		}
	}

	/**
	 * Registers a PhoneStateListener for signal strengths only; the service state and cell
	 * location overrides just call super. Each update logs the raw data, sets networkType and
	 * signalLevel and refreshes the icons. The listener is stored so onDestroy can unregister it.
	 */
	private void listenSignalStrength() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener listener = new PhoneStateListener() {
			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);
			}

			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				// The platform's text form is split on spaces and field 9 is parsed into
				// lteSignal; a missing or non-numeric field leaves the default of -80.
				String signalInfo = signalStrength.toString();
				FileLog.d("pt-voip-ui:signalinfo=" + signalInfo);
				String[] signals = signalInfo.split(" ");
				String tag = "network 2";
				int lteSignal = -80;
				try {
					lteSignal = Integer.parseInt(signals[9]);
				} catch (Exception e) {
				}
				int asuSignal = signalStrength.getGsmSignalStrength();
				// ASU to dBm, for example 20 ASU gives 20 * 2 - 113 = -73.
				int gsmSignal = asuSignal * 2 - 113;
				// Reading the network type needs READ_PHONE_STATE; without it the permission
				// requests are made again and this update is dropped before any level changes.
				if (ContextCompat.checkSelfPermission(VoIPActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					VoIPActivity.this.checkPermissions();
					return;
				}
				// The networkType set in these branches persists and is read by the duration
				// timer's poor network check, where type 3 alone is enough to warn when off Wi-Fi.
				if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
					networkType = 1;
					if (lteSignal > -85) {
						signalLevel = 5;
					} else if (lteSignal > -90) {
						signalLevel = 4;
					} else if (lteSignal > -95) {
						signalLevel = 3;
					} else if (lteSignal > -100) {
						signalLevel = 2;
					} else {
						signalLevel = 1;
					}

					if (BuildVars.DEBUG_VERSION) {
						FileLog.d("pt-voip-ui:network：LTE strength：" + lteSignal
								+ "======Detail:" + signalInfo);
					}
				} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
						|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
						|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
						|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
					networkType = 2;
					if (gsmSignal > -75) {
						signalLevel = 5;
						tag = "network 5";
					} else if (gsmSignal > -85) {
						signalLevel = 4;
						tag = "network 4";
					} else if (gsmSignal > -95) {
						signalLevel = 3;
						tag = "network 3";
					} else if (gsmSignal > -100) {
						signalLevel = 2;
					} else {
						signalLevel = 1;
						tag = "network 1";
					}
					if (BuildVars.DEBUG_VERSION) {
						FileLog.d("pt-voip-ui:network：WCDMA signal：" + gsmSignal
								+ "========strength：" + tag + "======Detail:" + signalInfo);
					}
				} else {
					networkType = 3;

					if (asuSignal >= 0 && asuSignal < 99) {
						if (asuSignal >= 16) {
							signalLevel = 5;
							tag = "network 5";
						} else if (asuSignal >= 8) {
							signalLevel = 4;
							tag = "network 4";
						} else if (asuSignal >= 4) {
							signalLevel = 3;
							tag = "network 3";
						} else {
							signalLevel = 2;
						}
					} else {
						signalLevel = 1;
						tag = "network error";
					}
					if (BuildVars.DEBUG_VERSION) {
						FileLog.d("pt-voip-ui:network ：GSM signal：" + gsmSignal
								+ "========strength：" + tag + "======Detail:" + signalInfo);
					}
				}
				// getLevel returns 0 to 4; adding one puts the value on the 1 to 5 scale that
				// getSignalIcon and the poor network check use, and this is the level
				// updateSignalIcons shows.
				signalLevel = signalStrength.getLevel() + 1;
				updateSignalIcons();
				super.onSignalStrengthsChanged(signalStrength);

			}

			@Override
			public void onCellLocationChanged(CellLocation location) {
				super.onCellLocationChanged(location);
			}
		};
		tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		signalListener = listener;


	}

	/**
	 * finishVoipActivity closes the screen. minimizeVoipActivity stops the ringtone and minimizes
	 * without the permission check, which takes the plain moveTaskToBack path when overlays are
	 * refused.
	 */
	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.finishVoipActivity) {
			finish();
		}
		if (id == NotificationCenter.minimizeVoipActivity) {
			if (VoIPService.getSharedInstance() != null) {
				VoIPService.getSharedInstance().stopRinging();
			}
			moveToFloatingWindow(false, false);
		}
	}

	/**
	 * Teardown order matters. The telephony listener and floating window go first; then the
	 * service is either stopped, after finish, or told to keep the view state for a later screen.
	 * Frame targets are cleared before the renderers are released, and the three delayed tasks and
	 * all observers are removed before super.
	 */
	@Override
	protected void onDestroy() {
		if (overlayPermissionDialog != null && overlayPermissionDialog.isShowing()) {
			overlayPermissionDialog.dismiss();
		}

		if (signalListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
			signalListener = null;
		}

		FloatingWindowManager.getInstance().release();
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().unregisterStateListener(this);
			if (isFinished) {
				FileLog.d("pt-voip-ui:VoIPService.getSharedInstance().stopSelf()");
				VoIPService.getSharedInstance().stopSelf();
			} else {
				VoIPService.getSharedInstance().setShouldRestoreParams(true);
				shouldRestoreParams = true;
			}
		}

		// Clearing the target takes the proxy's lock, so no frame is delivered to a renderer after
		// this returns and before it is released below.
		remoteProxyRenderer.setTarget(null);
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().getLocalProxyVideoSink().setTarget(null);
			// When the call carries on in the floating window, the remote proxy is handed to the
			// peer connection client. In every case it is taken out of the remote sinks it was
			// added to in initRenderers, which keeps the add and the remove paired.
			if (shouldRestoreParams) {
				VoIPService.getSharedInstance().getRemoteSinks().remove(remoteProxyRenderer);
				// video call
				if (callType == 2 && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
					VoIPService.getSharedInstance().getPeerConnectionClient().removeRemoteSink(remoteProxyRenderer);
				}
			} else {
				VoIPService.getSharedInstance().getRemoteSinks().remove(remoteProxyRenderer);
			}
		}
		if (localRenderer != null) {
			localRenderer.release();
			localRenderer = null;
		}
		if (remoteRenderer != null) {
			remoteRenderer.release();
			remoteRenderer = null;
		}
		FileLog.d("pt-voip-ui:onDestroy()");
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().setRoomConnectListener(null);
		}
		if (cameraSwitchRunnable != null) {
			AndroidUtilities.cancelRunOnUIThread(cameraSwitchRunnable);
			cameraSwitchRunnable = null;
		}

		if (hideControlsRunnable != null) {
			AndroidUtilities.cancelRunOnUIThread(hideControlsRunnable);
			hideControlsRunnable = null;
		}

		if (finishRunnable != null) {
			AndroidUtilities.cancelRunOnUIThread(finishRunnable);
			finishRunnable = null;
		}

		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.finishVoipActivity);
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.voipActivityResumed);
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.voipStatusChanged);
		NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.minimizeVoipActivity);
		super.onDestroy();
		// Cleared here as well as in finish, since the activity can be destroyed without finish
		// being called.
		VoIPService.bindActivityExist = false;
		if (blurredBitmap != null) {
			blurredBitmap.recycle();
			blurredBitmap = null;
		}

	}

	/**
	 * Schedules finishIfAlive 2 seconds out, replacing any earlier pending finish so only one is
	 * outstanding; the end-of-call toasts stay on screen meanwhile.
	 */
	private void finishDelayed() {
		if (finishRunnable != null) {
			AndroidUtilities.cancelRunOnUIThread(finishRunnable);
			finishRunnable = null;
		}
		AndroidUtilities.runOnUIThreadDelayed(finishRunnable = VoIPActivity.this::finishIfAlive, 2000);

	}

	/**
	 * Skips finish when the activity is already finishing or destroyed.
	 */
	private void finishIfAlive() {
		finishRunnable = null;
		if (!isActivityGone()) {
			finish();
		}
	}

	/**
	 * Mutes or unmutes through the service; does nothing when no service exists.
	 */
	private void setSilent(boolean isSilent) {
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().silentSwitch(isSilent);
		}
	}

	private void moveToFloatingWindow() {
		moveToFloatingWindow(true, true);
	}

	private void moveToFloatingWindow(boolean isCheck) {
		moveToFloatingWindow(isCheck, true);
	}

	/**
	 * Routes frames and mirroring. When not swapped, the own camera goes to localRenderer and the
	 * peer to remoteRenderer; when swapped, the reverse. Only the renderer showing the own front
	 * camera is mirrored: swapped with the front camera mirrors remoteRenderer only. Nothing
	 * changes, not even isSwappedFeeds, when the service is gone.
	 */
	private void setSwappedFeeds(boolean swapped) {
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().setSwappedFeeds(swapped);
			isSwappedFeeds = swapped;
			VoIPService.getSharedInstance().getLocalProxyVideoSink().setTarget((swapped ? remoteRenderer : localRenderer));

			remoteProxyRenderer.setTarget((swapped ? localRenderer : remoteRenderer));

			if (remoteRenderer != null) {
				remoteRenderer.setMirror(swapped && isFrontCamera);
			}
			if (localRenderer != null) {
				localRenderer.setMirror(!swapped && isFrontCamera);
			}
		}

	}

	/**
	 * With isCheck, overlay permission must be present, or the dialog is shown and nothing else
	 * happens. With isAnim, a floating view and overlay permission, the floating window is
	 * prepared after 275 ms in state 3 or audio calls and otherwise at once. The controls are
	 * hidden without going fullscreen, and the minimize animation ends with moveTaskToBack; in any
	 * other case the task goes to the back straight away.
	 */
	private void moveToFloatingWindow(boolean isCheck, boolean isAnim) {
		if (!isCheck || checkOverlayPermission()) {
			if (VoIPService.getSharedInstance() != null) {
				VoIPService.getSharedInstance().setFloatingWindowCallType();
			}
			if (isAnim && FloatingWindowManager.getInstance().getFloatingView() != null && AndroidUtilities.canDrawOverlays(this)) {

				AndroidUtilities.runOnUIThreadDelayed(() -> prepareFloatingWindow(), callState == 3 || callType == 1 ? 275 : 0);
				hideControls(false, false);
				AndroidUtilities.runOnUIThread(() -> {
					FloatingWindowManager.getInstance().startMinimizeAnimation(VoIPActivity.this.getWindow().getDecorView(), new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// prepareFloatingWindow made the floating view non-clickable; it
							// accepts taps again only once this screen is in the back.
							moveTaskToBack(true);
							if (FloatingWindowManager.getInstance().getFloatingView() != null) {
								FloatingWindowManager.getInstance().getFloatingView().setClickable(true);
							}
						}
					});
				});
			} else {
				moveTaskToBack(true);
			}
		}
	}

	/**
	 * Shows the floating window but blocks taps on it until the minimize animation has ended.
	 */
	private void prepareFloatingWindow() {
		setFloatingWindowVisible(true);
		if (FloatingWindowManager.getInstance().getFloatingView() != null) {
			FloatingWindowManager.getInstance().getFloatingView().setClickable(false);
		}
	}

	/**
	 * Works only while the service reports connected. The flag is flipped first and decides
	 * between show and hide; exceptions from the transaction are logged and ignored.
	 */
	private void toggleHud() {

		if (VoIPService.getSharedInstance() == null
				|| !VoIPService.getSharedInstance().isConnected()) {
			return;
		}
		try {
			isHudVisible = !isHudVisible;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (isHudVisible) {
				ft.show(hudFragment);
			} else {
				ft.hide(hudFragment);
			}
			ft.setTransition(4099);
			ft.commit();
		} catch (Exception e) {
			FileLog.e("pt-voip-uie.getMessage() = " + e.getMessage());
		}

	}

	private boolean isFloatingWindowShowing() {
		return FloatingWindowManager.getInstance().isShowing();
	}

	/**
	 * Ticks every 500 ms by reposting itself on the status view, and stops once the activity
	 * finishes, the service is gone or the state leaves 3 and 5. Each tick writes the duration
	 * into the audio status text or the video duration view, refreshes the signal icon and may
	 * show the poor network toast.
	 */
	private void startDurationTimer() {
		Runnable timer = new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || VoIPService.getSharedInstance() == null) {
					return;
				}
				if (callState != 3 && callState != 5) {
					return;
				}
				// Whole seconds of call time; for example 3725 is shown as 01 : 02 : 05 and 125 as
				// 02 : 05.
				long callDuration = VoIPService.getSharedInstance().getCallDuration() / 1000;
				TextView textView;
				if (1 == callType) {
					textView = audioStatusView;
				} else {
					textView = durationView;
				}

				textView.setText(String.format("%s", callDuration > 3600 ?
						String.format("%02d : %02d : %02d", callDuration / 3600, callDuration % 3600 / 60, callDuration % 60)
						: String.format("%02d : %02d", callDuration / 60, callDuration % 60)));

				if (ConnectionsManager.isConnectedToWiFi()) {
					signalIconRes = getSignalIcon(getWifiLevel());
				} else {
					signalIconRes = getSignalIcon(signalLevel);
				}

				// Poor network means: off Wi-Fi, either networkType 3 or a level below 3; on
				// Wi-Fi, a Wi-Fi level below 3. The toast is shown once.
				if ((!ConnectionsManager.isConnectedToWiFi() && networkType == 3) || (ConnectionsManager.isConnectedToWiFi() && getWifiLevel() < 3)
						|| (!ConnectionsManager.isConnectedToWiFi() && signalLevel < 3)
				) {
					if (!poorNetworkShown) {
						poorNetworkShown = true;
						AndroidUtilities.showToast(LocaleController.getString("VoIPNetworkNotGood", R.string.VoIPNetworkNotGood));
					}

				}

				textView.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
				textView.postDelayed(this, 500);
			}
		};
		timer.run();
	}

	/**
	 * Only true has an effect: the navigation bar hides in sticky immersive mode, the status bar
	 * turns translucent and the content view is padded to fit the system windows. onResume calls
	 * it each time.
	 */
	public void setImmersive(boolean hasFocus) {
		if (hasFocus) {
			ViewGroup contentView = findViewById(android.R.id.content);
			contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			contentView.setFitsSystemWindows(true);
			contentView.setClipToPadding(true);
		}
	}

	/**
	 * The service must already exist and own an account, or the screen finishes at once. Restored
	 * state is read back before the views are built, so initViews and initRenderers see it;
	 * listeners are registered only after the views exist. For an incoming call the room
	 * connection starts here only if the permissions were already granted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Raised before anything can finish; finish and onDestroy lower it.
		VoIPService.bindActivityExist = true;
		super.onCreate(savedInstanceState);
		if (VoIPService.getSharedInstance() == null) {
			finish();
			return;
		}
		currentAccount = VoIPService.getSharedInstance().currentAccount;
		if (currentAccount == -1) {
			finish();
			return;
		}
		NotificationsController.getInstance().setNotificationsEnabled(false);
		FileLog.d("pt-voip-ui:currentUserId = " + UserConfig.getInstance(currentAccount).getClientUserId());
		// Lets the screen show over the lock screen, wake the display and keep it on;
		// onStateChangedUi may later clear the wake flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.voipActivityCreated);

		callType = VoIPService.getSharedInstance().getCallType();
		shouldRestoreParams = VoIPService.getSharedInstance().isShouldRestoreParams();
		if (shouldRestoreParams) {
			cameraClosedByUser = VoIPService.getSharedInstance().isCloseCameraByUser();
			isFrontCamera = VoIPService.getSharedInstance().isLocalCameraIsFront();
			isSwappedFeeds = VoIPService.getSharedInstance().isSwappedFeeds();
			isOtherCameraClosed = VoIPService.getSharedInstance().isOtherSideCameraClose();
			isMyCameraClosed = VoIPService.getSharedInstance().isMyCameraClose();
			callState = VoIPService.getSharedInstance().getCallState();

			// A restored, connected video call attaches the remote proxy straight to the peer
			// connection client, because initRenderers adds it to the service sinks only on a
			// fresh start. Video is paused here and restarted below once the renderers exist.
			if (callType == 2 && callState == 3 && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
				VoIPService.getSharedInstance().getPeerConnectionClient().addRemoteSink(remoteProxyRenderer);
				VoIPService.getSharedInstance().setShouldRestoreCamera(false);
				VoIPService.getSharedInstance().getPeerConnectionClient().stopVideoSource();
				VoIPService.getSharedInstance().getPeerConnectionClient().setVideoEnabled(false);
			}
		}
		FileLog.d("pt-voip-ui:onCreate() :callType=" + callType);
		// The volume keys control the voice call stream for outgoing audio calls, the media stream
		// for outgoing video calls and the ring stream for incoming calls.
		if (VoIPService.getSharedInstance().isOutgoing()) {
			if (callType == 1) {
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			} else {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}

		} else {
			setVolumeControlStream(AudioManager.STREAM_RING);
		}
		// Screens smaller than large are locked to portrait, except on API 26 where no orientation
		// is requested.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				< Configuration.SCREENLAYOUT_SIZE_LARGE && Build.VERSION.SDK_INT != 26) {
			try {
				// portrait only on screens smaller than large
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		View view = createContentView();
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		user = VoIPService.getSharedInstance().getCallUser();
		if (user != null) {
			FileLog.d("pt-voip-ui:user.id = " + user.id);
		}
		if (VoIPService.getSharedInstance().getCall() != null) {
			callId = VoIPService.getSharedInstance().getCall().id;
		}
		// initViews must run before initRenderers, which uses the renderer views it finds.
		initViews(view);
		initRenderers();
		VoIPService.getSharedInstance().registerStateListener(this);
		getWindow().getDecorView().setKeepScreenOn(true);

		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.finishVoipActivity);
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.voipActivityResumed);
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.voipStatusChanged);
		NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.minimizeVoipActivity);

		// Restarts the video paused above: own frames go to the renderer picked by the saved swap,
		// and onVideoToggled(true) enables video again unless the user had closed the camera.
		if (shouldRestoreParams && callType == 2) {
			if (callState == 3) {
				if (VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
					VoIPService.getSharedInstance().getLocalProxyVideoSink().setTarget((isSwappedFeeds ? remoteRenderer : localRenderer));
					VoIPService.getSharedInstance().getPeerConnectionClient().startVideoSource();
					onVideoToggled(true);
				}
			}
		}

		VoIPService.getSharedInstance().setRoomConnectListener(this);
		hudFragment = new HudFragment();
		listenSignalStrength();

		if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().isOutgoing() && !ConnectionsManager.isConnectedToWiFi() && callType == 2) {
			AndroidUtilities.showToast(LocaleController.getString("VoIPCallNoWifiMention", R.string.VoIPCallNoWifiMention));
		}

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("from")
				&& "accept".equals(intent.getExtras().getString("from"))) {
			acceptedFromNotification = true;
		}

		if (acceptedFromNotification) {
			showConnecting();
		}

		checkPermissions();

		// Outgoing calls connect on state 13 in onStateChangedUi instead, and incoming calls
		// without permissions connect from onRequestPermissionsResult.
		if (hasPermissions && VoIPService.getSharedInstance() != null &&
				!VoIPService.getSharedInstance().isOutgoing() && callState != 3) {
			VoIPService.getSharedInstance().initAndConnectToRoom();
		}
		isLandscape = AndroidUtilities.isLandscape(this);
	}

	/**
	 * When the screen leaves the foreground, the floating window is shown, provided audio and
	 * camera permissions are granted and the state is none of 11, 10, 17 or 4; ringing stops
	 * whenever the floating window is then showing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		FileLog.d("pt-voip-ui:onPause()");
		overridePendingTransition(0, 0);
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED
				&&
				checkSelfPermission(Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
		) {
			if (callState != 11 && callState != 10 && callState != 17 && callState != 4 && VoIPService.getSharedInstance() != null) {
				setFloatingWindowVisible(true);
			}
		}
		if (VoIPService.getSharedInstance() != null && isFloatingWindowShowing()) {
			VoIPService.getSharedInstance().stopRinging();
		}
	}

	/**
	 * The floating window mirrors the camera-off views. The second argument of setVideoVisible is
	 * true for the peer's video, so isSwappedFeeds decides which view stands for the peer.
	 */
	public void setFloatingWindowVisible(boolean isShow) {
		if (isShow) {
			FloatingWindowManager.getInstance().show();
			if (isSwappedFeeds) {
				FloatingWindowManager.getInstance().setVideoVisible(closeCameraLayout.getVisibility() != View.VISIBLE, false);
				FloatingWindowManager.getInstance().setVideoVisible(closeCameraIcon.getVisibility() != View.VISIBLE, true);
			} else {
				FloatingWindowManager.getInstance().setVideoVisible(closeCameraLayout.getVisibility() != View.VISIBLE, true);
				FloatingWindowManager.getInstance().setVideoVisible(closeCameraIcon.getVisibility() != View.VISIBLE, false);
			}
		} else {
			FloatingWindowManager.getInstance().hide();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FileLog.d("pt-voip-ui:onStop()");
	}

	/**
	 * A fully transparent decor view is handed to FloatingWindowManager.restore; any other alpha
	 * is left alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		FileLog.d("pt-voip-ui:onRestart()");
		if (getWindow().getDecorView().getAlpha() == 0) {
			FloatingWindowManager.getInstance().restore(this);
		}
	}

	/**
	 * Back in front: immersive mode is applied again, the floating window is hidden,
	 * voipActivityResumed is posted 300 ms later, and a showing SDK float window is hidden through
	 * a notification.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FileLog.d("pt-voip-ui:onResume()");
		setImmersive(true);
		setFloatingWindowVisible(false);
		getWindow().getDecorView().postDelayed(() -> notifyResumed(), 300);

		if (FloatWindowUtils_in_sdk.isShowing()) {
			NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.hideSdkFloatWindow);
		}
	}


	/**
	 * Reports are dropped only while hudFragment is null, which is the case before onCreate
	 * creates it.
	 */
	@Override
	public void onStatsReport(StatsReport[] report) {
		if (hudFragment != null) {
			hudFragment.updateEncoderStatistics(report);
		}
	}

	/**
	 * For code 101, grantResults follow the order checkPermissions used: index 0 is RECORD_AUDIO
	 * and index 1 is CAMERA. When granted, an incoming call not yet in state 3 starts connecting.
	 * When refused and no rationale would be shown, a VoipHelper dialog for the missing permission
	 * gets declineCall as its callback; when a rationale could be shown, the call is declined at
	 * once.
	 */
	@RequiresApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 101) {
			if (VoIPService.getSharedInstance() == null) {
				finish();
				return;
			}
			FileLog.d("pt-voip-ui:onRequestPermissionsResult()");
			if (
					callType == 2 && grantResults.length > 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					|| callType == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
			) {
				if (
						callState != 3
								&& VoIPService.getSharedInstance() != null && !VoIPService.getSharedInstance().isOutgoing() && callState != 3) {
					VoIPService.getSharedInstance().initAndConnectToRoom();
				}

			} else {

				if (callType == 2) {

					if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
							&& !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
						if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							VoipHelper.showCameraDenied(this, () -> declineCall());
						} else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							VoipHelper.showPermissionDenied(this, () -> declineCall());
						}
					} else {
						declineCall();
					}
				} else {
					if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
						if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							VoipHelper.showPermissionDenied(this, () -> declineCall());
						}
					} else {
						declineCall();
					}

				}
			}
		} else if (requestCode == 102) {
			if (grantResults.length > 0) {
				int res = grantResults[0];
			}
		}
	}

	/**
	 * Marks the end as local, shows the declined toast, tells the service to decline and closes
	 * the screen 2 seconds later.
	 */
	private void declineCall() {
		endedBySelf = true;
		AndroidUtilities.showToast(LocaleController.getString("VoIPCallRequestDeclined", R.string.VoIPCallRequestDeclined));
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().declineIncomingCall(5, null);
		}
		finishDelayed();
	}

	/**
	 * Same local-end steps as cancelCall: wasConnected picks the toast, the service hangs up and
	 * the screen closes after 2 seconds.
	 */
	private void hangUp() {
		endedBySelf = true;
		showCallEndToast();
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().hangUp();
		}
		finishDelayed();
	}

	/**
	 * Finds every view and sets this activity as the click listener. The mute and speaker
	 * selections are read from the service, so a restored screen shows the live state. With no
	 * call user the call layouts stay hidden and the rest is skipped; otherwise the layout for the
	 * call type and direction is shown and the avatar and name are filled in.
	 */
	private void initViews(View view) {
		smallWindowButton = view.findViewById(R.id.ivSmallWindow);
		smallWindowButton.setOnClickListener(this);

		// audio start
		audioLayout = view.findViewById(R.id.rlAudio);
		avatarBackground = view.findViewById(R.id.avatarBg);
		audioAvatarView = view.findViewById(R.id.ivAudioAvatar);
		audioNameView = view.findViewById(R.id.tvAudioCalledName);
		audioStatusView = view.findViewById(R.id.tvAudioStatusAndDuration);
		outgoingAudioBottom = view.findViewById(R.id.rlOutgoingAudioBottom);
		audioHangUpButton = view.findViewById(R.id.ivAudioHangUp);
		audioHangUpButton.setOnClickListener(this);
		audioMuteButton = view.findViewById(R.id.ivAudioMute);
		audioMuteButton.setOnClickListener(this);
		if (VoIPService.getSharedInstance() != null) {
			if (VoIPService.getSharedInstance().getPeerConnectionClient() != null && callType == 1) {
				audioMuteButton.setSelected(!VoIPService.getSharedInstance().getPeerConnectionClient().isAudioEnabled());
			}
		}

		speakerButton = view.findViewById(R.id.ivAudioSpeakerSwitch);
		speakerButton.setOnClickListener(this);
		if (VoIPService.getSharedInstance() != null && callType == 1) {
			speakerButton.setSelected(VoIPService.getSharedInstance().isSpeakerphoneOn());
		}
		incomingAudioBottom = view.findViewById(R.id.rlIncomingAudioBottom);
		audioDeclineButton = view.findViewById(R.id.ivAudioDecline);
		audioDeclineButton.setOnClickListener(this);
		audioAcceptButton = view.findViewById(R.id.ivAudioAccept);
		audioAcceptButton.setOnClickListener(this);

		audioReplyLayout = view.findViewById(R.id.inComingAudioReply);
		videoReplyLayout = view.findViewById(R.id.inComingVideoReply);
		((TextView) view.findViewById(R.id.inComingAudioReplyText))
				.setText(LocaleController.getString("Information", R.string.Information));

		((TextView) view.findViewById(R.id.inComingVedioReplyText))
				.setText(LocaleController.getString("Information", R.string.Information));

		// A connected Bluetooth or wired headset disables the speaker toggle from the start.
		if (VoIPService.getSharedInstance() != null
				&& (VoIPService.getSharedInstance().isBluetoothConnected()
				|| VoIPService.getSharedInstance().hasWiredHeadset()
		)
		) {
			updateAudioDevice();
		}

		audioReplyLayout.setOnClickListener(this);
		videoReplyLayout.setOnClickListener(this);

		// audio end

		// video start
		videoLayout = view.findViewById(R.id.rlVideo);
		outgoingVideoLayout = view.findViewById(R.id.rlOutgoing);
		outgoingTopView = view.findViewById(R.id.rlOutgoingTop);
		calledAvatarView = view.findViewById(R.id.ivCalledAvatar);
		calledNameView = view.findViewById(R.id.tvCalledName);
		outgoingStatusView = view.findViewById(R.id.tvStatus);
		outgoingStatusView.setText(LocaleController.getString("VoIPWaitingForResponse", R.string.VoIPWaitingForResponse));
		outgoingHangUpButton = view.findViewById(R.id.ivOutgoingHangUp);
		outgoingHangUpButton.setOnClickListener(this);

		incomingLayout = view.findViewById(R.id.rlInComing);
		incomingCoverView = view.findViewById(R.id.coverIncoming);
		callerAvatarView = view.findViewById(R.id.ivCallAvatar);
		callerNameView = view.findViewById(R.id.tvCallName);
		incomingStatusView = view.findViewById(R.id.tvIncomingStatus);
		incomingStatusView.setText(LocaleController.getString("VoIPInviteVideoCall", R.string.VoIPInviteVideoCall));
		declineButton = view.findViewById(R.id.ivDecline);
		declineButton.setOnClickListener(this);
		acceptButton = view.findViewById(R.id.ivAccept);
		acceptButton.setOnClickListener(this);

		chattingLayout = view.findViewById(R.id.rlChatting);
		remoteRenderer = view.findViewById(R.id.gl_surface);
		localRendererContainer = view.findViewById(R.id.rlGlSurfaceLocal);
		localRenderer = view.findViewById(R.id.gl_surface_local);
		videoControllerLayout = view.findViewById(R.id.llVideoController);
		durationView = view.findViewById(R.id.tvDuration);
		closeCameraLayout = view.findViewById(R.id.llCloseCamera);
		closeCameraText = view.findViewById(R.id.tvCloseCamera);
		closeCameraText.setText(LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
		closeCameraIcon = view.findViewById(R.id.ivCloseCamera);

		// On a restored screen the camera-off text and markers follow the saved swap and camera
		// flags.
		if (shouldRestoreParams) {
			if (isSwappedFeeds) {
				closeCameraText.setText(LocaleController.getString("VoIPYourCameraOff", R.string.VoIPYourCameraOff));
			} else {
				closeCameraText.setText(LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
			}
			updateCloseCameraViews();
		}

		muteButton = view.findViewById(R.id.ivMute);
		muteButton.setOnClickListener(this);
		if (VoIPService.getSharedInstance() != null) {
			if (VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
				muteButton.setSelected(!VoIPService.getSharedInstance().getPeerConnectionClient().isAudioEnabled());
			}
		}

		cameraButton = view.findViewById(R.id.ivOpenCamera);
		cameraButton.setOnClickListener(this);
		// A selected camera button means the user closed the camera.
		cameraButton.setSelected(cameraClosedByUser);

		switchCameraButton = view.findViewById(R.id.ivSwitchCamera);
		switchCameraButton.setOnClickListener(this);
		changeToVoiceButton = view.findViewById(R.id.ivChangeToVoice);
		changeToVoiceButton.setOnClickListener(this);
		hangUpButton = view.findViewById(R.id.ivHangUp);
		hangUpButton.setOnClickListener(this);

		// video end
		if (user == null) {
			return;
		}
		TLRPC.FileLocation newpic = null;
		if (user.photo != null) {
			newpic = user.photo.photo_small;
		}
		AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
		if (callType == 2) {
			videoLayout.setVisibility(View.VISIBLE);
			// A restored, connected video call shows the remote renderer at once instead of
			// waiting for onRemoteVideoReady.
			if (shouldRestoreParams && callState == 3) {
				remoteRenderer.setVisibility(View.VISIBLE);
			}
			if (VoIPService.getSharedInstance().isOutgoing()) {
				calledAvatarView.setRoundRadius(AndroidUtilities.dp(45));
				calledAvatarView.setImage(newpic, "90_90", avatarDrawable);
				calledNameView.setText(UserObject.getUserName(user));
			} else {
				callerAvatarView.setRoundRadius(AndroidUtilities.dp(45));
				callerAvatarView.setImage(newpic, "90_90", avatarDrawable);
				callerNameView.setText(UserObject.getUserName(user));
				incomingCoverView.setVisibility(View.VISIBLE);
			}
		} else {
			audioLayout.setVisibility(View.VISIBLE);
		}

		if (VoIPService.getSharedInstance().isOutgoing()) {
			smallWindowButton.setVisibility(View.VISIBLE);
			if (callType == 2) {
				outgoingVideoLayout.setVisibility(View.VISIBLE);
			} else {
				outgoingAudioBottom.setVisibility(View.VISIBLE);
			}
			audioStatusView.setText(LocaleController.getString("VoIPWaitingForResponse", R.string.VoIPWaitingForResponse));
		} else {
			if (callType == 2) {
				incomingLayout.setVisibility(View.VISIBLE);
			} else {
				incomingAudioBottom.setVisibility(View.VISIBLE);
			}
			audioStatusView.setText(LocaleController.getString("VoIPInviteVoiceCall", R.string.VoIPInviteVoiceCall));
		}
		audioAvatarView.setRoundRadius(AndroidUtilities.dp(45));
		audioAvatarView.setImage(newpic, "90_90", avatarDrawable);
		audioNameView.setText(UserObject.getUserName(user));

		// The blurred background is made from the current account's own large photo; without one,
		// a flat colour derived from its user id is used.
		if (UserConfig.getInstance(currentAccount).getCurrentUser() != null) {
			if (UserConfig.getInstance(currentAccount).getCurrentUser().photo != null && UserConfig.getInstance(currentAccount).getCurrentUser().photo.photo_big != null) {
				avatarBackground.getImageReceiver().setDelegate((receiver, set, thumb) -> onAvatarBackgroundLoaded(receiver, set, thumb));

				avatarBackground.setImage(UserConfig.getInstance(currentAccount).getCurrentUser().photo.photo_big, null, new ColorDrawable(Color.BLACK));
			} else {
				avatarBackground.setImageDrawable(new ColorDrawable(AvatarDrawable.getColorForId(UserConfig.getInstance(currentAccount).getClientUserId())));
			}
		}

	}

	/**
	 * Same mapping as in onLocalRendererClick: each marker follows the side whose frames its
	 * renderer shows. INVISIBLE keeps the icon's space, while GONE removes the layout.
	 */
	private void updateCloseCameraViews() {
		if (isSwappedFeeds) {
			closeCameraIcon.setVisibility(isOtherCameraClosed ? View.VISIBLE : View.INVISIBLE);
			closeCameraLayout.setVisibility(isMyCameraClosed ? View.VISIBLE : View.GONE);
		} else {
			closeCameraIcon.setVisibility(isMyCameraClosed ? View.VISIBLE : View.INVISIBLE);
			closeCameraLayout.setVisibility(isOtherCameraClosed ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Transparent FrameLayout around the inflated call layout; child clipping is off, so children
	 * can be drawn outside its bounds while they slide.
	 */
	private View createContentView() {
		FrameLayout view = new FrameLayout(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.addView(getLayoutInflater().inflate(R.layout.layout_video_chat, null));
		view.setClipChildren(false);
		return view;
	}

	/**
	 * Sends a canned reply 1 second later, and only if the dialog list already holds a last
	 * message for the caller; the dialog is then marked read up to that message's id.
	 */
	final void sendReplyMessage(String msg) {
		AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
			@Override
			public void run() {
				MessageObject object = MessagesController.getInstance(currentAccount).dialogMessage.get((long) (user.id));
				if (object != null) {
					SendMessagesHelper.getInstance(currentAccount).sendMessage(msg, user.id, null, null, false, null, null, null);
					MessagesController.getInstance(currentAccount).markDialogAsRead(user.id, object.getId(), object.getId(), 0, true, false, 0, true);
				}
			}
		}, 1000);
	}

	/**
	 * Sets isFinished, so onDestroy stops the service, and lowers bindActivityExist.
	 */
	@Override
	public void finish() {
		super.finish();
		FileLog.d("pt-voip-ui:finish()");

		isFinished = true;
		VoIPService.bindActivityExist = false;
	}

	/**
	 * Posts the camera state change to the UI thread; onVideoToggled and the camera button also
	 * call it with the own id to update local state.
	 */
	@Override
	public void sendCameraMessage(String method, String senderId) {
		AndroidUtilities.runOnUIThread(() -> onCameraStateMessage(senderId, method));
	}

	/**
	 * Ignored while the user has closed the camera. Otherwise it enables or disables video,
	 * updates the own camera-off markers through sendCameraMessage with the own id, and sends the
	 * matching message to the peer.
	 */
	@Override
	public void onVideoToggled(boolean isOpen) {
		if (cameraClosedByUser) {
			return;
		}
		if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
			VoIPService.getSharedInstance().getPeerConnectionClient().setVideoEnabled(isOpen);
		}
		sendCameraMessage(isOpen ? METHOD_VIDEO_ON : METHOD_VIDEO_OFF, String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId()));
		if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getAppRtcClient() != null) {
			VoIPService.getSharedInstance().getAppRtcClient().sendMessage(VoIPService.getJSonString(!isOpen ? METHOD_VIDEO_OFF : METHOD_VIDEO_ON,
					String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId())));
		}
	}

	private void showCallEndToast() {
		if (wasConnected) {
			AndroidUtilities.showToast(LocaleController.getString("VoIPCallEnded", R.string.VoIPCallEnded));
		} else {
			AndroidUtilities.showToast(LocaleController.getString("VoIPCallCancelled", R.string.VoIPCallCancelled));
		}
	}

	/**
	 * Both renderers share the service's EGL context, and setZOrderMediaOverlay draws
	 * localRenderer's surface above the remote one. The remote proxy joins the service sinks only
	 * on a fresh start, which pairs with the removal in onDestroy. On a fresh start before state 3
	 * the feeds are swapped, so the own preview goes to remoteRenderer.
	 */
	private void initRenderers() {
		if (VoIPService.getSharedInstance() != null) {
			EglBase eglBase = VoIPService.getSharedInstance().getRootEglBase();
			if (eglBase != null) {
				remoteRenderer.init(eglBase.getEglBaseContext(), null);
				remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
				remoteRenderer.setEnableHardwareScaler(false /* enabled */);

				localRenderer.init(eglBase.getEglBaseContext(), null);
				localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
				localRenderer.setZOrderMediaOverlay(true);
				localRenderer.setEnableHardwareScaler(false /* enabled */);
			}

			if (!shouldRestoreParams) {
				VoIPService.getSharedInstance().getRemoteSinks().add(remoteProxyRenderer);
			}
		}
		remoteRenderer.setOnClickListener(v -> onRemoteRendererClick(v));

		localRendererContainer.setOnClickListener(v -> onLocalRendererClick(v));
		if (!shouldRestoreParams && callState != 3) {
			setSwappedFeeds(true);
		}
	}

	/**
	 * Refreshes the speaker toggle. In an audio call routed to speakerphone the toggle's selection
	 * is applied again, so an unselected toggle turns the speaker off.
	 */
	@Override
	public void onAudioDeviceChanged() {
		updateAudioDevice();
		if (callType == 1 && speakerButton != null) {
			if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
				setSpeakerphoneOn(speakerButton.isSelected());
			}
		}
	}

	private void setSpeakerphoneOn(boolean on) {
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().setSpeakerphoneOn(on);
		}
	}

	/**
	 * Bluetooth or a wired headset disables the speaker toggle; with no service the cached device
	 * is used again.
	 */
	private void updateAudioDevice() {
		if (VoIPService.getSharedInstance() != null) {
			selectedAudioDevice = VoIPService.getSharedInstance().getSelectedAudioDevice();
		}

		if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH || selectedAudioDevice == AppRTCAudioManager.AudioDevice.WIRED_HEADSET) {
			setSpeakerButtonEnabled(false);
		} else {
			setSpeakerButtonEnabled(true);
		}

	}

	/**
	 * A disabled toggle is drawn at 45% opacity.
	 */
	private void setSpeakerButtonEnabled(boolean enable) {
		if (speakerButton != null) {
			if (enable) {
				speakerButton.setEnabled(true);
				speakerButton.setAlpha(1.0f);
			} else {
				speakerButton.setEnabled(false);
				speakerButton.setAlpha(0.45f);
			}
		}

	}

	/**
	 * Sits between the WebRTC sink lists and a renderer, so the target can be changed or cleared
	 * while frames flow. Both methods lock the sink, so once setTarget returns no frame reaches
	 * the old target; with no target, frames are dropped.
	 */
	private class ProxyVideoSink implements VideoSink {
		private VideoSink target;

		@Override
		public synchronized void onFrame(VideoFrame frame) {
			if (target == null) {
				if (BuildVars.LOGS_ENABLED) {
					FileLog.d("pt-voip-ui:Dropping frame in proxy because target is null.");
				}
				return;
			}

			target.onFrame(frame);
		}

		synchronized public void setTarget(VideoSink target) {
			this.target = target;
		}
	}

	/**
	 * Volume keys stop the ringtone in any state other than 3 and close the screen if the service
	 * is gone; the event is still passed on, so the volume changes as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (VoIPService.getSharedInstance() != null) {
				if (callState != 3) {
					VoIPService.getSharedInstance().stopRinging();
				}

			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One dispatcher for all buttons. Accept, decline and hang-up buttons disable themselves
	 * first, so a double tap cannot act twice. Mute, camera and voice-switch taps change local
	 * state and then send a message to the peer.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
			case R.id.inComingAudioReply:
				showReplySheet(v.getContext(), true);
				break;
			case R.id.inComingVideoReply:
				showReplySheet(v.getContext(), false);
				break;
			case R.id.ivAccept:
				acceptButton.setEnabled(false);
				videoReplyLayout.setVisibility(View.GONE);
				if (VoIPService.getSharedInstance() != null) {
					showConnecting();
					VoIPService.getSharedInstance().acceptIncomingCall();
				} else {
					finish();
				}
				break;
			case R.id.ivAudioAccept:
				audioAcceptButton.setEnabled(false);
				audioReplyLayout.setVisibility(View.GONE);
				centerDeclineButton();
				if (VoIPService.getSharedInstance() != null) {
					showConnecting();
					VoIPService.getSharedInstance().acceptIncomingCall();
				} else {
					finish();
				}
				break;
			case R.id.ivAudioDecline:
				audioDeclineButton.setEnabled(false);
				declineCall();
				break;
			case R.id.ivAudioHangUp:
				audioHangUpButton.setEnabled(false);
				cancelCall();
				break;
			case R.id.ivAudioMute:
				// Selected means muted, so the peer gets audio_off while the button is selected.
				audioMuteButton.setSelected(!audioMuteButton.isSelected());
				setSilent(audioMuteButton.isSelected());
				if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getAppRtcClient() != null) {
					VoIPService.getSharedInstance().getAppRtcClient().sendMessage(getJsonString(!audioMuteButton.isSelected() ? "audio_on" : "audio_off",
							String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId())));
				}
				break;
			case R.id.ivAudioSpeakerSwitch:
				speakerButton.setSelected(!speakerButton.isSelected());
				setSpeakerphoneOn(speakerButton.isSelected());
				break;
			case R.id.ivChangeToVoice:
				changeToVoiceButton.setEnabled(false);
				// Switches locally through the same path a peer request takes, records the audio
				// type in the service, then tells the peer.
				switchToVoice(String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId()));
				if (VoIPService.getSharedInstance() != null) {
					VoIPService.getSharedInstance().setCallType(1);
				}
				if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getAppRtcClient() != null) {
					VoIPService.getSharedInstance().getAppRtcClient().sendMessage(getJsonString(METHOD_SWITCH_TO_AUDIO, String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId())));
				}
				break;
			case R.id.ivDecline:
				declineButton.setEnabled(false);
				declineCall();
				break;
			case R.id.ivHangUp:
				hangUpButton.setEnabled(false);
				hangUp();
				break;
			case R.id.ivMute:
				hideControls(true);
				muteButton.setSelected(!muteButton.isSelected());
				setSilent(muteButton.isSelected());
				if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getAppRtcClient() != null) {
					VoIPService.getSharedInstance().getAppRtcClient().sendMessage(getJsonString(!muteButton.isSelected() ? "audio_on" : "audio_off",
							String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId())));
				}
				break;
			case R.id.ivOpenCamera:
				hideControls(true);
				cameraButton.setSelected(!cameraButton.isSelected());
				// Camera-off is stored in the service too, so a restored screen keeps it.
				cameraClosedByUser = cameraButton.isSelected();

				if (VoIPService.getSharedInstance() != null) {
					VoIPService.getSharedInstance().setCloseCameraByUser(cameraClosedByUser);
				}
				if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
					VoIPService.getSharedInstance().getPeerConnectionClient().setVideoEnabled(!cameraButton.isSelected());
				}
				// The own id as sender makes onCameraStateMessage update isMyCameraClosed.
				sendCameraMessage(cameraButton.isSelected() ? METHOD_VIDEO_OFF : METHOD_VIDEO_ON, String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId()));
				if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getAppRtcClient() != null) {
					VoIPService.getSharedInstance().getAppRtcClient().sendMessage(getJsonString(!cameraButton.isSelected() ? METHOD_VIDEO_ON : METHOD_VIDEO_OFF,
							String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId())));
				}
				break;
			case R.id.ivOutgoingHangUp:
				outgoingHangUpButton.setEnabled(false);
				cancelCall();
				break;
			case R.id.ivSmallWindow:
				long elapsedRealtime = SystemClock.elapsedRealtime();
				// Taps less than 1 second after the last accepted one are ignored.
				if (elapsedRealtime - lastSmallWindowClick < 1000) {
					return;
				}
				lastSmallWindowClick = SystemClock.elapsedRealtime();
				if (VoIPService.getSharedInstance() != null) {
					VoIPService.getSharedInstance().stopRinging();
				}
				moveToFloatingWindow(true, true);
				break;
			case R.id.ivSwitchCamera:
				switchCamera();
				break;
			default:
				break;
		}
	}

	/**
	 * Disables the button and arms a 2 second fallback, then asks the peer connection client to
	 * switch. Both success and error replace the fallback with a 1.5 second one, so the button
	 * comes back either way.
	 */
	private void switchCamera() {
		hideControls(true);
		switchCameraButton.setEnabled(false);
		if (cameraSwitchRunnable != null) {
			AndroidUtilities.cancelRunOnUIThread(cameraSwitchRunnable);
		}

		AndroidUtilities.runOnUIThreadDelayed(cameraSwitchRunnable = this::onCameraSwitchTimeout, 1000 * 2);

		if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {

			VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(true);
			VoIPService.getSharedInstance().getPeerConnectionClient().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
				private void onSwitchDone(boolean isFront) {
					if (BuildVars.LOGS_ENABLED) {
						FileLog.d("pt-voip-ui:onCameraSwitchDone");
					}
					// An unchanged facing starts another switch; a changed one is stored in the
					// service and mirroring is applied again.
					if (isFrontCamera != isFront) {
						isFrontCamera = isFront;
						if (VoIPService.getSharedInstance() != null) {
							VoIPService.getSharedInstance().setLocalCameraIsFront(isFrontCamera);
						}
						setSwappedFeeds(isSwappedFeeds);
						FloatingWindowManager.getInstance().updateCamera(isSwappedFeeds, isFrontCamera);
					} else {
						switchCamera();
					}
				}

				private void onSwitchDoneTimeout() {
					cameraSwitchRunnable = null;
					if (switchCameraButton != null) {
						switchCameraButton.setEnabled(true);
					}
					if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
						VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(false);
					}
				}

				private void onSwitchErrorTimeout() {
					cameraSwitchRunnable = null;
					if (switchCameraButton != null) {
						switchCameraButton.setEnabled(true);
					}
					if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
						VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(false);
					}
				}

				@Override
				public void onCameraSwitchDone(boolean isFrontCamera) {
					// The result is moved to the UI thread before any view or feed routing is
					// touched.
					AndroidUtilities.runOnUIThread(() -> onSwitchDone(isFrontCamera));
					if (cameraSwitchRunnable != null) {
						AndroidUtilities.cancelRunOnUIThread(cameraSwitchRunnable);
					}
					cameraSwitchRunnable = () -> onSwitchDoneTimeout();
					AndroidUtilities.runOnUIThreadDelayed(cameraSwitchRunnable, 1000 * 1 + 500);
				}

				@Override
				public void onCameraSwitchError(String errorDescription) {
					if (BuildVars.LOGS_ENABLED) {
						FileLog.d("pt-voip-ui:onCameraSwitchError");
					}
					if (cameraSwitchRunnable != null) {
						AndroidUtilities.cancelRunOnUIThread(cameraSwitchRunnable);
					}
					cameraSwitchRunnable = () -> onSwitchErrorTimeout();
					AndroidUtilities.runOnUIThreadDelayed(cameraSwitchRunnable, 1000 * 1 + 500);
				}
			});
		}
	}

	/**
	 * Same steps as hangUp. onClick uses it for the outgoing and audio hang-up buttons, and
	 * endCall uses it for outgoing calls not yet in state 3.
	 */
	private void cancelCall() {
		endedBySelf = true;
		showCallEndToast();
		if (VoIPService.getSharedInstance() != null) {
			VoIPService.getSharedInstance().hangUp();
		}
		finishDelayed();
	}

	/**
	 * A sender equal to the call user's id updates the peer flag, and any other sender updates the
	 * own flag. The floating window gets visible true only for video_on, with the second argument
	 * saying whether it is the peer's video.
	 */
	private void onCameraStateMessage(String senderId, String method) {
		if (String.valueOf(user.id).equals(senderId)) {
			isOtherCameraClosed = METHOD_VIDEO_OFF.equals(method);
			if (VoIPService.getSharedInstance() != null) {
				VoIPService.getSharedInstance().setOtherSideCameraClose(isOtherCameraClosed);
			}
		} else {
			isMyCameraClosed = METHOD_VIDEO_OFF.equals(method);
			if (VoIPService.getSharedInstance() != null) {
				VoIPService.getSharedInstance().setMyCameraClose(isMyCameraClosed);
			}
		}
		updateCloseCameraViews();
		FloatingWindowManager.getInstance().setVideoVisible(METHOD_VIDEO_ON.equals(method), String.valueOf(user.id).equals(senderId));
	}

	/**
	 * Posted to the UI thread before any view is touched; onClick also calls it with the own id.
	 */
	@Override
	public void switchToVoice(String senderId) {
		AndroidUtilities.runOnUIThread(() -> onSwitchToVoice(senderId));
	}

	/**
	 * Records the state before posting the UI work. A restored screen that receives state 3 while
	 * already in 3 sets showNoAnimation, so the connected toast and the animations are skipped.
	 * callId is filled in late if onCreate found no call.
	 */
	@Override
	public void onCallStateChanged(final int state) {
		FileLog.d("pt-voip-ui:onStateChanged() callState = " + callState + ", state = " + state
				+ ", shouldRestoreParams=" + shouldRestoreParams);
		if (callState == state) {
			if (state == 3 && shouldRestoreParams) {
				showNoAnimation = true;
			}
		}
		FileLog.d("pt-voip-ui:onStateChanged() showNoAnimationAndText = " + showNoAnimation);
		callState = state;

		if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getCall() != null && callId == 0) {
			callId = VoIPService.getSharedInstance().getCall().id;
		}

		runOnUiThread(() -> onStateChangedUi(state));
	}

	/**
	 * Outgoing video calls show the remote renderer after 450 ms, incoming ones at once.
	 */
	@Override
	public void onRemoteVideoReady() {
		if (remoteRenderer == null || callType != 2) {
			return;
		}
		AndroidUtilities.runOnUIThreadDelayed(() -> showRemoteRenderer(),
				(VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().isOutgoing()) ? 450 : 0);
	}

	/**
	 * Type 1 moves from the ringing layout to the connected video layout, type 2 from video to
	 * audio; any other value does nothing.
	 */
	private void animateLayout(int type) {
		switch (type) {
			case 1:
				AnimatorSet animatorSet = new AnimatorSet();
				// The start offsets put each button at the screen's bottom edge: with a 2000 px
				// screen and a button top of 1700, it starts 300 px lower and slides up to 0.
				int mic = AndroidUtilities.getScreenSize().y - muteButton.getTop();
				int camera = AndroidUtilities.getScreenSize().y - cameraButton.getTop();
				int swiCam = AndroidUtilities.getScreenSize().y - switchCameraButton.getTop();
				int change = AndroidUtilities.getScreenSize().y - changeToVoiceButton.getTop();
				int hang = AndroidUtilities.getScreenSize().y - hangUpButton.getTop();
				// showNoAnimation sets all four durations to 0, so the same chain runs instantly.
				int duration = showNoAnimation ? 0 : 300;
				int duration1 = showNoAnimation ? 0 : 500;
				int duration4 = showNoAnimation ? 0 : 200;
				int duration2 = showNoAnimation ? 0 : 1500;
				ObjectAnimator animator1 = ObjectAnimator.ofFloat(muteButton, "translationY",
						mic, 0).setDuration(duration);
				ObjectAnimator animator2 = ObjectAnimator.ofFloat(cameraButton, "translationY",
						camera, 0).setDuration(duration);
				ObjectAnimator animator3 = ObjectAnimator.ofFloat(switchCameraButton, "translationY",
						swiCam, 0).setDuration(duration);
				ObjectAnimator animator4 = ObjectAnimator.ofFloat(changeToVoiceButton, "translationY",
						change, 0).setDuration(duration);
				ObjectAnimator animator5 = ObjectAnimator.ofFloat(hangUpButton, "translationY",
						hang, 0).setDuration(duration);
				ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(durationView, "alpha",
						0f, 1f).setDuration(duration2);

				animatorSet.play(animator1).with(animator2).with(animator3).with(animator4).with(animator5);
				animatorSet.setInterpolator(new AccelerateInterpolator());
				animator1.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (muteButton != null) {
							muteButton.setVisibility(View.VISIBLE);
						}
					}
				});
				animator2.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (cameraButton != null) {
							cameraButton.setVisibility(View.VISIBLE);
						}
					}
				});

				animator3.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (switchCameraButton != null) {
							switchCameraButton.setVisibility(View.VISIBLE);
						}
					}
				});

				animator4.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (changeToVoiceButton != null) {
							changeToVoiceButton.setVisibility(View.VISIBLE);
						}
					}
				});
				animator5.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (hangUpButton != null) {
							hangUpButton.setVisibility(View.VISIBLE);
						}
					}
				});


				objectAnimator1.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (durationView != null) {
							durationView.setAlpha(0);
						}
					}
				});

				AnimatorSet animatorSet1 = new AnimatorSet();
				ObjectAnimator animator6 = ObjectAnimator.ofFloat(localRenderer, "alpha", 0f, 1f).setDuration(duration1);
				animatorSet1.play(animator6);
				animator6.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (localRenderer != null) {
							localRenderer.setVisibility(View.VISIBLE);
							localRenderer.setAlpha(0f);
						}
					}
				});

				// After the preview fades in, chattingLayout appears and the buttons are hidden,
				// so each one becomes visible only as its own slide begins.
				animatorSet1.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (chattingLayout != null) {
							chattingLayout.setVisibility(View.VISIBLE);
						}
						if (muteButton != null) {
							muteButton.setVisibility(View.INVISIBLE);
						}
						if (cameraButton != null) {
							cameraButton.setVisibility(View.INVISIBLE);
						}
						if (switchCameraButton != null) {
							switchCameraButton.setVisibility(View.INVISIBLE);
						}
						if (changeToVoiceButton != null) {
							changeToVoiceButton.setVisibility(View.INVISIBLE);
						}
						if (hangUpButton != null) {
							hangUpButton.setVisibility(View.INVISIBLE);
						}

						if (!isActivityGone()) {
							animatorSet.start();
							objectAnimator1.start();
						}

					}
				});


				// Whichever ringing layout is visible slides away first, after 200 ms and over 300
				// ms, and its end runs onVideoLayoutShown and the preview fade. If neither the
				// incoming nor the outgoing layout is visible, nothing here starts.
				if (incomingLayout.getVisibility() == View.VISIBLE) {
					AnimatorSet as = new AnimatorSet();
					int mic1 = AndroidUtilities.getScreenSize().y - declineButton.getTop();
					int accept = AndroidUtilities.getScreenSize().y - acceptButton.getTop();
					ObjectAnimator ani1 = ObjectAnimator.ofFloat(declineButton, "translationY",
							0, mic1);
					ObjectAnimator ani2 = ObjectAnimator.ofFloat(acceptButton, "translationY",
							0, accept);
					as.playTogether(ani1, ani2);
					as.setStartDelay(duration4);
					as.setDuration(duration);
					as.setInterpolator(new AccelerateInterpolator());
					as.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (incomingLayout != null) {
								incomingLayout.setVisibility(View.GONE);
							}
							if (incomingCoverView != null) {
								incomingCoverView.setVisibility(View.GONE);
							}
							if (!isActivityGone()) {
								onVideoLayoutShown();
								animatorSet1.start();
							}

						}

					});
					if (!isActivityGone()) {
						as.start();
					}
				} else if (outgoingVideoLayout.getVisibility() == View.VISIBLE) {
					AnimatorSet as = new AnimatorSet();
					ObjectAnimator ani1 = ObjectAnimator.ofFloat(outgoingTopView, "translationY",
							0, -outgoingTopView.getBottom());
					ObjectAnimator ani2 = ObjectAnimator.ofFloat(outgoingHangUpButton, "translationY",
							0, AndroidUtilities.getScreenSize().y - outgoingHangUpButton.getTop());
					as.playTogether(ani1, ani2);
					as.setStartDelay(duration4);
					as.setDuration(duration);
					as.setInterpolator(new AccelerateInterpolator());
					as.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (outgoingVideoLayout != null) {
								outgoingVideoLayout.setVisibility(View.GONE);
							}

							if (!isActivityGone()) {
								onVideoLayoutShown();
								animatorSet1.start();
							}
						}
					});
					if (!isActivityGone()) {
						as.start();
					}
				}
				break;
			// The video controls slide down and the preview slides up together in 300 ms. At the
			// end, video is stopped, the layouts are swapped and the audio views hidden; then
			// three 300 ms stages bring in avatar and name, then status and hang-up, then mute and
			// speaker.
			case 2:

				ObjectAnimator animator21 = ObjectAnimator.ofFloat(audioAvatarView, "translationY",
						-audioAvatarView.getBottom(), 0).setDuration(300);
				ObjectAnimator animator22 = ObjectAnimator.ofFloat(audioNameView, "translationY",
						-audioNameView.getBottom(), 0).setDuration(300);
				ObjectAnimator animator23 = ObjectAnimator.ofFloat(audioStatusView, "translationY",
						AndroidUtilities.getScreenSize().y - audioStatusView.getTop(), 0).setDuration(300);
				ObjectAnimator animator24 = ObjectAnimator.ofFloat(audioHangUpButton, "translationY",
						AndroidUtilities.getScreenSize().y - audioHangUpButton.getTop(), 0).setDuration(300);
				ObjectAnimator animator25 = ObjectAnimator.ofFloat(audioMuteButton, "translationY",
						AndroidUtilities.getScreenSize().y - audioMuteButton.getTop(), 0).setDuration(300);
				ObjectAnimator animator26 = ObjectAnimator.ofFloat(speakerButton, "translationY",
						AndroidUtilities.getScreenSize().y - speakerButton.getTop(), 0).setDuration(300);

				animator21.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (audioAvatarView != null) {
							audioAvatarView.setVisibility(View.VISIBLE);
						}
					}
				});
				animator22.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (audioNameView != null) {
							audioNameView.setVisibility(View.VISIBLE);
						}
					}
				});
				animator23.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (audioStatusView != null) {
							audioStatusView.setVisibility(View.VISIBLE);
						}
					}
				});
				animator24.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (audioHangUpButton != null) {
							audioHangUpButton.setVisibility(View.VISIBLE);
						}
					}
				});
				animator25.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (audioMuteButton != null) {
							audioMuteButton.setVisibility(View.VISIBLE);
						}
					}
				});
				animator26.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						if (speakerButton != null) {
							speakerButton.setVisibility(View.VISIBLE);
						}
					}
				});

				AnimatorSet animatorSet2 = new AnimatorSet();
				animatorSet2.setInterpolator(new AccelerateInterpolator());
				animatorSet2.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (remoteRenderer != null) {
							remoteRenderer.setVisibility(View.INVISIBLE);
						}
						if (localRenderer != null) {
							localRenderer.setVisibility(View.INVISIBLE);
						}
					}
				});
				// before() chains the pairs 21 and 22, then 23 and 24, then 25 and 26, about 900
				// ms in total.
				animatorSet2.play(animator21).with(animator22).before(animator23);
				animatorSet2.play(animator23).with(animator24).before(animator25);
				animatorSet2.play(animator25).with(animator26);

				// slide the video controls out before showing the audio layout
				int mic1 = AndroidUtilities.getScreenSize().y - muteButton.getTop();
				int camera1 = AndroidUtilities.getScreenSize().y - cameraButton.getTop();
				int swiCam1 = AndroidUtilities.getScreenSize().y - switchCameraButton.getTop();
				int change1 = AndroidUtilities.getScreenSize().y - changeToVoiceButton.getTop();
				int hang1 = AndroidUtilities.getScreenSize().y - hangUpButton.getTop();
				ObjectAnimator ani11 = ObjectAnimator.ofFloat(muteButton, "translationY",
						0, mic1).setDuration(300);
				ObjectAnimator ani22 = ObjectAnimator.ofFloat(cameraButton, "translationY",
						0, camera1).setDuration(300);
				ObjectAnimator ani33 = ObjectAnimator.ofFloat(switchCameraButton, "translationY",
						0, swiCam1).setDuration(300);

				ObjectAnimator ani44 = ObjectAnimator.ofFloat(changeToVoiceButton, "translationY",
						0, change1).setDuration(300);
				ObjectAnimator ani45 = ObjectAnimator.ofFloat(hangUpButton, "translationY",
						0, hang1).setDuration(300);
				ObjectAnimator aniS0 = ObjectAnimator.ofFloat(localRendererContainer, "translationY",
						0, -localRendererContainer.getBottom()).setDuration(300);
				AnimatorSet animatorSet3 = new AnimatorSet();
				animatorSet3.play(ani45).with(ani44).with(ani33).with(ani22).with(ani11).with(aniS0);
				animatorSet3.setInterpolator(new AccelerateInterpolator());
				animatorSet3.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
							VoIPService.getSharedInstance().getPeerConnectionClient().setRenderVideo(false);
							VoIPService.getSharedInstance().getPeerConnectionClient().stopVideoSource();
						}
						if (videoLayout != null) {
							videoLayout.setVisibility(View.GONE);
						}
						if (audioLayout != null) {
							audioLayout.setVisibility(View.VISIBLE);
						}
						if (outgoingAudioBottom != null) {
							outgoingAudioBottom.setVisibility(View.VISIBLE);
						}
						if (audioAvatarView != null) {
							audioAvatarView.setVisibility(View.INVISIBLE);
						}
						if (audioNameView != null) {
							audioNameView.setVisibility(View.INVISIBLE);
						}
						if (audioStatusView != null) {
							audioStatusView.setVisibility(View.INVISIBLE);
						}
						if (audioHangUpButton != null) {
							audioHangUpButton.setVisibility(View.INVISIBLE);
						}
						if (audioMuteButton != null) {
							audioMuteButton.setVisibility(View.INVISIBLE);
						}
						if (speakerButton != null) {
							speakerButton.setVisibility(View.INVISIBLE);
						}
						if (smallWindowButton != null) {
							smallWindowButton.setVisibility(View.VISIBLE);
						}
						if (!isActivityGone()) {
							animatorSet2.start();
						}

					}
				});
				if (!isActivityGone()) {
					animatorSet3.start();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Updates the views first and then acts per state. 15 keeps the screen waking; 13 starts the
	 * room connection for an outgoing call; 11 closes the reply sheet; 17 shows a busy toast
	 * unless the call was ended locally and then closes; 3 and 5 add the HUD after 5 seconds; 4
	 * shows an error dialog for a known lastError or closes.
	 */
	private void onStateChangedUi(final int state) {

		updateViewsForState(state);
		// The first state decides whether the FLAG_TURN_SCREEN_ON set in onCreate stays; only 15
		// keeps it.
		if (isFirstStateChange) {
			if (state == 15) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
			isFirstStateChange = false;
		}

		if (state == 15) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else if (state == 13) {
			if (VoIPService.getSharedInstance() != null
					&& VoIPService.getSharedInstance().isOutgoing() && callState != 3) {
				VoIPService.getSharedInstance().initAndConnectToRoom();
			}
		} else if (state == 11) {
			dismissReplySheet();
		} else if (state == 17) {
			if (!endedBySelf) {
				AndroidUtilities.showToast(callType == 1 ? LocaleController.getString("VoIPVoiceLineBusy", R.string.VoIPVoiceLineBusy)
						: LocaleController.getString("VoIPVideoLineBusy", R.string.VoIPVideoLineBusy));
			}
			finishDelayed();
		} else if (state == 3 || state == 5) {
			AndroidUtilities.runOnUIThreadDelayed(this::addHudFragment, 5000);
		} else if (state == 4) {
			// lastError values 1, -1, -2 and 3 each map to a dialog text; any other value,
			// including 0 when the service is gone, just closes after 2 seconds.
			int lastError = VoIPService.getSharedInstance() != null ? VoIPService.getSharedInstance().getLastError() : 0;
			if (lastError == 1) {
				showErrorDialog(AndroidUtilities.replaceTags(LocaleController.formatString("VoipPeerIncompatible", R.string.VoipPeerIncompatible, ContactsController.formatNameWithSpace(user.first_name, user.last_name))));
			} else if (lastError == -1) {
				showErrorDialog(AndroidUtilities.replaceTags(LocaleController.formatString("VoipPeerOutdated", R.string.VoipPeerOutdated, ContactsController.formatNameWithSpace(user.first_name, user.last_name))));
			} else if (lastError == -2) {
				showErrorDialog(AndroidUtilities.replaceTags(LocaleController.getString("CallNotAvailable", R.string.CallNotAvailable)));
			} else if (lastError == 3) {
				showErrorDialog("Error initializing audio hardware");
			} else {
				finishDelayed();
			}
		}

	}

	private void dismissReplySheet() {
		if (replySheet != null && replySheet.isShowing()) {
			replySheet.dismiss();
		}
	}

	/**
	 * Picks the local end path: hangUp in state 3, otherwise cancelCall for outgoing and
	 * declineCall for incoming calls. Nothing happens without a service.
	 */
	@Override
	public void endCall() {
		if (VoIPService.getSharedInstance() != null) {
			if (VoIPService.getSharedInstance().isOutgoing()) {
				if (callState == 3) {
					hangUp();
				} else {
					cancelCall();
				}
			} else if (callState == 3) {
				hangUp();
			} else {
				declineCall();
			}
		}
	}

	/**
	 * Any dismissal, whether OK or a tap outside, finishes the activity at once.
	 */
	private void showErrorDialog(CharSequence text) {
		AlertDialog2 dia =
				new AlertDialog2.AlertDialogBuilder(this)
				.setTitle(LocaleController.getString("VoipFailed", R.string.VoipFailed))
				.setMessage(text)
				.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
				.show();
		dia.setCanceledOnTouchOutside(true);
		dia.setOnDismissListener((di) -> {
			finish();
		});
	}

	/**
	 * Every state shows the minimize button and the layout for the current call type. State 3
	 * caches the audio device, sets wasConnected, starts the duration timer and, for video,
	 * animates the connected layout, then applies the mute held by either mute button. State 11
	 * shows a toast for the remote discard reason unless the call was ended locally, resets
	 * hangupByMe and closes after 2 seconds.
	 */
	private void updateViewsForState(final int state) {
		smallWindowButton.setVisibility(View.VISIBLE);
		if (callType == 2) {
			audioLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
		} else {
			videoLayout.setVisibility(View.GONE);
			audioLayout.setVisibility(View.VISIBLE);
		}
		if (state == 3) {
			updateAudioDevice();
			FileLog.d("pt-voip-ui:selectedAudioDevice = " + selectedAudioDevice);
			wasConnected = true;
			if (!showNoAnimation) {
				AndroidUtilities.showToast(LocaleController.getString("VoIPConnected", R.string.VoIPConnected));
			}
			startDurationTimer();
			if (callType == 2) {
				if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
					// Video calls follow the speakerphone device directly; audio calls also need
					// the speaker toggle selected.
					setSpeakerphoneOn(true);
				}
				AndroidUtilities.runOnUIThread(() -> animateLayout(1));
			} else {
				if (selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE && speakerButton.isSelected()) {
					setSpeakerphoneOn(true);
				}
				incomingAudioBottom.setVisibility(View.GONE);
				outgoingAudioBottom.setVisibility(View.VISIBLE);
			}
			if (audioMuteButton.isSelected() || muteButton.isSelected()) {
				setSilent(true);
			} else {
				setSilent(false);
			}

		} else if (state == 11) {
			if (!endedBySelf && (VoIPService.getSharedInstance() == null || !VoIPService.getSharedInstance().isEndCallBySelf())) {
				if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getCall() != null) {
					TLRPC.PhoneCallDiscardReason reason = VoIPService.getSharedInstance().getCall().reason;
					if (reason instanceof TLRPC.TL_phoneCallDiscardReasonMissed) {
						if (VoIPService.getSharedInstance().getCallEndType() == 1) {
							AndroidUtilities.showToast(LocaleController.getString("VoIPNoAnswered", R.string.VoIPNoAnswered));
						} else {
							AndroidUtilities.showToast(LocaleController.getString("VoIPNoAnswer", R.string.VoIPNoAnswer));
						}
					} else if (reason instanceof TLRPC.TL_phoneCallDiscardReasonCancelled) {
						AndroidUtilities.showToast(LocaleController.getString("VoIPCallCancelledByOther", R.string.VoIPCallCancelledByOther));
					} else if (reason instanceof TLRPC.TL_phoneCallDiscardReasonDeclined) {
						AndroidUtilities.showToast(LocaleController.getString("VoIPCallRequestDeclinedByOther", R.string.VoIPCallRequestDeclinedByOther));
					} else if (reason instanceof TLRPC.TL_phoneCallDiscardReasonDisconnected) {
						AndroidUtilities.showToast(LocaleController.getString("VoIPEndByNetworkErr", R.string.VoIPEndByNetworkErr));
					} else if (reason instanceof TLRPC.TL_phoneCallDiscardReasonHangup) {
						boolean hangByMe = VoIPService.getSharedInstance().isHangupByMe();
						if (hangByMe) {
							AndroidUtilities.showToast(LocaleController.getString("VoIPCallEnded", R.string.VoIPCallEnded));
						} else {
							AndroidUtilities.showToast(LocaleController.getString("VoIPCallEndedByOther", R.string.VoIPCallEndedByOther));
						}
					}
				}
			}
			if (VoIPService.getSharedInstance() != null) {
				VoIPService.getSharedInstance().setHangupByMe(false);
			}
			finishDelayed();
		}
	}

	/**
	 * No-op implementations of two listener callbacks.
	 */
	@Override
	public void onCountChanged(final int count) {}

	@Override
	public void onHeadsetPlugged(boolean isHeadsetPlugged) {}
}
