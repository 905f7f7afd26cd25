// Stand-in for the Unity engine's com.unity3d.player.IUnityPlayerLifecycleEvents (the engine and
// its game data cannot be had): the type the host activity implements; nothing calls into it here.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
}
