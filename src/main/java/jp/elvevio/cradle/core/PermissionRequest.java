/*
 * One pending runtime permission request, created by PermissionRequestRegistry.register with a
 * random code; Cradle.onRequestPermissionsResult uses only its callback.
 */
package jp.elvevio.cradle.core;

final class PermissionRequest {

    private final PermissionCallback callback;

    private final int requestCode;

    private final String permissions[];

    PermissionRequest(int requestCode, String[] permissions, PermissionCallback callback) {

        this.requestCode = requestCode;

        // The array is stored as given, not copied.
        this.permissions = permissions;

        this.callback = callback;

    }



    public PermissionCallback getCallback(){

        return callback;

    }



    public String[] getPermissions() {

        return permissions;

    }



    public int getRequestCode() {

        return requestCode;

    }



}
