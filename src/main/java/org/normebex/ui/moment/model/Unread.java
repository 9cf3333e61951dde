package org.normebex.ui.moment.model;

import java.util.ArrayList;

/** The unread moments notice: who posted (uids) and the moments (cids) not yet seen. */
public class Unread {
    public ArrayList<String> uids = new ArrayList<>();
    public ArrayList<String> cids = new ArrayList<>();
}
