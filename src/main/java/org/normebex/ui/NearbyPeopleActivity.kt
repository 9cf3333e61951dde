/*
 * Lists people and groups near the device in one scrolling column and opens the screen for
 * whichever row is tapped. On creation it registers for nearbyUsersLoaded, reports the last known
 * location and asks nearbyController for nearby users and peers. The user list arrives later
 * through didReceivedNotification, while peers are read from the controller on each access.
 * ListAdapter and the click listener share one index space: positions below nearbyUsers.size are
 * people, and the rest are peers shifted by that size. GridCell lays out an avatar, a name, a
 * gender mark, a distance and a close button as one tile.
 */
package org.normebex.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatObject
import org.normebex.messenger.LocaleController
import org.normebex.messenger.LocationInfo
import org.normebex.messenger.LocationUtils
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.nearby.ContactTextHelper
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.ui.chat.ChatLauncher
import org.normebex.ui.chat.ChannelProfileActivity
import org.normebex.ui.nearby.ui.GreeterInfoFragment

class NearbyPeopleActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /** The people nearby, nearest first (TLRPC2.NearbyUser), then the groups nearby (peers). */
    private val nearbyUsers = ArrayList<TLObject>()
    /**
     * Read through nearbyController on each access, so the loadPeers callback only needs to
     * refresh the adapter.
     */
    private val peers: ArrayList<TLRPC2.PeerTagsUpdate>
        get() = nearbyController.getPeers()
    private var listView: RecyclerListView? = null
    private val adapter = ListAdapter()

    override fun onFragmentCreate(): Boolean {
        // Registered before the request is sent, so the nearbyUsersLoaded result of
        // requestNearbyUsers reaches didReceivedNotification however soon it is posted.
        notificationCenter.addObserver(this, NotificationCenter.nearbyUsersLoaded)
        // Reports where the device is (at most once in ten minutes) and asks who is near it.
        val location = LocationUtils.getLastLocation()
        // Without a last known location nothing is reported, but the nearby request below still
        // goes out with a null location.
        if (location != null) {
            nearbyController.reportLocation(location)
        }
        nearbyController.requestNearbyUsers(location, 0)
        // The callback only redraws; the new groups show once the adapter rebinds and reads peers
        // again.
        nearbyController.loadPeers(true) { adapter.notifyDataSetChanged() }
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        // Pairs with the addObserver in onFragmentCreate, so the notification center stops calling
        // into this fragment once it is destroyed.
        notificationCenter.removeObserver(this, NotificationCenter.nearbyUsersLoaded)
        super.onFragmentDestroy()
    }

    override fun onCreateView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("NearbyPeoples", R.string.NearbyPeoples))
        actionBar.setActionBarMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 is handled, and it closes the fragment; other ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val frameLayout = FrameLayout(context)
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        val list = RecyclerListView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // A row opens the person (UserClickAction) or the group (PeerClickAction) it shows.
        list.setOnItemClickListener { _, position ->
            if (position < nearbyUsers.size) {
                UserClickAction(position).invoke()
            } else {
                PeerClickAction(position - nearbyUsers.size).invoke()
            }
        }
        listView = list
        // Below the action bar, as the layout pads the view for the bar it adds.
        frameLayout.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = frameLayout
        return frameLayout
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.nearbyUsersLoaded) {
            // A first argument that is not a NearbyUsersResult is ignored. A valid one replaces
            // the whole people list rather than merging with it, so rows from an earlier result
            // disappear.
            val result = args[0] as? TLRPC2.NearbyUsersResult ?: return
            nearbyUsers.clear()
            nearbyUsers.addAll(result.nearby_users)
            adapter.notifyDataSetChanged()
        }
    }

    /** Joins the group nearby at position, then opens it. */
    private fun joinChat(position: Int) {
        // A position past the current peers list does nothing.
        if (position >= peers.size) {
            return
        }
        val id = getPeerIdOf(peers[position].peer)
        // The chat is opened as soon as the add call is issued, without waiting for its outcome.
        messagesController.addUserToChat(id, userConfig.currentUser, null, 0, null, this)
        openChat(id)
    }

    private fun getPeerIdOf(peer: TLRPC.Peer?): Int {
        if (peer == null) {
            return 0
        }
        // A non-zero channel id wins; otherwise chat_id is used, and a null peer gives 0.
        return if (peer.channel_id != 0) peer.channel_id else peer.chat_id
    }

    private fun findChat(id: Int): TLRPC.Chat? = messagesController.getChat(id)

    private fun openChat(id: Int) {
        val args = Bundle()
        args.putInt("chat_id", id)
        ChatLauncher.openChat(parentLayout, args)
    }

    /** One text row a person (name and distance) or a group nearby (title). */
    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        /**
         * Every row is clickable, people and groups alike.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true

        /**
         * People come first, then peers; onBindViewHolder and the click listener split positions
         * at nearbyUsers.size.
         */
        override fun getItemCount(): Int = nearbyUsers.size + peers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context)
            view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            view.textSize = 16f
            view.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // There is only one view type: every row is the same plain TextView built above.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as TextView
            if (position < nearbyUsers.size) {
                val nearbyUser = nearbyUsers[position] as TLRPC2.NearbyUser
                // Two spaces separate the name from the distance text. A missing userFull leaves
                // the user null, and that null is passed to getUserName.
                view.text = UserObject.getUserName(nearbyUser.userFull?.user) + "  " +
                    ContactTextHelper.distanceText(nearbyUser.near_expansion.distance)
            } else {
                val peer = peers[position - nearbyUsers.size].peer
                // A group whose chat messagesController does not know shows an empty title.
                view.text = findChat(getPeerIdOf(peer))?.title ?: ""
            }
        }
    }

    inner class PositionAction(private val position:Int) : kotlin.jvm.functions.Function0<kotlin.Unit> {
        /**
         * Wraps joinChat for one fixed position as a no-argument function.
         */
        override fun invoke() {
            joinChat(position)
        }
    }

    inner class PeerClickAction(private val position: Int) : kotlin.jvm.functions.Function0<kotlin.Unit> {
        override fun invoke() {
            // Out-of-range positions do nothing.
            if (position >= peers.size) {
                return
            }
            val locatedUpdate = peers[position] as TLRPC2.PeerLocatedUpdate
            val id = getPeerIdOf(locatedUpdate.peer)

            val chat = findChat(id)
            // When isNotInChat returns true for the found chat, the chat screen opens directly;
            // otherwise ChannelProfileActivity is shown for the same id.
            if (ChatObject.isNotInChat(chat)) {
                openChat(id)
                return
            }
            val args = Bundle()
            args.putInt("chat_id", id)
            presentFragment(ChannelProfileActivity(args))
            return
        }
    }

    inner class UserClickAction(private val index: Int) : kotlin.jvm.functions.Function0<kotlin.Unit> {
        override fun invoke() {
            if (index >= nearbyUsers.size) {
                return
            }
            val nearbyUser = nearbyUsers[index] as TLRPC2.NearbyUser
            val userFull = nearbyUser.userFull
            val user = userFull?.user

            // Only a person with full data who is not a mutual contact reaches the greeter screen;
            // missing data or a mutual contact takes the chat path.
            if (userFull == null || user == null || user.mutual_contact) {
                val id = userFull?.user?.id ?: 0
                // A missing userFull or user leaves id at 0, so tapping such a row does nothing.
                if (id == 0) {
                    return
                }

                val args = Bundle()
                args.putInt("user_id", id)
                ChatLauncher.openChat(parentLayout, args)
                return
            }
            val gson = Gson()
            val userOrChat = nearbyUser.data

            // The data string inside nearbyUser.data is parsed as JSON into LocationInfo. Gson
            // returns null for a null string, and that null is passed on.
            val locationInfo = gson.fromJson(userOrChat?.data, LocationInfo::class.java)
            presentFragment(
                GreeterInfoFragment(
                    GreeterInfoFragment.MODE_CHAT, "", nearbyUser.near_expansion.distance, locationInfo, nearbyUser.userFull, 0
                )
            )
        }
    }

    /**
     * One person as a grid tile: the avatar on top, the name with the gender mark beside it, the
     * distance below, and a close button in the corner that only ad tiles show.
     */
    class GridCell(context: Context) : FrameLayout(context) {
        val avatarView = org.normebex.ui.components.BackupImageView(context)
        val nameView = TextView(context)
        val genderView = android.widget.ImageView(context)
        val distanceView = TextView(context)
        val adCloseView = android.widget.ImageView(context)
        private val nameRow = android.widget.LinearLayout(context)

        init {
            avatarView.setRoundRadius(AndroidUtilities.dp(8f))
            // The avatar takes the top 120dp. The name row at 124dp and the distance at 146dp sit
            // below it through fixed top margins, not by stacking.
            addView(avatarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 120f, Gravity.TOP))
            nameView.textSize = 14f
            nameView.setSingleLine(true)
            nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            nameRow.orientation = android.widget.LinearLayout.HORIZONTAL
            nameRow.gravity = Gravity.CENTER_VERTICAL
            nameRow.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8f, 0f, 0f, 0f))
            nameRow.addView(genderView, LayoutHelper.createLinear(16, 16, 4f, 0f, 0f, 0f))
            addView(nameRow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 0f, 124f, 0f, 0f))
            distanceView.textSize = 12f
            distanceView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"))
            addView(distanceView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP, 8f, 146f, 0f, 0f))
            adCloseView.setImageResource(R.drawable.icon_btn_close_x)
            // Starts hidden; the tile's owner has to set it visible.
            adCloseView.visibility = View.GONE
            addView(adCloseView, LayoutHelper.createFrame(24, 24f, Gravity.TOP or Gravity.END, 0f, 4f, 4f, 0f))
        }

        /** Without a name beside it the gender mark starts at the row's edge. */
        fun adjustGenderMargin() {
            val params = genderView.layoutParams as android.widget.LinearLayout.LayoutParams
            // The mark gets 4dp beside a visible name and 8dp otherwise, which matches the name's
            // own 8dp start margin. Call this after changing nameView's visibility, because
            // nothing here listens for that change.
            params.leftMargin = if (nameView.visibility == View.VISIBLE) AndroidUtilities.dp(4f) else AndroidUtilities.dp(8f)
            genderView.layoutParams = params
        }

        /** With the distance line hidden the name row moves down into its place, under the avatar. */
        fun adjustNameMargin() {
            val params = nameRow.layoutParams as FrameLayout.LayoutParams
            // Example: with the distance visible the row stays at 124dp; with it hidden the row
            // moves to 132dp. Call this after changing distanceView's visibility.
            params.topMargin = AndroidUtilities.dp(if (distanceView.visibility == View.VISIBLE) 124f else 132f)
            nameRow.layoutParams = params
        }
    }
}
