/*
 * Delivers int-keyed events to delegates registered per id: one center per account slot, plus a
 * global one for any out-of-range account. A post from another thread is handed to the UI thread,
 * while on the main thread delivery is synchronous and follows registration order. While an
 * animation is flagged, posts whose id is not allowed are queued and replayed in order when the
 * flag clears. Observer changes made during a delivery wait in two side maps until the outermost
 * delivery ends, and removals are applied first. Several constants share a value, so differently
 * named posters and listeners meet on one id.
 */
package org.normebex.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Delivers named events to the observers registered for them: one center per account and a global one.
 * Posts from other threads are delivered on the main thread; while an animation runs, only the allowed
 * events are delivered and the others wait until it ends.
 */
public class NotificationCenter {

    /**
     * Ids are compared only by value, because observers, the deferred maps and delayedPosts are
     * all keyed by the int. Any two names holding the same number are therefore one event.
     * Renumbering a constant detaches posters from listeners that use another name for the same
     * id.
     */
    public static final int aboutChanged = 1;
    public static final int accountDataLoaded = 2;
    public static final int accountIdChanged = 3;
    public static final int accountInfoUpdated = 4;
    public static final int accountLayoutChanged = 5;
    public static final int accountLoggedOut = 6;
    public static final int accountSettingsChanged = 7;
    public static final int ACTION_BAR_TOGGLE = 8;
    public static final int adConfigLoaded = 9;
    public static final int ALBUM_PAGE_CHANGED = 10;
    public static final int albumsDidLoad = 11;
    public static final int APK_DOWNLOADED = 12;
    public static final int appidFetchlistener = 13;
    public static final int applyAuthListener = 14;
    public static final int appSettingsReloadRequested = 15;
    public static final int attachActionSelected = 16;
    /**
     * attachMenuItemClicked takes attachActionSelected's 16, so an observer of either name
     * receives posts made under both names. Changing 16 moves both names together.
     */
    public static final int attachMenuItemClicked = attachActionSelected;
    public static final int attachMenuUpdated = 18;
    public static final int audioLoaded = 19;
    public static final int authComplete = 20;
    public static final int authorizationsDismissed = 21;
    public static final int autoDeleteTimerChanged = 22;
    public static final int avatarUpdated = 23;
    public static final int bankListLoaded = 24;
    public static final int bankListLoadFailed = 25;
    public static final int bankSelected = 27;
    public static final int bindError = 28;
    public static final int bindInfoLoaded = 29;
    public static final int bindInfoLoadFailed = 30;
    public static final int bindInfoUpdated = 31;
    public static final int bindResponse = 32;
    public static final int bindSucceeded = 33;
    public static final int bindVerified = 34;
    public static final int blockedUsersChanged = 35;
    public static final int blockedUsersDidLoad = 36;
    public static final int botInfoDidLoad = 37;
    public static final int botsUpdated = 38;
    public static final int bottomBarGlobalUpdate = 39;
    public static final int browserViewCreated = 40;
    public static final int btcScanResult = 41;
    public static final int buyCoinFinished = 42;
    public static final int callPotatoLaunchActivityForPayment = 43;
    public static final int callUpLaunchActivityForOauth = 44;
    public static final int callUpLaunchActivityForPayment = 45;
    public static final int cameraInitialized = 46;
    public static final int canAdminAtAllChanged = 47;
    public static final int captchaResult = 48;
    public static final int captchaStateChanged = 49;
    public static final int captchaVerifyResult = 50;
    public static final int CHANNEL_INFO_UPDATED = 51;
    public static final int channelExpansionLoaded = 52;
    public static final int channelsUpdated = 53;
    public static final int CHAT_DID_UPDATE = 54;
    public static final int CHAT_FULL_UPDATED = 55;
    public static final int CHAT_INFO_DID_LOAD = 71; // the same event as chatInfoDidLoad, which the controller posts
    public static final int CHAT_INFO_DID_UPDATE = 575; // the same event as updateInterfaces, which the controller posts
    public static final int CHAT_INFO_LOADED = 58;
    public static final int CHAT_MEMBERS_DID_CHANGE = 59;
    public static final int CHAT_ONLINE_COUNT = 60;
    public static final int CHAT_PARTICIPANTS_UPDATED = 61;
    public static final int CHAT_REACTIONS_UPDATED = 62;
    public static final int CHAT_RELOAD_REQUEST = 63;
    public static final int CHAT_REMOVED = 64;
    public static final int CHAT_STATISTICS_LOADED = 65;
    public static final int CHAT_TAG_UPDATED = 66;
    public static final int chatDataUpdated = 67;
    public static final int chatDidCreated = 68;
    public static final int chatFullUpdated = 69;
    public static final int chatInfoCantLoad = 70;
    public static final int chatInfoDidLoad = 71;
    public static final int chatInfoUpdated = 72;
    public static final int chatLeft = 73;
    public static final int chatLockChanged = 74;
    public static final int chatLockToggled = 75;
    public static final int chatOpened = 76;
    public static final int chatOpenEvent = 77;
    public static final int chatOpenSearchEvent = 78;
    public static final int chatPropertiesChanged = 79;
    public static final int chatsUpdated = 80;
    public static final int checkAppUpdate = 81;
    public static final int CLOSE_ALL = 82;
    public static final int CLOSE_DETAIL = 83;
    public static final int CLOSE_MINI_APP = 84;
    public static final int CLOSE_VIEWER = 85;
    public static final int closeChats = 86;
    public static final int closeMiniProgram = 87;
    public static final int closeOauthDialog = 88;
    public static final int closeQrScanner = 89;
    public static final int coinDetailChanged = 90;
    public static final int collectionUpdated = 91;
    public static final int COMMENT_ADDED = 92;
    public static final int commentAdd = 94;
    public static final int commentDelete = 95;
    public static final int commentPublished = 96;
    public static final int CONNECTION_ERROR_NOTIFICATION = 97;
    public static final int CONNECTION_STATE_CHANGED = 98;
    public static final int connectionChanged = 99;
    public static final int connectionStateChanged = 100;
    public static final int CONTACT_SELECTED = 101;
    public static final int CONTACT_STATUS_CHANGED = 102;
    public static final int contactAdded = 103;
    public static final int contactApplySent = 104;
    public static final int contactApplyStateChanged = 105;
    public static final int contactErrorShown = 106;
    public static final int contactInviteDone = 107;
    public static final int contactInviteSent = 108;
    public static final int contactListChanged = 109;
    public static final int contactNameUpdated = 110;
    public static final int contactRemovedById = 111;
    public static final int CONTACTS_CHANGED = 112;
    public static final int CONTACTS_DID_UPDATE = 113;
    public static final int CONTACTS_IMPORTED = 114;
    public static final int CONTACTS_LOADED = 115;
    public static final int CONTACTS_RELOADED = 116;
    public static final int CONTACTS_SYNC_FINISHED = 117;
    public static final int contactsChangedList = 118;
    public static final int contactsDeleted = 119;
    public static final int contactsDidLoad = 120;
    public static final int contactSettingsLoaded = 121;
    public static final int contactsImported = 122;
    /**
     * contactsReloadedWithType is CONTACTS_CHANGED's 112, so a post under either name reaches
     * observers of both.
     */
    public static final int contactsReloadedWithType = CONTACTS_CHANGED;
    public static final int contactsSynced = 124;
    /**
     * contactsUnreadCountUpdated, and newFriendsUpdated further down, both take
     * contactApplyStateChanged's 105. A post under any of these three names reaches observers of
     * all three.
     */
    public static final int contactsUnreadCountUpdated = contactApplyStateChanged;
    public static final int contactsUpdated = 126;
    public static final int COVER_CHANGED = 127;
    public static final int COVER_FILE_CHANGED = 128;
    public static final int coverLoaded = 130;
    public static final int currencyIconLoaded = 131;
    public static final int currentUserChanged = 132;
    public static final int deepLinkOpened = 133;
    public static final int DIALOGS_NEED_RELOAD = 134;
    public static final int dialogsDeleted = 135;
    public static final int dialogsDidLoad = 136;
    public static final int dialogsNeedReload = 137;
    public static final int dialogsUpdated = 138;
    public static final int dialogUpdated = 139;
    public static final int didReceiveNewMessages = 140;
    public static final int didRemoveLauncherIcon = 141;
    public static final int didSetPasscode = 142;
    public static final int didUpdateConnectionState = 143;
    public static final int disablePagerScroll = 144;
    public static final int discoveryAdUpdated = 145;
    public static final int discoveryConfigLoaded = 146;
    public static final int discoveryConfigUpdated = 147;
    public static final int discoveryDataChanged = 148;
    public static final int discoveryEntriesLoaded = 149;
    public static final int discoveryGamesUpdated = 150;
    public static final int discoveryListChanged = 151;
    public static final int discoveryLiveUpdated = 152;
    public static final int discoveryMomentsUpdated = 153;
    public static final int discoveryRobotsUpdated = 154;
    /**
     * discoverySettingsChanged reuses discoveryEntriesLoaded's 149, so its posts are also
     * delivered to observers waiting for loaded entries, and the reverse.
     */
    public static final int discoverySettingsChanged = discoveryEntriesLoaded;
    public static final int discoveryViewVisibilityChanged = 156;
    public static final int dismissDialogPopup = 157;
    public static final int dismissProfile = 158;
    public static final int EMAIL_BIND_ERROR = 159;
    public static final int EMAIL_VERIFIED = 160;
    public static final int EMAIL_VERIFY_RESULT = 161;
    public static final int emojiDidLoad = 162;
    public static final int enablePagerScroll = 163;
    public static final int encryptedChatCreated = 164;
    public static final int encryptedChatUpdated = 165;
    public static final int errorCodeReceived = 166;
    public static final int EVENT_CALLS_CHANGED = 167;
    public static final int EVENT_CONNECTING = 168;
    public static final int EVENT_CONNECTION_STATE = 169;
    public static final int EVENT_GROUPS_CHANGED = 170;
    public static final int EVENT_PAY_CONFIG_LOADED = 171;
    public static final int EVENT_PHONE_UPDATED = 172;
    public static final int EVENT_PRIVACY_LOADED = 173;
    public static final int EVENT_PRIVACY_RELOAD = 174;
    public static final int EVENT_RPM_CONFIG_CHANGED = 175;
    public static final int EVENT_SETTINGS_CHANGED = 176;
    public static final int EVENT_USER_UPDATED = 177;
    public static final int EVENT_USERNAME_ENABLED = 178;
    public static final int fansStateUpdated = 179;
    public static final int featuredStickersDidLoad = 180;
    public static final int FILE_DID_FAIL = 181;
    public static final int FILE_DID_LOAD = 182;
    public static final int fileUploaded = 183;
    public static final int fileUploadFailed = 184;
    public static final int FINGERPAY_STATE_CHANGED = 185;
    public static final int FINISH_FRAGMENT_REQUEST = 186;
    public static final int finishArchive = 187;
    public static final int finishVoipActivity = 188;
    public static final int FLOATING_DROPPED = 189;
    public static final int FLOATING_PRESSED = 190;
    public static final int floatingChanged = 191;
    public static final int floatingDragState = 192;
    public static final int floatingRefresh = 193;
    public static final int floatingShow = 194;
    public static final int gameTypesLoaded = 195;
    public static final int gameWebViewClosed = 196;
    public static final int gifTabOpened = 197;
    public static final int globalLayoutChanged = 198;
    public static final int GREETING_RESULT = 199;
    public static final int GROUP_CREATE_UPDATE = 200;
    public static final int groupDataLoaded = 201;
    public static final int groupInfoUpdated = 202;
    public static final int groupListUpdated = 203;
    public static final int groupNickNameChanged = 204;
    public static final int guaranteedTradeCanceled = 205;
    public static final int guaranteedTradeCancelFailed = 206;
    public static final int guidanceCheckRequested = 207;
    public static final int guidanceConfigLoaded = 208;
    public static final int guidanceFinished = 209;
    public static final int guidanceStepFinished = 210;
    public static final int guideDismissed = 211;
    public static final int hideFloatWindow = 212;
    public static final int hideSdkFloatWindow = 213;
    public static final int ipUpdateStateChanged = 214;
    public static final int knockBuildSessionFailed = 215;
    public static final int knockChatVisible = 218;
    public static final int knockDeviceOut = 220;
    public static final int knockDoorOpened = 221;
    public static final int knockHeartBeatAck = 222;
    public static final int knockHeartBeatError = 223;
    public static final int knockKickRequest = 225;
    public static final int knockMatched = 227;
    public static final int knockMatchTimeout = 228;
    public static final int knockMediaMessageSent = 229;
    public static final int knockMessageAdded = 230;
    public static final int knockMessageReceived = 232;
    public static final int knockMessageSendFailed = 233;
    public static final int knockPeerLeave = 235;
    public static final int knockReceiving = 236;
    public static final int knockSendLimited = 237;
    public static final int knockSendUnlimited = 238;
    public static final int knockSessionNotBuild = 239;
    public static final int knockVoiceRecorded = 240;
    public static final int LAUNCH_MINI_APP_FALLBACK = 241;
    public static final int LAUNCH_MINI_APP_URL = 242;
    public static final int layoutChanged = 243;
    public static final int layoutDirectionLtr = 244;
    public static final int layoutDirectionRtl = 245;
    public static final int likeSent = 247;
    public static final int LOAD_MORE_FAILED = 248;
    public static final int localFilesLoaded = 249;
    public static final int loginCheckResult = 251;
    public static final int lookupByUsernameEnabled = 252;
    public static final int MAIN_REFRESH = 253;
    public static final int mainPageStateChanged = 254;
    public static final int mainScreenResumed = 255;
    public static final int mainUserInfoChanged = 256;
    public static final int MEDIA_DID_LOAD = 257;
    public static final int MEDIA_REFRESH_1 = 258;
    public static final int MEDIA_REFRESH_2 = 259;
    public static final int MEDIA_REFRESH_3 = 260;
    public static final int mediaCountDidLoad = 261;
    /**
     * The name is qualified with the class because NOTIFY_MEDIA_COUNT_LOADED is declared further
     * down, and Java rejects a simple-name forward reference in a static field initializer. The
     * value is therefore 393, and both names are one event.
     */
    public static final int mediaCountsLoaded = NotificationCenter.NOTIFY_MEDIA_COUNT_LOADED;
    public static final int mediaDidLoad = 263;
    public static final int mediaLoaded = 264;
    public static final int mediaReloadNeeded = 265;
    public static final int mediaStateChanged = 266;
    public static final int messageIdUpdated = 267;
    public static final int messageReceivedByServer = 268;
    public static final int MESSAGES_DID_LOAD = 269;
    public static final int MESSAGES_LOADED_BATCH = 270;
    public static final int messagesDeleted = 271;
    public static final int messagesDidLoad = 272;
    public static final int messagesDidRead = 273;
    public static final int messagesLoaded = 274;
    public static final int messagesReceived = 275;
    public static final int MINI_APP_HIDDEN = 276;
    public static final int MINI_APP_READY = 277;
    public static final int MINI_APP_SHOWN = 278;
    public static final int MINI_PROGRAM_CLOSE_APP = 279;
    public static final int MINI_PROGRAM_DISABLED = 280;
    public static final int MINI_PROGRAM_ENABLED = 281;
    public static final int MINI_PROGRAM_OBJECT = 282;
    public static final int MINI_PROGRAM_OPEN_BROWSER = 283;
    public static final int MINI_PROGRAM_OPEN_URL = 284;
    public static final int MINI_PROGRAM_OPEN_WEB = 285;
    public static final int MINI_PROGRAM_RESULT = 286;
    public static final int MINI_PROGRAM_TOP_APP_CHANGED = 287;
    public static final int minimizeVoipActivity = 288;
    public static final int miniProgramAccountChanged = 289;
    public static final int miniProgramAdStateChanged = 290;
    public static final int miniProgramBadgeUpdated = 291;
    public static final int miniProgramClosed = 292;
    public static final int miniProgramDeleteAreaChanged = 293;
    /** The applet info a page's share call fetched: the share menu shows for it (message, appId, hideFlag, canShare). */
    public static final int miniProgramDownload = NotificationCenter.miniProgramShowShareMenu;
    public static final int miniProgramDragEnded = 295;
    public static final int miniProgramDragMoved = 296;
    public static final int miniProgramDragStarted = 297;
    public static final int miniProgramGlobalChanged = 298;
    public static final int miniProgramHeaderExpanded = 299;
    public static final int miniProgramHeaderReset = 300;
    public static final int miniProgramMomentDismissed = 301;
    public static final int miniProgramMomentSendStatus = 302;
    public static final int miniProgramOpened = 303;
    public static final int miniProgramPayClosed = 304;
    public static final int miniProgramPayFinished = 305;
    public static final int miniProgramPluginFinished = 306;
    public static final int miniProgramSearchSettingChanged = 307;
    public static final int miniProgramSetting = 308;
    public static final int miniProgramShowShareMenu = 309;
    public static final int miniProgramStateChanged = 310;
    public static final int miniProgramsUpdated = 311;
    public static final int MOMENT_CHANGED = 312;
    public static final int MOMENT_CLEARED = 313;
    public static final int MOMENT_DELETED = 314;
    public static final int momentAdDetailLoaded = 315;
    public static final int momentAdRemoved = 316;
    public static final int momentAudioPlaybackFinished = 317;
    public static final int momentAudioProgress = 318;
    public static final int momentBadgeVisibilityChanged = 320;
    public static final int momentCommentDeleted = 321;
    public static final int momentDeleted = 322;
    public static final int momentDislikeChanged = 323;
    public static final int momentDotUpdated = 324;
    public static final int momentFooterShown = 325;
    public static final int momentGuideFinished = 326;
    public static final int momentHeaderTransparent = 327;
    public static final int momentItemChanged = 328;
    public static final int momentLikeChanged = 329;
    public static final int momentMediaUpdated = 330;
    public static final int momentMessagesUpdated = 331;
    public static final int momentPhotoCaptured = 332;
    public static final int momentPublished = 334;
    public static final int MOMENTS_LOADED = 335;
    public static final int MOMENTS_UPDATED = 336;
    public static final int momentSendScreenClosed = 337;
    public static final int momentSendScreenOpened = 338;
    public static final int momentSendStarted = 339;
    public static final int momentSendStatus = 340;
    public static final int momentSendStatusChanged = 341;
    public static final int momentSettingChanged = 342;
    public static final int momentSettingsChanged = 343;
    public static final int momentSettingsReload = 344;
    public static final int momentsLoadedMore = 345;
    public static final int momentsNeedRefreshItem = 346;
    public static final int momentsRefreshed = 347;
    public static final int momentsRefreshFailed = 348;
    public static final int momentsScrollToTop = 349;
    public static final int momentStateUpdated = 350;
    public static final int momentsUpdated = 351;
    public static final int momentUnreadEvent = 353;
    public static final int momentUnreadUpdated = 354;
    public static final int momentUsersLoaded = 355;
    public static final int momentVideoCaptured = 356;
    public static final int multiDeviceLoginChanged = 358;
    public static final int NEARBY_SETTING_CHANGED = 359;
    public static final int nearbyContactAccepted = 360;
    public static final int nearbyContactsUpdated = 361;
    public static final int nearbyDialogActionLoaded = 362;
    public static final int nearbyDialogListLoaded = 363;
    public static final int nearbyDialogReadLoaded = 364;
    /**
     * nearbyDialogUpdated takes GREETING_RESULT's 199, so greeting-result posts also reach
     * observers of nearby dialog updates, and the reverse.
     */
    public static final int nearbyDialogUpdated = GREETING_RESULT;
    public static final int nearbyGeoPointLoaded = 366;
    public static final int nearbyGroupsLoaded = 367;
    public static final int nearbyPageLoaded = 368;
    public static final int nearbyReplySent = 369;
    public static final int nearbySayHiLoaded = 370;
    public static final int nearbyStatusLoaded = 371;
    public static final int nearbyUnreadUpdated = 372;
    public static final int nearbyUsersLoaded = 373;
    public static final int nearbyVisibilityLoaded = 374;
    public static final int needDeleteDialog = 375;
    public static final int needRefreshFragment = 376;
    public static final int networkError = 377;
    public static final int newFriendsDidLoad = 378;
    /**
     * This is the third name on contactApplyStateChanged's 105, alongside
     * contactsUnreadCountUpdated.
     */
    public static final int newFriendsUpdated = contactApplyStateChanged;
    public static final int newMessages = 380;
    public static final int newMessagesReceived = 381;
    public static final int newSessionReceived = 382;
    public static final int NO_FULL_SCREEN = 383;
    public static final int nosecretTokenModified = 384;
    public static final int notificationsCountUpdated = 385;
    public static final int NOTIFY_ACTION_RESULT = 386;
    public static final int NOTIFY_BLOCKED_USERS_LOADED = 387;
    public static final int NOTIFY_BOT_INFO_LOADED = 388;
    public static final int NOTIFY_CONTACTS_LOADED = 389;
    public static final int NOTIFY_ENCRYPTED_CHAT_CREATED = 390;
    public static final int NOTIFY_ENCRYPTED_CHAT_UPDATED = 391;
    public static final int NOTIFY_GAME_GROUP_ENABLED = 392;
    public static final int NOTIFY_MEDIA_COUNT_LOADED = 393;
    public static final int NOTIFY_MEDIA_LOADED = 394;
    public static final int NOTIFY_NEW_MESSAGES = 395;
    public static final int NOTIFY_PROFILE_STATE_CHANGED = 396;
    public static final int NOTIFY_PROFILE_UPDATED = 397;
    public static final int NOTIFY_SETTINGS_CHANGED = 398;
    public static final int NOTIFY_UPDATE_INTERFACES = 399;
    public static final int NOTIFY_USER_INFO_LOADED = 400;
    public static final int oauthApplyAuthLoaded = 401;
    public static final int oauthBitmapLoaded = 403;
    public static final int oauthClientInfoLoaded = 404;
    public static final int oauthCloseRequested = 405;
    public static final int oauthLoadingFinished = 406;
    public static final int oauthResultReady = 408;
    public static final int oauthTokenLoaded = 409;
    public static final int onLauncherClosed = 410;
    public static final int onlineStatusChanged = 411;
    public static final int OPEN_CHAT_REQUEST = 412;
    public static final int OPEN_MINI_APP_TOP = 413;
    public static final int OPEN_URL_FLOATING = 414;
    public static final int openChatRequested = 415;
    public static final int openChatSearch = 416;
    public static final int openDigitalWallet = 417;
    public static final int openedChatChanged = 418;
    public static final int openExternalApp = 419;
    public static final int openOauthDialog = 420;
    public static final int openPayForMiniProgram = 421;
    public static final int openQRScanner = 422;
    public static final int openSearchInChat = 423;
    public static final int openSettingsPage = 424;
    public static final int ORDER_DETAIL_LOADED = 425;
    public static final int orderDetailLoaded = 426;
    public static final int orderPayClose = 427;
    public static final int orderPayError = 428;
    public static final int orderPayPageClosed = 429;
    public static final int orderPayResult = 430;
    public static final int orderPayStateChanged = 431;
    public static final int otherAccountsHaveUnread = 432;
    public static final int otherAccountsUnreadChanged = 433;
    public static final int ownershipTransferCancelled = 434;
    public static final int ownershipTransferFailed = 435;
    public static final int ownershipTransferred = 436;
    public static final int participantsChanged = 437;
    public static final int passwordSettingsChanged = 438;
    public static final int passwordSettingsUpdated = 439;
    public static final int payConfigDidLoad = 442;
    public static final int payConfigFailed = 443;
    public static final int payConfigLoaded = 444;
    public static final int PaymentConfirmed = 445;
    public static final int paymentSuccess = 446;
    public static final int payOrderFailed = 447;
    public static final int payOrderSuccess = 448;
    public static final int payPasswordSet = 449;
    public static final int payResultDidLoad = 450;
    public static final int phoneChanged = 451;
    public static final int PHOTO_DID_LOAD = 452;
    public static final int premiumInfoUpdated = 453;
    public static final int premiumUpdated = 454;
    public static final int privateSettingsSaved = 455;
    public static final int profileClosing = 456;
    public static final int profileDataDidLoad = 457;
    public static final int profileUpdated = 458;
    // One event with RED_PACKET_UPDATED: PwdRpController posts it, PwdRpActivity observes that name.
    public static final int pwdRpConfigLoaded = 477;
    public static final int qrCodeUpdated = 460;
    public static final int qrLoginViewCreated = 461;
    public static final int reactionsChanged = 462;
    public static final int recentDocumentsDidLoad = 463;
    public static final int recentImagesDidLoad = 464;
    public static final int recentMiniProgramsChanged = 465;
    public static final int rechargeLimitLoaded = 466;
    public static final int rechargeLimitLoadFailed = 467;
    public static final int recommendFriendsChanged = 468;
    public static final int recordError = 469;
    public static final int recordFinished = 470;
    public static final int recordInterrupted = 471;
    public static final int recordProgressChanged = 472;
    public static final int recordSent = 473;
    public static final int recordStartError = 474;
    public static final int recordStopped = 475;
    public static final int recordTooShort = 476;
    /**
     * This holds the literal 477 that pwdRpConfigLoaded also uses. Neither refers to the other, so
     * the two stay one event only while both literals are changed together.
     */
    public static final int RED_PACKET_UPDATED = 477;
    public static final int redpacketsLoaded = 478;
    public static final int redPacketUpdated = 479;
    public static final int RELOAD_MOMENTS = 480;
    public static final int replyCommentAdded = 481;
    public static final int reportMiniProgram = 482;
    public static final int requestFloatingDragState = 483;
    public static final int resetQrScanResult = 484;
    public static final int resetWalletPassword = 485;
    public static final int screenCaptured = 487;
    public static final int screenOrientationLandscape = 488;
    public static final int screenOrientationPortrait = 489;
    public static final int screenRecording = 490;
    public static final int SCROLL_TO_MOMENT = 491;
    public static final int sdkLaunchRequested = 492;
    public static final int sdkScanCancelled = 493;
    public static final int searchLayoutCollapsed = 494;
    public static final int searchLayoutExpanded = 495;
    public static final int securitySettingsLoaded = 496;
    public static final int selectedUserRemoved = 497;
    public static final int selfInfoReload = 498;
    public static final int selfInfoUpdated = 499;
    public static final int sessionsCountChanged = 500;
    public static final int sessionsLoaded = 501;
    public static final int sessionTerminated = 502;
    public static final int settingsChanged = 503;
    public static final int SHARE_TO_APP_MESSAGE = 504;
    public static final int shareDialogDismissed = 505;
    public static final int shareDialogShown = 506;
    public static final int shareMiniProgramToFriends = 507;
    public static final int shareMiniProgramToMoments = 508;
    public static final int shortcutLinkOpened = 509;
    public static final int SHOW_INPUT_ERROR = 510;
    public static final int showAlert = 511;
    public static final int showErrorMessage = 512;
    public static final int showHint = 513;
    public static final int showToast = 514;
    public static final int showToastMessage = 515;
    public static final int showUserInfo = 516;
    public static final int showWallet = 517;
    public static final int SMS_CODE_FAILED = 518;
    public static final int SMS_CODE_RESENT = 519;
    public static final int SMS_CODE_SENT = 520;
    public static final int stackPopped = 521;
    public static final int starStateChanged = 523;
    public static final int statusListChanged = 524;
    public static final int statusListLoaded = 525;
    public static final int statusListUpdated = 526;
    public static final int statusUpdated = 527;
    public static final int stickerAmountsLoaded = 528;
    public static final int stickerListChanged = 529;
    public static final int stickerListLoaded = 530;
    public static final int stickerLoopDisabled = 531;
    public static final int stickerLoopEnabled = 532;
    public static final int stickersDidLoad = 533;
    public static final int stickerSetInstallFinished = 534;
    public static final int stickerSetsUpdated = 535;
    public static final int stickerSetUsersDidLoad = 536;
    public static final int stickersTabOpened = 537;
    public static final int stickerStoreReloadRequested = 538;
    public static final int STOP_VIDEO = 539;
    public static final int stopMomentMedia = 540;
    public static final int storiesUpdated = 541;
    public static final int syncStatusChanged = 542;
    public static final int SYSTEM_CONFIG = 543;
    public static final int textCommentAdded = 544;
    public static final int themeUpdated = 546;
    public static final int toggleChatHistoryVisibility = 547;
    public static final int tokenFetchListener = 548;
    public static final int transactionCheckFailed = 549;
    public static final int transactionCompleted = 550;
    public static final int transactionConfigFailed = 551;
    public static final int transactionConfigLoaded = 552;
    public static final int transactionConfigLoadFailed = 553;
    public static final int transactionFailed = 554;
    public static final int transactionHandlingFailed = 555;
    public static final int transactionHandlingLoaded = 556;
    public static final int transactionStatusChecked = 557;
    public static final int transactionStatusLoaded = 558;
    public static final int transactionStatusLoadFailed = 559;
    public static final int transferActionDone = 560;
    public static final int transferActionError = 561;
    public static final int transferActionMessage = 562;
    public static final int transferConfigLoaded = 563;
    public static final int transferError = 564;
    public static final int transferInfoReceived = 565;
    public static final int transferStateChanged = 566;
    public static final int TRANSITION_STATE_CHANGED = 567;
    public static final int unlikeSent = 568;
    public static final int UNREAD_STATE = 569;
    public static final int unreadCountChanged = 570;
    public static final int unreadCountersRefresh = 571;
    public static final int unreadMomentsUpdated = 572;
    public static final int unreadUpdated = 573;
    public static final int UPDATE_AVAILABLE = 574;
    public static final int updateInterfaces = 575;
    public static final int USER_DID_UPDATE = 578;
    public static final int USER_FULL_UPDATED = 580;
    public static final int USER_INFO_UPDATED = 581;
    public static final int userContactChanged = 582;
    public static final int userDataChanged = 583;
    public static final int userDataUpdated = 584;
    public static final int userDetailsChanged = 585;
    public static final int userInfoDidLoad = 587;
    public static final int userInfoLoaded = 588;
    public static final int userInfoUpdated = 589;
    public static final int userLoggedIn = 590;
    public static final int usernameChanged = 591;
    public static final int userProfileChanged = 592;
    public static final int userSettingsLoaded = 594;
    public static final int userStatusChanged = 595;
    public static final int userStatusNeedRefresh = 596;
    public static final int userStatusUpdated = 597;
    public static final int userUpdated = 598;
    public static final int VERIFY_RESULT = 599;
    public static final int verifyStatusLoaded = 600;
    public static final int voipActivityCreated = 601;
    public static final int voipActivityResumed = 602;
    public static final int voipCallFinished = 603;
    public static final int voipCallStarted = 604;
    public static final int voipOverlayRequested = 605;
    public static final int voipOverlayRestored = 606;
    public static final int voipStatusChanged = 607;
    public static final int WALLET_ADS_LOADED = 608;
    public static final int WALLET_ASSETS = 609;
    public static final int WALLET_INFO_UPDATED = 610;
    public static final int WALLET_MAIN_INFO = 611;
    public static final int walletAccountChanged = 612;
    public static final int walletAddressSelected = 613;
    public static final int walletAdsDidLoad = 614;
    public static final int walletAssetsDidLoad = 615;
    public static final int walletAssetsDidUpdate = 616;
    public static final int walletAssetsLoaded = 617;
    public static final int walletAssetsUpdated = 618;
    public static final int walletAuthFailed = 619;
    public static final int walletBalanceChanged = 620;
    public static final int walletBalanceLoaded = 621;
    public static final int walletBalanceLoadFailed = 622;
    public static final int walletBalanceUpdated = 623;
    public static final int walletBindEmailFailed = 624;
    public static final int walletBindEmailSuccess = 625;
    public static final int walletChangePwdFailed = 626;
    public static final int walletChangePwdSuccess = 627;
    public static final int walletCheckPwdFailed = 628;
    public static final int walletCheckPwdSuccess = 629;
    public static final int walletClosed = 630;
    public static final int walletCoinDetailUpdated = 631;
    public static final int walletCoinFocusChanged = 632;
    public static final int walletCoinUpdated = 633;
    public static final int walletCurrencyChanged = 634;
    public static final int walletDetailUpdated = 635;
    public static final int walletGetEmailCodeFailed = 636;
    public static final int walletGetEmailCodeSuccess = 637;
    public static final int walletInfoDidLoad = 638;
    public static final int walletInfoDidUpdate = 639;
    public static final int walletInfoUpdated = 640;
    public static final int walletLimitUpdated = 641;
    public static final int walletLoadingFinished = 642;
    public static final int walletLoadingStarted = 643;
    public static final int walletMonthSumLoaded = 644;
    public static final int walletNoSecretPwdVerified = 645;
    public static final int walletNotActivated = 646;
    public static final int walletOrdersChanged = 647;
    public static final int walletOrdersFinished = 648;
    public static final int walletOrdersLoaded = 649;
    public static final int walletPasswordStateChanged = 650;
    public static final int walletPayFailed = 651;
    public static final int walletPayPasswordEntered = 652;
    public static final int walletPayRequestFinished = 653;
    public static final int walletPaySetFailed = 654;
    public static final int walletPaySetSucceeded = 655;
    public static final int walletPaySettingsDidLoad = 656;
    public static final int walletPaySetUpdated = 657;
    public static final int walletPaySucceeded = 658;
    public static final int walletPwdRequestFailed = 659;
    public static final int walletRatesChanged = 660;
    public static final int walletRequestError = 661;
    public static final int walletRequestFailed = 662;
    public static final int walletResetPwdFailed = 663;
    public static final int walletResetPwdSuccess = 664;
    public static final int walletResponseError = 665;
    public static final int walletResultReceived = 666;
    public static final int walletSecurityUpdated = 667;
    public static final int walletSetPwdFailed = 668;
    public static final int walletSetPwdSuccess = 669;
    public static final int walletSettingsChanged = 670;
    public static final int walletStateChanged = 671;
    public static final int walletStateChecked = 672;
    public static final int walletStatusChanged = 673;
    public static final int walletStatusUpdated = 674;
    public static final int walletTitleChanged = 675;
    public static final int walletTokensChanged = 676;
    public static final int walletUpdate = 677;
    public static final int walletWithdrawError = 678;
    public static final int WALLPAPERS_DID_LOAD = 679;
    public static final int web3ScanResult = 680;
    public static final int withdrawError = 681;
    public static final int withdrawFailed = 682;
    public static final int withdrawLimitLoaded = 683;
    public static final int withdrawLimitLoadFailed = 684;
    public static final int withdrawRequested = 685;
    public static final int withdrawSuccess = 686;

