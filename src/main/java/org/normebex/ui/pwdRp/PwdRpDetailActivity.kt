/*
 * Shows one PwdRp packet: its sender, message, amount, status line and the list of recipients. The
 * fragment reads rpId from its arguments, and createView styles the views, wires the clicks and
 * then either loads the packet through getPwdRpController or, if setRpInfo was called first, binds
 * the given PwdRpInfo directly. bindRpInfo decides what to show from whether the current user is
 * the sender and whether the packet is expired or robed. It also stores tokenString and
 * expireTime, which the view-password click later passes on to PwdRpFragment.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.ActivityPwdrpDetailBinding
import java.math.BigDecimal
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserObject
import org.normebex.messenger.popToTopFragment
import org.normebex.messenger.pwdRp.PwdRpInfo
import org.normebex.messenger.pwdRp.PwdRpItem
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.view.RedPacketItemView
import x260ky.m720gs.a2m0t.wz00h.R

class PwdRpDetailActivity(bundle: Bundle) : BaseFragment(bundle) {

    /**
     * Inflated on first access, which happens in setupViews during createView, so
     * getParentActivity must already be non-null then.
     */
    private val binding: ActivityPwdrpDetailBinding by lazy {
        ActivityPwdrpDetailBinding.inflate(LayoutInflater.from(getParentActivity()))
    }

    /**
     * Falls back to an empty string when the "rpId" argument is missing; fetchRpInfo is then
     * called with that empty id.
     */
    private var rpId = ""
    private var rpInfo: PwdRpInfo? = null
    private var adapter: RedPacketAdapter? = null
    /**
     * Stays 0 until bindRpInfo runs, so the view-password click cannot match the client user
     * before the packet is bound.
     */
    private var fromUid = 0
    /**
     * Overwritten from rpInfo in bindRpInfo; only the value 3 changes the display.
     */
    private var rpmType = 2
    /**
     * Set only in bindRpInfo's branch for a sender with an active packet; while it is empty, the
     * view-password click does nothing.
     */
    private var tokenString = ""
    private var expireTime: Long = 0

    override fun readArguments(): Boolean {
        rpId = arguments.getString("rpId", "")
        return true
    }

    override fun createView(context: Context?): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setBackIconTint(Theme.getColor(Theme.key_actionBarIcon))
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 is handled; any other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // setupViews must run before loadOrBind, because bindRpInfo fills the adapter created
        // there; with a null adapter, `adapter?.run` would silently skip the recipient list.
        setupViews()
        bindClickListeners()
        loadOrBind()
        fragmentView = binding.root
        return fragmentView
    }

    private fun setupViews() {
        val b = binding

        b.avatarImageView.setRoundRadius(AndroidUtilities.dp(30f))
        b.nameView.setTextColor(Theme.getColor(Theme.key_primaryText))
        b.titleView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        b.amountView.setTextColor(Theme.getColor("key_ffa94b"))
        b.amountUnitView.setTextColor(Theme.getColor("key_ffa94b"))

        b.walletView.run {
            setTextColor(Theme.getColor("key_ffa94b"))
            // mutate() gives this view its own drawable state, so the color filter does not tint
            // other users of the same resource.
            val iconR = ContextCompat.getDrawable(context, R.drawable.icon_arrow_right)?.mutate()
            iconR?.colorFilter = PorterDuffColorFilter(Theme.getColor("key_ffa94b"), PorterDuff.Mode.SRC_IN)
            iconR?.setBounds(1, 1, AndroidUtilities.dp(12f), AndroidUtilities.dp(12f))
            text = LocaleController.getString(R.string.PwdRpWallet)
            setCompoundDrawables(null, null, iconR, null)
            compoundDrawablePadding = AndroidUtilities.dp(2f)
        }

        b.viewPwdView.run {
            val shapeDrawable = GradientDrawable()
            shapeDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            shapeDrawable.cornerRadius = AndroidUtilities.dpf(32f)
            background = shapeDrawable
            setTextColor(Theme.getColor("key_ffa94b"))
            text = LocaleController.getString(R.string.PwdRpViewPwd)
        }

        b.rpStatusView.setTextColor(Theme.getColor(Theme.key_secondaryText))

        b.listView.run {
            layoutManager = LinearLayoutManager(context)
            // The adapter is also kept in the fragment field so that bindRpInfo can push data into
            // it later.
            adapter = RedPacketAdapter(context).also { this@PwdRpDetailActivity.adapter = it }
        }

        b.bottomTipView.run {
            setTextColor(Theme.getColor(Theme.key_hintText))
            text = LocaleController.getString(R.string.PwdRpTip1)
        }
    }

    private fun bindClickListeners() {
        binding.viewPwdView.setOnClickListener {
            // Both checks are needed: only the sender gets here, and only after an active packet
            // has supplied a token.
            if (fromUid == getUserConfig().getClientUserId() && tokenString.isNotEmpty()) {
                val bb = Bundle()
                bb.putString("rpPwd", tokenString)
                bb.putLong("expireTime", expireTime)
                presentFragment(PwdRpFragment(bb))
            }
        }

        binding.walletView.setOnClickListener {
            popToTopFragment(this@PwdRpDetailActivity)
        }
    }

    private fun loadOrBind() {
        // When a caller has already set rpInfo, the network load is skipped entirely.
        if (rpInfo == null) {
            fetchRpInfo(rpId)
        } else {
            bindRpInfo()
        }
    }

    private fun fetchRpInfo(rpId: String) {
        // Load failures are shown to the user as a short message
        getPwdRpController().loadReceive(rpId, { pwdRpInfo: PwdRpInfo? ->
            pwdRpInfo?.let {
                // A null result is ignored, which leaves the views in their setupViews styling
                // with an empty list.
                setRpInfo(it)
                bindRpInfo()
            }
        }, { _: Int, errorMsg: String ->
            AndroidUtilities.showToast(errorMsg)
        })
    }

    private fun bindRpInfo() {
        rpInfo?.let { rpInfo ->
            fromUid = rpInfo.fromUid
            rpmType = rpInfo.rpmType

            val b = binding
            // If the sender is not cached, a stub user carrying only first_name = rpInfo.name
            // still gives the avatar and the name line something to render.
            var user: TLRPC.User? = getMessagesController().getUser(fromUid)
            if (user == null) {
                user = TLRPC.TLUserStub().also { it.first_name = rpInfo.name }
            }

            val avatarDrawable = AvatarDrawable()

            // The sender sees the password button while the packet is still active
            if (fromUid == getUserConfig().getClientUserId()) {
                // For a finished packet, the sender sees the amount only if it is nonzero;
                // compareTo ignores scale, so "0.00" counts as zero and hides the group. A
                // non-numeric amount makes the BigDecimal constructor throw NumberFormatException.
                if (rpInfo.expire == 1 || rpInfo.robed == 1) {
                    b.viewPwdView.visibility = View.GONE
                    if (BigDecimal(rpInfo.amount).compareTo(BigDecimal.ZERO) != 0) {
                        b.amountViewGroup.visibility = View.VISIBLE
                    } else {
                        b.amountViewGroup.visibility = View.GONE
                    }
                } else {
                    // For an active packet, the sender sees the password button instead of the
                    // amount, and the token and expiry are kept for the click handler.
                    b.amountViewGroup.visibility = View.GONE
                    b.viewPwdView.visibility = View.VISIBLE
                    tokenString = rpInfo.tokenstring
                    expireTime = rpInfo.expireTime
                }
            } else {
                // Recipients always see the amount and never the password button or the bottom
                // tip.
                b.amountViewGroup.visibility = View.VISIBLE
                b.viewPwdView.visibility = View.GONE
                b.bottomTipView.visibility = View.GONE
            }

            val name = UserObject.getDisplayName(user, 6).toString()

            avatarDrawable.setInfo(user)
            b.avatarImageView.setImage(
                UserObject.getPhotoLocation(user, false),
                "100_100",
                avatarDrawable
            )

            b.nameView.text = LocaleController.formatString(R.string.PwdRpSendFrom, name)

            if (rpmType == 3) {
                b.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_redpacket_sign_lucky, 0)
                b.nameView.compoundDrawablePadding = AndroidUtilities.dp(4f)
            }

            b.titleView.text = rpInfo.message
            b.amountView.text = rpInfo.amount
            b.amountUnitView.text = rpInfo.symbol

            // The base status comes from PwdRpStatus; at most one suffix is appended after it. If
            // both robed and expire are 1, only the PwdRpStatusEnd text is added, because robed is
            // checked first.
            val sb = StringBuilder(
                LocaleController.formatString(
                    R.string.PwdRpStatus,
                    rpInfo.totalNumber,
                    rpInfo.totalAmount,
                    rpInfo.symbol
                )
            )

            if (rpInfo.robed == 1) {
                // totalTime is widened to Long for formatDuration.
                sb.append(" ").append(LocaleController.formatString(R.string.PwdRpStatusEnd, AndroidUtilities.formatDuration(rpInfo.totalTime.toLong())))
            } else if (rpInfo.expire == 1) {
                sb.append(" ").append(LocaleController.getString(R.string.PwdRpStatusExpire1))
            }

            b.rpStatusView.text = sb

            adapter?.run {
                // The currency is set before setData, so the notifyDataSetChanged inside setData
                // rebinds every row with the new symbol.
                currency = rpInfo.symbol
                setData(rpInfo.toUids)
            }
        }
    }

    /**
     * Lists the recipients (rpInfo.toUids); isEnabled returns false, so rows cannot be selected.
     * currency stays "USD" until bindRpInfo sets it.
     */
    private class RedPacketAdapter(val context: Context) : RecyclerListView.SelectionAdapter() {
        private var items: ArrayList<PwdRpItem> = ArrayList()
        var currency = "USD"

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return false
        }

        fun setData(data: ArrayList<PwdRpItem>) {
            // Keeps the caller's list reference rather than a copy, then refreshes every row.
            items = data
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates RedPacketItemView.
            val view = holder.itemView as RedPacketItemView
            items[position].run { view.bindRecord(this, currency) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return RecyclerListView.ListViewHolder(RedPacketItemView(context).apply { layoutParams = LayoutHelper.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 52) })
        }
    }

    /**
     * setRpInfo must be called before createView for loadOrBind to skip the load; fetchRpInfo's
     * success callback also uses it to store the loaded info.
     */
    fun getRpInfo(): PwdRpInfo? {
        return rpInfo
    }

    fun setRpInfo(rpInfo: PwdRpInfo?) {
        this.rpInfo = rpInfo
    }
}
