/*
 * Stand-in for ijkplayer's track info (tv.danmaku.ijk.media.player, not served by a registry):
 * the track type the app names.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
}
