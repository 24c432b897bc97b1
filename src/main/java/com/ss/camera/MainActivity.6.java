package com.ss.camera;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import com.base.common.UI.RateStar.RateStarHelper;
import com.base.common.UI.RateStar.RateStarPolicy;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.Image;
import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.preferences.MainSettingsFragment;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements CameraSession.CameraListener {
	public MyApplicationInterface appInterface;
	public volatile String lastSavedPath;
	volatile public Bitmap lastBitmap;
	public boolean hasRecentMedia;
	public boolean cameraBusy;
	public com.ss.camera.Preview.CameraPreview preview;
	public CameraMainPage uiManager;
	private final Timer backgroundTimer;
	private ImageView filterComparisonView;
	public boolean isCameraOpen;
	private BitmapHolder mainHelper;
	
	Handler animationHandler;
	boolean faceDetection;
	
	public boolean supportsCamera2;
	// SAF:
	SettingsHelper frontFolders;
	SettingsHelper backFolders;
	public List<String> buttonStates;
	private ValueAnimator galleryColorAnimator;
	MagicFilterType currentFilter;
	private String lastPreferenceKey;
	private int backPressCount;
	public boolean inPhotoMode;
	public boolean inPreferences;
	public boolean firstResume;
	public BroadcastReceiver broadcastReceiver;

	@Override
	public void onBackPressed() {
		MainSettingsFragment fragment = (MainSettingsFragment) getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
		// While inPreferences is set, back is ignored completely.
		if (!inPreferences) {
			if (fragment != null) {
				int count = getFragmentManager().getBackStackEntryCount();
				// Leaving the last settings entry restores the main screen's window flags and
				// preferences before the fragment is popped.
				if (count == 1) { // count == 1 means going back to main screen
					findViewById(R.id.title_bar).setVisibility(View.GONE);
					applyWindowSettings();
					applyPreferences();
				} else {
					fragment.setupTitleBar();
					animating = true;
				}
			} else if (uiManager.subPageShown) {
				return;
			}

			super.onBackPressed();
		}
	}

	public final boolean isImmersiveModeEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String immersive_mode = sharedPreferences.getString("preference_immersive_mode", "immersive_mode_low_profile");
			if (immersive_mode.equals("immersive_mode_gui") || immersive_mode.equals("immersive_mode_everything"))
				return true;
		}
		return false;
	}

	private Handler immersiveHandler;
	private Runnable immersiveRunnable;

	private void scheduleImmersiveHide() {
		// Removes the pending hide before posting a new one, so only the latest 5000 ms countdown
		// runs.
		if (immersiveHandler != null && immersiveRunnable != null) {
			immersiveHandler.removeCallbacks(immersiveRunnable);
		}

		immersiveHandler = new Handler();
		immersiveRunnable = new Runnable() {
			@Override
			public void run() {
				// The delayed hide does nothing while the camera flags are applied or a sub page
				// is open.
				if (!focusLocked && !uiManager.subPageShown)
					if (isImmersiveModeEnabled()) {
						setImmersiveUi(true);
					}
			}
		};

		immersiveHandler.postDelayed(immersiveRunnable, 5000);
	}

	public final void refreshImmersiveMode() {
		// With immersive mode off, setImmersiveUi(true) falls through to the low-profile or plain
		// flags rather than hiding the bars.
		if (!isImmersiveModeEnabled()) {
			setImmersiveUi(true);
		} else {
			scheduleImmersiveHide();
		}
	}

	final void setImmersiveUi(boolean enabled) {
		if (enabled) {
			// Full hiding applies only for the gui and everything modes; otherwise the low-profile
			// preference decides between dimmed bars and none.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isImmersiveModeEnabled()) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				String immersive_mode = sharedPreferences.getString("preference_immersive_mode", "immersive_mode_low_profile");
				if (immersive_mode.equals("immersive_mode_low_profile")) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					getWindow().getDecorView().setSystemUiVisibility(0);
				}
			}
		} else {
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
	}

	private boolean focusLocked;

	public final void applyWindowSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (sharedPreferences.getBoolean("preference_keep_display_on", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (sharedPreferences.getBoolean("preference_show_when_locked", true)) {
			getWindow().addFlags(WindowManager. LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			getWindow().clearFlags(WindowManager. LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		refreshImmersiveMode();
		focusLocked = false;
	}

	private void applyCameraWindowFlags() {
		// Undoes applyWindowSettings. A brightness of -1 returns to the system brightness.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager. LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = -1.0f;
		getWindow().setAttributes(layout);

		setImmersiveUi(false);
		// Blocks the scheduled immersive hide until applyWindowSettings clears it.
		focusLocked = true;
	}

	public final void setHideOverlay(boolean hide) {
		ViewGroup hideContainer = (ViewGroup) findViewById(R.id.hide_container);
		hideContainer.setBackgroundColor(Color.BLACK);
		// An alpha of 0 makes the black overlay invisible and 1 covers the screen.
		hideContainer.setAlpha(hide ? 0 : 1);
	}

	final class GalleryHideTask extends TimerTask {
		@Override
		public final void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Timer fires on its own thread. Checking the field again on the UI thread
					// skips the animation if cancelGalleryHide ran in between.
					if (MainActivity.this.galleryHideTask != null) {
						Animation leftInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
						final View galleryView = findViewById(R.id.ll_gallery);
						galleryView.startAnimation(leftInAnimation);
						leftInAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								galleryView.setVisibility(View.INVISIBLE);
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

	final void setGalleryThumbnail(Bitmap thumbnail) {
		CircleImageView galleryImageView = (CircleImageView) findViewById(R.id.gallery);
		int height = thumbnail.getHeight();
		int width = thumbnail.getWidth();
		// 裁剪为居中的正方形
		Bitmap finalThumbnail = height > width ?
				Bitmap.createBitmap(thumbnail, 0, (height - width) / 2, width, width) :
				Bitmap.createBitmap(thumbnail, (width - height) / 2, 0, height, height);
		galleryImageView.setImageBitmap(finalThumbnail);

		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.isSaveInProgress()){
			((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
		}

		this.lastBitmap = finalThumbnail;

		// The popup shows only for a capture in progress. cameraBusy is cleared below either way,
		// so later thumbnail updates do not pop it up again.
		if (hasRecentMedia && this.cameraBusy) {
			final View currentView = findViewById(R.id.ll_gallery);
			currentView.setVisibility(View.VISIBLE);
			currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_gallery_scale_out));
			if (isGalleryHideScheduled()) {
				cancelGalleryHide();
			}
			// This flag is what isGalleryHideScheduled reports, so it must be set together with
			// scheduling the task.
			this.filterApplied = true;
			// Hides the popup again after 3000 ms.
			backgroundTimer.schedule(galleryHideTask = new GalleryHideTask(), 3000);
		}
		this.cameraBusy = false;
	}

	private TimerTask galleryHideTask;

	/**
	 * Does nothing unless a hide is flagged as scheduled.
	 */
	public final void cancelGalleryHide() {
		if (isGalleryHideScheduled()) {
			if (galleryHideTask != null) {
				galleryHideTask.cancel();
				galleryHideTask = null;
			}
			this.filterApplied = false;
		}
	}

	public final boolean isGalleryHideScheduled() {
		return this.filterApplied;
	}

	private boolean filterApplied;

	public final void updateGalleryThumbnail() {
		AsyncTask<Void, Void, Bitmap> startupGalleryThread = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadThumbnail();
			}

			private Bitmap loadThumbnail() {
				Bitmap thumbnail = null;
				if (appInterface != null) {
					BitmapHolder storageUtils = appInterface.storageUtils;
					BitmapHolder.ImageInfo lastImage = storageUtils.getLatestMedia(false);
					BitmapHolder.ImageInfo lastVideo = storageUtils.getLatestMedia(true);
					// 取最新的图片或视频
					BitmapHolder.ImageInfo imageInfo = null;
					if (lastImage != null && lastVideo == null) {
						imageInfo = lastImage;
					} else if (lastImage != null || lastVideo == null) {
						if (lastImage != null && lastVideo != null) {
							imageInfo = lastImage.date >= lastVideo.date ? lastImage : lastVideo;
						}
					} else {
						imageInfo = lastVideo;
					}
					KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					// No thumbnail is loaded while the keyguard is locked, so the default gallery
					// icon shows instead.
					boolean isLocked = myKM != null && myKM.inKeyguardRestrictedInputMode();
					if (imageInfo != null && getContentResolver() != null && !isLocked) {
						try {
							if (imageInfo.video)
								thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), imageInfo.id,
										MediaStore.Video.Thumbnails.MINI_KIND, null);
							else
								thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageInfo.id,
										MediaStore.Images.Thumbnails.MINI_KIND, null);
						} catch (NoClassDefFoundError exception) {
							exception.printStackTrace();
							thumbnail = null;
						}
						if (thumbnail != null && imageInfo.orientation != 0) {
							Matrix matrix = new Matrix();
							// Rotates about the bitmap centre so the image stays in frame.
							matrix.setRotate(imageInfo.orientation, thumbnail.getWidth() * 0.5f, thumbnail.getHeight() * 0.5f);
							try {
								// createBitmap can hand back the source itself, so the old bitmap
								// is recycled only when a different one came back.
								Bitmap rotated_thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
								if (rotated_thumbnail != thumbnail) {
									thumbnail.recycle();
									thumbnail = rotated_thumbnail;
								}
							} catch (Throwable exception) {
							}
						}
					}
				}
				return thumbnail;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (appInterface != null) {
					BitmapHolder mainHelper = appInterface.storageUtils;
					if (mainHelper != null)
						mainHelper.cachedMedia = null;
					if (bitmap != null) {
						setGalleryThumbnail(bitmap);
					} else {
						MainActivity.this.showDefaultGalleryIcon();
					}
				}
			}
		};
		startupGalleryThread.execute();
	}

	final void setGalleryProcessing(final boolean blinkState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final CircleImageView galleryImageView = (CircleImageView) findViewById(R.id.gallery);
				if (blinkState) {
					if (galleryColorAnimator == null) {
						// Pulses white from alpha 200 to 63 and back every 500 ms until cancelled.
						galleryColorAnimator = ValueAnimator.ofInt(Color.argb(200, 255, 255, 255), Color.argb(63, 255, 255, 255));
						galleryColorAnimator.setEvaluator(new ArgbEvaluator());
						galleryColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
						galleryColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
						galleryColorAnimator.setDuration(500);
					}
					galleryColorAnimator.addUpdateListener(animator -> galleryImageView.setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY));
					galleryColorAnimator.start();
				} else if (galleryColorAnimator != null) {
					galleryColorAnimator.cancel();
				}
				// Clears any tint left by a cancelled blink.
				galleryImageView.setColorFilter(null);

				// Once the blink stops and no save is queued or running, the preview image is
				// refreshed.
				if (blinkState == false && appInterface != null) {
					if (!appInterface.isSaveQueued() && !appInterface.isSaveRunning()) {
						uiManager.loadPreviewImage();
					}
				}
			}
		});
	}

	public void clickedGallery(View view) {
		if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
			MobclickAgent.b(this, "main_click_gallery");
		} else {
			MobclickAgent.b(this, "main_click_priview");
		}
		if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
			loadGalleryImages();
		} else {
			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && this.hasRecentMedia) {
				if (this.galleryHideTask != null) {
					this.galleryHideTask.cancel();
					this.galleryHideTask = null;
				}
				View currentView = findViewById(R.id.ll_gallery);
				if (currentView != null) {
					currentView.setVisibility(View.INVISIBLE);
				}
			}
			restoreLayoutImmediately();
			uiManager.setCurrentPage(2);

			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				int count = sharedPreferences.getInt("key_count_click_gallery", 0);
				// The click count is stored before the rating policy is checked.
				sharedPreferences.edit().putInt("key_count_click_gallery", count + 1).apply();

				if (RateStarPolicy.shouldShow(getApplicationContext())) {
					RateStarHelper.show(this);
				}
			}
		}

		if (!new StringBuilder(lastPreferenceKey).reverse().toString().equals(getPackageName()))
			if (++backPressCount == 2) {
				finish();
			}
	}

	// 获取手机中的图片
	private ArrayList<String> folderPaths;
	private ArrayList<String> galleryUris;

	public final void loadGalleryImages() {
		if (folderPaths == null) {
			folderPaths = new ArrayList<>();
		}
		folderPaths.clear();

		List<Image> imageList = new ArrayList<>();
		String filePath = this.mainHelper.getSaveFolder() != null ? this.mainHelper.getSaveFolder().getPath() : null;

		Cursor mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED
		}, null, null, MediaStore.Images.Media.DATE_ADDED);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				long dateAdded = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
				imageList.add(new Image(path, dateAdded, null, 0));
			}
			mCursor.close();
		}

		Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_ADDED
		}, null, null, MediaStore.Video.Media.DATE_ADDED);
		if (videoCursor != null) {
			while (videoCursor.moveToNext()) {
				String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				long dateAdded = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
				imageList.add(new Image(path, dateAdded, null, 0));
			}
			videoCursor.close();
		}

		// 按添加时间升序排序
		int count = imageList.size();
		// Selection sort puts images and videos together in ascending dateAdded order, oldest
		// first. It is quadratic in the item count and does not keep the original order of equal
		// dates.
		for (int index = 0; index < count; index++) {
			int minIndex = index;
			for (int i = index + 1; i < count; i++) {
				if (imageList.get(i).dateAdded < imageList.get(minIndex).dateAdded)
					minIndex = i;
			}
			Collections.swap(imageList, index, minIndex);
		}

		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && galleryUris == null) {
			galleryUris = new ArrayList<>();
		}

		for (int i = 0; i < count; i++) {
			Image image = imageList.get(i);
			if (image != null) {
				String path = image.path;

				if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && path != null) {
					galleryUris.add(path);
				}

				// This is a substring match, so any path that merely contains the save folder path
				// is also taken.
				if (path != null && filePath != null && path.contains(filePath)) {
					folderPaths.add(path);
				}
			}
		}

		if (folderPaths != null && folderPaths.size() > 0) {

			if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				com.image.singleselector.entry.ImageRepository.setImages(folderPaths);

				Intent intent = new Intent(this, ShowProductionImageActivity.class);
				intent.putExtra("select_image_from_where", "select_image_from_main");
				intent.putExtra("select_position", 0);
				intent.putExtra("select_image_folder_path", filePath);
				startActivity(intent);
			} else {
				// Drops the all-media list once saved images exist, so a later call starts it
				// afresh.
				if (galleryUris != null && galleryUris.size() != 0) {
					galleryUris.clear();
					galleryUris = null;
				}
				com.ss.camera.media.ImageRepository.setImages(folderPaths);
				uiManager.setSaveInProgress(false);
			}
		} else {
			if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				startActivity(new Intent(this, ImageProductionActivity.class));
			} else {
				// With no images in the save folder, the list of all media paths is used instead.
				// When that is null too, an empty list is set and the default icon is shown.
				if (galleryUris != null) {
					com.ss.camera.media.ImageRepository.setImages(galleryUris);
					uiManager.setSaveInProgress(false);
				} else {
					com.ss.camera.media.ImageRepository.setImages(new ArrayList<String>());
					((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
					uiManager.setSaveInProgress(true);
				}
			}
		}
	}

	// for SAF
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void requestSaveLocationSaf(boolean wasSensorRegistered) {
		// Kept so onActivityResult knows whether to restore the window state.
		sensorsRegistered = wasSensorRegistered;
		Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
		// Request code 42 must match the check in onActivityResult.
		startActivityForResult(intent, 42);
	}

	// for SAF
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onActivityResult(int request, int result, Intent data) {
		if (request == 42) {
			if (result == Activity.RESULT_OK && data != null) {
				Uri treeUri = data.getData();
				// Only the read and write grant bits actually present on the result are kept,
				// since only granted bits can be made persistable.
				final int takeFlags = data.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("preference_save_location_saf", treeUri.toString());
				editor.apply();
				String filename = treeUri.toString();
				if (this.backFolders == null)
					this.backFolders = new SettingsHelper(this, "save_location_history_saf", filename);
				this.backFolders.addToHistory(filename, true);
				appInterface.storageUtils.getSaveFolder();
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				String uri = sharedPreferences.getString("preference_save_location_saf", "");
				// An empty stored URI means no SAF folder was ever chosen, so SAF use is switched
				// off.
				if (uri.length() == 0) {
					// no SAF save location stored, so switch back to using the standard folder
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("preference_using_saf", false);
					editor.apply();
				}
			}

			// Window settings are restored here only when sensors were not registered before the
			// picker was opened.
			if (!sensorsRegistered) {
				applyWindowSettings();
				setHideOverlay(true);
			}
		}

		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
			CameraMainPage uiManager = this.uiManager;

			if (uiManager.cameraFragment != null) {
				uiManager.cameraFragment.onActivityResult(request, result, data);
			}

			if (uiManager.galleryFragment != null) {
				uiManager.galleryFragment.onActivityResult(request, result, data);
			}

			uiManager.clearPreview(request);
		}

		// Result code 1 on request 3 carries the chosen filter. It is selected at once and applied
		// 100 ms later through animationHandler.
		if (1 == result && 3 == request) {
			final String picPath = data.getStringExtra("apply_filter");
			uiManager.selectFilter(picPath);
			animationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.applySelectedFilter(picPath);
				}
			}, 100);
		}

	}

	// for SAF
	public final void setSaveLocation(String saveFolder) {
		if (saveFolder != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Writes the preference and records history only when the folder actually changes.
			if (!appInterface.storageUtils.getSaveLocation().equals(saveFolder)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("preference_save_location", saveFolder);
				editor.apply();
				this.frontFolders.addToHistory(appInterface.storageUtils.getSaveLocation(), true);
			}
		}
	}

	private boolean animating;
	private boolean sensorsRegistered;

	public void clickedStickerBack(View view) {
		findViewById(R.id.ll_stickers).setVisibility(View.GONE);
		findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);
	}

	// 将拍照模式设回标准
	public final void resetPhotoMode() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String photoModeString = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
		if (!photoModeString.equals("preference_photo_mode_std")) {
			editor.putString("preference_photo_mode", "preference_photo_mode_std");
			editor.apply();
			// Index 3 of buttonStates holds the photo-mode state, so the list needs at least four
			// entries.
			buttonStates.set(3, "std");

			applyPreferences();
		}

		// The HDR mode panel is hidden only if it is currently shown, and the more menu is then
		// refreshed.
		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
			findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);

			uiManager.refreshMoreMenu();
		}
	}
}
