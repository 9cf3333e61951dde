package org.normebex.ui.Stories;

/** What is known about a dialog's stories. */
public class StoriesInfo {

    public static class Group {

        /** How a user's stories stand for the account: none, some not seen yet, all seen. */
        public enum UserStatusState {
            NONE, UNREAD, READ
        }
    }
}
