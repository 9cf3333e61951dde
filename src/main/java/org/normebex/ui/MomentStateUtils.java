/*
 * Reads and writes moment state in the account's main config: the newest moment users, the header
 * uid and a read flag.
 */
package org.normebex.ui;

import java.util.LinkedHashSet;

import org.normebex.messenger.MessagesController;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.tgnet.TLRPC;

public class MomentStateUtils{
    public final static String MOMENT_READ_STATE_KEY = "MOMENT_READ_STATE";

    public static LinkedHashSet<TLRPC.User> getNewestMoments(int currentAccount) {
       // For example, newestUids set to 12,abc,34 yields the users for 12 and 34 when the
       // controller has them, while abc fails parsing and is skipped. A missing key splits to a
       // single empty entry that also fails, so the set is empty.
       String [] newUids=AppConfigs2.Companion.getInstance(currentAccount).getMainConfig().getString("newestUids","").split(",");
        // LinkedHashSet keeps the config order and drops repeated users.
        LinkedHashSet<TLRPC.User> users=new LinkedHashSet<>();

        for(String uid:newUids){try {   MessagesController controller = MessagesController.getInstance(currentAccount);
                                        TLRPC.User user=controller.getUser(Integer.parseInt(uid));
                                        if(user!=null)
                                                users.add(user);
                                    }catch (Exception ignored){}  }
         return  users;
    }

    public static int getMomentHeaderUid(int currentAccount) {
      // Returns -1 when the key is missing.
      return AppConfigs2.Companion.getInstance(currentAccount).getMainConfig().getInt("momentHeaderUid",-1);
    }


    /**
     * Defaults to true, so an unset flag counts as read.
     */
    public static boolean isMomentRead(int currentAccount){return  AppConfigs2.Companion.getInstance(currentAccount).getMainConfig().getBoolean(MOMENT_READ_STATE_KEY,true);}

    public static void markMomentRead(int currentAccount){AppConfigs2.Companion.getInstance(currentAccount).getMainConfig().edit().putBoolean(MOMENT_READ_STATE_KEY,true).apply();}

    public static void markMomentUnread(int currentAccount) {AppConfigs2.Companion.getInstance(currentAccount).getMainConfig().edit().putBoolean(MOMENT_READ_STATE_KEY,false).apply();}
}