    // One event that its producer and its consumers name differently: each consumer's name carries the producer's id.
    public static final int coverChanged = COVER_CHANGED;
    /**
     * momentAudioRecorded is recordFinished's 470, so an observer of this name gets every
     * recordFinished post, whatever recording produced it.
     */
    public static final int momentAudioRecorded = recordFinished;
    /**
     * momentPhotoTaken and momentVideoRecorded below carry the capture events' 332 and 356.
     */
    public static final int momentPhotoTaken = momentPhotoCaptured;
    public static final int momentVideoRecorded = momentVideoCaptured;
    /**
     * UPVOTE_EVENT, LIKE_CHANGED and UPVOTE_CHANGED all sit on momentLikeChanged's 329. Each of
     * them receives the others' posts and every momentLikeChanged post.
     */
    public static final int UPVOTE_EVENT = momentLikeChanged;
    public static final int LIKE_CHANGED = momentLikeChanged;
    public static final int UPVOTE_CHANGED = momentLikeChanged;
    /**
     * textCommentRemoved and COMMENT_REMOVED below both map to momentCommentDeleted's 321.
     */
    public static final int textCommentRemoved = momentCommentDeleted;
    public static final int COMMENT_REMOVED = momentCommentDeleted;
    public static final int userRemoved = selectedUserRemoved;
    public static final int oauthResult = oauthResultReady;
    public static final int oauthAvatarLoaded = oauthBitmapLoaded;
    public static final int momentUnreadChanged = momentUnreadEvent;
    public static final int starFriendUpdated = starStateChanged;
    public static final int knockMessageFailed = knockMessageSendFailed;
    public static final int knockMessageSent = knockMessageAdded;
    /**
     * knockChatEnded is knockPeerLeave's 235, and knockKicked below is knockDeviceOut's 220.
     */
    public static final int knockChatEnded = knockPeerLeave;
    public static final int knockKicked = knockDeviceOut;
    public static final int knockChatInvalid = knockSessionNotBuild;
    /**
     * knockConnecting is knockHeartBeatError's 223 and knockLoadingFinished is knockHeartBeatAck's
     * 222. As a result, a heartbeat error post reaches connecting observers, and an
     * acknowledgement post reaches loading-finished observers.
     */
    public static final int knockConnecting = knockHeartBeatError;
    public static final int knockLoadingFinished = knockHeartBeatAck;
    /**
     * bankListReceived takes bankSelected's 27, so it is delivered together with bank selection
     * posts.
     */
    public static final int bankListReceived = bankSelected;
    /**
     * scanQRResult shares web3ScanResult's 680.
     */
    public static final int scanQRResult = web3ScanResult;
    /**
     * USER_FULL_LOADED and userFullDidLoad both alias USER_FULL_UPDATED's 580.
     */
    public static final int USER_FULL_LOADED = USER_FULL_UPDATED;
    public static final int userFullDidLoad = USER_FULL_UPDATED;
    /**
     * PAY_SETTINGS_FAILED and PAY_SETTINGS_UPDATED below carry walletPaySetFailed's 654 and
     * walletPaySetSucceeded's 655.
     */
    public static final int PAY_SETTINGS_FAILED = walletPaySetFailed;
    public static final int PAY_SETTINGS_UPDATED = walletPaySetSucceeded;

