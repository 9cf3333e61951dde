/*
 * Keeps per-account settings in a SharedPreferences file taken from AppConfigs2 for the same
 * account number, with typed getter and setter pairs over fixed keys. The only state outside that
 * file is one flag captured when the instance is built. Instances are cached per account in a
 * five-slot array and must be obtained through getOrCreate, since the constructor is private. Most
 * writes use apply, which returns before the disk write, while a few use commit, which writes
 * synchronously; neither result is checked. Two user-status values are stored as Base64 text of
 * their serialized bytes, and some answers also depend on the account's dialog list or server
 * clock.
 */
package org.normebex.messenger.config

import android.content.SharedPreferences
import android.util.Base64

import org.normebex.messenger.AccountAccessor
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TgStream
import org.normebex.tgnet.TLRPC2

/**
 * messagesController and connectionsManager, used by isArchiveHidden and needsPhoneBookSync, are
 * resolved through AccountAccessor for the same account number.
 */
class AppConfigs private constructor(num: Int) : AccountAccessor(num) {

    val accountId2: Int = num
    /**
     * All reads and writes go to this one file, so its keys are shared with any other code that
     * opens the same mainConfig, and clear2 wipes all of it.
     */
    private val preferences: SharedPreferences = AppConfigs2.getInstance(num).mainConfig
    /**
     * Read once at construction: later calls to setFraudReminderInterval, removeFraudReminder or
     * clear2 do not change what hasFraudReminderInterval returns for the life of the cached
     * instance.
     */
    private val hasFraudReminderInterval: Boolean = preferences.contains("fraudReminderInterval")

    @Synchronized
    fun setAllowMultiDeviceLogin(num: Int) {
        preferences.edit().putInt(AllowMultiDeviceLoginKey, num).apply()
    }

