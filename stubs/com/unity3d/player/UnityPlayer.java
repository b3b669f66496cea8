// Stand-in for Unity's player (the engine that loads this SDK is not rebuilt): a message to a
// game object is printed as one line "object.method(message)".
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only prints the call; Unity delivers it to the named game object's method.
        System.out.println(gameObject + "." + method + "(" + message + ")");
    }
}
