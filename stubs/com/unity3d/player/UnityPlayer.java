// Stand-in for the Unity engine's player class (the game engine is not rebuilt): it keeps the
// running game activity and prints each message that the app sends to the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only prints; Unity invokes the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String args) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + args);
    }
}