    fun setApplyUnReadCount(count: Int) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        preferences.edit().putInt("applyUnReadCount", count).commit()
    }

    fun setArchiveHidden(status: Boolean) {
        preferences.edit().putBoolean("archiveHidden", status).apply()
    }

    @Synchronized
    fun setAuthorizationsNum(num: Int) {
        preferences.edit().putInt(AuthorizationsNumKey, num).apply()
    }

    fun setCurrentRpCurrency(rpCurrency: String) {
        preferences.edit().putString("currentRpCurrency", rpCurrency).commit()
    }

    /**
     * A null status removes the key, so getCustomizedPersonalizedStatus then returns null rather
     * than an older value.
     */
    fun setCustomizedPersonalizedStatus(status: TLRPC2.UserStatus?) {
        if (status == null) {
            preferences.edit().remove(CustomizedPersonalizedStatusKey).apply()
            return
        }
        val writeCanvas = TgStream()
        status.serializeToStream(writeCanvas)
        // Flag 0 is Base64.DEFAULT, the same flag the getter decodes with.
        preferences.edit()
            .putString(CustomizedPersonalizedStatusKey, Base64.encodeToString(writeCanvas.toByteArray(), 0)).apply()
        // The stream is released only after its bytes have been copied into the encoded string.
        writeCanvas.cleanup()
    }

    fun setFloatWindowData(data: String) {
        preferences.edit().putString(FloatWindowDataKey, data).apply()
    }

    fun setFraudReminderInterval(reminderInterval: Long) {
        preferences.edit().putLong(FraudReminderIntervalKey, reminderInterval).apply()
    }

    fun setKnockUsed(status: Boolean) {
        preferences.edit().putBoolean(KnockUsedKey, status).apply()
    }

    fun setLastTimeForFraudReminderInterval(time: Long) {
        preferences.edit().putLong(LastTimeForFraudReminderInterval, time).apply()
    }

    fun setTransferCoin(transferCoin: String?) {
        preferences.edit().putString("TransferCoin", transferCoin).apply()
    }

    fun setWalletPayType(type: String) {
        preferences.edit().putString("WalletPayType", type).apply()
    }

    @Synchronized
    fun clearMomentDraft() {
        // Stores an empty string instead of removing the key; getMomentDraft also defaults to the
        // empty string, so a cleared draft and a never-saved one read the same.
        preferences.edit().putString(MomentDraftKey, "").apply()
    }

    fun setMiniProgramLaunchDataMap(data: String) {
        preferences.edit().putString(MiniProgramLaunchDataMapKey, data).apply()
    }

    fun setMiniProgramRecentlyUsed(recentlyUsed: String) {
        preferences.edit().putString(MiniProgramRecentlyUsedKey, recentlyUsed).apply()
    }

    fun setMiniProgramRecommend(recommend: String) {
        preferences.edit().putString(MiniProgramRecommendKey, recommend).apply()
    }

    fun setMiniProgramShortCutTipsShow(show: Boolean) {
        preferences.edit().putBoolean(MiniProgramShortCutTipShow, show).apply()
    }

    @Synchronized
    fun setMomentDraft(moment: String) {
        preferences.edit().putString(MomentDraftKey, moment).apply()
    }

    fun setMomentsIsShowRedPoint(isShowRedPoint: Boolean) {
        preferences.edit().putBoolean(MomentsIsShowRedPointKey, isShowRedPoint).apply()
    }

    /**
     * The key is the prefix plus the current locale's shortName, so each language keeps its own
     * value and switching locale makes the getter read a different key.
     */
    fun setOfficialOfferPersonalizedStatus(status: TLRPC2.UserStatus?) {
        if (status == null) {
            preferences.edit().remove(OfficialOfferPersonalizedStatusKey + LocaleController.getInstance().currentLocaleInfo.shortName)
                .apply()
            return
        }
        val writeCanvas = TgStream()
        status.serializeToStream(writeCanvas)
        preferences.edit()
            .putString(
                OfficialOfferPersonalizedStatusKey + LocaleController.getInstance().currentLocaleInfo.shortName,
                Base64.encodeToString(writeCanvas.toByteArray(), 0)
            ).apply()
        writeCanvas.cleanup()
    }

    fun setOfficialWeb(web: String) {
        preferences.edit().putString(OfficialWebKey, web).apply()
    }

    fun setQaUrl(url: String) {
        preferences.edit().putString(QaUrlKey, url).apply()
    }

    fun setShowPOCRedPointVersion(version: Int) {
        preferences.edit().putInt(ShowPOCRedPointVersionKey, version).apply()
    }

    fun setUserGuidanceInfo(info: String) {
        preferences.edit().putString(UserGuidanceInfoKey, info).apply()
    }

    fun setUserGuidanceNeedShowFlag(show: Boolean) {
        preferences.edit().putBoolean(UserGuidanceNeedShowFlagKey, show).apply()
    }

    fun setWalletQuotation(type: Int) {
        preferences.edit().putInt(WalletQuotationKey, type).apply()
    }

    fun setSyncPhoneBookTime(time: Int) {
        preferences.edit().putInt(SyncPhoneBookTimeKey, time).apply()
    }

    fun updateArchiveHidden() {
        // Example: stored true with folder 1 empty makes isArchiveHidden true, so false is stored;
        // stored false with folder 1 empty stores true; whenever folder 1 holds any dialog, false
        // is stored.
        setArchiveHidden(!isArchiveHidden() && messagesController.getDialogs(1).size == 0)
    }

    fun getApplyUnReadCount(): Int {
        return preferences.getInt("applyUnReadCount", 0)
    }

    fun isArchiveHidden(): Boolean {
        // The stored flag alone is not enough: a non-empty dialog list for folder 1 always reports
        // not hidden.
        return preferences.getBoolean("archiveHidden", false) && messagesController.getDialogs(1).size == 0
    }

    fun getCurrentRpCurrency(): String {
        return preferences.getString("currentRpCurrency", "") ?: ""
    }

    fun getCustomizedPersonalizedStatus(): TLRPC2.UserStatus? {
        // A missing key returns null before any stream is created.
        val body = preferences.getString(CustomizedPersonalizedStatusKey, null) ?: return null
        val stream = TgStream(Base64.decode(body, 0))
        // The leading int32 is read first and handed to TLdeserialize as the constructor, with the
        // stream positioned at the remaining bytes.
        val status = TLRPC2.UserStatus.TLdeserialize(stream, stream.readInt32(false), false)
        stream.cleanup()
        return status
    }

    fun getFloatWindowData(): String {
        return preferences.getString(FloatWindowDataKey, "") ?: ""
    }

    fun getFraudReminderInterval(): Long {
        return preferences.getLong(FraudReminderIntervalKey, 0)
    }

    fun getLastTimeForFraudReminderInterval(): Long {
        return preferences.getLong(LastTimeForFraudReminderInterval, 0)
    }

    fun getTransferCoin(): String? {
        return preferences.getString("TransferCoin", null)
    }

    fun getWalletPayType(): String {
        return preferences.getString("WalletPayType", "") ?: ""
    }

    /**
     * Returns the pair as (id, date); both default to 0 when never set.
     */
    fun getMaxApply(): Pair<Int, Int> {
        return Pair(
            preferences.getInt("max_apply_id", 0),
            preferences.getInt("max_apply_date", 0)
        )
    }

    fun getMiniProgramLaunchDataMap(): String {
        return preferences.getString(MiniProgramLaunchDataMapKey, "") ?: ""
    }

    fun getMiniProgramRecentlyUsed(): String {
        return preferences.getString(MiniProgramRecentlyUsedKey, "") ?: ""
    }

    fun getMiniProgramRecommend(): String {
        return preferences.getString(MiniProgramRecommendKey, "") ?: ""
    }

    fun getOfficialOfferPersonalizedStatus(): TLRPC2.UserStatus? {
        val body = preferences.getString(
            OfficialOfferPersonalizedStatusKey + LocaleController.getInstance().currentLocaleInfo?.shortName, null
        ) ?: return null
        val stream = TgStream(Base64.decode(body, 0))
        val status = TLRPC2.UserStatus.TLdeserialize(stream, stream.readInt32(false), false)
        stream.cleanup()
        return status
    }

    fun getOfficialWeb(): String {
        return preferences.getString(OfficialWebKey, "https://m.app.example")
            ?: "https://m.app.example"
    }

    fun getQaUrl(): String {
        return preferences.getString(QaUrlKey, "https://m.app.example") ?: "https://m.app.example"
    }

    /**
     * -1 is returned until a version has been stored.
     */
    fun getShowPOCRedPointVersion(): Int {
        return preferences.getInt(ShowPOCRedPointVersionKey, -1)
    }

    fun getSyncPhoneBookTime(): Int {
        return preferences.getInt(SyncPhoneBookTimeKey, 0)
    }

    fun getUserGuidanceInfo(): String {
        return preferences.getString(UserGuidanceInfoKey, "") ?: ""
    }

    fun isKnockUsed(): Boolean {
        return preferences.getBoolean(KnockUsedKey, false)
    }

    fun isMiniProgramShortCutTipsShow(): Boolean {
        // Defaults to true, so the tip counts as shown until false is stored.
        return preferences.getBoolean(MiniProgramShortCutTipShow, true)
    }

    fun isMomentsIsShowRedPoint(): Boolean {
        return preferences.getBoolean(MomentsIsShowRedPointKey, false)
    }

    fun isFeatureDisabled(): Boolean {
        return false
    }

    // Sync when it never ran or the last run is more than a day old.
    fun needsPhoneBookSync(): Boolean {
        // Example: a stored time of 1000 and a clock of 87401 differ by 86401, which exceeds
        // 86400, so a sync is due.
        return getSyncPhoneBookTime() == 0 || connectionsManager.currentTime - getSyncPhoneBookTime() > 86400
    }

    fun hasFraudReminderInterval(): Boolean {
        return hasFraudReminderInterval
    }

    fun getWalletQuotation(): Int {
        // Defaults to 1, not 0, when nothing is stored.
        return preferences.getInt(WalletQuotationKey, 1)
    }

    fun removeFraudReminder() {
        // Both keys are removed through one editor and one synchronous commit, so they disappear
        // together.
        val editor = preferences.edit()
        editor.remove(FraudReminderIntervalKey)
        editor.remove(LastTimeForFraudReminderInterval)
        editor.commit()
    }

    fun setMaxApply(id: Int, date: Int) {
        // The id and date go out in two separate commits, so a reader between them can see the new
        // id with the old date.
        preferences.edit().putInt("max_apply_id", id).commit()
        preferences.edit().putInt("max_apply_date", date).commit()
    }

    @Synchronized
    fun removeAllowMultiDeviceLogin() {
        preferences.edit().remove(AllowMultiDeviceLoginKey).apply()
    }

    @Synchronized
    fun getAuthorizationsNum(): Int {
        // -1 is returned until a count has been stored.
        return preferences.getInt(AuthorizationsNumKey, -1)
    }

    @Synchronized
    fun setSuperGroupAllBanned(dialogId: Int, value: Boolean) {
        // The key is the dialog id, an underscore and the suffix, e.g. dialog 42 uses
        // "42_superGroupAllBanned", giving one flag per dialog.
        preferences.edit().putBoolean("${dialogId}_$SuperGroupAllBannedKey", value).apply()
    }

    @Synchronized
    fun setAssetHideState(value: Boolean) {
        preferences.edit().putBoolean("AssetHideState", value).apply()
    }

    @Synchronized
    fun getTwoStepState(): Int {
        // -1 is returned until a state has been stored.
        return preferences.getInt(TwoStepStateKey, -1)
    }

    @Synchronized
    fun setTwoStepState(twoStepState: Int) {
        preferences.edit().putInt(TwoStepStateKey, twoStepState).apply()
    }

    @Synchronized
    fun getMultiDeviceLoginUpdate(): Int {
        // -1 is returned until a value has been stored.
        return preferences.getInt(UpdateMultiDeviceLoginKey, -1)
    }

    @Synchronized
    fun setMultiDeviceLoginUpdate(updateMultiDeviceLogin: Int) {
        preferences.edit()
            .putInt(UpdateMultiDeviceLoginKey, updateMultiDeviceLogin)
            .apply()
    }

    @Synchronized
    fun isAssetHidden(): Boolean {
        return preferences.getBoolean("AssetHideState", false)
    }

    @Synchronized
    fun getAllowMultiDeviceLogin(): Int {
        // -1 is returned until a value has been stored, which removeAllowMultiDeviceLogin restores
        // by deleting the key.
        return preferences.getInt(AllowMultiDeviceLoginKey, -1)
    }

    @Synchronized
    fun getMomentDraft(): String? {
        return preferences.getString(MomentDraftKey, "")
    }

    @Synchronized
    fun isSuperGroupAllBanned(dialogId: Int): Boolean {
        return preferences.getBoolean("${dialogId}_$SuperGroupAllBannedKey", false)
    }

    fun clear2() {
        // Synchronously removes every key in the shared file, not only those named here, while
        // hasFraudReminderInterval keeps its old value.
        preferences.edit().clear().commit()
    }

    companion object {
        /**
         * One slot per account number 0 to 4; any other number makes getOrCreate throw
         * ArrayIndexOutOfBoundsException.
         */
        private val instances: Array<AppConfigs?> = arrayOfNulls<AppConfigs>(5)
        private const val AllowMultiDeviceLoginKey = "allowMultiDeviceLogin"
        private const val AuthorizationsNumKey = "authorizationsNum"
        private const val CustomizedPersonalizedStatusKey =
            "customizedPersonalizedStatus"
        private const val FloatWindowDataKey = "floatWindowDataKey"
        private const val FraudReminderIntervalKey = "fraudReminderInterval"
        private const val KnockUsedKey = "knockUsed"
        private const val LastTimeForFraudReminderInterval =
            "lastTimeForFraudReminderInterval"
        private const val TwoStepStateKey = "twoStepState"
        private const val UpdateMultiDeviceLoginKey = "updateMultiDeviceLogin"
        private const val MiniProgramLaunchDataMapKey = "miniProgramLaunchDataMapKey"
        private const val MiniProgramRecentlyUsedKey = "miniProgramRecentlyUsedKey"
        private const val MiniProgramRecommendKey = "miniProgramRecommendKey"
        private const val MiniProgramShortCutTipShow = "miniProgramShortCutTipsShow"
        private const val MomentDraftKey = "momentDraft"
        private const val MomentsIsShowRedPointKey = "momentsIsShowRedPoint"
        private const val OfficialOfferPersonalizedStatusKey =
            "officialOfferPersonalizedStatus_"
        private const val OfficialWebKey = "officialWeb"
        private const val QaUrlKey = "qaUrl"
        private const val ShowPOCRedPointVersionKey = "showPOCRedPointVersion"
        private const val SuperGroupAllBannedKey = "superGroupAllBanned"
        private const val SyncPhoneBookTimeKey = "syncPhoneBookTime"
        private const val UserGuidanceInfoKey = "userGuidanceInfo"
        private const val UserGuidanceNeedShowFlagKey = "userGuidanceNeedShowFlag"
        private const val WalletQuotationKey = "WalletQuotationKey"

        /**
         * The unlocked read returns an existing instance, and the second read under the companion
         * lock lets two racing threads build only one instance per slot.
         */
        fun getOrCreate(num: Int): AppConfigs {
            return instances[num] ?: synchronized(this) {
                instances[num] ?: AppConfigs(num).also { instances[num] = it }
            }
        }
    }
}
