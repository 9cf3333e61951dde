/*
 * Checks the user display-name rule of UserObject and the rights rules of ChatObject on bare TLRPC
 * objects. Each test changes one object step by step, so every assertion sees the fields the lines
 * before it left set.
 */
package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;

/** The name and rights rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ObjectRulesTest {

    @Test
    public void userNameFallsBackToPhoneAndHidesDeletedUsers() {
        TLRPC.User user = new TLRPC.User();
        user.id = 1;
        user.first_name = " Ann ";
        user.last_name = "Lee";
        // The test expects the spaces around the first name to be dropped and the last name to be
        // joined with one space.
        assertEquals("Ann Lee", UserObject.getUserName(user));
        user.first_name = "";
        user.last_name = null;
        user.phone = "15550100";
        // With an empty first name and a null last name, the expected name is the phone number
        // with a "+" in front.
        assertEquals("+15550100", UserObject.getUserName(user));
        user.deleted = true;
        // Once deleted is set, it outweighs the phone number that is still set.
        assertEquals("Hidden name", UserObject.getUserName(user));
        assertEquals("Hidden name", UserObject.getUserName(new TLRPC.TL_userEmpty()));
    }

    @Test
    public void rightsComeFromCreatorAdminRightsOrGroupDefaults() {
        TLRPC.Chat group = new TLRPC.Chat();
        group.id = 5;
        // With no default banned rights, info changes are expected to be refused; an empty
        // ChatBannedRights object allows them.
        assertFalse(ChatObject.canChangeInfo(group));
        group.default_banned_rights = new TLRPC.ChatBannedRights();
        assertTrue(ChatObject.canChangeInfo(group));
        assertFalse(ChatObject.canBlockUsers(group));

        group.admin_rights = new TLRPC.ChatAdminRights();
        group.admin_rights.ban_users = true;
        // Once admin rights are present, they decide instead of the group defaults, so only
        // ban_users holds.
        assertFalse(ChatObject.canChangeInfo(group));
        assertTrue(ChatObject.canBlockUsers(group));

        group.left = true;
        // Having left the group takes the admin right away again.
        assertFalse(ChatObject.canBlockUsers(group));
        group.left = false;
        group.creator = true;
        assertTrue(ChatObject.canAddAdmins(group));

        TLRPC.Chat channel = new TLRPC.Chat();
        channel.broadcast = true;
        channel.default_banned_rights = new TLRPC.ChatBannedRights();
        assertTrue(ChatObject.isChannel(channel));
        // A broadcast chat is expected not to fall back to the group defaults.
        assertFalse(ChatObject.canChangeInfo(channel));
    }
}
