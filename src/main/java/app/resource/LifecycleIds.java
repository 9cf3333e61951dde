/*
 * Holds one fixed int resource id in a nested holder class. Both classes have private
 * constructors, so neither can be instantiated.
 */
package app.resource;

public final class LifecycleIds {

    private LifecycleIds() {
    }

    public static final class ViewTreeIds {

        public static final int view_tree_lifecycle_owner = 2131298716;

        private ViewTreeIds() {
        }
    }
}