    /**
     * This is the account number of the global center, so its delegates receive -1 as the account
     * argument.
     */
    private static final int GLOBAL = -1;
    /**
     * There is one slot per account, filled lazily by getInstance(int). An index outside 0 to
     * length minus one never reaches this array.
     */
    private static final NotificationCenter[] Instance = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    /**
     * volatile lets the double-checked locking in getGlobalInstance publish a fully built center
     * to threads that read the field without the lock.
     */
    private static volatile NotificationCenter globalInstance;

    /**
     * This value is passed unchanged to every delegate call, so a delegate registered with several
     * centers can tell which account posted.
     */
    private final int currentAccount;
    /**
     * Per id, this holds the delegates in registration order, which is also the delivery order. A
     * list is created on the first add and stays in the map, possibly empty, after removals.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    /**
     * These are removals requested while a delivery runs. They are held back so the list being
     * iterated keeps its indices. The delivery loop skips any delegate listed here for the current
     * id, so a removed delegate gets no further calls even before the list changes.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> removeAfterBroadcast = new SparseArray<>();
    /**
     * These are additions requested while a delivery runs. They take effect afterwards, so a
     * delegate added from inside a callback does not receive the post that is in progress.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> addAfterBroadcast = new SparseArray<>();
    /**
     * These are posts held back by an animation, in arrival order, each with the args array it was
     * posted with.
     */
    private final ArrayList<DelayedPost> delayedPosts = new ArrayList<>();
    /**
     * This counts nested deliveries: a delegate that posts from inside its callback raises it to
     * 2. Deferred adds and removes are applied only when it falls back to 0.
     */
    private int broadcasting;
    private boolean animationInProgress;
    /**
     * These are the ids that still deliver during an animation. A null array means that none do.
     */
    private int[] allowedNotifications;

