package com.ss.camera;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.selfiecam.photoeditor.R;
import com.ss.camera.CameraController.CameraDevice;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.gl.BeautyPreviewView;
import com.ss.camera.Preview.gl.GlPreviewView;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.FolderChooserDialog;
import com.ss.camera.media.CameraFlags;
import com.umeng.analytics.MobclickAgent;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements CameraSession.CameraErrorCallback {

	SparseIntArray iconMap;
	public CameraPreview preview;
	public AppState sensorState;
	public MyApplicationInterface appInterface;
	public CameraMainPage uiManager;
	public boolean inPreferences;
	public boolean firstResume;
	public boolean previewPaused;
	private boolean isListening;
	private SpeechRecognizer speechRecognizer;
	private boolean firstLaunch;
	public BroadcastReceiver broadcastReceiver;

	public CameraSession cameraController;
	private Sensor magnetometer;
	public StickerView stickerView;
	SettingsHelper backFolders;
	public List<String> buttonStates;
	ImageView galleryImage;
	/**
	 * These fields are shared between threads, so they are volatile to make writes visible across
	 * threads.
	 */
	public volatile Bitmap lastBitmap;
	public volatile boolean isProcessing;
	public volatile String lastSavedPath;

	public void clickedAudioControl(View view) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String audio_control = sharedPreferences.getString("preference_audio_control", "none");
		// Voice control counts only when a SpeechRecognizer exists, while "noise" always counts.
		// Any other value, including the default "none", leaves this click with no effect.
		boolean want_audio_listener = audio_control.equals("voice") ? speechRecognizer != null : audio_control.equals("noise");

		if( want_audio_listener ) {
			SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(this);
			String audio_control2 = sharedPreferences1.getString("preference_audio_control", "none");

			if (audio_control2.equals("voice") && speechRecognizer != null) {
				if (isListening) {
					speechRecognizer.stopListening();
					isListening = false;
				} else {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
					speechRecognizer.startListening(intent);
					isListening = true;
				}
			} else if (audio_control2.equals("noise")) {
				if (cameraController != null) {
					stopNoiseMonitor(false);
				} else {
					startNoiseMonitor();
				}
			}
		}
	}

	public final int getNextCameraId() {
		int cameraId = preview.getCameraId();

		if( preview.isOpen() ) {
			int n_cameras = preview.cameraInfo.getCameraCount();
			// Cycles to the next id and wraps at the end. With 2 cameras, id 1 becomes (1+1)%2 =
			// 0. When the preview is not open, the current id is returned unchanged.
			cameraId = (cameraId+1) % n_cameras;
		}

		return cameraId;
	}
	public boolean cameraBusy;

	public void clickedSwitchCamera(View view) {
		if (galleryImage == null) {
			// The gallery image is created once and added to the preview layout. Later clicks
			// reuse it.
			galleryImage = new ImageView(MainActivity.this);
			ViewGroup previewLayout = (ViewGroup) findViewById(R.id.preview);
			previewLayout.addView(galleryImage);
		}

		// Returns after the gallery image is created but before the switch button is disabled, so
		// a busy click leaves the button enabled.
		if (cameraBusy) {
			return;
		}

		View switchButton = findViewById(R.id.switch_camera);
		// Within this method the button is re-enabled only on the non-first-launch path below. On
		// first launch it stays disabled here.
		switchButton.setEnabled(false);

		if (firstLaunch) {
			if (galleryImage == null) {
				galleryImage = new ImageView(MainActivity.this);
				ViewGroup previewLayout = (ViewGroup) findViewById(R.id.preview);
				previewLayout.addView(galleryImage);
			}

			GlPreviewView glPreviewView = (GlPreviewView) preview.getView();

			// onPause is queued with queueEvent so it runs on the GL renderer thread rather than
			// the UI thread.
			glPreviewView.queueEvent(new Runnable() {
				@Override
				public void run() {
					glPreviewView.onPause();
				}
			});

			final View upView = findViewById(R.id.ll_switch_camera_anim_up);
			final View downView = findViewById(R.id.ll_switch_camera_anim_down);

			upView.setVisibility(View.VISIBLE);
			downView.setVisibility(View.VISIBLE);

			int [] metrics = ScreenUtils.getScreenSize(this);

			final int height = metrics[1];

			// Half the screen height. On a 1920-pixel-tall screen each cover view travels 960
			// pixels.
			final int offset = height >> 1;

			final TranslateAnimation animUp = new TranslateAnimation(0.0F,0.0F,0.0F,offset);

			final TranslateAnimation animDown = new TranslateAnimation(0.0F,0.0F,0.0F,-offset);

			animUp.setDuration(500);
			animDown.setDuration(500);

			// Both return legs share this listener, so transitionDone is set once for each view
			// that finishes, which is twice per switch.
			final Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					CameraFlags.transitionDone = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			};
			// Two-leg animation. Each view first slides by offset over 500 ms, then a new
			// animation slides it back over another 500 ms, about 1000 ms in total.
			animUp.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					TranslateAnimation animUp = new TranslateAnimation(0.0F,0.0F,offset,0.0F);
					animUp.setDuration(500);
					animUp.setAnimationListener(listener);
					upView.startAnimation(animUp);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			animDown.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					TranslateAnimation animDown = new TranslateAnimation(0.0F,0.0F,-offset,0.0F);
					animDown.setDuration(500);
					animDown.setAnimationListener(listener);
					downView.startAnimation(animDown);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			upView.startAnimation(animUp);
			downView.startAnimation(animDown);
		}


		// Flags are reset before the switch so that refreshNeeded reflects only this switch. They
		// are cleared again after the refresh check below.
		CameraFlags.resetFlags();

		View flashButton = findViewById(R.id.flash);
		View ledButton = findViewById(R.id.led);
		View torchButton = findViewById(R.id.torch);

		if (preview.isOpen()) {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String photo_mode_string = mSharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
			SharedPreferences.Editor editor = mSharedPreferences.edit();

			int cameraId = preview.getCameraId();

			// This checks the id before it changes, so the branch describes the camera being
			// switched away from.
			if (cameraId == 0) {
				resetPhotoMode();

				BeautyPreviewView beautyPreviewView = (BeautyPreviewView)preview.getView();
				buttonStates.set(0, "beauty_selected");
				// Stored as "preference_beauty" and marked selected. clickedSwitchVideo shows
				// "beauty_selected" for any value other than "0".
				String beautyValue = "3";

				// the result of this check is not used
				TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
				beautyPreviewView.setBeauty(beautyValue);

				editor.putString("preference_beauty", beautyValue);
				editor.apply();
				if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
					uiManager.setBeautyIcon(true);
					MobclickAgent.b(MainActivity.this, "main_click_frontcamera");
				}

				uiManager.refreshPreview();
				MobclickAgent.b(MainActivity.this, "main_click_front_camera");

				ledButton.setVisibility(View.VISIBLE);
				flashButton.setVisibility(View.INVISIBLE);
				torchButton.setVisibility(View.INVISIBLE);
			}
			else {
				if (photo_mode_string.equals("preference_photo_mode_std") &&
						TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
					MobclickAgent.b(MainActivity.this, "main_click_rearcamera");
				}

				MobclickAgent.b(MainActivity.this, "main_click_rear_camera");


				if (preview.supportsTorch) {
					ledButton.setVisibility(View.INVISIBLE);
					flashButton.setVisibility(View.INVISIBLE);
					torchButton.setVisibility(View.VISIBLE);
				}
				else {
					ledButton.setVisibility(View.INVISIBLE);
					flashButton.setVisibility(View.VISIBLE);
					torchButton.setVisibility(View.INVISIBLE);
				}
			}

			TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");

			if (firstLaunch) {
				// On first launch the id change runs on a new thread. The flags are not cleared
				// and the switch button is not re-enabled on this path.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						int nextCameraId = getNextCameraId();
						preview.setCameraId(nextCameraId);
					}
				});

				thread.start();
			}
			else {
				int nextCameraId = getNextCameraId();
				preview.setCameraId(nextCameraId);
				if (CameraFlags.refreshNeeded) {
					uiManager.resetPreviewState();
					uiManager.layoutViews();
				}

				CameraFlags.clearFlags();
				switchButton.setEnabled(true);
			}
			uiManager.updateLayout();
		}




	}

	public void clickedSwitchVideo(View view) {
		final ImageButton switchView = (ImageButton) findViewById(R.id.switch_video);
		final ImageButton stickerButton = (ImageButton) findViewById(R.id.sticker);
		final ImageButton ledButton = (ImageButton) findViewById(R.id.led);
		final ImageButton flashButton = (ImageButton) findViewById(R.id.flash);
		final ImageButton torchButton = (ImageButton) findViewById(R.id.torch);
		final ImageButton ratioButton = (ImageButton) findViewById(R.id.ratio);
		switchView.setEnabled(false);

		// Video mode is set on the preview first. The branch below then follows
		// appInterface.isVideoMode().
		preview.setVideoMode(false);
		switchView.setEnabled(true);

		final RelativeLayout functionBar = (RelativeLayout)findViewById(R.id.rl_function);



		uiManager.clearOverlays();

		if (appInterface.isVideoMode()) {
			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				this.restoreLayoutImmediately();

				final View proModeBar = findViewById(R.id.camera2_bottom_bar);
				if (proModeBar.isShown()) {
					proModeBar.setVisibility(View.INVISIBLE);
				}

				final View hideMode = findViewById(R.id.hide_mode);
				if (hideMode.isShown()) {
					hideMode.setVisibility(View.INVISIBLE);
				}

				if (this.hasStickers() && this.stickerView != null) {
					this.stickerView.clear();
				}

				switchView.setImageResource(R.drawable.switch_picture);

				MobclickAgent.b(MainActivity.this, "main_click_videopage");
			}
			else {
				switchView.setImageResource(R.drawable.switch_picture);
			}

			stickerButton.setVisibility(View.INVISIBLE);
			functionBar.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			ratioButton.setVisibility(View.INVISIBLE);

			// In video mode camera 0 gets the torch and other cameras get the LED. In photo mode
			// camera 0 gets the flash button instead.
			if (this.preview.getCameraId() == 0) {
				torchButton.setVisibility(View.VISIBLE);
				ledButton.setVisibility(View.INVISIBLE);
			}
			else {
				torchButton.setVisibility(View.INVISIBLE);
				ledButton.setVisibility(View.VISIBLE);
			}

			MobclickAgent.b(MainActivity.this, "main_click_video_button");
		}
		else {
			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				final View proModeBar = findViewById(R.id.camera2_bottom_bar);

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				boolean showCamera2ProMode = settings.getBoolean("preference_show_camera2_pro_mode", false);

				if (!showCamera2ProMode) {
					if (!proModeBar.isShown()) {
						proModeBar.setVisibility(View.VISIBLE);
					}
				}

				switchView.setImageResource(R.drawable.switch_video);
				MobclickAgent.b(MainActivity.this, "main_click_camerapage");
			}
			else {
				switchView.setImageResource(R.drawable.switch_video);
			}

			stickerButton.setVisibility(View.VISIBLE);
			functionBar.setVisibility(View.VISIBLE);
			ratioButton.setVisibility(View.VISIBLE);
			if (this.preview.getCameraId() == 0) {
				flashButton.setVisibility(View.VISIBLE);
			} else {
				ledButton.setVisibility(View.VISIBLE);
			}

			torchButton.setVisibility(View.INVISIBLE);



			MobclickAgent.b(MainActivity.this, "main_click_camera");
		}
		applyFilterPreferences();

		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Entering video mode writes every capture preference back to its default, so photo-only
		// settings do not carry over. The ratio is set to full screen in both modes.
		boolean isVideoMode = appInterface.isVideoMode();
		if (isVideoMode) {
			editor.putString("preference_beauty", "0");
			editor.putString(PrefKeys.getFlashKey(appInterface.currentCameraId), "flash_off");
			editor.putString("preference_grid", "preference_grid_none");
			editor.putString("preference_ratio", "preference_ratio_fs");
			editor.putString("preference_photo_mode", "preference_photo_mode_std");
			editor.putString("preference_timer", "0");
			editor.putString("preference_touch_capture", "none");
			editor.putString("preference_burst_mode", "1");
			editor.putString("preference_scene_mode", "auto");
			editor.putString("preference_iso", "auto");
			editor.putString("preference_white_balance", "auto");

		} else {
			editor.putString("preference_ratio", "preference_ratio_fs");
		}
		editor.apply();

		String beauty_mode_string = "beauty";

		// The button state strings below are read back after apply(), so they reflect the defaults
		// just written.
		String preference_beauty_mode = mSharedPreferences.getString("preference_beauty", "0");
		String preference_selected_string = preference_beauty_mode.equals("0") ? beauty_mode_string : "beauty_selected";

		String preference_grid_mode = mSharedPreferences.getString("preference_grid", "preference_grid_none");
		// Strips the prefix, so "preference_grid_none" becomes "none". The stored value must start
		// with "preference_grid_", or substring throws.
		String preference_selected_grid_string = preference_grid_mode.substring("preference_grid_".length(), preference_grid_mode.length());


		String scene_mode_string = "scene";
		String preference_scene_mode = mSharedPreferences.getString("preference_scene_mode", "auto");
		String preference_scene_selected_string = preference_scene_mode.equals("auto") ? scene_mode_string : "scene_selected";

		String preference_photo_mode = mSharedPreferences.getString("preference_photo_mode",
				"preference_photo_mode_std");
		String preference_photo_mode_string =
				preference_photo_mode.substring("preference_photo_mode_".length(), preference_photo_mode.length());

		String preference_timer = mSharedPreferences.getString("preference_timer", "0");
		// A timer of "0" becomes "0s".
		String timer_mode_string = preference_timer + "s";

		String touch_capture_string = "touch";
		String preference_touch_capture = mSharedPreferences.getString("preference_touch_capture", "none");
		// The default becomes "touch_none".
		touch_capture_string = touch_capture_string + "_" + preference_touch_capture;


		String preference_burst_mode = mSharedPreferences.getString("preference_burst_mode", "1");
		// The default burst of "1" becomes "1x".
		String burst_mode_string = preference_burst_mode + "x";

		String iso_mode_string = "iso";
		String default_iso_mode = "auto";
		String preference_iso = mSharedPreferences.getString("preference_iso", default_iso_mode);
		String iso_selected_string = preference_iso.equals(default_iso_mode) ? iso_mode_string : "iso_selected";

		String wb_mode_string = "white_balance";
		String wb_mode_default = "auto";
		String preference_wb = mSharedPreferences.getString("preference_white_balance", wb_mode_default);
		String wb_selected_string = preference_wb.equals(wb_mode_default) ? wb_mode_string : "white_balance_selected";

		// Fixed slot order: beauty, grid, scene, photo mode, timer, touch, burst, ISO, white
		// balance. buttonStates must already hold at least 9 entries, because set does not grow a
		// list.
		buttonStates.set(0, preference_selected_string);
		buttonStates.set(1, preference_selected_grid_string);
		buttonStates.set(2, preference_scene_selected_string);
		buttonStates.set(3, preference_photo_mode_string);
		buttonStates.set(4, timer_mode_string);
		buttonStates.set(5, touch_capture_string);
		buttonStates.set(6, burst_mode_string);
		buttonStates.set(7, iso_selected_string);
		buttonStates.set(8, wb_selected_string);

		TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");

		int flashIconId = R.drawable.flash_off;
		int ratioIconId = R.drawable.ratio_none;

		TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
		flashButton.setImageResource(flashIconId);

		TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
		ratioButton.setImageResource(ratioIconId);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (preview.supportsTorch) {
			SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			String resPref = sharedPreference.getString("preference_ratio", "preference_ratio_fs");
			SharedPreferences.Editor editor2 = sharedPreference.edit();

			Map<String, String> sizeMap = getPreferredResolutionStrings();

			if (sizeMap == null) {
				// A null map ends the method early, which skips uiManager.layoutViews() at the
				// end.
				return;
			}

			String sizeString = sizeMap.get(resPref);

			// An unknown ratio key falls back to full screen, and the stored "preference_ratio" is
			// rewritten to match.
			if (sizeString == null) {
				sizeString = sizeMap.get("preference_ratio_fs");

				editor2.putString("preference_ratio", "preference_ratio_fs");
				editor2.apply();
			}

			if (sizeString != null) {
				// The size string is stored under a per-camera key, so each camera keeps its own
				// resolution.
				editor2.putString(PrefKeys.getRatioKey(preview.getCameraId()), sizeString);
				editor2.apply();
				applyPreferences();
			}
		}
		else {
			Map<String, CameraDevice.CameraSize> sizeMap = getPreferredPictureSizes();

			String deviceId = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");

			SharedPreferences.Editor editor2 = sharedPreferences.edit();

			CameraDevice.CameraSize pictureSize = sizeMap.get(deviceId);
			if (pictureSize == null) {
				pictureSize = sizeMap.get("preference_ratio_fs");

				editor2.putString("preference_ratio", "preference_ratio_fs");
				editor2.apply();
			}


			if (pictureSize != null) {
				// Stored as width and height separated by a space. A 4000x3000 size is saved as
				// "4000 3000".
				String pictureSizeString = pictureSize.width + " " + pictureSize.height;

				String ratioKey = PrefKeys.getRatioKeyFor(preview.getCameraId());
				editor2.putString(ratioKey, pictureSizeString);
				editor2.apply();
				applyPreferences();
			}


		}

		uiManager.layoutViews();
	}



	public void clickedExposure(View view) {
	}

	public void clickedExposureLock(View view) {
	}

	public void clickedHome(View view) {
		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
		uiManager.setCurrentPage(0);
		}
		MobclickAgent.b(MainActivity.this, "main_click_homepage");
	}

	/**
	 * The TimerTask runs off the UI thread, so all view work is posted with runOnUiThread.
	 * galleryHideTask is checked when the posted code runs, so clearing that field before then
	 * skips the hide.
	 */
	final class GalleryHideTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (galleryHideTask != null) {
						Animation scaleOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
						final View view = findViewById(R.id.ll_gallery);
						view.startAnimation(scaleOut);
						scaleOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The view is hidden only after the animation ends, so it stays
								// visible while it animates.
								view.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});



					}

				}
			});

		}
	}

	/**
	 * This dialog is assumed to be hosted by MainActivity, because getActivity() is cast directly.
	 */
	public static final class DialogDismissFragment extends FolderChooserDialog {

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			MainActivity activity = (MainActivity)getActivity();
			// Window settings and the overlay are restored, and the chosen location is saved,
			// before the superclass handles the dismiss.
			activity.applyWindowSettings();
			activity.setHideOverlay(true);

			activity.setSaveLocation(displayName);

			super.onDismiss(dialogInterface);
		}
	}
}
