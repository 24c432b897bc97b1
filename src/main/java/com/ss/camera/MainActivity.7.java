package com.ss.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selfiecam.photoeditor.R;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.FolderChooserDialog;
import com.ss.camera.UI.PreviewOverlay;
import com.ss.camera.media.CameraState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements CameraSession.CameraListener {
    public boolean inPreferences;
    private boolean isSettingUp;
    public boolean firstResume;
    public boolean cameraBusy;
    public boolean isCapturing;
    public boolean inPhotoMode;
    public boolean isCameraOpen;
    public boolean supportsCamera2;
    public CameraPreview preview;
    public volatile boolean isProcessing;
    public volatile boolean isFocusing;
    public MyApplicationInterface appInterface;
    public CameraMainPage uiManager;
    private ObjectAnimator messageAnimator;
    private SpeechRecognizer speechRecognizer;
    boolean isMuted;
    TextToSpeech textToSpeech;

    public volatile Bitmap lastBitmap;
    public boolean hasRecentMedia;
    SensorManager sensorManager;

    public android.support.v7.app.a_2 actionBar;
    private SensorHelper fileSaver;

    public StickerView stickerView;
    private boolean isListening;

    private int lastSoundId = -1;

    SoundPool soundPool;
    public CameraSession cameraController;
    SparseIntArray iconMap;
    public BroadcastReceiver broadcastReceiver;

    final class GalleryHideTask extends TimerTask {

        @Override
        public final void run() {
            // TimerTask runs on a timer thread, and views may only be touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // This is checked on the UI thread at run time, so the task does nothing once
                    // galleryHideTask has been cleared.
                    if (galleryHideTask != null) {
                        final Animation fade_out = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
                        final View view = findViewById(R.id.ll_gallery);

                        view.startAnimation(fade_out);
                        // The listener is set before the next frame runs the animation, so
                        // onAnimationEnd is still delivered.
                        fade_out.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                // INVISIBLE keeps the gallery's layout space, unlike GONE.
                                view.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The class is static so the framework can re-create it through its no-argument constructor.
     * On dismiss it undoes the overlay and window changes made in showFolderDialog.
     */
    public static final class DialogDismissFragment extends FolderChooserDialog {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            MainActivity activity = (MainActivity) getActivity();
            activity.applyWindowSettings();
            activity.setHideOverlay(true);
            // The chosen folder is applied before the base dismissal runs.
            activity.setSaveLocation(displayName);

            super.onDismiss(dialogInterface);
        }
    }

    final void showFolderDialog() {
        setHideOverlay(false);

        applyCameraWindowFlags();

        final DialogDismissFragment fragment = new DialogDismissFragment();
        fragment.show(getFragmentManager(), "FOLDER_FRAGMENT");
    }

    private static void putStringList(Bundle bundle, String key, List<String> value) {
        // A null list leaves the key out of the bundle. An empty list stores an empty array.
        if (value != null) {
            String[] arr = new String[value.size()];
            int i = 0;
            for (String s : value) {
                arr[i] = s;
                i++;
            }
            bundle.putStringArray(key, arr);
        }
    }

    public void clickedShare(View view) {
        MyApplicationInterface appInterface = this.appInterface;
        CameraPreview cameraPreview = appInterface.activity.preview;

        boolean inMediaStore = cameraPreview.isPreviewPaused();
        if (inMediaStore) {
            MyApplicationInterface.LastImage shareImage = null;

            // share the first image that is flagged for sharing
            for (int i = 0; i < (appInterface.lastImages.size()); i ++) {
                if (shareImage == null) {
                    final MyApplicationInterface.LastImage image = appInterface.lastImages.get(i);
                    if (image.share) {
                        shareImage = image;
                    }
                    else{
                        shareImage = null;
                    }
                }
            }
            if (shareImage != null) {
                Uri uri = shareImage.uri;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                Intent chooserIntent = Intent.createChooser(intent, "Photo");
                appInterface.activity.startActivity(chooserIntent);

            }
            // The last images are cleared and the preview restarts whether or not an image was
            // shared.
            appInterface.clearLastImages();
            cameraPreview.startCameraPreview();
        }
    }

    public void clickedTrash(View view) {
        try {
            MyApplicationInterface appInterface = this.appInterface;
            CameraPreview cameraPreview = appInterface.activity.preview;
            if (cameraPreview.isPreviewPaused()) {
                for (int i = 0; i < (appInterface.lastImages.size()); i++) {
                    MyApplicationInterface.LastImage image = appInterface.lastImages.get(i);
                    boolean useSaf = appInterface.saveToSaf;
                    Uri uri = image.uri;
                    String str = image.name;
                    boolean deleted;
                    if (useSaf && uri != null) {
                        // Resolve the File before deleting the document, so the media broadcast
                        // still has a path. The broadcast happens only when deletion succeeded.
                        final File file = appInterface.storageUtils.getFileFromDocumentUri(uri, false);
                        deleted = DocumentsContract.deleteDocument(appInterface.activity.getContentResolver(), uri);
                        if (deleted && file != null) {
                            appInterface.storageUtils.broadcastFile(file, false, false, true);
                        }
                    }else if (str != null) {
                        File file = new File(str);
                        deleted = file.delete();
                        if (deleted) {
                            appInterface.storageUtils.broadcastFile(file, false, false, true);
                        }
                    }
                }
                appInterface.clearLastImages();
                cameraPreview.startCameraPreview();
            }

            // This delayed task is posted 500 ms later even when the preview was not paused.
            Handler handler = new Handler();
            handler.postDelayed(new MyApplicationInterface$4(appInterface), 500);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void clickedSwitchFilter(View view) {
        String value;
        List<String> list = this.preview.supportedColorEffects;
        if (list != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            int currentIndex = list.indexOf(defaultSharedPreferences.getString("preference_color_effect", "none"));
            // indexOf gives -1 for a stored value that is not in the list, so the cycle restarts
            // at index 0. The last entry also wraps to 0. Example: [none, mono, sepia] with
            // "sepia" selected gives "none".
            value = list.get(currentIndex != list.size() - 1 ? currentIndex + 1 : 0);

            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putString("preference_color_effect", value);
            edit.apply();
            applyPreferences();
            // Only the message text changes. The stored preference stays "none".
            if (value.equals("none")) {
                value = "normal";
            }
            showMessage(value, 25);
        } else {
            Toast.makeText(this, R.string.do_not_support, Toast.LENGTH_SHORT).show();
        }
    }


    public final void showMessage(String str, int i) {
        final TextView textView = (TextView) findViewById(R.id.tv_message);
        textView.setTextSize(i);
        textView.setText(str);
        // Cancel before making the view visible. Cancelling still calls onAnimationEnd, which sets
        // the view to GONE, so the old fade must finish that step before the new text is shown.
        if (messageAnimator != null) {
            messageAnimator.cancel();
        }
        textView.setVisibility(View.VISIBLE);
        messageAnimator = ObjectAnimator.ofFloat(textView, "alpha", new float[]{1.0f, 0.0f});
        messageAnimator.setDuration(2500);
        messageAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        messageAnimator.start();
    }

    public void clickedSticker(View view) {
        if (stickerView == null) {
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            stickerView.setVisibility(View.VISIBLE);
        }
        if (uiManager.stickerPanel == null)
            uiManager.initStickerPanel();
        showPanel(R.id.rv_sticker_type);
        isSettingUp = true;
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown())
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);

            uiManager.setBarsVisibility(View.GONE);
            if (uiManager != null) {
                if (uiManager.stickerPanel != null) {
                    uiManager.stickerPanel.typeAdapter.clearSelection();
                }
                if (CameraState.selectedType == 0) {
                    uiManager.showStickerTypes();
                } else {
                    uiManager.showStickerType(CameraState.selectedIndex);
                }
            }
            findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        }

        MobclickAgent.b(this, "main_click_stickers");
    }

    public void clickedConceal(View view) {
        PreferenceManager.getDefaultSharedPreferences(this);

        final View function = findViewById(R.id.ll_function);
        final View circle = findViewById(R.id.conceal_circle);

        findViewById(R.id.conceal).setVisibility(View.INVISIBLE);
        // With the pivot at the right edge, the panel shrinks toward its right side.
        function.setPivotX(function.getWidth());
        function.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                function.setVisibility(View.INVISIBLE);
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        }).scaleX(0).setDuration(400).start();

        // firstResume is true while the function panel is collapsed and false while it is
        // expanded.
        firstResume = true;

        if (hasRecentMedia) {
            View bar = findViewById(R.id.bottom_bar);
            View thumbnail = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();

            // This lifts the thumbnail so its bottom sits at the top margin of bottom_bar.
            // Example: child top 300, bar top 200, height 80 gives -180 px.
            int translationY = -(child.topMargin - parent.topMargin + thumbnail.getHeight());
            thumbnail.animate().translationY(translationY).setDuration(400).start();
        }
    }

    public void clickedConcealCircle(View view) {
        MobclickAgent.b(this, "main_click_function_button");

        final View function = findViewById(R.id.ll_function);
        final View circle = findViewById(R.id.conceal_circle);
        final View conceal = findViewById(R.id.conceal);

        circle.setVisibility(View.INVISIBLE);
        function.setVisibility(View.VISIBLE);
        function.setPivotX(function.getWidth());
        conceal.setVisibility(View.VISIBLE);
        // view.animate() hands back the same animator for this view, and it keeps its listener
        // between runs. The collapse listener from clickedConceal must be replaced, or it would
        // hide the panel again when this expansion ends.
        function.animate().setListener(null).scaleX(1).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                SharedPreferences default_ = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                long lastAnimationTime = default_.getLong("preference_last_animation_time", 0);
                long currentTime = System.currentTimeMillis();

                // hint the scrollable function list at most once a day
                if (currentTime - lastAnimationTime > 24 * 60 * 60 * 1000) {
                    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_function);
                    AnimatorSet anim = new AnimatorSet();
                    ValueAnimator forward = ValueAnimator.ofInt(40).setDuration(500);
                    forward.setInterpolator(new LinearInterpolator());
                    forward.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int land = (Integer) valueAnimator.getAnimatedValue();
                            // Each frame scrolls by the whole current value of the 0 to 40 ramp,
                            // not by its change. The distance moved is the sum of all frame
                            // values, which is far more than 40 px. The reverse pass subtracts the
                            // same ramp, so the list ends near where it started.
                            recyclerView.scrollBy(land, 0);
                        }
                    });
                    ValueAnimator reverse = ValueAnimator.ofInt(40).setDuration(500);
                    reverse.setInterpolator(new LinearInterpolator());
                    reverse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int land = (Integer) valueAnimator.getAnimatedValue();
                            recyclerView.scrollBy(-land, 0);
                        }
                    });
                    anim.play(forward).before(reverse);
                    anim.start();
                }
                // The stamp is written on every expansion, not only when the hint plays. So the
                // hint shows only after more than 86,400,000 ms (24 h) without any expansion.
                SharedPreferences.Editor editor = default_.edit();
                editor.putLong("preference_last_animation_time", currentTime);
                editor.apply();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        }).start();

        firstResume = false;
        if (hasRecentMedia) {
            View bar = findViewById(R.id.rl_function);
            View thumbnail = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();

            int translationY = -(child.topMargin - parent.topMargin + thumbnail.getHeight());
            thumbnail.animate().translationY(translationY).setDuration(400).start();
        }
    }

    public final void applyGyroRotation() {
        cameraBusy = true;
        // The capture animation is skipped while video is recording or a burst is active.
        if (!appInterface.isVideoRecording() && !appInterface.isBurstActive())
            uiManager.showCaptureAnimation();
        try {
            if (appInterface.controller.enabled) {
                MyApplicationInterface appInterface = this.appInterface;
                float T = appInterface.activity.preview.angleStep;

                // The count is raised before use, so the first target is one step away, not zero.
                // With angleStep 30 and count 1: radians = 0.5236 and angle = 0.2618. The vector
                // is then (0.259, 0, -0.966), which has length 1.
                appInterface.rotationCount++;
                float radians = (float) Math.toRadians(T) * appInterface.rotationCount;

                // unit vector of the next target direction in the horizontal plane
                float angle = radians / 2.0f;
                float angle_cos = (float) -Math.cos(angle);
                float angle_sin = (float) Math.sin(angle);

                GyroTracker controller = appInterface.controller;
                MyApplicationInterface$2 listener = new MyApplicationInterface$2(appInterface);
                controller.hasTarget = true;
                controller.targetVector[0] = angle_sin;
                controller.targetVector[1] = 0.0f;
                controller.targetVector[2] = angle_cos;
                controller.targetAngle = (float) Math.toRadians(2);
                controller.targetListener = listener;
                PreviewOverlay controller$ = appInterface.uiController;
                controller$.showTarget = true;
                controller$.targetVector[0] = angle_sin;
                controller$.targetVector[1] = 0.0f;
                controller$.targetVector[2] = angle_cos;
            }
            // The picture is taken whether or not a gyro target was set. Any exception is only
            // printed, and cameraBusy stays true.
            preview.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void unlockScreen() {
        // Removing the touch listener lets touches on the locker view through again.
        findViewById(R.id.locker).setOnTouchListener(null);
        inPreferences = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (appInterface != null) {
            MyApplicationInterface appInterface = this.appInterface;
            bundle.putInt("cameraId", appInterface.cameraId);
            bundle.putInt("zoom_factor", appInterface.zoomFactor);
            bundle.putFloat("focus_distance", appInterface.focusDistance);
        }

        // Dropping the support fragment state keeps support fragments from being re-created from
        // the bundle when the activity is rebuilt.
        if (bundle.containsKey("android:support:fragments")) {
            bundle.remove("android:support:fragments");
        }
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Camera2 needs API 21 or higher, an open camera, and a preview that uses it.
     */
    public final boolean isCamera2Available() {
        return isLollipop() && isCameraOpen && preview.usingCamera2;
    }

    public final long getAvailableStorageMb() {
        long mb;
        try {
            final File folder = appInterface.storageUtils.getImageFolder();
            // A null folder is thrown so that it takes the same fallback path as a StatFs failure.
            if (folder == null) {
                throw new IllegalArgumentException();
            }
            final StatFs statFs = new StatFs(folder.getAbsolutePath());
            long availableBlocks = statFs.getAvailableBlocks();
            // Multiply before dividing so partial blocks are not lost. The int block size is
            // promoted to long by availableBlocks. Example: 4096 × 262144 / 1048576 = 1024 MB.
            mb = statFs.getBlockSize() * availableBlocks / 1048576;
        } catch (IllegalArgumentException e) {
            try {
                // The DCIM fallback applies only when SAF is off and the save location is
                // relative, that is, not starting with "/".
                if (!appInterface.storageUtils.isUsingSAF() && !appInterface.storageUtils.getSaveLocation().startsWith("/")) {
                    final File data = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    final StatFs statFs2 = new StatFs(data.getAbsolutePath());
                    long availableBlocks2 = statFs2.getAvailableBlocks();
                    return statFs2.getBlockSize() * availableBlocks2 / 1048576;
                }
            } catch (IllegalArgumentException e2) {
            }
            // -1 means the free space could not be found.
            mb = -1;
        }
        return mb;
    }

    public final CameraPreview getPreview() {
        return this.preview;
    }

    public final CameraMainPage getUiManager() {
        return this.uiManager;
    }

    public final MyApplicationInterface getAppInterface() {
        return this.appInterface;
    }

    /**
     * The helper is created on first request and reused afterwards.
     */
    public final SensorHelper getSensorHelper() {
        if (this.fileSaver == null) {
            this.fileSaver = new SensorHelper(this);
        }
        return this.fileSaver;
    }

    public final void stopNoiseMonitor(boolean flag) {
        if (this.cameraController != null) {
            this.cameraController.release(flag);
            // The field is cleared after release, so repeated calls do nothing.
            this.cameraController = null;
        }
    }

    public final void startNoiseMonitor() {
        final CameraSession cameraSession = new CameraSession(this);
        this.cameraController = cameraSession;
        // The worker thread is started only after prepare succeeds. On failure the session is
        // released and cleared, so cameraController is null afterwards.
        if (this.cameraController.prepare()) {
            final CameraSession cameraController = this.cameraController;
            if (cameraController.thread != null) {
                cameraController.thread.start();
            }
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String string = defaultSharedPreferences.getString("preference_audio_noise_control_sensitivity", "0");
            // noise threshold for the chosen sensitivity
            switch (string) {
                // "0" and any unrecognised value fall back to 100. The level is kept in
                // lastSoundId.
                default: {
                    this.lastSoundId = 100;
                    break;
                }
                case "3": {
                    this.lastSoundId = 50;
                    break;
                }
                case "2": {
                    this.lastSoundId = 75;
                    break;
                }
                case "1": {
                    this.lastSoundId = 125;
                    break;
                }
                case "-1": {
                    this.lastSoundId = 150;
                    break;
                }
                case "-2": {
                    this.lastSoundId = 200;
                    break;
                }
            }
            MobclickAgent.b(this, "main_audio_capture");
        } else {
            this.cameraController.release(true);
            this.cameraController = null;
        }
    }

    private void restoreLayoutImmediately() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean equals = defaultSharedPreferences.getString("preference_audio_control", "none").equals("voice");
        // A recognizer is created only when none exists and voice control is chosen. One that
        // exists while voice control is off is destroyed.
        if (this.speechRecognizer == null && equals) {
            this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            // createSpeechRecognizer is checked for null, and the listener is set only on an
            // existing instance.
            if (this.speechRecognizer != null) {
                this.isListening = false;
                this.speechRecognizer.setRecognitionListener((RecognitionListener) new RecognitionListener() {
                    public final void onBeginningOfSpeech() {
                    }

                    public final void onEndOfSpeech() {
                        MainActivity.this.onSpeechStopped();
                    }

                    public final void onEvent(final int n, final Bundle bundle) {
                    }

                    public final void onError(final int n) {
                        // 7 is SpeechRecognizer.ERROR_NO_MATCH. A no-match error does not count as
                        // the end of listening.
                        if (n != 7) {
                            MainActivity.this.onSpeechStopped();
                        }
                    }

                    public final void onResults(final Bundle bundle) {
                        MainActivity.this.onSpeechStopped();
                        final ArrayList list = bundle.getStringArrayList("results_recognition");
                        int n = 0;
                        for (int i = 0; list != null && i < ((ArrayList) list).size(); ++i) {
                            // Locale.US makes the lower-casing the same on every device locale.
                            // Any candidate containing "cheese" triggers the shot, not just the
                            // top result.
                            if (((String) ((ArrayList) list).get(i)).toLowerCase(Locale.US).contains("cheese")) {
                                n = 1;
                            }
                        }
                        if (n != 0) {
                            MainActivity.this.onNoiseTrigger();
                        } else if (list != null && list.size() > 0) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append((String) list.get(0));
                            sb.append("?");
                        }
                    }

                    public final void onRmsChanged(float n) {
                    }

                    public final void onPartialResults(final Bundle bundle) {
                    }

                    public final void onReadyForSpeech(final Bundle bundle) {
                    }

                    public final void onBufferReceived(final byte[] array) {
                    }
                });
                if (!uiManager.uiLocked && !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                }
            }
        } else if (this.speechRecognizer != null && !equals) {
            this.stopVoiceControl();
        }
    }

    final void stopVoiceControl() {
        if (this.speechRecognizer != null) {
            this.isListening = false;
            this.speechRecognizer.destroy();
            this.speechRecognizer = null;
        }
    }

    /**
     * Unlike stopVoiceControl, this keeps the recognizer for reuse. It only stops the current
     * listening.
     */
    public final void stopListening() {
        this.stopNoiseMonitor(true);
        if (this.speechRecognizer != null) {
            this.speechRecognizer.stopListening();
            this.isListening = false;
        }
    }
}