    public interface NotificationCenterDelegate {
        /**
         * It is called on the main thread with the event id, the posting center's account (-1 for
         * the global center) and the args as posted.
         */
        void didReceivedNotification(int id, int account, Object... args);
    }

    /**
     * A held post keeps a reference to the caller's args array for replay.
     */
    private static class DelayedPost {
        private final int id;
        private final Object[] args;

        private DelayedPost(int id, Object[] args) {
            this.id = id;
            this.args = args;
        }
    }

    /**
     * Maps an account number to its center and creates the center on first use. Any out-of-range
     * number, negative or at least MAX_ACCOUNT_COUNT, gets the global center instead. For example,
     * getInstance(-1) and getGlobalInstance() return the same object.
     */
    public static NotificationCenter getInstance(int num) {
        if (num < 0 || num >= Instance.length) {
            return getGlobalInstance();
        }
        // The slot is read without the lock first; only a miss takes the class lock and checks
        // again. This way at most one center is created per slot, even when two threads race on an
        // empty slot.
        NotificationCenter localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    // The center stores num as its currentAccount, so its delegates receive that
                    // account number.
                    Instance[num] = localInstance = new NotificationCenter(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns the global center, not account 0's center.
     */
    public static NotificationCenter getInstance() {
        return getGlobalInstance();
    }

    public static NotificationCenter getGlobalInstance() {
        // This uses the same double-checked pattern as getInstance(int), on the same class lock.
        NotificationCenter localInstance = globalInstance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = globalInstance;
                if (localInstance == null) {
                    globalInstance = localInstance = new NotificationCenter(GLOBAL);
                }
            }
        }
        return localInstance;
    }

