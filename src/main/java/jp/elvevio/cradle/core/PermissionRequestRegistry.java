/*
 * Process-wide store of pending permission requests keyed by request code. register picks a code
 * and saves the request; take hands the request back once and forgets it.
 */
package jp.elvevio.cradle.core;

import android.util.SparseArray;

import java.util.Random;

final class PermissionRequestRegistry {

    private final static PermissionRequestRegistry instance = new PermissionRequestRegistry();

    public static PermissionRequestRegistry getInstance() {

        return instance;

    }



    private final SparseArray<PermissionRequest> requests = new SparseArray<>();

    private PermissionRequestRegistry() {

    }



    public PermissionRequest take(int requestCode) {

        PermissionRequest request = requests.get(requestCode);

        requests.remove(requestCode);

        return request;

    }



    public PermissionRequest register(String[] permissions, PermissionCallback callback) {

        Random rand = new Random();

        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the code is never negative.
        final int requestCode = rand.nextInt(Integer.MAX_VALUE);

        PermissionRequest entry = new PermissionRequest(requestCode, permissions, callback);

        // Putting under a code already present replaces that entry.
        requests.put(requestCode, entry);

        return entry;

    }

}
