/*
 * Screen that asks the user to confirm or reject a third-party login started by scanning a QR
 * code. onCreateView reads session_id and client_id from the JSON in the "text" argument, shows
 * the current user's name, and queues a LoginInfoTask on the "qrLogin" queue that fetches the
 * client's name and icon and shows them in the header views. The confirm button, the cancel button
 * and the back action all go through sendLoginRequest, which queues a LoginRequestTask that sends
 * a TLRPC2.QrLoginRequest with the choice as its agree flag. That request's callback hides the
 * loading dialog, shows a result toast unless cancelled is set, and finishes the screen 500 ms
 * later. sendAuthResult reports the same choice through an HTTP GET instead, sharing sessionId,
 * userInfo, cancelled and the loading dialog with the RPC path.
 */
package org.normebex.ui.ptactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ConfigManager;
import org.normebex.messenger.DeveloperCenterConfig;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.TaskQueue;
import org.normebex.messenger.ThirdPartyClientInfo;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.okhttp.builder.GetRequestBuilder;
import org.normebex.messenger.okhttp.callback.StringCallback;
import org.normebex.messenger.okhttp.request.RequestCall;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.moment.MomentManager;

import x260ky.m720gs.a2m0t.wz00h.R;

public class QrLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so every instance shares the value buildQrCodePath writes; it starts empty and keeps
     * its previous value whenever no developer-center config is available.
     */
    private static String qrCodePath = "";
    private TLRPC.User userInfo;
    private String qrInfo;
    ImageView headImage;
    TextView nameView;
    TextView descriptionView;
    TextView descDetailView;
    private Button sureButton;

    private Button cancelButton;

    private ProgressBar loadingBar;
    private TextView loadingDescription;

    Context context;
    String sessionId;
    String clientId;
    ThirdPartyClientInfo loginInfo;
    /**
     * Single queue named "qrLogin" that receives both the login-info fetch and the login request,
     * so those tasks run one after another in the order they were posted.
     */
    TaskQueue asyncQueue = new TaskQueue("qrLogin");
    private String pendingValue;
    /**
     * True after a rejection or back action, reset to false on confirm; every result callback
     * reads it and stays silent when it is set, but it never stops the fragment from finishing.
     */
    private boolean cancelled;

    /**
     * Does nothing unless onCreateView found a session id and a current user. It derives an open
     * id from the encrypted client user id and queues a GET to the SDK "login" endpoint with
     * session_id, open_id, agree and nonce. Every outcome hides the loading dialog on the UI
     * thread, but only a JSON reply with success true also finishes the screen.
     */
    private void sendAuthResult(final boolean agree, final boolean nonce) {
        if (TextUtils.isEmpty(sessionId) || userInfo == null) {
            FileLog.w("sessionId or userInfo is null");
            return;
        }


        // open id: encrypted user id, cut to at most 24 characters
        String encrypted = new String(Base64.encode(Utilities.encrypt(("" + getUserConfig().getClientUserId()).getBytes(),
                "REPLACE_WITH_KEY", "REPLACE_WITH_KEY"), Base64.DEFAULT));
        // Keeps at most the first 24 characters of the Base64 text: a 44-character encoding is cut
        // to 24, while a 20-character one is sent whole.
        String openId = encrypted.length() > 24 ? encrypted.substring(0, 24) : encrypted;
        asyncQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                new GetRequestBuilder().url(MomentManager.getInstance().getSdkApiUrl() + "login")
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addParams("session_id", sessionId)
                        .addParams("open_id", openId)
                        .addParams("agree", agree + "")
                        .addParams("nonce", nonce + "")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, final Exception e, int id) {
                                // A null exception skips everything here, so the loading dialog
                                // stays up and no toast is shown for that error.
                                if (e != null) {
                                    FileLog.w("id:" + id + " sessionid:" + sessionId + " openID: " + getUserConfig().getClientUserId() + " e:" + e);
                                    AndroidUtilities.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog();
                                            if (!cancelled) {
                                                Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onResponse(final String response, int id) {
                                FileLog.d("qrresponse: " + response + " id:" + id + " sessionid:" + sessionId + " openID: " + getUserConfig().getClientUserId());
                                try {
                                    JSONObject responseObject = new JSONObject(response);
                                    // optBoolean yields false when "success" is absent, so a reply
                                    // without that key takes the failure branch.
                                    if (responseObject.optBoolean("success")) {
                                        AndroidUtilities.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                                if (!cancelled) {
                                                    Toast.makeText(context, R.string.SdkLoginSuccess, Toast.LENGTH_SHORT).show();
                                                }
                                                // Runs whether or not cancelled is set; the flag
                                                // only suppresses the toast above.
                                                finish();
                                            }
                                        });
                                    } else {
                                        AndroidUtilities.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                                if (!cancelled) {
                                                    Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    FileLog.e("qrresponse", e);
                                    AndroidUtilities.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog();
                                            if (!cancelled) {
                                                Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }


    /**
     * Refuses to send when onCreateView found no session id or current user, and hides the loading
     * dialog in that case because the confirm button shows it before calling here. Otherwise it
     * queues a LoginRequestTask that carries login as the agree value.
     */
    private void sendLoginRequest(final boolean login, final boolean nonce) {
        if (TextUtils.isEmpty(sessionId) || userInfo == null) {
            FileLog.w("sessionId or userInfo is null");
            hideLoadingDialog();
            return;
        }


        String encrypted = new String(Base64.encode(Utilities.encrypt(("" + getUserConfig().getClientUserId()).getBytes(),
                "REPLACE_WITH_KEY", "REPLACE_WITH_KEY"), Base64.DEFAULT));
        if (encrypted.length() > 24) {
            encrypted.substring(0, 24);
        }
        asyncQueue.postRunnable(new LoginRequestTask(login));
    }

    /**
     * Runs on asyncQueue and builds the RPC request from the sessionId and clientId that
     * onCreateView parsed from the QR payload.
     */
    class LoginRequestTask implements Runnable {
        LoginRequestTask(final boolean login) {
            this.login = login;
        }

        private final boolean login;

        @Override
        public void run() {
            TLRPC2.QrLoginRequest req=new TLRPC2.QrLoginRequest();
            req.agree=login;
            req.client_id=clientId;
            req.session_id=sessionId;
            req.status= "";
            // Only the error argument of the reply is used later; the response object itself is
            // never read.
            getConnectionsManager().sendRequest(req,new LoginRequestCallback());
        }

        class LoginRequestCallback implements RequestDelegate {

            @Override
            public void run(final TLObject response, final TLRPC.RpcError error) {
                // Moves to the UI thread because handleResult dismisses the dialog, shows a toast
                // and schedules finish.
                AndroidUtilities.runOnUIThread(() -> handleResult(error));
            }

            /**
             * Reads cancelled at the moment the reply arrives, so a rejection sent after the user
             * backed out produces no toast, while a confirm shows success or failure depending on
             * whether error is null.
             */
            private void handleResult(final TLRPC.RpcError error) {
                hideLoadingDialog();
                if (cancelled) {
                    // No result toast once the user has rejected or backed out.
                } else if (error != null) {
                    Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.SdkLoginSuccess, Toast.LENGTH_SHORT).show();
                }
                // Scheduled in every branch, cancelled or not, so the screen always closes 500 ms
                // after any reply arrives.
                AndroidUtilities.runOnUIThread(new DelayedFinishTask(), 500L);
            }

            class DelayedFinishTask implements Runnable {
                @Override
                public void run() {
                    finish();
                }
            }
        }
    }


    /**
     * Clears the field after dismissing, so repeated calls from several callbacks do nothing and
     * the next showLoadingDialog creates a fresh dialog.
     */
    final void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    /**
     * Set by showLoadingDialog and reset to null only by hideLoadingDialog; several callbacks rely
     * on that null check.
     */
    private AlertDialog2 loadingDialog;

    /**
     * Joins the server URL, a "/" only when MomentManager says it is not a test URL, and
     * "inner/qrcode/": a non-test URL S gives S + "/inner/qrcode/", a test URL gives S +
     * "inner/qrcode/".
     */
    private void buildQrCodePath() {
        final DeveloperCenterConfig moduleConfig = ConfigManager.INSTANCE.getDeveloperCenterConfig();
        if (moduleConfig != null) {
            qrCodePath = moduleConfig.getServerUrl();
            if (!MomentManager.getInstance().isTestUrl(moduleConfig.getServerUrl())) {
                qrCodePath += "/";
            }
            qrCodePath += "inner/qrcode/";


        }
    }

    private void showLoadingDialog() {
        // An existing dialog is dismissed but not cleared, so the same AlertDialog2 is reused and
        // shown again; only a null field creates a new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog2(getParentActivity(), 0);
        }
        loadingDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        // This button only dismisses the dialog and finishes the screen; it neither sets cancelled
        // nor sends a rejection, so an already queued login request keeps running and its callback
        // can still toast.
        loadingDialog.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        loadingDialog.show();
    }


    @Override
    public View onCreateView(final Context context) {

        // Rebuilt on every view creation, so the shared static path follows the current
        // developer-center config.
        buildQrCodePath();
        this.context = context;


        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.setTitle(LocaleController.getString("SdkLoginTitle", R.string.SdkLoginTitle));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int item) {
                // Item -1 is handled like the cancel button: mark cancelled, send a rejection,
                // then close at once.
                if (item == -1) {
                    cancelled = true;
                    sendLoginRequest(false, false);
                    finish();

                }

            }
        });
        fragmentView = View.inflate(context, R.layout.activity_qr_auth, null);

        headImage = (ImageView) fragmentView.findViewById(R.id.head);
        nameView = (TextView) fragmentView.findViewById(R.id.name);
        descriptionView = (TextView) fragmentView.findViewById(R.id.description);

        sureButton = (Button) fragmentView.findViewById(R.id.sure);
        cancelButton = (Button) fragmentView.findViewById(R.id.cancleView);

        loadingBar = (ProgressBar) fragmentView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.loading);
        loadingDescription = (TextView) fragmentView.findViewById(R.id.loadingDescription);

        // May be null; then the name view keeps its layout text and both request methods refuse to
        // send.
        userInfo = getUserConfig().getCurrentUser();

        descDetailView = (TextView) fragmentView.findViewById(R.id.desc_detail);
        if (userInfo != null) {

            // Name fallback order is username, then first name, then last name, then a fixed
            // placeholder; a successful LoginInfoCallback later overwrites this with the client's
            // name.
            if (!TextUtils.isEmpty(userInfo.username)) {
                nameView.setText(userInfo.username);
            } else if (!TextUtils.isEmpty(userInfo.first_name)) {
                nameView.setText(userInfo.first_name);
            } else if (!TextUtils.isEmpty(userInfo.last_name)) {
                nameView.setText(userInfo.last_name);
            } else {
                nameView.setText("unknow");
            }
        }


        // The "text" argument holds the QR payload as JSON, for example
        // {"session_id":"s1","client_id":"c1"}; optString returns an empty string for a missing
        // key, which still queues the info fetch but makes sendLoginRequest refuse to send.
        if (arguments != null) {
            qrInfo = arguments.getString("text");
        }
        if (!TextUtils.isEmpty(qrInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(qrInfo);
                sessionId = jsonObject.optString("session_id");
                clientId = jsonObject.optString("client_id");
                asyncQueue.postRunnable(new LoginInfoTask(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Posted after the listeners are attached, so anything reacting to qrLoginViewCreated sees
        // a fully built view.
        getNotificationCenter().postNotificationName(NotificationCenter.qrLoginViewCreated);

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // Cleared before sending so that the reply to this confirmation shows its success
                // or failure toast.
                cancelled = false;
                showLoadingDialog();
                sendLoginRequest(true, false);
                break;
            case R.id.cancleView:
                // Set before sending so that the rejection's reply stays silent; finish is called
                // right away and the callback finishes again after its delay.
                cancelled = true;
                sendLoginRequest(false, false);
                finish();
                break;
            default:
        }
    }

    /**
     * Holds the Context passed to onCreateView, which Glide uses to load the client icon. Queued
     * only when the QR payload parsed as JSON; it sends a GET to the SDK "get_login_info" endpoint
     * with the session and client ids.
     */
    class LoginInfoTask implements Runnable {

        private final Context context;

        LoginInfoTask(final Context context) {

            this.context = context;
        }

        @Override
        public void run() {

            String url = MomentManager.getInstance().getSdkApiUrl() + "get_login_info";
            Log.d("QrLogin", "Url:" + url);
            RequestCall call = new GetRequestBuilder().url(url).addParams("session_id", sessionId).addParams("client_id", clientId).build();
            Log.d("QrLogin", "session_id:" + sessionId);
            Log.d("QrLogin", "clientId:" + clientId);
            call.execute(new LoginInfoCallback());
        }

        class LoginInfoCallback extends StringCallback {

            /**
             * Unlike sendAuthResult's error handler, this one hides the dialog, finishes the
             * screen and shows a failure toast even when the exception is null.
             */
            @Override
            public void onError(Call call, final Exception e, int id) {

                if (e != null) {
                    Log.e("QrLogin", e.toString());
                    FileLog.w("id:" + id + " sessionid:" + sessionId + " openID: " + getUserConfig().getClientUserId() + " e:" + e);
                }
                hideLoadingDialog();
                finish();
                Toast.makeText(QrLoginFragment.this.context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response, int id) {
                FileLog.d("qrresponse: " + response + " id:" + id + " sessionid:" + sessionId + " openID: " + getUserConfig().getClientUserId());
                // The reply is parsed into ThirdPartyClientInfo; a null result and a nonzero code
                // both lead to a failure toast and finish, while code 0 fills in the client's
                // name, icon and description.
                loginInfo = (ThirdPartyClientInfo) JsonUtils.fromJson(response, ThirdPartyClientInfo.class);
                hideLoadingDialog();
                if (loginInfo != null) {
                    if (loginInfo.getCode() == 0) {
                        nameView.setText(loginInfo.getData().getClient_name());
                        Glide.with(context).asBitmap()
                                .load(loginInfo.getData().getClient_icon())
                                .into(headImage);
                        // The SdkDesc string is used as a format pattern with the client's name as
                        // its argument.
                        descriptionView.setText(String.format(LocaleController.getString("SdkDesc", R.string.SdkDesc), loginInfo.getData().getClient_name()));
                    } else {
                        Toast.makeText(QrLoginFragment.this.context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                        hideLoadingDialog();
                        finish();
                    }

                } else {
                    Toast.makeText(QrLoginFragment.this.context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                    hideLoadingDialog();
                    finish();
                }
            }
        }
    }
}
