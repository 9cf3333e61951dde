package org.normebex.tgnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.DataCenter;
import org.normebex.messenger.DispatchQueue;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.ObtainAddress;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.stubs.server.MessengerServer;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Sends the account's requests to the server and hands each reply or error to its RequestDelegate
 * on the UI thread. Requests go out one after another on the account's network thread, to the
 * server at the current datacenter address (a setting). What the server pushes to the connection
 * goes to the account's MessagesController.
 */
public class ConnectionsManager {

    public static final int ConnectionStateConnecting = 1;
    public static final int ConnectionStateWaitingForNetwork = 2;
    public static final int ConnectionStateConnected = 3;
    public static final int ConnectionStateConnectingToProxy = 4;
    public static final int ConnectionStateUpdating = 5;

    private static final ConnectionsManager[] Instance = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static final AtomicInteger lastClassGuid = new AtomicInteger(1);
    private static final AtomicInteger lastRequestToken = new AtomicInteger(1);

    private final int currentAccount;
    /** The id of the key this account's connection is known to the server by; 0 until first needed. */
    public long authKeyId;
    private final ExecutorService networkThread;
    private final Map<Integer, RequestDelegate> pending = new ConcurrentHashMap<>();
    private final HashMap<Integer, ArrayList<Integer>> requestsByGuid = new HashMap<>();
    private volatile long timeDifference;
    private volatile int connectionState = ConnectionStateConnecting;
    private int userId;
    private int lockState;
    private int flags;

    /** What the server pushes to this account's connection: its updates go to the account's MessagesController on the UI thread. */
    private final java.util.function.Consumer<TLObject> pushReceiver = update -> AndroidUtilities.runOnUIThread(() -> {
        if (update instanceof TLRPC.Updates) {
            org.normebex.messenger.MessagesController.getInstance(getAccountId()).processUpdates((TLRPC.Updates) update, false);
        }
    });

