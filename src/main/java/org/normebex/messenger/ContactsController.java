/*
 * Keeps one account's contact state in memory: the server contact list (contactList and
 * contactsById) with its name sections, the device phone-book entries (contactsByPhone,
 * contactsByNumber, sortedContacts), incoming contact requests (contactApplies) with their unread
 * count, and the privacy rules loaded per key. A load goes through loadContacts, either from the
 * local cache or from the server, and ends in PostContactsLoadedRunnable, which replaces the list,
 * sorts it on Utilities.globalQueue and posts contactsDidLoad. After a cache load the server is
 * asked with computeContactsHash, so an unchanged list only flips ready. Pushed changes enter
 * processContactChanges and are buffered in pendingUpdateIds until contactsUnchanged and ready
 * both hold, then applied by processContactUpdates. Most network replies hop to the UI thread
 * before touching list fields, and sorting works on copies off that thread, publishing results
 * back through AndroidUtilities.runOnUIThread.
 */
package org.normebex.messenger;

import android.content.SharedPreferences;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import x260ky.m720gs.a2m0t.wz00h.R;

import kotlin.Pair;

import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.StringCollator;
import org.normebex.ui.nearby.NearbyCache;

import pinyin.PinyinHelper;

/**
 * Extends AccountAccessor, whose getters (getUserConfig, getMessagesController,
 * getConnectionsManager and the rest) reach this account's other services; accountId used
 * throughout is inherited from there as well.
 */