    /**
     * A center built directly here is not stored in Instance or globalInstance. getInstance
     * therefore never returns it, and its posts reach only the observers added to it directly.
     */
    public NotificationCenter(int account) {
        currentAccount = account;
    }

    public void setAllowedNotificationsDuringAnimation(int[] notifications) {
        // The array reference is stored as given. It is consulted, through isAllowed, only while
        // the animation flag is set.
        allowedNotifications = notifications;
    }

    /**
     * Setting true only raises the flag, and setting false replays the held posts in arrival
     * order. For example, with allowed {a}, posts b, a, c made during an animation deliver a at
     * once, then b and c when the flag clears.
     */
    public void setAnimationInProgress(boolean value) {
        animationInProgress = value;
        if (!animationInProgress && !delayedPosts.isEmpty()) {
            // The queue is copied and cleared before replay because a delegate may start another
            // animation during the replay. New held posts then land in the emptied queue instead
            // of the list being looped over.
            ArrayList<DelayedPost> posts = new ArrayList<>(delayedPosts);
            delayedPosts.clear();
            // Each replay passes the thread and animation checks again. If a delegate sets the
            // flag during replay, the remaining posts are queued once more instead of being
            // delivered.
            for (DelayedPost post : posts) {
                postNotificationName(post.id, post.args);
            }
        }
    }

