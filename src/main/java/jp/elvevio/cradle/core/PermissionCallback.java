/*
 * Receives the first requested permission's outcome from Cradle.onRequestPermissionsResult.
 */
package jp.elvevio.cradle.core;

interface PermissionCallback {

    void onDenied();

    void onGranted();

}
