package org.normebex.ui

import android.os.Bundle
import com.google.gson.Gson
import org.normebex.messenger.ChatObject
import org.normebex.messenger.LocationInfo
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.chat.ChatLauncher
import org.normebex.ui.chat.ChannelProfileActivity
import org.normebex.ui.nearby.ui.GreeterInfoFragment

/**
 * Click callbacks for the nearby list. Each captures an index and reads the current list when
 * invoked, so the index can be out of date by then.
 */
class NearbyPeopleActivity : BaseFragment() {
    inner class PositionAction(private val position:Int) : kotlin.jvm.functions.Function0<kotlin.Unit> {
        override fun invoke() {
            joinChat(position)
        }
    }

    inner class PeerClickAction(private val position: Int) : kotlin.jvm.functions.Function0<kotlin.Unit> {
        override fun invoke() {
            if (position >= peers.size) {
                return
            }
            // The bounds check guards only the index. An entry of another type makes this cast
            // throw.
            val locatedUpdate = peers[position] as TLRPC2.PeerLocatedUpdate
            val id = getPeerIdOf(locatedUpdate.peer)

            val chat = findChat(id)
            // A chat that isn't found or isn't valid is opened directly. Otherwise its group
            // profile is shown.
            if (!ChatObject.isValid(chat)) {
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

            // Mutual contacts, and entries without a full user, go straight to a chat. An id of 0
            // means no user, so nothing is opened.
            if (userFull == null || user == null || user.mutual_contact) {
                val id = userFull?.user?.id ?: 0
                if (id == 0) {
                    return
                }

                val args = Bundle()
                args.putInt("user_id", id)
                ChatLauncher.launchChat(actionBarLayout, args, false)
                return
            }
            val gson = Gson()
            val userOrChat = nearbyUser.data

            // The location comes from the JSON in the entry's data. Missing data yields a null
            // LocationInfo.
            val locationInfo = gson.fromJson(userOrChat?.data, LocationInfo::class.java)
            presentFragment(
                GreeterInfoFragment(
                    GreeterInfoFragment.modeChat, "", nearbyUser.near_expansion.distance, locationInfo, nearbyUser.userFull, 0
                )
            )
        }
    }
}
