/*
 * Forwards face landmark updates to BeautyDecorFragment and keeps its faceDetected flag in step:
 * set after each update, cleared when stickers are cleared.
 */
package image.beauty.com.imagebeauty.fragment;

import com.facedetect.asmlibrary.FacePoint;

import image.beauty.com.imagebeauty.StickerCallback;

import java.util.ArrayList;

final class DecorFaceCallback implements StickerCallback {

    DecorFaceCallback(BeautyDecorFragment beautyDecorFragment) {
        fragment = beautyDecorFragment;
    }

    final BeautyDecorFragment fragment;


    @Override
    public final void updateFacePoints(ArrayList<FacePoint> facePoints) {
        fragment.updateFacePoints(facePoints);
        fragment.faceDetected = true;
    }

    @Override
    public final void onStickerCleared() {
        fragment.faceDetected = false;
    }
}
