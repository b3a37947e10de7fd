package android.app.wallpaper;

/**
 * The host's fill-in: Robolectric 4.18.1's WallpaperManager shadow names this class of a later SDK in a
 * method signature, and android-all 35 lacks it, so WallpaperManager could not load. Nothing uses it.
 */
public final class WallpaperDescription {
}
