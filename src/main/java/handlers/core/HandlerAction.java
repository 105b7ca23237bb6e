/*
 * Actions that handlers pass to setAction, such as WALLPAPER, EASTER or GEOLOCATION.
 */
package handlers.core;

/**
 * Unified handler actions list
 */
public enum HandlerAction {
    NONE, REVIEW, SHARE, NOTES, EASTER, ALARM, MUSIC, SEARCH, WEATHER, WALLPAPER, SMS, SETTINGS, TONY, NEWS, PEOPLE_REMINDER, CLOUD_VOICE, GEOLOCATION
}