    /** Drops the posts of this event that wait for the animation to end. */
    public void cancelPending(int id) {
        // The loop walks from the end so removing by index does not shift an entry it has not
        // visited yet. For example, with ids [x, x, y] and id x, index 2 is kept, then 1 and 0 are
        // removed, leaving [y].
        for (int a = delayedPosts.size() - 1; a >= 0; a--) {
            if (delayedPosts.get(a).id == id) {
                delayedPosts.remove(a);
            }
        }
    }

    public void postNotification(int id, Object... args) {
        // postNotification behaves exactly like postNotificationName.
        postNotificationName(id, args);
    }

    /**
     * Delivers one event to the current observers of id. A caller on the main thread gets
     * synchronous delivery, so every delegate has run when the call returns. A caller on another
     * thread returns at once, and delivery happens later.
     */
    public void postNotificationName(int id, Object... args) {
        // Off the main thread, the call is rescheduled on the UI thread with the same id and args
        // and re-enters here. The animation check and the delivery below therefore run on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        // A held post is not delivered now. It waits until setAnimationInProgress(false) replays
        // it, unless cancelPending drops it first.
        if (animationInProgress && !isAllowed(id)) {
            delayedPosts.add(new DelayedPost(id, args));
            return;
        }
        // The counter is raised before looping, so any addObserver or removeObserver a delegate
        // calls is deferred rather than changing the list under iteration.
        broadcasting++;
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        // Null means nobody has registered this id yet; an empty list means every observer was
        // removed.
        if (objects != null && !objects.isEmpty()) {
            // This indexed loop runs over the live list. The list does not change here, because
            // adds and removes are deferred while broadcasting is non-zero.
            for (int a = 0; a < objects.size(); a++) {
                NotificationCenterDelegate obj = objects.get(a);
                // The lookup is repeated on each step because an earlier delegate in this loop, or
                // a nested post, may have asked to remove a later one. That later delegate is then
                // skipped.
                ArrayList<NotificationCenterDelegate> removed = removeAfterBroadcast.get(id);
                if (removed != null && removed.contains(obj)) {
                    continue;
                }
                // A delegate that posts again from here nests: the inner call raises broadcasting
                // to 2 and leaves the deferred changes to this outer call.
                obj.didReceivedNotification(id, currentAccount, args);
            }
        }
        broadcasting--;
        // Only the outermost delivery applies deferred changes. removeObserver and addObserver
        // then run with broadcasting at 0, so they act on the observer lists directly.
        if (broadcasting == 0) {
            // Removals always run before additions, whatever order they were requested in. A
            // delegate that is both removed and added during one delivery therefore ends up
            // registered once.
            for (int a = 0; a < removeAfterBroadcast.size(); a++) {
                int key = removeAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : removeAfterBroadcast.get(key)) {
                    removeObserver(observer, key);
                }
            }
            // The map is cleared only after every queued removal has been applied. removeObserver,
            // running with broadcasting at 0, does not touch this map, so iterating it above is
            // undisturbed.
            removeAfterBroadcast.clear();
            for (int a = 0; a < addAfterBroadcast.size(); a++) {
                int key = addAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : addAfterBroadcast.get(key)) {
                    // addObserver ignores a delegate already in the list, so a deferred add for a
                    // delegate that is still registered changes nothing.
                    addObserver(observer, key);
                }
            }
            addAfterBroadcast.clear();
        }
    }

    /**
     * This is a linear scan of the allowed array. With no array set, every id is held while an
     * animation runs.
     */
    private boolean isAllowed(int id) {
        if (allowedNotifications != null) {
            for (int allowed : allowedNotifications) {
                if (allowed == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        // A null observer is ignored rather than stored.
        if (observer == null) {
            return;
        }
        // During a delivery, the add is queued without a duplicate check. The check happens when
        // the add is applied at the end of the outermost delivery.
        if (broadcasting != 0) {
            listFor(addAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = listFor(observers, id);
        // A delegate is listed at most once per id. Registering twice still yields one call per
        // post, and a single removeObserver undoes it.
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    /**
     * Removing a delegate that is not registered, or from an id with no list, does nothing.
     */
    public void removeObserver(NotificationCenterDelegate observer, int id) {
        // During a delivery, the removal is queued for later, but it counts at once for delivery:
        // the loop in postNotificationName skips queued delegates for this id.
        if (broadcasting != 0) {
            listFor(removeAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
    }

    /**
     * Returns the map's list for id, first creating and storing an empty one if none exists, so
     * callers can add to it without a null check.
     */
    private static ArrayList<NotificationCenterDelegate> listFor(SparseArray<ArrayList<NotificationCenterDelegate>> map, int id) {
        ArrayList<NotificationCenterDelegate> objects = map.get(id);
        if (objects == null) {
            map.put(id, objects = new ArrayList<>());
        }
        return objects;
    }
}
