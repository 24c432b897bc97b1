package image.beauty.com.imagebeauty.util;

/**
 * Values shared by the beauty edit views.
 */
public final class DefaultValues {
    /** Zoom ratio up to which a two-finger pinch may still enlarge the image. */
    public static final float MIN_ZOOM = 3f;
}
