/*
 * Callback contract: one method reports stickers cleared, the other delivers face points.
 */
package image.beauty.com.imagebeauty;

import com.facedetect.asmlibrary.FacePoint;

import java.util.ArrayList;

public interface StickerCallback {
    void onStickerCleared();

    void updateFacePoints(ArrayList<FacePoint> facePoints);
}
