/*
 * Declares the string identifiers for display actions: lifecycle and setting toggles, audience
 * modes, browser navigation and state, moving, rotating and resizing, resolution, URL and test
 * page, and volume and audio range. The values themselves are the identifiers, so changing one
 * means it no longer matches anything still using the old string.
 */
package dev.brivania.core;

/** Stable display action identifiers. */
public final class DisplayActions {
    public static final String CREATE = "create";
    public static final String DELETE = "delete";
    public static final String RENAME = "rename";
    public static final String DUPLICATE = "duplicate";
    public static final String FAVORITE = "favorite";
    public static final String TRANSFORM_LOCK = "transform_lock";
    public static final String ASPECT_LOCK = "aspect_lock";
    public static final String POWER = "power";
    public static final String RESTART_BROWSER = "restart_browser";
    public static final String MUTE = "mute";
    public static final String VISIBILITY = "visibility";
    public static final String FPS_LIMIT = "fps_limit";
    public static final String SLEEP_DISTANCE = "sleep_distance";
    public static final String CURVE = "curve";
    public static final String PRIVACY = "privacy";
    public static final String AUDIENCE_PRIVATE = "audience_private";
    public static final String AUDIENCE_PUBLIC = "audience_public";
    public static final String AUDIENCE_GROUP = "audience_group";
    public static final String BROWSER_BACK = "browser_back";
    public static final String BROWSER_FORWARD = "browser_forward";
    public static final String BROWSER_RELOAD = "browser_reload";
    public static final String BROWSER_STATE = "browser_state";
    public static final String PASTE_SETTINGS = "paste_settings";
    public static final String MOVE_LOCAL = "move_local";
    public static final String MOVE_TOWARD = "move_toward";
    public static final String MOVE_WORLD_Y = "move_world_y";
    public static final String ORIENT_SURFACE = "orient_surface";
    public static final String PLACE_IN_FRONT = "place_in_front";
    public static final String ROTATE_DELTA = "rotate_delta";
    public static final String UPRIGHT = "upright";
    public static final String RESET_TRANSFORM = "reset_transform";
    public static final String FACE_ME = "face_me";
    public static final String UNDO_TRANSFORM = "undo_transform";
    public static final String RESIZE = "resize";
    public static final String RESIZE_SCALE = "resize_scale";
    public static final String RESOLUTION = "resolution";
    public static final String URL = "url";
    public static final String TESTPAGE = "testpage";
    public static final String VOLUME = "volume";
    public static final String DISTANCE_AUDIO = "distance_audio";
    public static final String AUDIO_RANGE = "audio_range";

    /**
     * The private constructor keeps the class from being instantiated; only its constants are
     * used.
     */
    private DisplayActions() {
    }
}
