// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkLibLoader: the type that
// IjkMediaPlayer.loadLibrariesOnce takes (VideoPlayer passes null).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
