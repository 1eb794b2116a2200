package androidx.lifecycle.viewmodel.savedstate;

/**
 * Provides internal res ids for layout files, which must be able to find their
 * owners.
 */
public final class R {
    private R() {}
    public static final class id {
        public static final int view_tree_saved_state_registry_owner = 2131165827;
        public static final int view_tree_view_model_store_owner = 2131165828;

        private id() {}
    }
}
