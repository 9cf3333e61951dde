// Stand-in for androidx.databinding.ObservableArrayList (data binding runtime, not served): the
// list its callers fill and read; no caller registers list callbacks.
package androidx.databinding;

import java.util.ArrayList;

public class ObservableArrayList<T> extends ArrayList<T> {
}
