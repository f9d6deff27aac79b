/*
 * Stand-in for Unity's player (the engine is not rebuilt here). It holds the activity Unity runs in
 * and shows each message sent to a C# GameObject as a line on standard output.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
