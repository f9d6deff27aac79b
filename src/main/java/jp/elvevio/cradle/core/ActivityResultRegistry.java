/*
 * Process-wide map from activity request code to a pending UUID request. register fills it, and
 * take, called from Cradle.onActivityResult, empties it one entry at a time.
 */
package jp.elvevio.cradle.core;

import android.util.SparseArray;

final class ActivityResultRegistry {

    private final static ActivityResultRegistry instance = new ActivityResultRegistry();

    public static ActivityResultRegistry getInstance() {

        return instance;

    }



    private final SparseArray<ActivityResultEntry> entries = new SparseArray<>();

    private ActivityResultRegistry() {

    }



    /**
     * Removes on read, so a second result for the same code gets null.
     */
    public ActivityResultEntry take(int requestCode) {

        ActivityResultEntry entry = entries.get(requestCode);

        entries.remove(requestCode);

        return entry;

    }



    /**
     * Registering under a code already in use replaces the earlier entry.
     */
    public ActivityResultEntry register(int requestCode, PendingUuidRequest record) {

        final ActivityResultEntry entry = new ActivityResultEntry(requestCode, record);

        entries.put(requestCode, entry);

        return entry;

    }

}
