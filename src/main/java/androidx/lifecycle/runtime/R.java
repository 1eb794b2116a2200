package androidx.lifecycle.runtime;

/**
 * Provides internal res ids for layout files, which must be able to find their
 * owners.
 */
public final class R {
    private R() {}
    public static final class id {
        public static final int view_tree_lifecycle_owner = 2131165826;

        private id() {}
    }
}
