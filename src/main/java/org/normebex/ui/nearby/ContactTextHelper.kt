/*
 * Builds the localized text shown for nearby contacts: distance labels rounded up to 100 m steps
 * or whole kilometres, an optional member count, and where a contact came from, looked up by
 * numeric source code. sourceInfo reads the source code and source name from a UserFull and falls
 * back to contactSourceText, which maps codes 1 to 13 and 10001 to 10013 to strings. It also
 * formats a nation name with emoji spans and sends a stranger info request for the selected
 * account through MomentsProtoController. Everything lives in the companion object and holds no
 * state, so calls can come in any order.
 */
package org.normebex.ui.nearby

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.TextUtils
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmojiUtils
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.UserConfig
import org.normebex.tgnet.TLRPC2
import srv.contact.Contact
import x260ky.m720gs.a2m0t.wz00h.R
import kotlin.math.ceil

class ContactTextHelper {

    companion object {

        /**
         * Rounds up, so the label never shows less than the real distance. Null gives an empty
         * string, and anything up to 100 (negatives too) shows 100. Values of 1000 and above show
         * whole kilometres, and the rest round up to the next hundred.
         */
        fun distanceText(dis: Double?):String {
            return if (dis == null) {
                ""
            } else if (dis <= 100) {
                LocaleController.formatString("DistanceMeters", R.string.DistanceMeters, 100)
            } else if (dis >= 1000) {
                // Example: 1200 gives ceil(1.2) = 2 kilometres, while 1000 gives exactly 1.
                LocaleController.formatString("DistanceKilometres", R.string.DistanceKilometres, ceil(dis / 1000).toInt())
            } else {
                // Example: 234 gives ceil(2.34) = 3, shown as 300.
                LocaleController.formatString("DistanceKilometres", R.string.DistanceMeters, ceil(dis / 100).toInt() * 100)
            }
        }

        /**
         * Uses the same rounding as distanceText, but for an Int distance that is never null, and
         * appends the member count when it is positive.
         */
        fun distanceWithMembers(dis: Int, memberCount: Int): String {
            val disStr = if (dis <= 100) {
                LocaleController.formatString("DistanceMeters", R.string.DistanceMeters, 100)
            } else if (dis >= 1000) {
                // Divides by 1000.0, not 1000, because Int division would truncate first and turn
                // 1200 into 1 instead of ceil(1.2) = 2.
                LocaleController.formatString("DistanceKilometres", R.string.DistanceKilometres, ceil(dis / 1000.0).toInt())
            } else {
                LocaleController.formatString("DistanceKilometres", R.string.DistanceMeters, ceil(dis / 100.0).toInt() * 100)
            }
            // A zero or negative member count returns the distance alone. Otherwise the count is
            // formatted by AndroidUtilities.formatCount and joined after a comma with no space.
            return if (memberCount > 0) {
                "$disStr," + LocaleController.formatString("MembersCounts", R.string.MembersCounts, AndroidUtilities.formatCount(memberCount))
            } else disStr
        }

        /**
         * @return Pair(source info, whether the source is a passive chat)
         */
        fun sourceInfo(userFull: TLRPC2.UserFull?): Pair<String, Boolean> {
            // A missing UserFull yields an empty label that is not marked as passive.
            if (userFull == null) return Pair("", false)
            val infoBuilder = StringBuilder()
            val name = userFull.userNameInfo
            // Absent detail info falls to code 0, which contactSourceText maps to an empty string.
            val source = userFull.userDetailInfo?.getSource() ?: 0
            // When a name object is present, only codes 6 and 10006 add the quoted source name
            // after the label, and the flag is true only for 10006.
            val pair = name?.let {
                when (source) {
                    6 -> {
                        infoBuilder.append(LocaleController.getString("contactSourceChat", R.string.contactSourceChat))
                        // Example: code 6 with source name Team yields the chat label followed by
                        // Team in double quotes.
                        appendQuoted(infoBuilder, it.getSourceName())
                        Pair<String, Boolean>(infoBuilder.toString(), false)
                    }
                    10006 -> {
                        infoBuilder.append(LocaleController.getString("contactSourceChatPassive", R.string.contactSourceChatPassive))
                        appendQuoted(infoBuilder, it.getSourceName())
                        Pair<String, Boolean>(infoBuilder.toString(), true)
                    }
                    else -> {
                        infoBuilder.append(contactSourceText(source))
                        Pair<String, Boolean>(infoBuilder.toString(), false)
                    }
                }
            }
            // Without a name object there is no quoted name, but the passive flag still follows
            // code 10006, so both paths agree on it.
            return pair ?: Pair(contactSourceText(source), source == 10006)
        }

        /**
         * Null or empty values add nothing, so the label is never followed by an empty pair of
         * quotes.
         */
        private fun appendQuoted(infoBuilder: StringBuilder, value: String?) {
            if (!value.isNullOrEmpty()) {
                infoBuilder.append("\"").append(value).append("\"")
            }
        }


        /**
         * Codes 1 to 13 are active sources and 10001 to 10013 their passive forms, offset by
         * 10000. Codes 11 and 10011 share one string, as do 12 and 10012. Any other code gives an
         * empty string.
         */
        fun contactSourceText(contactSource: Int): String {
            return when (contactSource) {
                1 -> LocaleController.getString("contactSourceNearby", R.string.contactSourceNearby)
                2 -> LocaleController.getString("contactSourceCard", R.string.contactSourceCard)
                3 -> LocaleController.getString("contactSourceQr", R.string.contactSourceQr)
                4 -> LocaleController.getString("contactSourcePhone", R.string.contactSourcePhone)
                5 -> LocaleController.getString("contactSourceUsername", R.string.contactSourceUsername)
                6 -> LocaleController.getString("contactSourceChat", R.string.contactSourceChat)
                7 -> LocaleController.getString("contactSourceBook", R.string.contactSourceBook)
                8 -> LocaleController.getString("contactSourceChannel", R.string.contactSourceChannel)
                9 -> LocaleController.getString("contactSourceLink", R.string.contactSourceLink)
                10 -> LocaleController.getString("contactSourceKnock", R.string.contactSourceKnock)
                11 -> LocaleController.getString("contactRecommendedFriends", R.string.contactRecommendedFriends)
                12 -> LocaleController.getString("contactPhoneBook", R.string.contactPhoneBook)
                13 -> LocaleController.getString("contactSourceEmail", R.string.contactSourceEmail)

                10001 -> LocaleController.getString("contactSourceNearbyPassive", R.string.contactSourceNearbyPassive)
                10002 -> LocaleController.getString("contactSourceCardPassive", R.string.contactSourceCardPassive)
                10003 -> LocaleController.getString("contactSourceQrPassive", R.string.contactSourceQrPassive)
                10004 -> LocaleController.getString("contactSourcePhonePassive", R.string.contactSourcePhonePassive)
                10005 -> LocaleController.getString("contactSourceUsernamePassive", R.string.contactSourceUsernamePassive)
                10006 -> LocaleController.getString("contactSourceChatPassive", R.string.contactSourceChatPassive)
                10007 -> LocaleController.getString("contactSourceBookPassive", R.string.contactSourceBookPassive)
                10008 -> LocaleController.getString("contactSourceChannelPassive", R.string.contactSourceChannelPassive)
                10009 -> LocaleController.getString("contactSourceLinkPassive", R.string.contactSourceLinkPassive)
                10010 -> LocaleController.getString("contactSourceKnockPassive", R.string.contactSourceKnockPassive)
                10011 -> LocaleController.getString("contactRecommendedFriends", R.string.contactRecommendedFriends)
                10012 -> LocaleController.getString("contactPhoneBook", R.string.contactPhoneBook)
                10013 -> LocaleController.getString("contactSourceEmailPassive", R.string.contactSourceEmailPassive)
                else -> ""
            }
        }

        /**
         * Maps an active code and its 10000-offset code to the same from-style string, so callers
         * need not strip the offset. Unknown codes give an empty string.
         */
        fun contactSourceFromText(contactSource: Int): String {
            return when (contactSource) {
                1 -> LocaleController.getString("contactSourceFromNearbyPassive", R.string.contactSourceFromNearbyPassive)
                2 -> LocaleController.getString("contactSourceFromCardPassive", R.string.contactSourceFromCardPassive)
                3 -> LocaleController.getString("contactSourceFromQrPassive", R.string.contactSourceFromQrPassive)
                4 -> LocaleController.getString("contactSourceFromPhonePassive", R.string.contactSourceFromPhonePassive)
                5 -> LocaleController.getString("contactSourceFromUsernamePassive", R.string.contactSourceFromUsernamePassive)
                6 -> LocaleController.getString("contactSourceFromNearbyPassive", R.string.contactSourceFromNearbyPassive)
                7 -> LocaleController.getString("contactSourceFromBookPassive", R.string.contactSourceFromBookPassive)
                8 -> LocaleController.getString("contactSourceFromChannelPassive", R.string.contactSourceFromChannelPassive)
                9 -> LocaleController.getString("contactSourceFromLinkPassive", R.string.contactSourceFromLinkPassive)
                10 -> LocaleController.getString("contactSourceFromKnockPassive", R.string.contactSourceFromKnockPassive)
                11 -> LocaleController.getString("contactFromRecommendedFriendsPassive", R.string.contactFromRecommendedFriendsPassive)
                12 -> LocaleController.getString("contactSourceFromBookPassive", R.string.contactSourceFromBookPassive)
                13 -> LocaleController.getString("contactSourceFromEmailPassive", R.string.contactSourceFromEmailPassive)

                10001 -> LocaleController.getString("contactSourceFromNearbyPassive", R.string.contactSourceFromNearbyPassive)
                10002 -> LocaleController.getString("contactSourceFromCardPassive", R.string.contactSourceFromCardPassive)
                10003 -> LocaleController.getString("contactSourceFromQrPassive", R.string.contactSourceFromQrPassive)
                10004 -> LocaleController.getString("contactSourceFromPhonePassive", R.string.contactSourceFromPhonePassive)
                10005 -> LocaleController.getString("contactSourceFromUsernamePassive", R.string.contactSourceFromUsernamePassive)
                10006 -> LocaleController.getString("contactSourceFromNearbyPassive", R.string.contactSourceFromNearbyPassive)
                10007 -> LocaleController.getString("contactSourceFromBookPassive", R.string.contactSourceFromBookPassive)
                10008 -> LocaleController.getString("contactSourceFromChannelPassive", R.string.contactSourceFromChannelPassive)
                10009 -> LocaleController.getString("contactSourceFromLinkPassive", R.string.contactSourceFromLinkPassive)
                10010 -> LocaleController.getString("contactSourceFromKnockPassive", R.string.contactSourceFromKnockPassive)
                10011 -> LocaleController.getString("contactFromRecommendedFriendsPassive", R.string.contactFromRecommendedFriendsPassive)
                10012 -> LocaleController.getString("contactSourceFromBookPassive", R.string.contactSourceFromBookPassive)
                10013 -> LocaleController.getString("contactSourceFromEmailPassive", R.string.contactSourceFromEmailPassive)
                else -> ""
            }
        }

        /**
         * Always returns a builder. It stays empty when the name is null or empty, or when
         * formatting or emoji replacement throws, because the exception is only printed.
         */
        fun nationNameSpannable(nationName: String?, fontMetricsInt: Paint.FontMetricsInt?): SpannableStringBuilder {
            val spannableStringBuilder = SpannableStringBuilder()
            if (!TextUtils.isEmpty(nationName)) {
                try {
                    // The formatted name has its emoji replaced by images sized at 20dp, measured
                    // against the given font metrics.
                    val nickNameText = EmojiUtils.replaceEmoji(
                        AndroidUtilities.formatNationName(nationName),
                        fontMetricsInt,
                        AndroidUtilities.dp(20f),
                        false
                    )
                    // A null result from replaceEmoji appends nothing.
                    spannableStringBuilder.append(nickNameText ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return spannableStringBuilder
        }

        /**
         * Sends the request as the client user of the currently selected account. The !! on
         * forbidId and type throws NullPointerException before anything is sent if either is null.
         */
        fun sendStrangerRequest(forbidId: Int?, type: Int?) {
            val req = Contact.StrangerReq.newBuilder()
            req.uid = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()
            req.strangerId = forbidId!!
            req.type = type!!
            val momentsProtoController = MomentsProtoController.getInstance(UserConfig.selectedAccount)
            // Each request gets its own new StrangerReqCallback to receive progress and errors.
            momentsProtoController.requestStrangerInfo(req, StrangerReqCallback())
        }

        class StrangerReqCallback : MomentsProtoController.ProgressListener {

            override fun onProgress(progress: Int) {

            }

            override fun onError(it: Throwable) {

            }
        }
    }
}
