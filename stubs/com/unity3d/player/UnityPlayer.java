// Stand-in for the Unity engine's UnityPlayer: the engine is not here, so a message to the game
// is written to the log under the tag "UnityPlayer", where a run or a test reads it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