    public static ConnectionsManager getInstance(int num) {
        ConnectionsManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ConnectionsManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ConnectionsManager(num);
                }
            }
        }
        return localInstance;
    }

    public ConnectionsManager(int instance) {
        currentAccount = instance;
        networkThread = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "network" + instance);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The connection's auth key id, made once per account slot and kept until a logout. */
    public synchronized long getAuthKeyId() {
        if (authKeyId == 0) {
            SharedPreferences preferences = getDataCenterPreferences();
            authKeyId = preferences.getLong("authKeyId" + currentAccount, 0);
            while (authKeyId == 0) {
                authKeyId = new java.security.SecureRandom().nextLong();
            }
            preferences.edit().putLong("authKeyId" + currentAccount, authKeyId).apply();
        }
        return authKeyId;
    }

    public static int getCurrentAccount() {
        return UserConfig.selectedAccount;
    }

    public int getAccountId() {
        return currentAccount;
    }

    public static int generateClassGuid() {
        return lastClassGuid.getAndIncrement();
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete) {
        return sendRequest(object, onComplete, 0);
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete, int flags) {
        final int token = lastRequestToken.getAndIncrement();
        if (onComplete != null) {
            pending.put(token, onComplete);
        }
        final String address = getCurrentIp();
        final long keyId = getAuthKeyId();
        networkThread.execute(() -> {
            if (!pending.containsKey(token) && onComplete != null) {
                return;
            }
            TLObject response = null;
            TLRPC.RpcError error = null;
            try {
                MessengerServer server = MessengerServer.at(address);
                if (server == null) {
                    connectionState = ConnectionStateConnecting;
                    error = new TLRPC.RpcError(-1000, "CONNECTION_NOT_INITED");
                } else {
                    connectionState = ConnectionStateConnected;
                    server.listen(keyId, pushReceiver);
                    MessengerServer.Reply reply = server.handle(keyId, object);
                    response = reply.response;
                    error = reply.error;
                    timeDifference = reply.serverTime - System.currentTimeMillis();
                }
            } catch (Exception e) {
                FileLog.e("request " + object.getClass().getSimpleName() + " failed", e);
                error = new TLRPC.RpcError(500, "INTERNAL");
            }
            final TLObject finalResponse = response;
            final TLRPC.RpcError finalError = error;
            AndroidUtilities.runOnUIThread(() -> {
                RequestDelegate delegate = pending.remove(token);
                if (delegate != null) {
                    delegate.run(finalResponse, finalError);
                }
            });
        });
        return token;
    }

    /**
     * Sends a JSON request and emits its reply's JSON read into the given class; an error ends the
     * observable with the error's text.
     */
    public <T> Observable<T> sendRequestObservable(TLRPC2.ConnectionRequest request, Class<T> type) {
        return Observable.create(emitter -> {
            int token = sendRequest(request, (response, error) -> {
                if (emitter.isDisposed()) {
                    return;
                }
                if (error != null) {
                    emitter.onError(new IllegalStateException(error.text));
                } else if (!(response instanceof TLRPC.CaptchaAnswer)) {
                    emitter.onError(new IllegalStateException("RESPONSE_INVALID"));
                } else {
                    T result = new Gson().fromJson(((TLRPC.CaptchaAnswer) response).data, type);
                    if (result == null) {
                        emitter.onError(new IllegalStateException("RESPONSE_EMPTY"));
                    } else {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }
            });
            emitter.setCancellable(() -> cancelRequest(token, true));
        });
    }

    public int sendRequestWithFlags(TLObject object, RequestDelegate onComplete, int flags) {
        return sendRequest(object, onComplete, flags);
    }

    public int sendSimpleRequest(TLObject object, RequestDelegate onComplete) {
        return sendRequest(object, onComplete, 0);
    }

    public void cancelRequest(int token, boolean notifyServer) {
        pending.remove(token);
    }

    public void cancelAll() {
        pending.clear();
    }

    public void bindRequestToGuid(int requestToken, int guid) {
        synchronized (requestsByGuid) {
            ArrayList<Integer> tokens = requestsByGuid.get(guid);
            if (tokens == null) {
                tokens = new ArrayList<>();
                requestsByGuid.put(guid, tokens);
            }
            tokens.add(requestToken);
        }
    }

    /** Cancels every request bound to the guid, as when its screen closes. */
    public void cancelRequestsForGuid(int guid) {
        ArrayList<Integer> tokens;
        synchronized (requestsByGuid) {
            tokens = requestsByGuid.remove(guid);
        }
        if (tokens != null) {
            for (Integer token : tokens) {
                cancelRequest(token, true);
            }
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    /** Server time in seconds. */
    public int getCurrentTime() {
        return (int) (getCurrentTimeMillis() / 1000);
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeDifference;
    }

    public long getServerTime() {
        return getCurrentTimeMillis();
    }

    public long currentTimeMillis() {
        return getCurrentTimeMillis();
    }

    public int currentTime() {
        return getCurrentTime();
    }

    // ---- the datacenter address ----

    private static SharedPreferences getDataCenterPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("dataconfig", Context.MODE_PRIVATE);
    }

    /** The address requests go to: the one set last, else the configured server address. */
    public String getCurrentIp() {
        String ip = getDataCenterPreferences().getString("ip", null);
        return ip != null ? ip : ApplicationLoader.applicationContext.getString(R.string.server_address);
    }

    public int getCurrentPort() {
        return getDataCenterPreferences().getInt("port", ApplicationLoader.applicationContext.getResources().getInteger(R.integer.server_port));
    }

    /** Makes the datacenter's first address the one requests go to, and keeps it. */
    public void setDataCenter(DataCenter dataCenter) {
        applyDataCenter(dataCenter);
    }

    public void applyDataCenter(DataCenter dataCenter) {
        if (dataCenter == null || dataCenter.ips.isEmpty()) {
            return;
        }
        ObtainAddress.AddressInfo address = dataCenter.ips.get(0);
        getDataCenterPreferences().edit().putString("ip", address.ip).putInt("port", address.port).apply();
    }

    public static boolean useSecondaryAddresses() {
        return getDataCenterPreferences().getBoolean("useSecondary", false);
    }

    // ---- account state ----

    public void setUserId(int id) {
        userId = id;
    }

    public int getUserId() {
        return userId;
    }

    public int getCurrentUserId() {
        return userId;
    }

    /** After a login: forget the requests of the previous session and work for the new user. */
    public void resetState(int newUserId) {
        cancelAll();
        userId = newUserId;
    }

    /** After a logout: a new connection with a new auth key. */
    public synchronized void cleanup() {
        cancelAll();
        userId = 0;
        authKeyId = 0;
        getDataCenterPreferences().edit().remove("authKeyId" + currentAccount).apply();
    }

    /** True while no user is signed in on this account. */
    public boolean isGuest() {
        return !UserConfig.getInstance(currentAccount).isClientActivated();
    }

    /** The queue for work that waits on the network, off the UI thread. */
    public DispatchQueue getWorkerQueue() {
        return Utilities.globalQueue;
    }

    public void setLockState(int state) {
        lockState = state;
    }

    /** Whether the app is paused (in the background), and whether the screen going off paused it. */
    public void setFlag(boolean paused, boolean byScreenState) {
        flags = (paused ? 1 : 0) | (byScreenState ? 2 : 0);
    }

    public void resume() {
    }

    /** Makes sure requests go out now: a paused connection is woken first. */
    public void checkRequestState() {
        resume();
    }

    // ---- the device's network ----

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkOnline() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToWiFi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Where the next load of the chat list starts: after the dialogs the account already holds. */
    public int getDialogsLoadOffset() {
        return org.normebex.messenger.MessagesController.getInstance(currentAccount).getDialogs(0).size();
    }

    /** A JSON request's progress: first its request token with no data, then the reply read into its class. */
    public static class RxResponse<T> {
        public final int requestID;
        public final T data;

        public RxResponse(int requestID, T data) {
            this.requestID = requestID;
            this.data = data;
        }
    }

    /**
     * Like sendRequestObservable, but emits the request's token first (data null, so a screen can
     * cancel it), then the reply.
     */
    public <T> Observable<RxResponse<T>> sendRxRequest(TLRPC2.ConnectionRequest request, Class<T> type) {
        return Observable.create(emitter -> {
            int[] token = new int[1];
            token[0] = sendRequest(request, (response, error) -> {
                if (emitter.isDisposed()) {
                    return;
                }
                if (error != null) {
                    emitter.onError(new IllegalStateException(error.text));
                } else if (!(response instanceof TLRPC.CaptchaAnswer)) {
                    emitter.onError(new IllegalStateException("RESPONSE_INVALID"));
                } else {
                    T result = new Gson().fromJson(((TLRPC.CaptchaAnswer) response).data, type);
                    if (result == null) {
                        emitter.onError(new IllegalStateException("RESPONSE_EMPTY"));
                    } else {
                        emitter.onNext(new RxResponse<>(token[0], result));
                        emitter.onComplete();
                    }
                }
            });
            emitter.onNext(new RxResponse<>(token[0], null));
            emitter.setCancellable(() -> cancelRequest(token[0], true));
        });
    }

    /** Sends a TL request and emits its reply; an error ends the observable with the error's text. */
    public Observable<TLObject> sendRequest(TLObject request) {
        return Observable.create(emitter -> {
            int token = sendRequest(request, (response, error) -> {
                if (emitter.isDisposed()) {
                    return;
                }
                if (error != null) {
                    emitter.onError(new IllegalStateException(error.text));
                } else {
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(() -> cancelRequest(token, true));
        });
    }
}