public class ContactsController extends AccountAccessor implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Codes compared with the value NearbyCache.Companion.membersOf returns in addContactFromUser,
     * choosing which ContactApplyFrom subtype a friend request uses. The negative 4 and 5 pick the
     * same subtype as their positive twins but fall back to the cached link when the user's own
     * phone or username is missing; -13 and 13 behave the same.
     */
    public static final int TYPE_CODE_MINUS_4 = -4;
    public static final int TYPE_CODE_MINUS_5 = -5;
    public static final int TYPE_CODE_1 = 1;
    public static final int TYPE_CODE_2 = 2;
    public static final int TYPE_CODE_3 = 3;
    public static final int TYPE_CODE_4 = 4;
    public static final int TYPE_CODE_5 = 5;
    public static final int TYPE_CODE_6 = 6;
    public static final int TYPE_CODE_7 = 7;
    public static final int TYPE_CODE_8 = 8;
    public static final int TYPE_CODE_9 = 9;
    public static final int TYPE_CODE_10 = 10;
    public static final int TYPE_CODE_11 = 11;
    public static final int TYPE_CODE_12 = 12;
    public static final int TYPE_CODE_13 = 13;
    public static final int TYPE_CODE_MINUS_13 = -13;
    public static final int RESULT_CODE_10001 = 10001;
    public static final int RESULT_CODE_10002 = 10002;
    public static final int RESULT_CODE_10003 = 10003;
    public static final int RESULT_CODE_10004 = 10004;
    public static final int RESULT_CODE_10005 = 10005;
    public static final int RESULT_CODE_10006 = 10006;
    public static final int RESULT_CODE_10007 = 10007;
    public static final int RESULT_CODE_10008 = 10008;
    public static final int RESULT_CODE_10009 = 10009;
    public static final int RESULT_CODE_10010 = 10010;
    public static final int RESULT_CODE_10011 = 10011;
    public static final int RESULT_CODE_10012 = 10012;
    public static final int RESULT_CODE_10013 = 10013;
    /**
     * Cap on the requests kept by applyContactUpdates; beyond it the smallest apply ids are
     * dropped first, so 103 held entries lose their three lowest ids and those senders' index
     * entries.
     */
    private static final int MAX_RECENT_APPLIES = 100;

    /**
     * Set from the GetTtlRequest reply in loadPrivacyRules or by setTtl; ttlLoadState tracks that
     * request with the same 0, 1, 2 states as the privacy rule loads.
     */
    private int ttlDays;
    /**
     * Rule lists as setRules and getRules number them; loadPrivacyRules fills each from one
     * request per privacy key. Both accessors map type 6 to rulesOfType7 and type 7 to
     * rulesOfType6, so the field suffix and the type number differ for those two.
     */
    private ArrayList<TLRPC.PrivacyRule> rulesOfType1, rulesOfType2, rulesOfType5, rulesOfType6;
    private ArrayList<TLRPC.PrivacyRule> rulesOfType3 = null;
    private ArrayList<TLRPC.PrivacyRule> rulesOfType4, rulesOfType7;
    /**
     * Holds the rules of the status-timestamp key, and is what getRules returns and setRules
     * writes for any type outside 1 to 7.
     */
    private ArrayList<TLRPC.PrivacyRule> rulesOfOtherType;
    /**
     * One state per privacy request in loadPrivacyRules: 0 means not asked or failed, so the next
     * call sends again; 1 means in flight; 2 means its rules are held. The needsRules methods
     * report anything but 2, and resetPrivacyRules moves only 2 back to 0 so an in-flight request
     * is never sent twice.
     */
    private int loadStateL;
    private int loadStateM;
    private int loadStateN;
    private int loadStateO;
    private int loadStateP;
    private int loadStateQ;
    private int loadStateR;
    private int loadStateS;
    private int ttlLoadState;
    private boolean contactsMigrated;

    int loadCounter;
    /**
     * True once the server answered not-modified to a hashed request. Together with ready it lets
     * processContactChanges apply pushes at once instead of buffering them, and syncContacts skips
     * a reload while it is set.
     */
    boolean contactsUnchanged;
    /**
     * True once a server-confirmed list is held: set by a not-modified reply or by posting a
     * server list; posting a cache list leaves it as it was.
     */
    boolean ready;
    boolean initialized;
    /**
     * Guarded by loadLock. loadLock is static, so every account's instance synchronizes on the
     * same object, though each guards its own flag.
     */
    boolean loading;
    final static Object loadLock = new Object();
    /**
     * Signed user ids from pushes that came before the list was confirmed: positive means added,
     * negative removed. A new id removes one buffered opposite and is then buffered itself, so 5
     * followed by -5 leaves only -5; onContactsLoaded replays the rest after a not-modified reply.
     */
    ArrayList<Integer> pendingUpdateIds = new ArrayList<>();

    /**
     * One device phone-book contact. numbers holds raw numbers as read, sourceNumbers their
     * normalized forms, and flags a per-number mark, all at the same indexes; readPhoneBook starts
     * each flag at 0, contact additions set 0 and removals set 1, so the three lists must grow and
     * shrink together.
     */
    public static class ContactEntry {

        public TLRPC.User user;
        public TLRPC.ContactRecord contact;

        public ArrayList<String> numbers = new ArrayList<>();
        public ArrayList<String> usernames = new ArrayList<>();
        public ArrayList<String> sourceNumbers = new ArrayList<>();
        public ArrayList<Integer> flags = new ArrayList<>();

        public int rank;
        public String middleName;
        public String firstName;
        public String lastName;
        public int contactId;
        public String contactKey;

        /**
         * Joins the non-empty parts with single spaces in first, middle, last order: "Ann", null,
         * "Lee" gives "Ann Lee", and all empty gives "". It is the key buildSectionIndex collates
         * and turns into pinyin.
         */
        public String getFullName() {
            StringBuilder name = new StringBuilder();
            if (!TextUtils.isEmpty(firstName)) {
                name.append(firstName);
            }
            if (!TextUtils.isEmpty(middleName)) {
                if (name.length() > 0) {
                    name.append(" ");
                }
                name.append(middleName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                if (name.length() > 0) {
                    name.append(" ");
                }
                name.append(lastName);
            }
            return name.toString().trim();
        }
    }
    /**
     * The server contact list; contactsById indexes the same records by user id, and every add and
     * remove below changes both. PostContactsLoadedRunnable replaces both with new objects instead
     * of mutating them.
     */
    public ArrayList<TLRPC.ContactRecord> contactList = new ArrayList<>();
    public ConcurrentHashMap<Integer, TLRPC.ContactRecord> contactsById = new ConcurrentHashMap<>(20, 1.0f, 2);
    /**
     * Section title to contact rows, published by setSections on the UI thread. Besides the
     * name-key sections it may hold the localized star and online sections, whose rows also sit in
     * their name-key section; sectionTitles lists only the name-key sections.
     */
    public HashMap<String, ArrayList<TLRPC.ContactRecord>> sectionMap = new HashMap<>();
    public ArrayList<String> sectionTitles = new ArrayList<>();

    /**
     * Ordered by apply id, so firstEntry is the lowest id and lastKey the newest. applyIdByUser
     * maps a sender's user id to the one apply id held for them; applyApplyState replaces both
     * maps together.
     */
    public TreeMap<Integer, TLRPC2.ContactApplication> contactApplies = new TreeMap<>();
    public HashMap<Integer, Integer> applyIdByUser = new HashMap<>();
    /**
     * Starts from the count ApplyStore saved, so the badge survives restarts; the code below
     * writes each new value back there.
     */
    public int unreadCount = getApplyStore().getApplyUnreadCount();

    public HashMap<String, TLRPC.User> pendingContactsByPhone = new HashMap<>();

    /**
     * Phone-book sections built by buildSectionIndex from sortedContacts, keyed by the first
     * pinyin letter of the full name.
     */
    public ArrayList<String> indexTitles = new ArrayList<>();
    public HashMap<String, ArrayList<ContactEntry>> contactsByLetter = new HashMap<>();

    /**
     * Static and shared by every account; only the constructor for slot 0 fills it, mapping
     * accented capitals to plain ones.
     */
    private static HashMap<String, String> letterMap = new HashMap<>();

    public ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * Phone-book entries; copyContactMap and migrateContacts key them by contact key.
     * contactsByNumber is looked up by a user's phone to reach the entry that holds that number
     * and flip its flag.
     */
    public HashMap<String, ContactEntry> contactsByPhone = new HashMap<>();
    public HashMap<String, ContactEntry> contactsByNumber = new HashMap<>();
    /**
     * Rebuilt by rebuildSortedContacts from contactsByPhone without the account's own number;
     * buildSectionIndex reads it.
     */
    public ArrayList<ContactEntry> sortedContacts = new ArrayList<>();
    /**
     * Set by addContactFromUser for a token source and read by sendContactApply in the same call,
     * which copies it into request.source.
     */
    private String sourceToken;
    /**
     * Invite text cached in preferences or fetched by fetchInviteLink; getInviteText falls back to
     * the configured host while it is null.
     */
    private String inviteLink;

    /**
     * Set when fetchInviteLink sends a request and cleared only when a non-empty answer is saved.
     */
    private boolean inviteLinkRequested;

    /**
     * Five account slots filled lazily; an index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static volatile ContactsController[] instances = new ContactsController[5];

    /**
     * Double-checked creation: the unlocked read is the fast path, and the second read under the
     * class lock keeps two threads from building two controllers for one slot.
     */
    public static ContactsController getInstance(int num) {
        ContactsController localInstance = instances[num];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new ContactsController(num);
                }
            }
        }
        return localInstance;
    }

    //creations and initializations

    public ContactsController(int instance) {
        super(instance);

        // needGetStatuses is set by reloadStatuses and removed only when its reply succeeds, so a
        // reload cut short before then is retried when the controller is built.
        if (getUserConfig().getPreferences().getBoolean("needGetStatuses", false)) {
            reloadStatuses();
        }

        // letterMap is static, so filling it once from slot 0 serves all accounts; other slots see
        // it empty until slot 0 exists.
        if (instance == 0) {
            letterMap.put("À", "A");
            letterMap.put("Á", "A");
            letterMap.put("Ä", "A");
            letterMap.put("Ù", "U");
            letterMap.put("Ú", "U");
            letterMap.put("Ü", "U");
            letterMap.put("Ì", "I");
            letterMap.put("Í", "I");
            letterMap.put("Ï", "I");
            letterMap.put("È", "E");
            letterMap.put("É", "E");
            letterMap.put("Ê", "E");
            letterMap.put("Ë", "E");
            letterMap.put("Ò", "O");
            letterMap.put("Ó", "O");
            letterMap.put("Ö", "O");
            letterMap.put("Ç", "C");
            letterMap.put("Ñ", "N");
            letterMap.put("Ÿ", "Y");
            letterMap.put("Ý", "Y");
            letterMap.put("Ţ", "Y");
        }
    }

    /**
     * cleanup posts this to globalQueue so contactsMigrated changes on the same queue where
     * migrateContacts reads it, keeping a migration run and a reset from interleaving.
     */
    private void resetLoadFlags() {
        contactsMigrated = false;
        loadCounter = 0;
    }

    //callbacks and handling

    private void logResponseError(TLObject response, TLRPC.RpcError error) {
        if (error != null) {
            FileLog.log(accountId, error.text);
        }
    }

    /**
     * Reply to loadContactApplies, where doStuff is its firstLoading flag. A combined reply hands
     * its users, updates and state to applyContactUpdates; an empty reply matters only on a first
     * load, where applyContactUpdates with nulls builds empty maps and a count of 0, so every held
     * apply is cleared.
     */
    private void handleUpdatesResponse(boolean doStuff, TLObject response, TLRPC.RpcError error) {
        if (error != null) {
            FileLog.log(accountId, error.text);
            return;
        }
        if (response != null) {
            if (response instanceof TLRPC2.UpdatesBase) {
                if (response instanceof TLRPC2.UpdatesCombined) {
                    TLRPC2.UpdatesCombined combined = (TLRPC2.UpdatesCombined) response;
                    ArrayList users = combined.users == null ? null : combined.users.objects;
                    ArrayList contacts = combined.other_updates == null ? null : combined.other_updates.objects;
                    TLRPC2.ApplyState applyState = combined.state;
                    applyContactUpdates(users, contacts, applyState, doStuff);
                } else {
                    if (doStuff && response instanceof TLRPC2.UpdatesEmpty) {
                        TLRPC2.UpdatesEmpty updates = (TLRPC2.UpdatesEmpty) response;
                        applyContactUpdates(null, null, null, doStuff);
                    }
                }
            }
        }
    }

    /**
     * hash 0 means a full fetch, so a not-modified answer is honored only when a hash was sent. On
     * not-modified it replays buffered pushes only if ready already holds, stamps contactsSyncTime
     * in seconds and ends loading on the UI thread. Otherwise it saves saved_count, which
     * computeContactsHash folds in first, and posts the list with tryCount 0, marking server data.
     */
    private void onContactsLoaded(int hash, TLObject response, TLRPC.RpcError error) {
        FileLog.log(accountId, "contacts loaded" + System.currentTimeMillis());
        if (response != null) {
            TLRPC.ContactsResponse resp = (TLRPC.ContactsResponse) response;
            if (hash != 0 && resp instanceof TLRPC.ContactsNotModified) {
                contactsUnchanged = true;

                if (!pendingUpdateIds.isEmpty() && ready) {
                    // Replayed with a null user map and null lists, so processContactUpdates
                    // rebuilds the add and delete lists from the signed ids and resolves users
                    // through MessagesController.
                    processContactUpdates(pendingUpdateIds, null, null,null);
                    pendingUpdateIds.clear();
                }

                getUserConfig().contactsSyncTime = (int) (System.currentTimeMillis() / 1000);
                getUserConfig().saveConfig(false);

                AndroidUtilities.runOnUIThread(new ContactsUnchangedRunnable(this));
                FileLog.log(accountId, "load contacts don't change");
                return;
            }

            getUserConfig().savedContactsCount = resp.saved_count;
            getUserConfig().saveConfig(false);
            postContactsLoaded(resp.contacts, resp.users, 0);
        }
    }

    /**
     * Runs on the UI thread and swaps in maps built elsewhere, so readers never meet a half-merged
     * map; it saves the count and posts both the apply and list change events.
     */
    private void applyApplyState(TreeMap<Integer, TLRPC2.ContactApplication> contactApplies, HashMap<Integer, Integer> applyIdByUser, int newUnreadCount) {
        this.contactApplies = contactApplies;
        this.applyIdByUser = applyIdByUser;
        this.unreadCount = newUnreadCount;
        getApplyStore().setApplyUnreadCount(unreadCount);
        getNotificationCenter().postNotification(NotificationCenter.contactApplyStateChanged);
        getNotificationCenter().postNotification(NotificationCenter.contactListChanged);
    }

    private void notifyContactsChanged(ArrayList<TLRPC.User> contacts) {
        getNotificationCenter().postNotification(NotificationCenter.contactsChangedList, contacts);
    }

    private void notifyUnreadCountChanged() {
        getNotificationCenter().postNotification(NotificationCenter.contactListChanged);
    }

    /**
     * The list event is posted even on error; markAllApplyRead already zeroed the local count
     * before sending.
     */
    private void onApplyReadResult(TLObject response, TLRPC.RpcError error) {
        if (error != null) {
            FileLog.log(accountId, error.text);
        }

        AndroidUtilities.runOnUIThread(this::notifyApplyListUpdated);
    }

    /**
     * On error an alert is shown on the UI thread and the callback gets false. On success each
     * returned user is stored and gets a contact row in storage, one putContacts call per user;
     * for users UserObject.isContactUser accepts, their phone goes to updateContactPhones and the
     * matching phone-book flag becomes 0. The in-memory list changes later in
     * ContactsAddedRunnable, so the callback can run before it does.
     */
    private void onContactsAdded(BaseFragment fragment, final TLRPC2.AddContactsRequest request, ResultCallback resultCallback, final TLRPC.User user, TLObject response, final TLRPC.RpcError error) {
        if (error != null) {
            AndroidUtilities.runOnUIThread(new ApplyErrorRunnable(this, error, fragment, request));
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }

        TLRPC.AddContactsResult result = (TLRPC.AddContactsResult) response;
        getMessagesStorage().putUsers(result.users, null, true, true);
        for (int index = 0; index < result.users.size(); index++) {
            TLRPC.User resultUser = result.users.get(index);
            TLRPC.ContactRecord record = new TLRPC.ContactRecord();
            record.user_id = resultUser.id;
            ArrayList<TLRPC.ContactRecord> toUpdate = new ArrayList<>();
            toUpdate.add(record);
            getMessagesStorage().putContacts(toUpdate, false);

            if (UserObject.isContactUser(resultUser)) {
                getMessagesStorage().updateContactPhones(resultUser.phone, "");
                ContactEntry contact = contactsByNumber.get(resultUser.phone);
                if (contact != null) {
                    final int pos = contact.sourceNumbers.indexOf(resultUser.phone);
                    if (pos != -1) {
                        contact.flags.set(pos, 0);
                    }
                }
            }
        }

        AndroidUtilities.runOnUIThread(new ContactsAddedRunnable(this, result));
        if (resultCallback != null) {
            resultCallback.onResult(true);
        }
    }

    private static int compareWithCollator(StringCollator collator, ContactEntry o1, ContactEntry o2) {
        return collator.compare(o1.getFullName(), o2.getFullName());
    }

    /**
     * Compares by last name, or first name when last is empty, with plain String.compareTo, so
     * case counts: "adams" sorts after "Zed". First and last names must be non-null, as
     * readPhoneBook makes them.
     */
    private static int compareByDisplayName(ContactEntry o1, ContactEntry o2) {
        String s1 = o1.lastName.length() == 0 ? o1.firstName : o1.lastName;
        String s2 = o2.lastName.length() == 0 ? o2.firstName : o2.lastName;
        return s1.compareTo(s2);
    }

    /**
     * Comparator over dictionaries sortContactsByName built. It scans both search names one
     * character at a time up to the shorter length; the first difference in character class, case
     * or pinyin decides, a plain mismatch stops the scan, and then the lower-cased pinyin full
     * names decide. Missing search names count as "".
     */
    private static int compareContactsByName(
            LongSparseArray<TLRPC.User> usersDict,
            LongSparseArray<String> contactsDict,
            boolean starred,
            LongSparseArray<String> usersPinyinDict,
            TLRPC.ContactRecord o1, TLRPC.ContactRecord o2) {
        TLRPC.User u1 = usersDict.get(o1.user_id);
        TLRPC.User u2 = usersDict.get(o2.user_id);
        String firstName1 = contactsDict.get(o1.user_id);
        String firstName2 = contactsDict.get(o2.user_id);
        if (firstName1 == null) {
            firstName1 = "";
        }
        if (firstName2 == null) {
            firstName2 = "";
        }
        // Equal search names compare as 0, unless both users are known and only one of them has a
        // first name: that one sorts earlier.
        if (firstName1.equals(firstName2)) {
            if (u1 != null && u2 != null && TextUtils.isEmpty(u1.first_name) != TextUtils.isEmpty(u2.first_name)) {
                return TextUtils.isEmpty(u1.first_name) ? 1 : -1;
            }
            return 0;
        }
        int i = 0;
        int length1 = firstName1.length();
        int length2 = firstName2.length();
        int len = Math.min(length1, length2);
        while (i < len) {
            char ch1 = firstName1.charAt(i);
            char ch2 = firstName2.charAt(i);
            String value1 = String.valueOf(ch1);
            String value2 = String.valueOf(ch2);
            String py1 = null, py2 = null;
            // Only the first character, only with pinyin-aware sorting and both pinyin objects
            // present: symbols go last, and a Chinese character against a Latin letter compares
            // pinyin initials against the letter's own string. Every other position, or without
            // pinyin, takes the branch below, where symbols go first.
            if (i == 0 && starred && u1 != null && u2 != null && u1.pinyin != null && u2.pinyin != null) {
                py1 = (String) u1.pinyin.getCharMap().get(ch1);
                py1 = (py1 != null && py1.length() > 0) ? py1.substring(0, 1).toLowerCase() : value1;
                py2 = (String) u2.pinyin.getCharMap().get(ch2);
                py2 = (py2 != null && py2.length() > 0) ? py2.substring(0, 1).toLowerCase() : value2;
                if (AndroidUtilities.isSymbol(ch1) && !AndroidUtilities.isSymbol(ch2)) {
                    return 1;
                } else if (AndroidUtilities.isSymbol(ch2) && !AndroidUtilities.isSymbol(ch1)) {
                    return -1;
                } else if (((AndroidUtilities.isChineseChar(ch1) && AndroidUtilities.isLatinLetter(ch2))
                        || (AndroidUtilities.isChineseChar(ch2) && AndroidUtilities.isLatinLetter(ch1)))
                        && !py1.equals(py2)) {
                    return py1.compareTo(py2);
                }
            } else {
                if (AndroidUtilities.isSymbol(ch1) && !AndroidUtilities.isSymbol(ch2)) {
                    return -1;
                } else if (AndroidUtilities.isSymbol(ch2) && !AndroidUtilities.isSymbol(ch1)) {
                    return 1;
                }
            }
            // Same Latin letter in different case: lower case first, so 'b' against 'B' returns
            // -1.
            if (AndroidUtilities.isLatinLetter(ch1) && AndroidUtilities.isLatinLetter(ch2) && Character.toLowerCase(ch1) == Character.toLowerCase(ch2)) {
                if (Character.isLowerCase(ch1) && !Character.isLowerCase(ch2)) {
                    return -1;
                } else if (Character.isLowerCase(ch2) && !Character.isLowerCase(ch1)) {
                    return 1;
                }
            }

            // A Chinese character sorts before any other class; two different Chinese characters
            // compare by their full pinyin syllables, falling back to the character itself when
            // the map has none, and equal syllables let the scan go on.
            if (AndroidUtilities.isChineseChar(ch1) && !AndroidUtilities.isChineseChar(ch2)) {
                return -1;
            } else if (AndroidUtilities.isChineseChar(ch2) && !AndroidUtilities.isChineseChar(ch1)) {
                return 1;
            } else if (AndroidUtilities.isChineseChar(ch1) && AndroidUtilities.isChineseChar(ch2) && (ch1 != ch2) && u1 != null && u2 != null && u1.pinyin != null && u2.pinyin != null) {
                py1 = (String) u1.pinyin.getCharMap().get(ch1);
                py2 = (String) u2.pinyin.getCharMap().get(ch2);
                if (py1 == null) {
                    py1 = value1;
                }
                if (py2 == null) {
                    py2 = value2;
                }
                if (!py1.equals(py2)) {
                    return py1.compareTo(py2);
                }
            } else if (ch1 != ch2) {
                break;
            }
            i++;
        }
        // Reached after a plain mismatch or when the shorter name runs out: "Li" against "Lin"
        // scans two equal characters and then decides by the pinyin full names, "" for users
        // without pinyin.
        String name1 = usersPinyinDict.get(o1.user_id);
        String name2 = usersPinyinDict.get(o2.user_id);
        if (name1 == null) {
            name1 = "";
        }
        if (name2 == null) {
            name2 = "";
        }

        return name1.compareTo(name2);
    }

    /**
     * Publishes both results together on the UI thread before running the callback, so the
     * callback sees the new sections.
     */
    private void setSections(HashMap<String, ArrayList<TLRPC.ContactRecord>> sectionMap, ArrayList<String> sectionTitles, ResultCallback onSortingDone) {
        this.sectionMap = sectionMap;
        this.sectionTitles = sectionTitles;
        if (onSortingDone != null) {
            onSortingDone.onResult();
        }
    }

    //load or refresh methods

    public void loadContacts(boolean fromCache, final int hash) {
        // loading is claimed under loadLock before either path, so syncContacts will not start a
        // second load. The cache path leaves the work to MessagesStorage; the server path sends
        // the hash and hands the reply to onContactsLoaded with that same hash.
        synchronized (loadLock) {
            this.loading = true;
        }

        if (fromCache) {
            FileLog.log(accountId, "load contacts from cache");
            getMessagesStorage().loadContactsFromCache();
        } else {
            FileLog.log(accountId, "load contacts from server" + System.currentTimeMillis());
            TLRPC.GetContactsRequest request = new TLRPC.GetContactsRequest();
            request.hash = hash;
            getConnectionsManager().sendRequest(request, (TLObject response, TLRPC.RpcError error) -> onContactsLoaded(hash, response, error));
        }
    }

    /**
     * Sends one request for the TTL and one per privacy key whose state is 0, moving it to 1. Each
     * reply is applied on the UI thread: success stores the rules and sets 2, an error sets 0 so
     * the next call retries; each posts contactSettingsLoaded. Calling again while requests are
     * out sends nothing new.
     */
    public void loadPrivacyRules() {
        if (ttlLoadState == 0) {
            ttlLoadState = 1;
            TLRPC.GetTtlRequest request = new TLRPC.GetTtlRequest();

            getConnectionsManager().sendRequest(request, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.TtlResponse rule = (TLRPC.TtlResponse) response;
                                ttlDays = rule.days;
                                ttlLoadState = 2;
                            } else {
                                ttlLoadState = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        // Key to field: status timestamp to rulesOfOtherType, chat invite to rulesOfType2, phone
        // call to rulesOfType1, profile photo to rulesOfType4, forwards to rulesOfType6, phone P2P
        // to rulesOfType3, voice messages to rulesOfType5, added by phone to rulesOfType7.
        if (loadStateL == 0) {
            loadStateL = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC.PrivacyKeyStatusTimestamp();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                // The users named by the rules are stored so screens listing
                                // exceptions can resolve them.
                                getMessagesController().putUsers(rules.users, false);
                                rulesOfOtherType = rules.rules;
                                loadStateL = 2;
                            } else {
                                loadStateL = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateM == 0) {
            loadStateM = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC.PrivacyKeyChatInvite();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                getMessagesController().putUsers(rules.users, false);
                                rulesOfType2 = rules.rules;
                                loadStateM = 2;
                            } else {
                                loadStateM = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateN == 0) {
            loadStateN = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC.PrivacyKeyPhoneCall();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                getMessagesController().putUsers(rules.users, false);
                                rulesOfType1 = rules.rules;
                                loadStateN = 2;
                            } else {
                                loadStateN = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateP == 0) {
            loadStateP = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC2.PrivacyKeyProfilePhoto();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                getMessagesController().putUsers(rules.users, false);
                                rulesOfType4 = rules.rules;
                                loadStateP = 2;
                            } else {
                                loadStateP = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateQ == 0) {
            loadStateQ = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC.PrivacyKeyForwards();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                getMessagesController().putUsers(rules.users, false);
                                rulesOfType6 = rules.rules;
                                loadStateQ = 2;
                            } else {
                                loadStateQ = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateR == 0) {
            loadStateR = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC2.PrivacyKeyPhoneP2P();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                // The replies for this key and the two after it store only their
                                // rules, not their users.
                                rulesOfType3 = rules.rules;
                                loadStateR = 2;
                            } else {
                                loadStateR = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateO == 0) {
            loadStateO = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC2.PrivacyKeyVoiceMessages();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                rulesOfType5 = rules.rules;
                                loadStateO = 2;
                            } else {
                                loadStateO = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }
        if (loadStateS == 0) {
            loadStateS = 1;
            TLRPC.GetPrivacyRulesRequest req = new TLRPC.GetPrivacyRulesRequest();
            req.key = new TLRPC2.PrivacyKeyAddedByPhone();
            getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;

                                rulesOfType7 = rules.rules;
                                loadStateS = 2;
                            } else {
                                loadStateS = 0;
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
                        }
                    });
                }
            });
        }

        // Posted at once, before any reply, so listeners redraw with the states just set.
        getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
    }

    /**
     * Runs at most once per reset of contactsMigrated. The flag is read here and reset by cleanup,
     * both on the global queue. Each entry takes the contact key of the phone-book entry
     * (contactsByPhone) that holds one of its numbers; an entry with none is not migrated.
     */
    protected void migrateContacts(final HashMap<Integer, ContactEntry> contactHashMap) {
        Utilities.globalQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (contactsMigrated) {
                    return;
                }

                contactsMigrated = true;
                HashMap<String, ContactEntry> newContacts = new HashMap<>();
                HashMap<String, String> phoneToKey = new HashMap<>();
                // Number-to-key table from the current phone book: each normalized number points
                // at its entry's key. When two entries share a number the one visited last wins,
                // and HashMap order is unspecified.
                for (ContactEntry entry : contactsByPhone.values()) {
                    for (String number : entry.sourceNumbers) {
                        phoneToKey.put(number, entry.contactKey);
                    }
                }

                for (Iterator<Map.Entry<Integer, ContactEntry>> it = contactHashMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Integer, ContactEntry> entry = it.next();
                    ContactEntry contact = entry.getValue();

                    // The first number found decides and the entry is re-keyed in place, so the
                    // caller's map values change too; entries that land on the same old key
                    // overwrite each other in newContacts.
                    for (int i = 0; i < contact.sourceNumbers.size(); i++) {
                        String oldKey = phoneToKey.get(contact.sourceNumbers.get(i));
                        if (oldKey != null) {
                            contact.contactKey = oldKey;
                            newContacts.put(contact.contactKey, contact);
                            break;
                        }
                    }
                }

                FileLog.logDebug(accountId, "migrated contacts " + newContacts.size() + " of " + contactHashMap.size());
                getMessagesStorage().putMigratedContacts(newContacts, true);
            }
        });
    }

    /**
     * Unless contactsChanged, nothing happens before ready. The work itself runs in
     * RefreshContactsRunnable on globalQueue with the flags given here.
     */
    protected void refreshContacts(HashMap<String, ContactEntry> contactHashMap, final boolean afterSyncing, final boolean contactsChanged, final boolean avoid, final boolean forceUpdate, final boolean firstRun, final boolean force) {
        if (!contactsChanged) {
            if (!ready) {
                return;
            }
        }

        Utilities.globalQueue.postRunnable(new RefreshContactsRunnable(this, contactHashMap, afterSyncing, firstRun, contactsChanged, avoid, force));
    }

    /**
     * Adds one known user by id with their current names and clientId 0; the reply goes to
     * onContactsAdded. A null user reports false at once.
     */
    public void addContact(TLRPC.User user, BaseFragment fragment, ResultCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        final TLRPC2.AddContactsRequest request = new TLRPC2.AddContactsRequest();

        final ArrayList<TLRPC2.ContactInput> contacts = new ArrayList<>();
        final TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
        contact.userId = user.id;
        contact.firstName = user.first_name;
        contact.lastName = user.last_name;
        contact.clientId = 0L;

        contacts.add(contact);
        request.contacts = contacts;

        getConnectionsManager().sendRequestWithFlags(request, (TLObject response, TLRPC.RpcError error) -> onContactsAdded(fragment, request, callback, user, response, error), 6);
    }

    /**
     * Builds new request maps and hands them to the UI thread through applyApplyState. doStuff
     * true starts from empty maps and count 0, a full reload; false copies what is held and
     * merges. Only UpdateContactApply items with a non-empty apply are taken, applies from senders
     * MessagesController does not know are dropped, and each sender keeps one apply.
     */
    public void applyContactUpdates(ArrayList users, ArrayList updateList, final TLRPC2.ApplyState applyState, boolean doStuff) {
        TreeMap<Integer, TLRPC2.ContactApplication> applies = new TreeMap<>();
        HashMap<Integer, Integer> applyIds = new HashMap<>();
        int unreadCount = 0;
        if (!doStuff) {
            unreadCount = this.unreadCount;
            applies.putAll(this.contactApplies);
            applyIds.putAll(this.applyIdByUser);
        }

        ArrayList<TLRPC2.ContactApplication> deletedApplies = new ArrayList<>();

        if (users != null) {
            getMessagesController().putUsers(users, false);
            for (Object update : updateList) {
                if (update instanceof TLRPC2.UpdateUnreadCount) {
                    TLRPC2.UpdateUnreadCount updateUnreadCount = (TLRPC2.UpdateUnreadCount) update;
                } else if (update instanceof TLRPC2.UpdateContactApply) {
                    TLRPC2.ContactApplication contactApply = ((TLRPC2.UpdateContactApply) update).contactApply;
                    if (contactApply != null && !(contactApply instanceof TLRPC2.EmptyContactApply)) {
                        deletedApplies.add(contactApply);
                    }
                }
            }
            // Tracks the highest apply id taken and its date, checked before the sender test, so a
            // dropped apply can still set it: ids 7, 12, 9 end at 12 with 12's date. With none
            // taken, 0 and 0 are saved.
            int lastApplyDate = 0;
            int lastApplyId = 0;
            for (int i = 0; i < deletedApplies.size(); i++) {
                TLRPC2.ContactApplication apply = deletedApplies.get(i);
                if (apply.apply_id > lastApplyId) {
                    lastApplyDate = apply.date;
                    lastApplyId = apply.apply_id;
                }
                int fromId = apply.from_id;

                // user not exist, maybe something is wrong
                TLRPC.User existUser = getMessagesController().getUser(fromId);
                // Removing while indexing: the decrement keeps the next apply from being skipped,
                // and the removed one is left out of the count added below.
                if (existUser == null) {
                    deletedApplies.remove(i);
                    i--;
                    continue;
                }

                // put returns the sender's previous apply id, whose entry is removed so each
                // sender appears once: sender 42 holding apply 10 and sending apply 15 leaves only
                // 15.
                Integer previousApplyId = applyIds.put(fromId, apply.apply_id);
                if (previousApplyId != null) {
                    applies.remove(previousApplyId);
                }
                applies.put(apply.apply_id, apply);
            }

            ApplyStore applyStore = getApplyStore();
            applyStore.setLastApply(lastApplyId, lastApplyDate);

            // keep only the newest applies
            if (applies.size() > MAX_RECENT_APPLIES) {
                int count = applies.size() - MAX_RECENT_APPLIES;
                for (int i = 0; i < count; i++) {
                    Map.Entry<Integer, TLRPC2.ContactApplication> entry = applies.firstEntry();
                    if (entry != null) {
                        Integer applyId = entry.getKey();
                        if (applyId != null) {
                            applies.remove(applyId);
                        }
                        TLRPC2.ContactApplication apply = entry.getValue();
                        if (apply != null) {
                            applyIds.remove(apply.from_id);
                        }
                    }
                }
            }
        }

        // A state from the server sets the count outright; otherwise the count grows by the
        // applies kept, so a merge with 2 unread and 3 new applies gives 5.
        int unreadCount_ = applyState != null ? applyState.unread_count : unreadCount + deletedApplies.size();
        // The lambda hands over maps built here and written nowhere else, so the UI thread takes
        // them without copying.
        AndroidUtilities.runOnUIThread(() -> applyApplyState(applies, applyIds, unreadCount_));
    }

    /**
     * Takes pushed changes as signed ids: positive added, negative removed, 0 skipped. Storage is
     * updated at once; memory is patched now when the list is confirmed and ready, else the ids
     * are buffered. The changed users are posted to listeners either way, so users must not be
     * null.
     */
    public void processContactChanges(ArrayList<Integer> ids, ConcurrentHashMap<Integer, TLRPC.User> users) {
        ArrayList<TLRPC.ContactRecord> contactsToAdd = new ArrayList<>();
        ArrayList<Integer> contactsToDelete = new ArrayList<>();
        for (int id : ids) {
            if (id > 0) {
                TLRPC.ContactRecord contact = new TLRPC.ContactRecord();
                contact.user_id = id;
                contactsToAdd.add(contact);

                if (!pendingUpdateIds.isEmpty()) {
                    int index = pendingUpdateIds.indexOf(-id);
                    if (index != -1) {
                        pendingUpdateIds.remove(index);
                    }
                }

            } else if (id < 0) {
                contactsToDelete.add(-id);
                if (!pendingUpdateIds.isEmpty()) {
                    int index = pendingUpdateIds.indexOf(-id);
                    if (index != -1) {
                        pendingUpdateIds.remove(index);
                    }
                }
            }
        }

        if (!contactsToDelete.isEmpty()) {
            getMessagesStorage().deleteContactsInStorage(contactsToDelete);
        }

        if (!contactsToAdd.isEmpty()) {
            getMessagesStorage().putContacts(contactsToAdd, false);
        }

        if (contactsUnchanged && ready) {
            processContactUpdates(ids, users, contactsToAdd, contactsToDelete);
        } else {
            pendingUpdateIds.addAll(ids);
            FileLog.log(accountId, "delay update - contacts add = " + contactsToAdd.size()  + " delete = " + contactsToDelete.size());
        }

        ArrayList<TLRPC.User> modUsers = new ArrayList<>();
        modUsers.addAll(users.values());

        AndroidUtilities.runOnUIThread(() -> notifyContactsChanged(modUsers));
    }

    /**
     * Applies signed-id changes to the phone-book flags, storage phones and the in-memory list.
     * Null lists are rebuilt from ids, as on a replay. An added user that cannot be resolved or is
     * not a contact user, or a removed user that cannot be resolved, forces a full reload instead
     * of patching memory.
     */
    final void processContactUpdates(ArrayList<Integer> ids, final ConcurrentHashMap<Integer, TLRPC.User> users, ArrayList<TLRPC.ContactRecord> contactsToAdd, ArrayList<Integer> contactsToDelete) {
        if (contactsToAdd == null || contactsToDelete == null) {
            contactsToAdd = new ArrayList<>();
            contactsToDelete = new ArrayList<>();

            for (int i = 0; i < ids.size(); i++) {
                Integer userId = ids.get(i);
                if (userId > 0) {
                    TLRPC.ContactRecord contact = new TLRPC.ContactRecord();
                    contact.user_id = userId;
                    contactsToAdd.add(contact);
                } else if (userId < 0) {
                    contactsToDelete.add(-userId);
                }
            }
        }
        FileLog.log(accountId, "process update - contacts add = " + contactsToAdd.size()  + " delete = " + contactsToDelete.size());

        StringBuilder toAdd = new StringBuilder();
        StringBuilder toDelete = new StringBuilder();

        boolean needSyncContacts = false;

        for (int i = 0; i < contactsToAdd.size(); i++) {
            TLRPC.ContactRecord toaddRecord = contactsToAdd.get(i);
            // A user that came with the push is preferred and stored; otherwise
            // MessagesController's copy is used.
            TLRPC.User user = users != null ? users.get(toaddRecord.user_id) : null;
            if (user == null) {
                user = getMessagesController().getUser(toaddRecord.user_id);
            } else {
                getMessagesController().putUser(user, true);
            }
            if (user != null && UserObject.isContactUser(user)) {
                ContactEntry contact = contactsByNumber.get(user.phone);
                if (contact != null) {
                    final int pos = contact.sourceNumbers.indexOf(user.phone);
                    if (pos != -1) {
                        contact.flags.set(pos, 0);
                    }
                }

                if (toAdd.length() != 0) {
                    toAdd.append(",");
                }
                toAdd.append(user.phone);
            } else {
                needSyncContacts = true;
            }
        }

        for (int i = 0; i < contactsToDelete.size(); i++) {
            Integer toDeleteId = contactsToDelete.get(i);
            TLRPC.User user = users != null ? users.get(toDeleteId) : null;
            if (user == null) {
                user = getMessagesController().getUser(toDeleteId);
            } else {
                getMessagesController().putUser(user, true);
            }
            // A removed user still accepted as a contact user leaves flags and storage phones
            // unchanged.
            if (user == null) {
                needSyncContacts = true;
            } else if (!UserObject.isContactUser(user)) {
                ContactEntry contact = contactsByNumber.get(user.phone);
                if (contact != null) {
                    final int pos = contact.sourceNumbers.indexOf(user.phone);
                    if (pos != -1) {
                        contact.flags.set(pos, 1);
                    }
                }

                if (toDelete.length() != 0) {
                    toDelete.append(",");
                }
                toDelete.append(user.phone);
            }
        }
        // Storage gets comma-joined phones: added "111" and "222" with no removals give
        // ("111,222", "").
        if (toAdd.length() != 0 || toDelete.length() != 0) {
            getMessagesStorage().updateContactPhones(toAdd.toString(), toDelete.toString());
        }

        // loadContacts with hash 0 asks for the full list, so the reply can never be not-modified.
        if (needSyncContacts) {
            Utilities.stageQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadContacts(false, 0);
                }
            });
        } else {

            ArrayList<TLRPC.ContactRecord> finalContactsToAdd = contactsToAdd;
            ArrayList<Integer> finalContactsToDelete = contactsToDelete;

            AndroidUtilities.runOnUIThread(new Runnable() {
                private void onSorted(Object[] os) {
                    getNotificationCenter().postNotification(NotificationCenter.contactsDeleted);
                }

                @Override
                public void run() {
                    // Rows already present are skipped and absent rows ignored, so repeated or
                    // stale ids leave list and index in step.
                    for (int i = 0; i < finalContactsToAdd.size(); i++) {
                        TLRPC.ContactRecord record = finalContactsToAdd.get(i);
                        if (contactsById.get(record.user_id) == null) {
                            contactList.add(record);
                            contactsById.put(record.user_id, record);
                        }
                    }
                    for (int i = 0; i < finalContactsToDelete.size(); i++) {
                        Integer contactToDelete = finalContactsToDelete.get(i);
                        TLRPC.ContactRecord record = contactsById.get(contactToDelete);
                        if (record != null) {
                            contactList.remove(record);
                            contactsById.remove(contactToDelete);
                        }
                    }
                    // The phone-book order is rebuilt only when users were added; the section sort
                    // then runs for adds and removals alike, and contactsDeleted follows it even
                    // for pure adds.
                    if (!finalContactsToAdd.isEmpty()) {
                        rebuildSortedContacts();
                    }
                    
                    // Refreshes from a copy of contactsByPhone, so the refresh on globalQueue
                    // changes its own entries; with contactsChanged false it returns early unless
                    // ready.
                    refreshContacts(copyContactMap(contactsByPhone), false, false, false, false, true, false);
                    sortContacts(os -> onSorted(os));
                }
            });
        }
    }

    final void notifyUserChanged(int userId) {
        getNotificationCenter().postNotification(NotificationCenter.userContactChanged, userId);
    }

    public void postContactsLoaded(final ArrayList<TLRPC.ContactRecord> contactsArr, final ArrayList<TLRPC.User> usersArr, final int tryCount) {
        AndroidUtilities.runOnUIThread(new PostContactsLoadedRunnable(this, usersArr, tryCount, contactsArr));
    }

    /**
     * Copies contactList on the calling thread, so the background work never reads a list the UI
     * thread is changing; the result arrives through setSections.
     */
    public void sortContacts(ResultCallback onSortingDone) {
        ArrayList<TLRPC.ContactRecord> contacts = new ArrayList<>(contactList);
        Utilities.globalQueue.postRunnable(() -> buildSections(contacts, onSortingDone));
    }

    /**
     * Sorts the caller's list in place; a comparator failure is logged and the callback still runs
     * with whatever order the sort left. onSortingDone must not be null.
     */
    private void sortContactsAndNotify(ArrayList<TLRPC.ContactRecord> toSort, ResultCallback onSortingDone) {
        try {
            Collections.sort(toSort, new ContactSortComparator(this));
        } catch (Exception e) {
            FileLog.logException("tmessages", e);
        }
        onSortingDone.onResult();
    }

    /**
     * Sorts by name, then places each row whose user MessagesController knows into its name-key
     * section and also into the star section if starred, or else into the online section when the
     * user is the account itself, has an unexpired status or is in onlineUsers. Rows of unknown
     * users appear in no section.
     */
    private void buildSections(ArrayList<TLRPC.ContactRecord> toBuild, ResultCallback onSortingDone) {
        sortContactsByName(toBuild, false);

        HashMap<String, ArrayList<TLRPC.ContactRecord>> map = new HashMap<>();
        ArrayList<String> contactTitles = new ArrayList<>();
        for (int i = 0; i < toBuild.size(); i++) {
            TLRPC.ContactRecord contact = toBuild.get(i);
            TLRPC.User user = getMessagesController().getUser(contact.user_id);
            if (user != null) {

                try {
                    // A pinyin failure is only logged, so that user is still sectioned.
                    PinyinHelper.ensurePinyin(user);
                } catch (Exception e) {
                    FileLog.logWarning("An exception occurs when getting pinyin when sorting, msg = " + e.getMessage());
                }

                if (user.star) {
                    String key = LocaleController.getString("StarFriend", R.string.StarFriend);
                    ArrayList<TLRPC.ContactRecord> starItems = map.get(key);
                    if (starItems == null) {
                        starItems = new ArrayList<>();
                        map.put(key, starItems);
                    }
                    starItems.add(contact);
                } else if (user.id == getUserConfig().getClientUserId() ||
                        (user.status != null && user.status.expires > getConnectionsManager().getCurrentTime())
                        || getMessagesController().onlineUsers.containsKey(user.id)) {
                    String key = LocaleController.getString("OnlineFriend", R.string.OnlineFriend);
                    ArrayList<TLRPC.ContactRecord> items = map.get(key);
                    if (items == null) {
                        items = new ArrayList<>();
                        map.put(key, items);
                    }
                    items.add(contact);
                }

                // The upper-cased sort name becomes the key; an empty name, or one whose first
                // character falls outside A to Z, becomes "#": a name starting with 'é'
                // upper-cases to 'É' and goes to "#".
                String key = UserObject.getSortName(user);
                if (TextUtils.isEmpty(key) || key.length() == 0) {
                    key = "#";
                } else {
                    key = key.toUpperCase();
                }

                // 26 alpha
                char c = key.charAt(0);
                if (c < 'A' || c > 'Z') {
                    key = "#";
                }

                String replacedLetter = letterMap.get(key);
                if (replacedLetter != null) {
                    key = replacedLetter;
                }

                ArrayList<TLRPC.ContactRecord> items = map.get(key);
                if (items == null) {
                    items = new ArrayList<>();
                    map.put(key, items);
                    contactTitles.add(key);
                }
                items.add(contact);
            }
        }

        // map.get gives null when no star or online row exists, and sortContactsByName returns
        // early on null; name-key sections keep the first sort's order.
        sortContactsByName(map.get(LocaleController.getString("StarFriend", R.string.StarFriend)), true);
        sortContactsByName(map.get(LocaleController.getString("OnlineFriend", R.string.OnlineFriend)), true);

        // Only name-key titles are sorted here; the star and online keys are in map but never in
        // contactTitles.
        Collections.sort(contactTitles, new SectionTitleComparator(this));
        AndroidUtilities.runOnUIThread(() -> setSections(map, contactTitles, onSortingDone));
    }

    /**
     * Precomputes, per user id, the user, its search name and its lower-cased pinyin full name, so
     * the comparator does lookups instead of repeated conversions. Any exception, including a
     * contract violation thrown by Collections.sort, is logged and leaves the list partly sorted.
     */
    private void sortContactsByName(final ArrayList<TLRPC.ContactRecord> contactList, boolean sortByPinyin) {
        if (contactList == null || contactList.isEmpty()) {
            return;
        }
        try {
            final int size = contactList.size();

            final LongSparseArray<TLRPC.User> userDict = new LongSparseArray<>(size);
            final LongSparseArray<String> searchNameDict = new LongSparseArray<>(size);
            final LongSparseArray<String> userPinyinDict = new LongSparseArray<>(size);
            for (int i = 0; i < size; i++) {
                TLRPC.ContactRecord contact = contactList.get(i);
                TLRPC.User user = getMessagesController().getUser(contact.user_id);
                userDict.put(contact.user_id, user);
                searchNameDict.put(contact.user_id, UserObject.getSearchName(user));
                // Unknown users get "" here, so they sort before any user with a non-empty pinyin
                // name when the character scan ties.
                if (user != null) {
                    PinyinHelper.ensurePinyin(user);
                }
                if (user != null && user.pinyin != null) {
                    // trim drops the joining space when one part is empty: "Wang" and "" give
                    // "wang".
                    userPinyinDict.put(contact.user_id, (user.pinyin.getFirstPart() + " " + user.pinyin.getLastPart()).trim().toLowerCase());
                } else {
                    userPinyinDict.put(contact.user_id, "");
                }
            }
            Collections.sort(contactList, (u1, u2) ->
                    compareContactsByName(userDict, searchNameDict, sortByPinyin, userPinyinDict, u1, u2));
        } catch (Exception e) {
            FileLog.log(accountId, "sortContactsByName" + e);
        }
    }

    /**
     * Phone-book counterpart of buildSections, run on the calling thread and written straight to
     * contactsByLetter and indexTitles. resort first orders sortedContacts by collated full name;
     * without it each section keeps the order rebuildSortedContacts gave.
     */
    public void buildSectionIndex(boolean resort) {
        if (resort) {
            StringCollator collator = new StringCollator();
            Collections.sort(sortedContacts, (o1, o2) -> compareWithCollator(collator, o1, o2));
        }

        final HashMap<String, ArrayList<ContactEntry>> sectionMap = new HashMap<>();
        final ArrayList<String> contactTitles = new ArrayList<>();

        for (ContactEntry contact : sortedContacts) {
            // Only the first pinyin character is kept, so each key is one letter or "#": a name
            // whose pinyin starts with 'w' gets "W", one starting with a digit gets "#".
            String key = PinyinHelper.toPinyin(contact.getFullName());
            if (key.length() > 1) {
                key = key.substring(0, 1);
            }

            if (TextUtils.isEmpty(key) || key.length() == 0) {
                key = "#";
            } else {
                key = key.toUpperCase();
            }

            char c = key.charAt(0);
            if (c < 'A' || c > 'Z') {
                key = "#";
            }

            String replacedKey = letterMap.get(key);
            if (replacedKey != null) {
                key = replacedKey;
            }
            ArrayList<ContactEntry> items = sectionMap.get(key);
            if (items == null) {
                items = new ArrayList<>();
                sectionMap.put(key, items);
                contactTitles.add(key);
            }

            items.add(contact);
        }

        // "#" sorts last; titles are unique, so two "#" never meet and the first character decides
        // between one-letter titles.
        Collections.sort(contactTitles, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                char ch1 = o1.charAt(0);
                char ch2 = o2.charAt(0);

                if (ch1 == '#') {
                    return 1;
                } else if (ch2 == '#') {
                    return -1;
                } else {
                    return o1.compareTo(o2);
                }
            }
        });

        contactsByLetter = sectionMap;
        indexTitles = contactTitles;
    }

    //templates and names

    /** The display name without a length limit. */
    public static String formatName(String firstName, String lastName) {
        return formatNameWithLimit(firstName, lastName, 0);
    }

    /**
     * Same as formatName with needSpace true: the names joined by one space.
     */
    public static String formatNameWithSpace(String firstName, String lastName) {
        return formatName(firstName, lastName, true);
    }

    /**
     * limit 0 only joins the names by display order. With limit above 0 a lone name longer than
     * limit + 2 is cut to limit characters plus an ellipsis, and a second name that would pass the
     * limit shrinks to its initial. With order 1 and limit 10, "Alexandra" and "Smith" give
     * "Alexandra S", since 10 + 5 > 10; a 12-character lone name stays whole.
     */
    @NonNull
    public static String formatNameWithLimit(String firstName, String lastName, int limit) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        // Only with a limit and no last name: "Mary Ann Lee" splits at its first space into "Mary"
        // and "Ann Lee".
        if (firstName != null && lastName == null && limit > 0 && firstName.contains(" ")) {
            int index = firstName.indexOf(" ");
            lastName = firstName.substring(index + 1);
            firstName = firstName.substring(0, index);
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        StringBuilder name = new StringBuilder((firstName != null ? firstName.length() : 0) + (lastName != null ? lastName.length() : 0) + 1);
        // nameDisplayOrder 1 puts the first name first; any other value puts the last name first.
        if (LocaleController.nameDisplayOrder == 1) {
            if (firstName != null && firstName.length() > 0) {
                if (limit > 0 && firstName.length() > limit + 2) {
                    return firstName.substring(0, limit) + "\u2026";
                }
                name.append(firstName);
                if (lastName != null && lastName.length() > 0) {
                    name.append(" ");
                    if (limit > 0 && name.length() + lastName.length() > limit) {
                        name.append(lastName.charAt(0));
                    } else {
                        name.append(lastName);
                    }
                }
            } else if (lastName != null && lastName.length() > 0) {
                if (limit > 0 && lastName.length() > limit + 2) {
                    return lastName.substring(0, limit) + "\u2026";
                }
                name.append(lastName);
            }
        } else {
            if (lastName != null && lastName.length() > 0) {
                if (limit > 0 && lastName.length() > limit + 2) {
                    return lastName.substring(0, limit) + "\u2026";
                }
                name.append(lastName);
                if (firstName != null && firstName.length() > 0) {
                    name.append(" ");
                    if (limit > 0 && name.length() + firstName.length() > limit) {
                        name.append(firstName.charAt(0));
                    } else {
                        name.append(firstName);
                    }
                }
            } else if (firstName != null && firstName.length() > 0) {
                if (limit > 0 && firstName.length() > limit + 2) {
                    return firstName.substring(0, limit) + "\u2026";
                }
                name.append(firstName);
            }
        }
        return name.toString();
    }

    /**
     * Same ordering as formatNameWithLimit without shortening; needSpace false joins directly.
     * Null or blank parts are skipped, so two nulls give "".
     */
    public static String formatName(String firstName, String lastName, boolean needSpace) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        StringBuilder name = new StringBuilder((firstName != null ? firstName.length() : 0) + (lastName != null ? lastName.length() : 0) + 1);
        if (LocaleController.nameDisplayOrder == 1) {
            if (firstName != null && firstName.length() > 0) {
                name.append(firstName);
                if (lastName != null && lastName.length() > 0) {
                    if (needSpace) {
                        name.append(" ");
                    }
                    name.append(lastName);
                }
            } else if (lastName != null && lastName.length() > 0) {
                name.append(lastName);
            }
        } else {
            if (lastName != null && lastName.length() > 0) {
                name.append(lastName);
                if (firstName != null && firstName.length() > 0) {
                    if (needSpace) {
                        name.append(" ");
                    }
                    name.append(firstName);
                }
            } else if (firstName != null && firstName.length() > 0) {
                name.append(firstName);
            }
        }
        return name.toString();
    }

    @NonNull
    public static String formatUserName(TLRPC.User user) {
        // A null user gives "", keeping the @NonNull promise.
        if (user == null) {
            return "";
        }
        return formatName(user.first_name, user.last_name, true);
    }

    /**
     * Same result as formatName with needSpace false: order by nameDisplayOrder, no separator.
     */
    public static String formatNameNoSpace(String firstName, String lastName) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        StringBuilder name = new StringBuilder((firstName != null ? firstName.length() : 0) + (lastName != null ? lastName.length() : 0) + 1);
        if (LocaleController.nameDisplayOrder == 1) {
            if (firstName != null && firstName.length() > 0) {
                name.append(firstName);
                if (lastName != null && lastName.length() > 0) {
                    name.append(lastName);
                }
            } else if (lastName != null && lastName.length() > 0) {
                name.append(lastName);
            }
        } else {
            if (lastName != null && lastName.length() > 0) {
                name.append(lastName);
                if (firstName != null && firstName.length() > 0) {
                    name.append(firstName);
                }
            } else if (firstName != null && firstName.length() > 0) {
                name.append(firstName);
            }
        }
        return name.toString();
    }

    /**
     * Hash PostContactsLoadedRunnable sends with a cache list. Ids are sorted ascending on a copy,
     * then folded into acc = (acc * 20261 + 2^31 + x) mod 2^31, first with savedContactsCount,
     * then each id. Count 0 and ids 5, 3: sorted 3, 5; acc 0, then 3, then 3 * 20261 + 5 = 60788.
     * Staying below 2^31 keeps the int cast non-negative.
     */
    final int computeContactsHash(ArrayList<TLRPC.ContactRecord> contacts) {
        long acc = 0;
        ArrayList<TLRPC.ContactRecord> cloned = new ArrayList<>(contacts);
        Collections.sort(cloned, new Comparator<TLRPC.ContactRecord>() {
            @Override
            public int compare(TLRPC.ContactRecord c1, TLRPC.ContactRecord c2) {
                int userId1 = c1.user_id;
                int userId2 = c2.user_id;

                if (userId1 > userId2) {
                    return 1;
                } else if (userId1 < userId2) {
                    return -1;
                }

                return 0;
            }
        });
        long radix = 2147483648L;
        long prime = 20261;
        final int N = cloned.size();
        // the saved contacts count is hashed first, then the sorted user ids
        for (int i = -1; i < N; i++) {
            if (i == -1) {
                acc = (acc * prime + radix + getUserConfig().savedContactsCount) % radix;
            } else {
                TLRPC.ContactRecord c = cloned.get(i);
                acc = (acc * prime + radix + c.user_id) % radix;
            }
        }
        return (int) acc;
    }

    //contacts modify

    public void deleteContacts(final ArrayList<TLRPC.User> users) {
        if (users == null || users.isEmpty()) {
            return;
        }

        final TLRPC2.DeleteContactsRequest request = new TLRPC2.DeleteContactsRequest();
        final ArrayList<Integer> toDeleteIds = new ArrayList<>();

        for (TLRPC.User user : users) {

            getMessagesStorage().deleteContactsInStorage(new ArrayList<>(Collections.singletonList(user.id)));

            final TLRPC.InputUser inputUser = getMessagesController().getInputUser(user);
            if (inputUser == null) {
                continue;
            }

            toDeleteIds.add(user.id);
            request.id.add(inputUser);
        }

        getConnectionsManager().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.RpcError error) {
                if (error != null) {
                    return;
                }

                getMessagesStorage().deleteContactsInStorage(toDeleteIds);
                for (int i = 0; i < users.size(); i++) {

                    TLRPC.User user = users.get(i);
                    if (UserObject.isContactUser(user)) {
                        getMessagesStorage().updateContactPhones(user.phone, "");
                        ContactEntry entry = contactsByNumber.get(user.phone);
                        if (entry != null) {
                            final int pos = entry.sourceNumbers.indexOf(user.phone);
                            if (pos != -1) {
                                entry.flags.set(pos, 1);
                            }
                        }
                    }
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    private void notifyDeleted(int lastDeletedId, Object[] os) {
                        getNotificationCenter().postNotification(NotificationCenter.contactsReloadedWithType, 1);
                        getNotificationCenter().postNotification(NotificationCenter.contactsDeleted);
                        getNotificationCenter().postNotification(NotificationCenter.contactRemovedById, lastDeletedId);
                    }

                    @Override
                    public void run() {
                        int deleted = 0;
                        int lastDeletedId = 0;
                        // contactRemovedById carries the last removed id, or 0 when no row was in
                        // memory; the events are posted either way, after a re-sort only when
                        // something was removed.
                        for (TLRPC.User user : users) {
                            TLRPC.ContactRecord contact = contactsById.get(user.id);
                            if (contact != null) {
                                contactList.remove(contact);
                                contactsById.remove(user.id);
                                lastDeletedId = user.id;
                                deleted = 1;
                            }
                        }
                        if (deleted != 0) {
                            final int removedId = lastDeletedId;
                            sortContacts(os -> notifyDeleted(removedId, os));
                        } else {
                            getNotificationCenter().postNotification(NotificationCenter.contactsReloadedWithType, 1);
                            getNotificationCenter().postNotification(NotificationCenter.contactsDeleted);
                            getNotificationCenter().postNotification(NotificationCenter.contactRemovedById, lastDeletedId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Changes the live maps directly and posts at once, unlike applyContactUpdates, which swaps
     * new maps in on the UI thread. Ids not held are still sent; the reply only logs an error.
     */
    public void deleteContactApplies(ArrayList<Integer> deleteList) {
        for (int i = 0; i < deleteList.size(); i++) {
            Integer id = deleteList.get(i);
            TLRPC2.ContactApplication apply = this.contactApplies.remove(id);
            if (apply != null) {
                applyIdByUser.remove(apply.from_id);
            }
        }

        TLRPC2.UpdateActionRequest updateActionRequest = new TLRPC2.UpdateActionRequest();
        final TLRPC2.DeleteApplyAction deleteAction = new TLRPC2.DeleteApplyAction();
        deleteAction.id = deleteList;
        updateActionRequest.action = deleteAction;
        getConnectionsManager().sendRequest(updateActionRequest, (TLObject response, TLRPC.RpcError error) -> logResponseError(response, error));
        getNotificationCenter().postNotification(NotificationCenter.contactApplyStateChanged);
    }

    /**
     * Sends a friend request naming where the user was found. NearbyCache gives the source code,
     * and each code picks a ContactApplyFrom subtype filled from the cached link, a chat id or the
     * user's own phone or username. The number NearbyCache.distanceOf returns serves as the chat
     * or channel id. Codes not listed fall back to the phone, then the username, then none.
     */
    public void addContactFromUser(TLRPC.User curUser, ResultCallback callback) {
        TLRPC.InputUser inputUser = new TLRPC.InputUserContact();
        inputUser.user_id = curUser.id;
        inputUser.access_hash = curUser.access_hash;
        TLRPC2.ContactApplyFrom from;

        // where the user was found decides how the apply is sent
        int cameFrom = NearbyCache.Companion.membersOf(inputUser.user_id);
        TLRPC.Chat chat;

        if (cameFrom == TYPE_CODE_6) {
            from = new TLRPC2.ContactApplyFromChat();
            int distance = NearbyCache.Companion.distanceOf(curUser.id);
            chat = getMessagesController().getChat(distance);
            // A megagroup goes as a channel peer with its access hash; anything else, including a
            // chat not loaded, as a basic chat by id.
            if (chat != null && chat.megagroup) {
                TLRPC.InputChannel inputPeer = new TLRPC.InputPeer();
                inputPeer.channel_id = distance;
                inputPeer.access_hash = chat.access_hash;
                from.inputPeer = inputPeer;
            } else {
                TLRPC.InputChannel inputPeer = new TLRPC.InputChat();
                inputPeer.chat_id = distance;
                from.inputPeer = inputPeer;
            }
        } else if (cameFrom == TYPE_CODE_8) {
            from = new TLRPC2.ContactApplyFromChannel();
            TLRPC.InputChannel inputPeer = new TLRPC.InputPeer();
            int distance = NearbyCache.Companion.distanceOf(curUser.id);
            chat = getMessagesController().getChat(distance);
            // When the chat is no channel, the peer is sent with its ids left unset.
            if (ChatObject.isChannel(chat)) {
                inputPeer.channel_id = chat.id;
                inputPeer.access_hash = chat.access_hash;
            }
            from.inputPeer = inputPeer;
        } else if (cameFrom == TYPE_CODE_2) {
            from = new TLRPC2.ContactApplyFromToken();
            sourceToken = NearbyCache.Companion.linkOf(curUser.id);
        } else if (cameFrom == TYPE_CODE_3) {
            from = new TLRPC2.ContactApplyFromQr();
            from.qr = NearbyCache.Companion.linkOf(curUser.id);
        } else if (cameFrom == TYPE_CODE_4 || cameFrom == TYPE_CODE_MINUS_4) {
            from = new TLRPC2.ContactApplyFromPhone();
            // Only the negative code falls back to the cached link, and only when the phone is
            // empty or equals that literal; the positive code sends the user's phone, "" when
            // null.
            if (cameFrom == TYPE_CODE_MINUS_4 && (TextUtils.isEmpty(curUser.phone) || "000000000000".equals(curUser.phone))) {
                from.phone = NearbyCache.Companion.linkOf(inputUser.user_id);
            } else {
                from.phone = curUser.phone != null ? curUser.phone : "";
            }
        } else if (cameFrom == TYPE_CODE_5 || cameFrom == TYPE_CODE_MINUS_5) {
            from = new TLRPC2.ContactApplyFromUsername();
            if (cameFrom == TYPE_CODE_MINUS_5 && TextUtils.isEmpty(curUser.username)) {
                from.username = NearbyCache.Companion.linkOf(inputUser.user_id);
            } else {
                from.username = curUser.username != null ? curUser.username : "";
            }
        } else if (cameFrom == TYPE_CODE_9) {
            from = new TLRPC2.ContactApplyFromLink();
            from.link = NearbyCache.Companion.linkOf(curUser.id);
        } else if (cameFrom == TYPE_CODE_12) {
            from = new TLRPC2.ContactApplyFromNone();
        } else if (cameFrom == TYPE_CODE_11) {
            from = new TLRPC2.InputUserWrapper();
        } else if (cameFrom == TYPE_CODE_13 || cameFrom == TYPE_CODE_MINUS_13) {
            from = new TLRPC2.ContactApplyFromEmail();
            from.email = NearbyCache.Companion.linkOf(curUser.id);
        } else {
            // A phone equal to the literal counts as no phone, so the username is tried next.
            if (!TextUtils.isEmpty(curUser.phone) && !"000000000000".equals(curUser.phone)) {
                from = new TLRPC2.ContactApplyFromPhone();
                from.phone = curUser.phone;
            } else if (!TextUtils.isEmpty(curUser.username)) {
                from = new TLRPC2.ContactApplyFromUsername();
                from.username = curUser.username != null ? curUser.username : "";
            } else {
                from = new TLRPC2.ContactApplyFromNone();
                from.inputPeer = new TLRPC.InputPeerEmpty();
            }
        }

        from.inputUser = inputUser;
        sendContactApply(from, callback);
    }

    /**
     * request.source copies the subtype's own source field, sourceToken for tokens; other subtypes
     * send none. The one-element array is shared with AddContactCallback so the callback fires at
     * most once.
     */
    private void sendContactApply(final TLRPC2.ContactApplyFrom from, ResultCallback callback) {
        final boolean[] isCallbackCalled = new boolean[1];

        final TLRPC2.ContactApplyRequest request = new TLRPC2.ContactApplyRequest();
        request.contactApplyFrom = from;
        if (from instanceof TLRPC2.ContactApplyFromPhone) {
            request.source = from.phone;
        } else if (from instanceof TLRPC2.ContactApplyFromUsername) {
            request.source = from.username;
        } else if (from instanceof TLRPC2.ContactApplyFromQr) {
            request.source = from.qr;
        } else if (from instanceof TLRPC2.ContactApplyFromLink) {
            request.source = from.link;
        } else if (from instanceof TLRPC2.ContactApplyFromEmail) {
            request.source = from.email;
        } else if (from instanceof TLRPC2.ContactApplyFromToken) {
            request.source = sourceToken;
        }

        getConnectionsManager().sendRequest(request, new AddContactCallback(this, request, isCallbackCalled, callback));
    }

    /**
     * Accepts a held request by id; AddContactWithFragmentCallback reloads the list on success and
     * reports the outcome once.
     */
    public void acceptContactApply(int applyId, BaseFragment fragment, final ResultCallback resultCallback) {
        final boolean[] isCallbackCalled = new boolean[1];
        TLRPC2.AcceptContactApplyRequest request = new TLRPC2.AcceptContactApplyRequest();
        request.apply_id = applyId;
        getConnectionsManager().sendRequest(request, new AddContactWithFragmentCallback(this, fragment, isCallbackCalled, resultCallback));
    }

    /**
     * The reply is dropped, so the local list is left as it was.
     */
    public void sendContactsReset() {
        TLRPC.ResetContactsRequest request = new TLRPC.ResetContactsRequest();
        getConnectionsManager().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.RpcError error) {

            }
        });
    }

    //ui refresh and control

    public void sortContactsForSections(final ArrayList<TLRPC.ContactRecord> contacts, ResultCallback callback) {
        Utilities.globalQueue.postRunnable(() -> sortContactsAndNotify(contacts, callback));
    }

    /**
     * Takes the server's unread count, adding one per held apply newer than max_apply_id. Held ids
     * 3, 8, 11 with max_apply_id 8 and count 2: 11 adds one, 8 stops the walk, giving 3. The
     * passed update is changed in place; the count is saved and a list event posted on the UI
     * thread.
     */
    public void updateUnreadCount(final TLRPC2.UpdateUnreadCount updateUnreadCount) {
        if (contactApplies.size() > 0) {
            TLRPC2.ContactApplication lastApply = contactApplies.lastEntry().getValue();
            if (updateUnreadCount.max_apply_id >= lastApply.apply_id) {
                this.unreadCount = updateUnreadCount.unread_count;
            } else {
                NavigableSet<Integer> descendingKeys = contactApplies.descendingKeySet();
                Iterator<Integer> iterator = descendingKeys.iterator();
                for (; iterator.hasNext();) {
                    Integer next = iterator.next();
                    if (next > updateUnreadCount.max_apply_id) {
                        updateUnreadCount.unread_count++;
                    } else {
                        break;
                    }
                }
            }
        }

        this.unreadCount = updateUnreadCount.unread_count;
        getApplyStore().setApplyUnreadCount(this.unreadCount);
        AndroidUtilities.runOnUIThread(() -> notifyUnreadCountChanged());
    }

    /**
     * Runs syncContacts, and with it its loading guard, only when the config reports a sync is
     * due.
     */
    public void syncIfNeeded() {
        if (getUserConfig().needsSync()) {
            syncContacts();
        }
    }

    private void notifyApplyListUpdated() {
        getNotificationCenter().postNotification(NotificationCenter.contactListChanged);
    }

    /**
     * Does nothing when nothing is unread or no apply is held. Otherwise zeroes the count locally
     * and in ApplyStore before the reply, marking read up to the newest held id.
     */
    public void markAllApplyRead() {
        if (unreadCount == 0) {
            return;
        }

        if (contactApplies.size() == 0) {
            return;
        }

        TLRPC2.MarkAppliesReadRequest request = new TLRPC2.MarkAppliesReadRequest();
        request.max_apply_id = contactApplies.lastKey();

        unreadCount = 0;
        getApplyStore().setApplyUnreadCount(0);
        getConnectionsManager().sendRequest(request, (TLObject response, TLRPC.RpcError error) -> onApplyReadResult(response, error));
    }

    /**
     * Fetches when nothing is cached or the cached link is a day (86400 seconds) old or more, the
     * absolute difference also catching a clock set back. A non-empty answer is saved with its
     * time on the UI thread; inviteLinkRequested blocks a second request meanwhile.
     */
    public void fetchInviteLink() {
        SharedPreferences sharedPreferences = getUserConfig().getPreferences();
        inviteLink = sharedPreferences.getString("invitelink", null);
        int time = sharedPreferences.getInt("invitelinktime", 0);
        if (!inviteLinkRequested && (inviteLink == null || Math.abs(System.currentTimeMillis() / 1000 - time) >= 86400)) {
            inviteLinkRequested = true;
            TLRPC.GetInviteLinkRequest request = new TLRPC.GetInviteLinkRequest();
            getConnectionsManager().sendRequestWithFlags(request, new RequestDelegate() {
                @Override
                public void run(TLObject response, TLRPC.RpcError error) {
                    if (response != null) {
                        final TLRPC.InviteLinkResponse inviteLink_ = (TLRPC.InviteLinkResponse) response;
                        if (inviteLink_.message.length() != 0) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    inviteLinkRequested = false;
                                    SharedPreferences.Editor editor = getUserConfig().getPreferences().edit();
                                    inviteLink = inviteLink_.message;
                                    editor.putString("invitelink", inviteLink);
                                    editor.putInt("invitelinktime", (int) (System.currentTimeMillis() / 1000));
                                    editor.commit();
                                }
                            });
                        }
                    }
                }
            }, 2);
        }
    }

    /**
     * Starts at most one load by claiming loading under loadLock. On stageQueue only an empty list
     * not confirmed unchanged triggers a cache load, which keeps the claim until it ends;
     * otherwise the claim is released at once.
     */
    public void syncContacts() {
        synchronized (loadLock) {
            if (loading) {
                return;
            }
            loading = true;
        }

        Utilities.stageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (contactList.isEmpty() && !contactsUnchanged) {
                    loadContacts(true, 0);
                } else {
                    synchronized (loadLock) {
                        loading = false;
                    }
                }
            }
        });
    }

    /**
     * Returns the account to a fresh state: collections cleared in place, flags and privacy states
     * back to 0 so loadPrivacyRules asks again, apply maps and unread count emptied without
     * touching ApplyStore. Held rule lists other than rulesOfOtherType stay, but their states read
     * as not loaded.
     */
    public void cleanup() {
        contactsByPhone.clear();
        contactsByNumber.clear();
        sortedContacts.clear();
        contactList.clear();
        contactsById.clear();
        sectionMap.clear();
        sectionMap.clear();
        sectionTitles.clear();
        sectionTitles.clear();
        pendingUpdateIds.clear();
        pendingContactsByPhone.clear();
        loading = false;
        initialized = false;
        contactsUnchanged = false;
        ready = false;
        ttlLoadState = 0;
        ttlDays = 0;
        loadStateL = 0;
        loadStateN = 0;
        loadStateP = 0;
        loadStateQ = 0;
        loadStateM = 0;
        loadStateR = 0;
        loadStateO = 0;
        loadStateS = 0;
        // contactsMigrated is reset on globalQueue, the queue migrateContacts reads it on.
        Utilities.globalQueue.postRunnable(() -> resetLoadFlags());
        rulesOfOtherType = null;
        unreadCount = 0;
        contactApplies.clear();
        applyIdByUser.clear();
        pendingIds.clear();
    }

    /**
     * Stamps the reload time and clears onlineUsers before asking, and sets needGetStatuses so the
     * constructor retries if the answer never comes; only a successful reply removes it.
     */
    public void reloadStatuses() {
        markStatusReloadTime();
        getMessagesController().onlineUsers.clear();
        final SharedPreferences.Editor editor = getUserConfig().getPreferences().edit();
        editor.putBoolean("needGetStatuses", true).commit();
        TLRPC.GetStatusesRequest req = new TLRPC.GetStatusesRequest();
        getConnectionsManager().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.RpcError error) {
                if (error == null) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            editor.remove("needGetStatuses").commit();
                            TLRPC.UserList userList = (TLRPC.UserList) response;
                            if (!userList.objects.isEmpty()) {
                                ArrayList<TLRPC.User> dbUsers = new ArrayList<>();
                                // Each status goes into the cached user, if any, and into a stub
                                // saved through putStatuses; recently, last week and long ago get
                                // expires -100, -101 and -102, and a null entry is skipped.
                                for (Object o : userList.objects) {
                                    TLRPC.User toDbUser = new TLRPC.TLUserStub();
                                    TLRPC.ContactStatusEntry statusEntry = (TLRPC.ContactStatusEntry) o;
                                    if (statusEntry == null) {
                                        continue;
                                    }
                                    if (statusEntry.status instanceof TLRPC.StatusRecently) {
                                        statusEntry.status.expires = -100;
                                    } else if (statusEntry.status instanceof TLRPC.StatusLastWeek) {
                                        statusEntry.status.expires = -101;
                                    } else if (statusEntry.status instanceof TLRPC.StatusLongAgo) {
                                        statusEntry.status.expires = -102;
                                    }
                                    TLRPC.User user = getMessagesController().getUser(statusEntry.user_id);
                                    if (user != null) {
                                        user.status = statusEntry.status;
                                    }
                                    toDbUser.id = statusEntry.user_id;
                                    toDbUser.status = statusEntry.status;
                                    dbUsers.add(toDbUser);
                                }
                                getMessagesStorage().putStatuses(dbUsers, true, true, true);
                            }
                            getNotificationCenter().postNotification(NotificationCenter.contactsReloadedWithType, 4);
                        }
                    });
                }
            }
        });
    }

    /**
     * Flags 1 stars and 0 unstars. An error posts a localized or raw message and stops. A
     * LoginSuccessResponse counts as success: the cached user changes, the star section is patched
     * in place and starStateChanged posted; any other reply posts failure. getUser must find the
     * user here.
     */
    public void setStarred(final boolean value, final TLRPC.InputUser inputUser) {
        TLRPC2.ToggleStarRequest request = new TLRPC2.ToggleStarRequest();
        request.id = inputUser;
        request.flags = value ? 1 : 0;
        getConnectionsManager().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.RpcError error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null && error.text != null) {
                            FileLog.log(accountId, error.text);
                            if ("INTERNAL".equals(error.text)) {
                                getNotificationCenter().postNotification(NotificationCenter.contactErrorShown, 2, LocaleController.getString(
                                        "StarMarkError", R.string.StarMarkError));
                            } else if ("INVALID_CONTACT".equals(error.text)) {
                                getNotificationCenter().postNotification(NotificationCenter.contactErrorShown, 2, LocaleController.getString(
                                        "StarMarkInvalidContact", R.string.StarMarkInvalidContact));
                            } else {
                                getNotificationCenter().postNotification(NotificationCenter.contactErrorShown, 2, error.text);
                            }
                            return;
                        }

                        TLRPC.User user = getMessagesController().getUser(inputUser.user_id);
                        if (response instanceof TLRPC.LoginSuccessResponse) {
                            user.setStar(value);
                            updateStarredSection(user);
                            getMessagesController().putUser(user, false);

                            getNotificationCenter().postNotification(NotificationCenter.starStateChanged, true, 0);
                        } else {
                            getNotificationCenter().postNotification(NotificationCenter.starStateChanged, false);
                            getNotificationCenter().postNotification(NotificationCenter.contactErrorShown, 2, LocaleController.getString(
                                    "StarMarkError", R.string.StarMarkError));
                        }
                    }
                });
            }
        });
    }

    /**
     * Patches sectionMap without a full rebuild. Starring appends the user's contact row and
     * re-sorts the section by pinyin when it holds more than one; unstarring removes the row and
     * drops a section left empty.
     */
    private void updateStarredSection(TLRPC.User user) {
        if (user == null) {
            return;
        }

        String key = LocaleController.getString("StarFriend", R.string.StarFriend);
        ArrayList<TLRPC.ContactRecord> starSection = sectionMap.get(key);
        TLRPC.ContactRecord contact = contactsById.get(user.id);
        if (user.star) {
            if (starSection == null) {
                starSection = new ArrayList<>();
                sectionMap.put(key, starSection);
            }

            starSection.add(contact);
            if (starSection.size() > 1) {
                sortContactsByName(starSection, true);
            }
        } else {
            if (!CollectionUtils.isEmpty(starSection) && starSection.contains(contact)) {
                starSection.remove(contact);
                if (starSection.isEmpty()) {
                    sectionMap.remove(key);
                }
            }
        }
    }

    final void reloadStatusIfStale() {

        try {
            SharedPreferences globalMain = getUserConfig().getPreferences();
            long lastReloadStatusTime = globalMain.getLong("lastReloadStatusTime", 0);
            // A missing timestamp reads 0, so an account never reloaded reloads now; preference
            // errors are logged, not thrown.
            if (lastReloadStatusTime < System.currentTimeMillis() - 24L * 60 * 60 * 1000) {
                // Note! reload will reset lastReloadStatusTime, see markStatusReloadTime()
                reloadStatuses();
            }
        } catch (Exception e) {
            FileLog.logError(accountId, e);
        }
    }

    final void markStatusReloadTime() {
        try {
            getUserConfig().getPreferences().edit().putLong("lastReloadStatusTime", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            FileLog.logError(accountId, e);
        }
    }

    /**
     * Lists every phone-book entry except the one whose first number normalizes to the account's
     * own phone, sorted by last name or else first name. Each entry needs at least one number,
     * which readPhoneBook ensures. The field gets a new list rather than a re-sort of the old one.
     */
    final void rebuildSortedContacts() {
        ArrayList<ContactEntry> sortedEntries = new ArrayList<>();
        for (Map.Entry<String, ContactEntry> entry : contactsByPhone.entrySet()) {
            ContactEntry contactEntry = entry.getValue();
            TLRPC.User user = getUserConfig().getCurrentUser();
            if (user != null) {
                String normalized = PhoneFormatter.normalizePhone(contactEntry.numbers.get(0));
                if (normalized.equals(user.phone)) {
                    continue;
                }
            }
            sortedEntries.add(contactEntry);
        }

        Collections.sort(sortedEntries, (o1, o2) -> compareByDisplayName(o1, o2));
        this.sortedContacts = sortedEntries;
    }

    /**
     * On error the callback gets a one-element array holding null, and an INTERNAL error is shown
     * on the UI thread; on a UserList it gets the users. Any other reply, null included, calls
     * nothing back, and the callback is not moved to the UI thread.
     */
    public void checkPhoneRegistered(String phone, final ResultCallback callback) {
        TLRPC2.CheckPhoneRequest request = new TLRPC2.CheckPhoneRequest();
        request.phone = phone;
        getConnectionsManager().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.RpcError error) {
                if (error != null) {
                    FileLog.log(accountId, error.text);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("INTERNAL".equals(error.text)) {
                                getNotificationCenter().postNotification(NotificationCenter.contactErrorShown, 2, LocaleController.getString(
                                        "INTERNAL", R.string.INTERNAL));
                            }
                        }
                    });
                    if (callback != null) {
                        callback.onResult(new Object[]{null});
                    }
                    return;
                }
                if (response == null || !(response instanceof TLRPC.UserList)) {
                    return;
                }

                ArrayList<TLRPC.User> resultUsers = new ArrayList<>();
                ArrayList<Object> objects = ((TLRPC.UserList) response).objects;
                if (objects != null) {
                    for (Object o : objects) {
                        TLRPC.User user = (TLRPC.User) o;
                        resultUsers.add(user);
                    }
                }

                if (callback != null) {
                    callback.onResult(resultUsers);
                }
            }
        });
    }

    /**
     * Answers from contactsById, so it reflects the last published list, not storage.
     */
    public boolean isContact(int userId) {
        return contactsById.containsKey(userId);
    }

    public boolean isSelfUser(int userId) {
        return userId == getUserConfig().getClientUserId();
    }

    /** Hands the callback whether the user is in the contact list. */
    public void checkIsContact(TLRPC.User user, ResultCallback callback) {
        // Runs the callback at once on the calling thread; callback must not be null.
        callback.onResult(user != null && isContact(user.id));
    }

    /**
     * A null user does nothing; otherwise this is deleteContacts with a one-user list.
     */
    public void deleteContact(android.app.Activity activity, TLRPC.User user) {
        if (user != null) {
            ArrayList<TLRPC.User> users = new ArrayList<>();
            users.add(user);
            deleteContacts(users);
        }
    }

    //getters and setters
    public int getTtl() {
        return ttlDays;
    }

    public void setTtl(int ttl) {
        ttlDays = ttl;
    }

    /**
     * Type numbers as in getRules: 6 to rulesOfType7, 7 to rulesOfType6, anything outside 1 to 7
     * to rulesOfOtherType. Load states are untouched. It also starts a status reload, which clears
     * onlineUsers and stamps the reload time.
     */
    public void setRules(ArrayList<TLRPC.PrivacyRule> rules, int type) {
        if (type == 2) {
            rulesOfType2 = rules;
        } else if (type == 1) {
            rulesOfType1 = rules;
        } else if (type == 3) {
            rulesOfType3 = rules;
        } else if (type == 4) {
            rulesOfType4 = rules;
        } else if (type == 5) {
            rulesOfType5 = rules;
        } else if (type == 6) {
            rulesOfType7 = rules;
        } else if (type == 7) {
            rulesOfType6 = rules;
        } else {
            rulesOfOtherType = rules;
        }
        getNotificationCenter().postNotification(NotificationCenter.contactSettingsLoaded);
        this.reloadStatuses();
    }

    /**
     * A first load asks from the start (id and date 0) and its reply replaces the held applies;
     * later loads ask from the pair ApplyStore returns, first as id and second as date, and merge.
     * At most 100 per request.
     */
    public void loadContactApplies(boolean firstLoading) {

        TLRPC2.ContactApplyListRequest request = new TLRPC2.ContactApplyListRequest();
        Pair<Integer, Integer> lastApplyInfoPair = getApplyStore().getApplyRange();
        request.apply_id = (firstLoading ? 0 : lastApplyInfoPair.getFirst());
        request.date = firstLoading ? 0 : lastApplyInfoPair.getSecond();
        request.total_limit = 100;

        getConnectionsManager().sendRequest(request, (TLObject response, TLRPC.RpcError error) -> handleUpdatesResponse(firstLoading, response, error));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    /**
     * Each needsRules method reports whether its state has not reached 2, so a failed load and one
     * in flight both count as needed.
     */
    public boolean needsRulesP() {
        return loadStateP != 2;
    }

    public boolean needsRulesM() {
        return loadStateM != 2;
    }

    public boolean needsRulesJ() {
        return ttlLoadState != 2;
    }

    public boolean needsRulesN() {
        return loadStateN != 2;
    }

    public boolean needsRulesL() {
        return loadStateL != 2;
    }

    public boolean needsRulesS() {
        return loadStateS != 2;
    }

    public boolean needsRulesQ() {
        return loadStateQ != 2;
    }

    public boolean needsRulesO() {
        return loadStateO != 2;
    }

    public boolean needsRulesR() {
        return loadStateR != 2;
    }

    /**
     * Returns the held list, null before its first successful load and for rulesOfOtherType after
     * cleanup.
     */
    public ArrayList<TLRPC.PrivacyRule> getRules(int type) {
        if (type == 3) {
            return rulesOfType3;
        } else if (type == 2) {
            return rulesOfType2;
        } else if (type == 1) {
            return rulesOfType1;
        } else if (type == 4) {
            return rulesOfType4;
        } else if (type == 5) {
            return rulesOfType5;
        } else if (type == 6) {
            return rulesOfType7;
        } else if (type == 7) {
            return rulesOfType6;
        }

        return rulesOfOtherType;
    }

    /**
     * count 1 or less uses the single text; above, a plural format with count then link, falling
     * back to the single text if formatting throws. Without a cached invite link the configured
     * host is used.
     */
    public String getInviteText(int count) {
        String text;
        String link = inviteLink != null ? inviteLink: ConfigManager.INSTANCE.getCurrentConfig().official_host;
        if (count <= 1) {
            text = LocaleController.getFormatString("InviteText2", R.string.InviteText2, link);
        } else {
            try {
                String countString = String.format(LocaleController.getPluralString("InviteTextNum", count), count, link);
                text = countString;
            } catch (Exception e) {
                text = LocaleController.getFormatString("InviteText2", R.string.InviteText2, link);
            }
        }
        return text;
    }

    public boolean isLoading() {
        synchronized (loadLock) {
            return loading;
        }
    }

    /**
     * Posts to globalQueue, where refreshContacts posts again. Its afterSyncing argument lands in
     * refreshContacts' contactsChanged slot, so the refresh runs before ready only when it is
     * true, and refreshContacts' own afterSyncing is always true.
     */
    public void refreshContactsWithFlags(final HashMap<String, ContactEntry> contactHashMap, final boolean afterSyncing, final boolean avoid, final boolean force) {
        Utilities.globalQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                refreshContacts(contactHashMap, true, afterSyncing, avoid, false, false, force);
            }
        });
    }

    /**
     * Reads the device's phone book, with the contacts permission, on the global queue: one entry
     * per contact (by its lookup key) with its names and numbers, each number's flag 0, handed to
     * refreshContactsWithFlags. Contacts without a number are left out.
     */
    public void readPhoneBook() {
        final android.content.Context context = ApplicationLoader.applicationContext;
        // Without the permission nothing is read and no refresh is posted.
        if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Utilities.globalQueue.postRunnable(() -> {
            HashMap<String, ContactEntry> contacts = new HashMap<>();
            String[] projection = {Data.CONTACT_ID, Data.LOOKUP_KEY, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA5};
            String[] types = {Phone.CONTENT_ITEM_TYPE, StructuredName.CONTENT_ITEM_TYPE};
            // One query for phone and name rows; rows arrive per data item, so an entry is made on
            // the first row for its lookup key and filled by later rows.
            try (android.database.Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, Data.MIMETYPE + " IN (?, ?)", types, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    String key = cursor.getString(1);
                    ContactEntry entry = contacts.get(key);
                    if (entry == null) {
                        entry = new ContactEntry();
                        entry.contactId = cursor.getInt(0);
                        entry.contactKey = key;
                        entry.firstName = "";
                        entry.lastName = "";
                        contacts.put(key, entry);
                    }
                    if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                        String number = cursor.getString(3);
                        if (!TextUtils.isEmpty(number)) {
                            entry.numbers.add(number);
                            // Raw number, normalized number and flag 0 are appended together,
                            // keeping the three lists index-aligned.
                            entry.sourceNumbers.add(PhoneFormatter.normalizePhone(number));
                            entry.flags.add(0);
                        }
                    } else {
                        // Given, family and middle names from the structured-name columns; given
                        // and family default to "" so compareByDisplayName never meets null, while
                        // middle may stay null.
                        entry.firstName = cursor.isNull(4) ? "" : cursor.getString(4);
                        entry.lastName = cursor.isNull(5) ? "" : cursor.getString(5);
                        entry.middleName = cursor.getString(6);
                    }
                }
            } catch (Exception e) {
                // A query failure is only logged; whatever was read before it is still handed on.
                FileLog.logError(accountId, e);
            }
            contacts.values().removeIf(entry -> entry.numbers.isEmpty());
            refreshContactsWithFlags(contacts, true, false, false);
        });
    }

    /**
     * New entries with new lists, so the receiver can change numbers and flags without touching
     * the source. user, contact, rank and middleName are not copied, and the copy is keyed by
     * contact key.
     */
    public HashMap<String, ContactEntry> copyContactMap(HashMap<String, ContactEntry> contactByPhone) {
        HashMap<String, ContactEntry> contactByPhoneCopy = new HashMap<>();
        for (Iterator<Map.Entry<String, ContactEntry>> it = contactByPhone.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ContactEntry> entry = it.next();
            ContactEntry source = entry.getValue();
            ContactEntry contact = new ContactEntry();
            contact.sourceNumbers.addAll(source.sourceNumbers);
            contact.numbers.addAll(source.numbers);
            contact.usernames.addAll(source.usernames);
            contact.flags.addAll(source.flags);
            contact.lastName = source.lastName;
            contact.firstName = source.firstName;
            contact.contactId = source.contactId;
            contact.contactKey = source.contactKey;
            contactByPhoneCopy.put(contact.contactKey, contact);
        }
        return contactByPhoneCopy;
    }

    /** After a not-modified reply: the list held now is the server's, so loading ends. */
    static class ContactsUnchangedRunnable implements Runnable {
        private final ContactsController controller;

        ContactsUnchangedRunnable(ContactsController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            synchronized (loadLock) {
                controller.loading = false;
            }
            // Setting ready lets later pushes apply at once rather than buffer.
            controller.ready = true;
            controller.getNotificationCenter().postNotification(NotificationCenter.contactsDidLoad);
        }
    }

    /**
     * Shows the add-contact error on the UI thread, with the request passed along to
     * AlertsCreator.
     */
    static class ApplyErrorRunnable implements Runnable {
        private final ContactsController controller;
        private final TLRPC.RpcError error;
        private final BaseFragment fragment;
        private final TLObject request;

        ApplyErrorRunnable(ContactsController controller, TLRPC.RpcError error, BaseFragment fragment, TLObject request) {
            this.controller = controller;
            this.error = error;
            this.fragment = fragment;
            this.request = request;
        }

        @Override
        public void run() {
            org.normebex.ui.components.AlertsCreator.processError(controller.accountId, error, fragment, request);
        }
    }

    /** Adds the returned users to the contact list once, then re-sorts and tells the screens. */
    static class ContactsAddedRunnable implements Runnable {
        private final ContactsController controller;
        private final TLRPC.AddContactsResult result;

        ContactsAddedRunnable(ContactsController controller, TLRPC.AddContactsResult result) {
            this.controller = controller;
            this.result = result;
        }

        @Override
        public void run() {
            // A user already in contactsById keeps its row, so a repeat add makes no duplicate.
            for (TLRPC.User user : result.users) {
                controller.getMessagesController().putUser(user, false);
                if (!controller.contactsById.containsKey(user.id)) {
                    TLRPC.ContactRecord record = new TLRPC.ContactRecord();
                    record.user_id = user.id;
                    controller.contactList.add(record);
                    controller.contactsById.put(user.id, record);
                }
            }
            controller.sortContacts(args -> controller.getNotificationCenter().postNotification(NotificationCenter.contactsDidLoad));
            controller.notifyContactsChanged(result.users);
        }
    }

    /**
     * Takes a loaded list as the account's contacts. tryCount 1 marks a list read from the local
     * cache: the server is then asked with its hash, so an unchanged list costs no users.
     */
    static class PostContactsLoadedRunnable implements Runnable {
        private final ContactsController controller;
        private final ArrayList<TLRPC.User> users;
        private final int tryCount;
        private final ArrayList<TLRPC.ContactRecord> contacts;

        PostContactsLoadedRunnable(ContactsController controller, ArrayList<TLRPC.User> users, int tryCount, ArrayList<TLRPC.ContactRecord> contacts) {
            this.controller = controller;
            this.users = users;
            this.tryCount = tryCount;
            this.contacts = contacts;
        }

        @Override
        public void run() {
            controller.getMessagesController().putUsers(users, tryCount == 1);
            ConcurrentHashMap<Integer, TLRPC.ContactRecord> byId = new ConcurrentHashMap<>(20, 1.0f, 2);
            ArrayList<TLRPC.ContactRecord> list = new ArrayList<>();
            for (TLRPC.ContactRecord contact : contacts) {
                // Rows whose user is still unknown after putUsers, and repeated ids, are dropped,
                // so list and byId hold exactly the same records.
                if (controller.getMessagesController().getUser(contact.user_id) != null && !byId.containsKey(contact.user_id)) {
                    byId.put(contact.user_id, contact);
                    list.add(contact);
                }
            }
            // Both fields get new objects; code holding the old list keeps the old contents.
            controller.contactList = list;
            controller.contactsById = byId;
            if (tryCount != 1) {
                // Only server lists are saved; a cache list came from storage.
                controller.getMessagesStorage().putContacts(list, true);
            }
            controller.sortContacts(args -> {
                synchronized (loadLock) {
                    controller.loading = false;
                }
                // A cache list never sets ready but never clears it either.
                controller.ready = tryCount != 1 || controller.ready;
                controller.getNotificationCenter().postNotification(NotificationCenter.contactsDidLoad);
            });
            // Asked right after the sort is posted, with the hash of the cache list; a
            // not-modified reply ends there, a changed list replaces this one.
            if (tryCount == 1) {
                controller.loadContacts(false, controller.computeContactsHash(list));
            }
        }
    }

    /** Orders contact rows by their users' sort names, ignoring case; unknown users go last. */
    static class ContactSortComparator implements Comparator<TLRPC.ContactRecord> {
        private final ContactsController controller;

        ContactSortComparator(ContactsController controller) {
            this.controller = controller;
        }

        @Override
        public int compare(TLRPC.ContactRecord c1, TLRPC.ContactRecord c2) {
            TLRPC.User u1 = controller.getMessagesController().getUser(c1.user_id);
            TLRPC.User u2 = controller.getMessagesController().getUser(c2.user_id);
            if (u1 == null || u2 == null) {
                // Unknown users sort after known ones, and two unknown users compare equal.
                return u1 == u2 ? 0 : (u1 == null ? 1 : -1);
            }
            return UserObject.getSortName(u1).compareToIgnoreCase(UserObject.getSortName(u2));
        }
    }

    /** Letter sections in order, "#" last. */
    static class SectionTitleComparator implements Comparator<String> {
        SectionTitleComparator(ContactsController controller) {
        }

        @Override
        public int compare(String s1, String s2) {
            if (s1.equals(s2)) {
                return 0;
            }
            if ("#".equals(s1)) {
                return 1;
            }
            if ("#".equals(s2)) {
                return -1;
            }
            return s1.compareTo(s2);
        }
    }

    /** A friend request's reply: the callback hears once whether the request went through. */
    static class AddContactCallback implements RequestDelegate {
        private final ContactsController controller;
        private final TLObject request;
        private final boolean[] isCallbackCalled;
        private final ResultCallback callback;

        AddContactCallback(ContactsController controller, TLObject request, boolean[] isCallbackCalled, ResultCallback callback) {
            this.controller = controller;
            this.request = request;
            this.isCallbackCalled = isCallbackCalled;
            this.callback = callback;
        }

        @Override
        public void run(TLObject response, TLRPC.RpcError error) {
            if (error != null) {
                FileLog.log(controller.accountId, error.text);
            }
            AndroidUtilities.runOnUIThread(() -> {
                // The flag makes the callback fire once and not at all when null; it runs on the
                // UI thread with success and the error.
                if (isCallbackCalled[0] || callback == null) {
                    return;
                }
                isCallbackCalled[0] = true;
                callback.onResult(error == null, error);
            });
        }
    }

    /**
     * An accepted request's reply: the new contact's users and contact rows come as an update,
     * which is applied like a server push; errors are shown on the fragment.
     */
    static class AddContactWithFragmentCallback implements RequestDelegate {
        private final ContactsController controller;
        private final BaseFragment fragment;
        private final boolean[] isCallbackCalled;
        private final ResultCallback resultCallback;

        AddContactWithFragmentCallback(ContactsController controller, BaseFragment fragment, boolean[] isCallbackCalled, ResultCallback resultCallback) {
            this.controller = controller;
            this.fragment = fragment;
            this.isCallbackCalled = isCallbackCalled;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run(TLObject response, TLRPC.RpcError error) {
            // On success the whole list is fetched again with hash 0 and applies are merged from
            // the stored marker, rather than reading the reply itself.
            if (error == null) {
                controller.loadContacts(false, 0);
                controller.loadContactApplies(false);
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (error != null && fragment != null) {
                    org.normebex.ui.components.AlertsCreator.processError(controller.accountId, error, fragment, null);
                }
                if (isCallbackCalled[0] || resultCallback == null) {
                    return;
                }
                isCallbackCalled[0] = true;
                resultCallback.onResult(error == null);
            });
        }
    }

    /**
     * Looks a user up on the server by id (a QR code names users so). The callback gets the users
     * found, one or none, as its first value, or null when the id is not a number.
     */
    public void searchUserById(String userId, org.normebex.ui.components.ResultCallback callback) {
        int id;
        try {
            // Trims before parsing; a non-number or a null id gives the callback null at once on
            // the calling thread.
            id = Integer.parseInt(userId.trim());
        } catch (Exception e) {
            callback.onResult((Object) null);
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = id;
        req.id = inputUser;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            ArrayList<TLRPC.User> users = new ArrayList<>();
            // An error or any other reply yields an empty list, not null, and the callback is not
            // moved to the UI thread.
            if (response instanceof TLRPC2.UserFull && ((TLRPC2.UserFull) response).user != null) {
                users.add(((TLRPC2.UserFull) response).user);
            }
            callback.onResult(users);
        });
    }

    /**
     * Looks users up on the server by name, username, phone or email. The callback gets the users
     * found as its first value (kept in MessagesController), or null when the search failed.
     */
    public void searchUsers(String query, org.normebex.ui.components.ResultCallback callback) {
        TLRPC.ContactsSearchRequest req = new TLRPC.ContactsSearchRequest();
        req.q = query;
        req.limit = 50;
        // Up to 50 results. Anything but a SearchResponse gives the callback null. The callback
        // runs right away while storing the users is posted to the UI thread, so it may see users
        // not yet stored.
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.SearchResponse)) {
                callback.onResult((Object) null);
                return;
            }
            ArrayList<TLRPC.User> users = ((TLRPC.SearchResponse) response).users;
            AndroidUtilities.runOnUIThread(() -> MessagesController.getInstance(accountId).putUsers(users, false));
            callback.onResult(users);
        });
    }

    /** Keeps a user that arrived outside the contact list, so it resolves like any other. */
    public void putUser(TLRPC.User user, boolean fromCache) {
        getMessagesController().putUser(user, fromCache);
    }

    // ---- whether the rules of each privacy row are still loading (the privacy screen's types) ----

    public boolean isLastSeenLoading() {
        return needsRulesL();
    }

    public boolean isGroupsLoading() {
        return needsRulesN();
    }

    public boolean isCallsLoading() {
        return needsRulesM();
    }

    public boolean isMessageLoading() {
        return needsRulesR();
    }

    public boolean isPhoneLoading() {
        return needsRulesP();
    }

    public boolean isStatusLoading() {
        return needsRulesO();
    }

    public boolean isAvatarLoading() {
        return needsRulesS();
    }

    public boolean isEmailLoading() {
        return needsRulesQ();
    }

    /** Forgets the privacy rules loaded (not those being loaded), so loadPrivacyRules asks again. */
    public void resetPrivacyRules() {
        // ttlLoadState is left as it is, so the TTL is not asked for again.
        if (loadStateL == 2) loadStateL = 0;
        if (loadStateM == 2) loadStateM = 0;
        if (loadStateN == 2) loadStateN = 0;
        if (loadStateO == 2) loadStateO = 0;
        if (loadStateP == 2) loadStateP = 0;
        if (loadStateQ == 2) loadStateQ = 0;
        if (loadStateR == 2) loadStateR = 0;
        if (loadStateS == 2) loadStateS = 0;
    }

    /** Whether the user takes calls in the app, as their full profile says (not loaded: no). */
    public boolean isCallAllowed(TLRPC.User user) {
        TLRPC2.UserFull full = user == null ? null : getMessagesController().getUserFull(user.id);
        return full != null && full.phone_calls_available;
    }
}
