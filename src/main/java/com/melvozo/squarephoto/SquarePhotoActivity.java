/*
 * Loads one photo, shows it in a SquareLayoutView, and lets the user change the background (blur,
 * solid color, gradient, texture), the aspect ratio and a shadow, then saves the result. start()
 * launches it with a source path and an output path. onCreate wires the views, five pager
 * fragments and a broadcast receiver, then LoadTask decodes a downsampled bitmap and hands it to
 * the layout view, whose LayoutListener callbacks reveal the save button. Fragments and adapters
 * report picks through broadcasts that ActionReceiver applies to the layout view. Saving goes
 * onClick → saveImage → prepareSaveBitmap → SaveTask, which writes the file, adds it to the media
 * store and opens ShareActivity. The static AppConfig.isSaved flag decides whether leaving asks
 * first.
 */
package com.melvozo.squarephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.AppReceivers;
import com.base.common.save.ImageInfo;
import com.base.common.save.ImageSaver;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveParams;
import com.base.common.helper.ActivityResults;
import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.image.AppConfig;
import com.base.common.image.DownloadTimeReporter;
import com.base.common.image.ResolutionHelper;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.assets.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.melvozo.squarephoto.adapter.BackgroundColorAdapter;
import com.melvozo.squarephoto.adapter.FragmentListPagerAdapter;
import com.melvozo.squarephoto.adapter.GradientAdapter;
import com.melvozo.squarephoto.adapter.RatioAdapter;
import com.melvozo.squarephoto.adapter.TextureAdapter;
import com.melvozo.squarephoto.fragment.BlurFragment;
import com.melvozo.squarephoto.fragment.ColorFragment;
import com.melvozo.squarephoto.fragment.GradientFragment;
import com.melvozo.squarephoto.fragment.RatioFragment;
import com.melvozo.squarephoto.fragment.TextureFragment;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.melvozo.squarephoto.view.CustomViewPager;
import com.melvozo.squarephoto.view.SquareLayoutView;
import com.progress.loading.LoadingDialog;
import com.progress.loading.rotate.RotateLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Every button and tab icon registers this activity as its click listener, so all taps go through
 * onClick.
 */
public class SquarePhotoActivity extends BaseActivity implements View.OnClickListener
{
	private ActionReceiver				actionReceiver;
	/**
	 * Half of the screen height in pixels. LoadTask uses this and maxWidth as the target size when
	 * it downsamples the photo.
	 */
	private int							maxHeight;
	private int							maxWidth;
	private BlurFragment				blurFragment;
	private ColorFragment				colorFragment;
	private GradientFragment			gradientFragment;
	private TextureFragment				textureFragment;
	private RatioFragment				ratioFragment;
	private CustomViewPager				bottomGallery;
	private List<Fragment>				fragmentList;
	private FragmentListPagerAdapter	pagerAdapter;
	/**
	 * Flipped by the shadow icon and passed to layoutView.setShadowMode each time.
	 */
	private boolean						shadowEnabled	= false;
	private int							densityDpi;
	public SquareLayoutView				layoutView;
	private ImageView					shadowIcon;
	private ImageView					blurIcon;
	private ImageView					colorIcon;
	private ImageView					bgGradientIcon;
	private ImageView					bgTextureIcon;
	private ImageView					ratioIcon;
	/**
	 * Index of the highlighted tab icon, using the pager order: 0 blur, 1 color, 2 gradient, 3
	 * texture, 4 ratio. updateTabIcons reads it as the icon to un-highlight.
	 */
	private int							currentTab	= 0;
	private static final String			STYLE_ORIGINAL	= "Original";
	
	/**
	 * File extensions compared with saveOptions.format; SaveTask also uses them to rewrite the
	 * extension of saveFilePath.
	 */
	private static final String			SAVE_FORMAT_PNG		= ".png";
	private static final String			SAVE_FORMAT_JPG		= ".jpg";
	
	/**
	 * Preference key whose default is true, so the first save always opens the save-options
	 * dialog.
	 */
	private static final String			SAVE_DIALOG_NEED_SHOW	= "square_save_dialog_need_show";
	/**
	 * Preference keys for the resolution label and format that are reused when the dialog is
	 * skipped; both are written together in the dialog callback.
	 */
	private static final String			SAVE_QUALITY_WITHOUT_SHOW_SAVE_DIALOG	= "square_save_quality_without_show_save_dialog";
	private static final String			SAVE_FORMAT_WITHOUT_SHOW_SAVE_DIALOG	= "square_save_format_without_show_save_dialog";

	// Value of Context.RECEIVER_NOT_EXPORTED (API 33)
	private static final int			RECEIVER_FLAG_NOT_EXPORTED	= 0x4;

	/**
	 * An empty or null path only shows a toast and starts nothing. Otherwise the activity starts
	 * for result with request code 17, and the extras are read back under the same keys by
	 * getIntentData.
	 */
	public static void start(Activity activity, String filePath, String outPutPath)
	{
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity, SquarePhotoActivity.class);
			intent.putExtra("file_path", filePath);
			intent.putExtra("extra_output", outPutPath);
			activity.startActivityForResult(intent, 17);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this has to
		// come before that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		setContentView(R.layout.activity_square);
		DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
		// The decode target is half the screen, e.g. 540x960 on a 1080x1920 display.
		maxWidth = screenMetrics.widthPixels / 2;
		maxHeight = screenMetrics.heightPixels / 2;

		backButton = (ImageView) findViewById(R.id.back_up);
		saveButton = (TextView) findViewById(R.id.save);
		// The save button stays hidden until LayoutListener.onBlurApplied shows it, so a save
		// cannot start before the image has been laid out.
		saveButton.setVisibility(View.GONE);
		ratioIcon = (ImageView) findViewById(R.id.iv_bg_ratio);
		blurIcon = (ImageView) findViewById(R.id.iv_bg_blur);
		colorIcon = (ImageView) findViewById(R.id.iv_bg_color);
		bgGradientIcon = (ImageView) findViewById(R.id.iv_bg_gradient);
		bgTextureIcon = (ImageView) findViewById(R.id.iv_bg_texture);
		shadowIcon = (ImageView) findViewById(R.id.iv_shadow);
		layoutView = (SquareLayoutView) findViewById(R.id.square_layout_view);

		ratioFragment = new RatioFragment();
		blurFragment = new BlurFragment();
		colorFragment = new ColorFragment();
		gradientFragment = new GradientFragment();
		textureFragment = new TextureFragment();
		// The blur fragment holds the layout view directly; onTabClick and LayoutListener reach
		// the view through this field.
		blurFragment.layoutView = layoutView;

		// The order of this list fixes the pager page indexes that setCurrentItem and
		// updateTabIcons use: blur 0, color 1, gradient 2, texture 3, ratio 4.
		fragmentList = new ArrayList<>();
		fragmentList.add(blurFragment);
		fragmentList.add(colorFragment);
		fragmentList.add(gradientFragment);
		fragmentList.add(textureFragment);
		fragmentList.add(ratioFragment);

		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList);
		bottomGallery = (CustomViewPager) findViewById(R.id.bottom_gallery);
		bottomGallery.setAdapter(pagerAdapter);
		// The ratio tab reads the current ratio through this back reference to the activity's
		// layoutView.
		ratioFragment.activity = this;

		loadingView = (RotateLoading) findViewById(R.id.loading);
		bgGradientLoading = (RotateLoading) findViewById(R.id.loading_gradient);
		bgTextureLoading = (RotateLoading) findViewById(R.id.loading_texture);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		ratioIcon.setOnClickListener(this);
		blurIcon.setOnClickListener(this);
		colorIcon.setOnClickListener(this);
		bgGradientIcon.setOnClickListener(this);
		bgTextureIcon.setOnClickListener(this);
		shadowIcon.setOnClickListener(this);
		layoutView.setListener(new LayoutListener());

		// These are the only actions ActionReceiver branches on; onDestroy unregisters the
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("select_image");
		filter.addAction("set_background_color");
		filter.addAction("set_background_gradient");
		filter.addAction("set_background_texture");
		filter.addAction("receiver_finish");
		filter.addAction("finish_activity");
		actionReceiver = new ActionReceiver();
		// The three-argument registerReceiver overload is only used from API 33 upward; older
		// levels take the app's signature permission, so that other apps cannot send these.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(actionReceiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, filter, AppReceivers.PERMISSION, null);
		}
		// Loading starts last because LoadTask uses loadingView, blurFragment and layoutView,
		// which must already be assigned.
		getIntentData();
		// A fresh editing session counts as unsaved, so leaving it prompts until a save succeeds.
		AppConfig.isSaved = false;
		currentTab = 0;
	}

	private void getIntentData()
	{
		Intent data = getIntent();
		filePath = data.getStringExtra("file_path");
		saveFilePath = data.getStringExtra("extra_output");
		new StringBuilder("getIntentData() mSaveFilePath: ").append(saveFilePath);
		loadImage(filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled. That is the code ActionReceiver passes to the image
		// selector, and any other result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					if (data != null) {
						overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_out_from_screen_to_left);
						ArrayList<String> select = data.getStringArrayListExtra("select_result");
						if (select != null) {
							// Only the first selected path is used. The photo is reloaded through
							// the same LoadTask path as on start.
							filePath = select.get(0);
							// the new photo replaces the foreground, not only the background
							layoutView.needsCompress = true;
							loadImage(filePath);
							AppConfig.isSaved = false;
						}
					}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SquarePhotoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SquarePhotoActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
	}

	private void loadImage(String filePath)
	{
		// cancel(true) keeps the older task's onPostExecute from running, so a slower earlier
		// decode cannot overwrite the newly chosen photo.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new LoadTask();
		loadTask.execute(filePath);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v)
	{
		if (v.getId() == R.id.back_up) {
			showExitDialog();
		} else if (v.getId() == R.id.save) {
			if (layoutView == null) {
				return;
			}
			// When the dialog has been turned off, the stored resolution label and format are
			// reused; if either was never stored, the save aborts with an error toast.
			boolean needShow = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean(SAVE_DIALOG_NEED_SHOW, true);
			if (!needShow) {
				String savedResolutionLabel = PreferenceManager.getDefaultSharedPreferences(
						this.getApplicationContext()).getString(SAVE_QUALITY_WITHOUT_SHOW_SAVE_DIALOG, null);
				String savedFormat = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString(
						SAVE_FORMAT_WITHOUT_SHOW_SAVE_DIALOG, null);
				if (savedResolutionLabel == null || savedFormat == null) {
					Toast.makeText(this.getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
					return;
				}
				if (saveOptions == null) {
					saveOptions = new SaveParams();
				}
				// The list of resolutions is rebuilt from the current view size, and the stored
				// label picks one of them, so the saved width follows the view's present
				// dimensions.
				ArrayList<ImageInfo> infos = ResolutionHelper.buildResolutions(this.getResources(), layoutView.getWidth(),
						layoutView.getHeight());
				ImageInfo size = ResolutionHelper.findResolution(infos, savedResolutionLabel);
				saveOptions.imageInfo = size;
				saveOptions.format = savedFormat;
				saveImage();
			} else {
			// The dialog gets the original style, a JPG default, the output path and the same
			// resolution list; its callback either saves or reports an error.
			ImageSaver saver = new ImageSaver(SquarePhotoActivity.this, STYLE_ORIGINAL, SAVE_FORMAT_JPG, this.saveFilePath,
					ResolutionHelper.buildResolutions(getResources(), layoutView.getWidth(), layoutView.getHeight()),
					new SaveCallback() {
						@Override
						public void onSave(SaveParams options, boolean noWarnAgain)
						{
							// When the callback's flag is false, the dialog is switched off for
							// later saves and the chosen label and format are stored for the
							// branch above.
							if (!noWarnAgain) {
								PreferenceManager.getDefaultSharedPreferences(SquarePhotoActivity.this.getApplicationContext()).edit()
									.putBoolean(SAVE_DIALOG_NEED_SHOW, false).commit();
								String savedResolutionLabel = ResolutionHelper.getResolutionLabel(options);
								PreferenceManager.getDefaultSharedPreferences(SquarePhotoActivity.this.getApplicationContext()).edit()
										.putString(SAVE_QUALITY_WITHOUT_SHOW_SAVE_DIALOG, savedResolutionLabel)
										.putString(SAVE_FORMAT_WITHOUT_SHOW_SAVE_DIALOG, options.format).commit();
							}
							// The chosen options are kept in a field because prepareSaveBitmap and
							// SaveTask read them from there; SaveTask clears them once it
							// finishes.
							saveOptions = options;
							saveImage();
						}

						@Override
						public void onError()
						{
							Toast.makeText(SquarePhotoActivity.this.getApplicationContext(), "An error occurred while saving",
									Toast.LENGTH_SHORT).show();
						}
					});
			saver.show();
			}
		} else if (v.getId() == R.id.iv_shadow) {
			// Only turning the shadow on marks the work unsaved; turning it off does not reset the
			// flag.
			shadowEnabled = !shadowEnabled;
			if (shadowEnabled) {
				shadowIcon.setImageResource(R.drawable.square_icon_shadow_selected);
				AppConfig.isSaved = false;
			} else {
				shadowIcon.setImageResource(R.drawable.square_icon_shadow);
			}
			layoutView.setShadowMode(shadowEnabled);
		} else {
			// Any other id is one of the background or ratio tab icons.
			onTabClick(v);
		}
	}

	public void onTabClick(View v)
	{
		if (v.getId() == R.id.iv_bg_blur) {
			bottomGallery.setCurrentItem(0);
			// The status is set before the switch reads it back. In the BLUR case the blur bitmap
			// is cross-faded in from the previously shown one, then stored as previous so the next
			// transition starts from it.
			blurFragment.layoutView.setStatus(SquareLayoutView.STATUS.BLUR);
			SquareLayoutView blurLayout = blurFragment.layoutView;
			// Pick the background bitmap that belongs to the current status
			switch (blurLayout.status) {
				case BLUR:
					blurLayout.displayBitmap = blurLayout.blurBitmap;
					blurLayout.transitionBackground(blurLayout.previousBitmap, blurLayout.displayBitmap, blurLayout.transitionDuration);
					blurLayout.previousBitmap = blurLayout.displayBitmap;
					break;
				case COLOR:
					blurLayout.displayBitmap = blurLayout.displayBitmap;
					break;
				case GRADIENT:
					blurLayout.displayBitmap = blurLayout.displayBitmap;
					break;
				case TEXTURE:
					blurLayout.displayBitmap = blurLayout.displayBitmap;
					break;
				default:
					break;
			}
			updateTabIcons(currentTab, 0);
			currentTab = 0;
		} else if (v.getId() == R.id.iv_bg_color) {
			bottomGallery.setCurrentItem(1);
			// The color tab opens with no swatch highlighted; the adapter is refreshed only when a
			// selection actually has to be cleared.
			BackgroundColorAdapter colorAdapter = colorFragment.colorAdapter;
			if (-1 <= BackgroundData.colors.length - 1 && colorAdapter.selectedPosition != -1) {
				colorAdapter.selectedPosition = -1;
				colorAdapter.notifyDataSetChanged();
			}
			updateTabIcons(currentTab, 1);
			currentTab = 1;
		} else if (v.getId() == R.id.iv_bg_gradient) {
			// A running spinner means a download is already in progress, so further taps are
			// ignored until it stops.
			if (bgGradientLoading.isStart()) {
				return;
			}
			BackgroundAssets.clearBackgrounds(getApplicationContext());
			// If the gradient assets already exist locally, the tab opens at once; otherwise they
			// are downloaded and unzipped first, and the tab opens from onSuccess.
			if (BackgroundAssets.hasBgTypeThree(getApplicationContext())) {
				openGradientTab();
			} else {
				if (!AppConfig.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(this, "No network", Toast.LENGTH_SHORT).show();
					return;
				}
				// A two-slot array lets the anonymous callback store times: slot 0 at onStart and
				// slot 1 at onSuccess. The difference, e.g. 1250 - 50 = 1200 ms, is what gets
				// reported.
				final long[] time = new long[2];
				// Gradients use entry 1 of the download URL and name tables; the texture branch
				// uses entry 2.
				FileDownloader.downloadAndUnzip(getApplicationContext(), BackgroundAssets.downloadUrls[1],
						BackgroundAssets.getBgTypeThreePath(getApplicationContext()), "ByTypeThree.zip",
						BackgroundAssets.downloadedNames[1], new DownloadCallback() {
							@Override
							public void onFailure()
							{
								if (bgGradientLoading != null) {
									bgGradientLoading.stop();
								}
								if (SquarePhotoActivity.this != null) {
									Toast.makeText(SquarePhotoActivity.this, "error!", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onStart()
							{
								time[0] = System.currentTimeMillis();
								if (bgGradientLoading != null) {
									bgGradientLoading.start();
								}
							}

							@Override
							public void onSuccess()
							{
								time[1] = System.currentTimeMillis();
								DownloadTimeReporter.reportDownloadTime(getApplicationContext(), time[1] - time[0]);
								if (bgGradientLoading != null) {
									bgGradientLoading.stop();
								}
								// onDestroy nulls these fields, so a download that finishes after
								// the activity is destroyed does not open the tab.
								if (bottomGallery != null && gradientFragment != null) {
									openGradientTab();
								}
							}
						});
			}
		} else if (v.getId() == R.id.iv_bg_texture) {
			// Mirrors the gradient branch, with the texture spinner, texture assets and
			// openTextureTab.
			if (bgTextureLoading.isStart()) {
				return;
			}
			BackgroundAssets.clearBackgrounds(getApplicationContext());
			if (BackgroundAssets.hasBgTypeFour(getApplicationContext())) {
				openTextureTab();
			} else {
				if (!AppConfig.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(this, "No network", Toast.LENGTH_SHORT).show();
					return;
				}
				final long[] time = new long[2];
				FileDownloader.downloadAndUnzip(getApplicationContext(), BackgroundAssets.downloadUrls[2],
						BackgroundAssets.getBgTypeFourPath(getApplicationContext()), "ByTypeFour.zip",
						BackgroundAssets.downloadedNames[2], new DownloadCallback() {
							@Override
							public void onFailure()
							{
								if (bgTextureLoading != null) {
									bgTextureLoading.stop();
								}
								if (SquarePhotoActivity.this != null) {
									Toast.makeText(SquarePhotoActivity.this, "error!", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onStart()
							{
								time[0] = System.currentTimeMillis();
								if (bgTextureLoading != null) {
									bgTextureLoading.start();
								}
							}

							@Override
							public void onSuccess()
							{
								time[1] = System.currentTimeMillis();
								DownloadTimeReporter.reportDownloadTime(getApplicationContext(), time[1] - time[0]);
								if (bgTextureLoading != null) {
									bgTextureLoading.stop();
								}
								if (bottomGallery != null && textureFragment != null) {
									openTextureTab();
								}
							}
						});
			}
		} else if (v.getId() == R.id.iv_bg_ratio) {
			bottomGallery.setCurrentItem(4);
			RatioFragment fragment = ratioFragment;
			// The fragment and its adapter both take the layout view's current ratio, so the list
			// reflects any change made elsewhere.
			fragment.ratio = fragment.activity.layoutView.getRatio();
			// This step is skipped when the fragment has no adapter yet; only the pager page and
			// icons change then.
			if (fragment.ratioAdapter != null) {
				RatioAdapter ratioAdapter = fragment.ratioAdapter;
				float ratio = ratioAdapter.ratio = fragment.ratio;
				// Select the entry matching the current ratio
				for (int i = 0; i < ratioAdapter.ratios.length; i++) {
					if (ratio == ratioAdapter.ratios[i]) {
						ratioAdapter.selectedPosition = i;
						break;
					}
				}
				ratioAdapter.notifyDataSetChanged();
			}
			updateTabIcons(currentTab, 4);
			currentTab = 4;
		}
	}

	/**
	 * Resets the old tab's icon to its plain drawable and sets the new tab's icon to its selected
	 * drawable, e.g. (0, 4) turns blur off and ratio on. Indexes outside 0..4 change nothing.
	 */
	private void updateTabIcons(int oldTabIndex, int newTabIndex)
	{
		switch (oldTabIndex) {
			case 0:
				if (blurIcon != null) {
					blurIcon.setImageResource(R.drawable.square_icon_blur);
				}
				break;
			case 1:
				if (colorIcon != null) {
					colorIcon.setImageResource(R.drawable.square_icon_color);
				}
				break;
			case 2:
				if (bgGradientIcon != null) {
					bgGradientIcon.setImageResource(R.drawable.square_icon_gradient);
				}
				break;
			case 3:
				if (bgTextureIcon != null) {
					bgTextureIcon.setImageResource(R.drawable.square_icon_texture);
				}
				break;
			case 4:
				if (ratioIcon != null) {
					ratioIcon.setImageResource(R.drawable.square_icon_ratio);
				}
				break;
		}
		switch (newTabIndex) {
			case 0:
				if (blurIcon != null) {
					blurIcon.setImageResource(R.drawable.square_icon_blur_selected);
				}
				break;
			case 1:
				if (colorIcon != null) {
					colorIcon.setImageResource(R.drawable.square_icon_color_selected);
				}
				break;
			case 2:
				if (bgGradientIcon != null) {
					bgGradientIcon.setImageResource(R.drawable.square_icon_gradient_selected);
				}
				break;
			case 3:
				if (bgTextureIcon != null) {
					bgTextureIcon.setImageResource(R.drawable.square_icon_texture_selected);
				}
				break;
			case 4:
				if (ratioIcon != null) {
					ratioIcon.setImageResource(R.drawable.square_icon_ratio_selected);
				}
				break;
		}
	}

	/**
	 * Builds a new adapter and horizontal layout manager on each open from the fragment's
	 * rootView, so the fragment's view must already exist. It also picks up assets that were only
	 * just downloaded.
	 */
	final void openGradientTab()
	{
		bottomGallery.setCurrentItem(2);
		GradientFragment fragment = gradientFragment;
		// The list reference is stored on the fragment because ActionReceiver scrolls it and
		// onDestroy detaches its adapter.
		fragment.gradientList = (RecyclerView) fragment.rootView.findViewById(R.id.rv_gradient_list);
		fragment.gradientAdapter = new GradientAdapter(fragment.getContext());
		SpeedLinearLayoutManager manager = new SpeedLinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false);
		fragment.gradientList.setLayoutManager(manager);
		fragment.gradientList.setAdapter(fragment.gradientAdapter);
		GradientAdapter gradientAdapter = fragment.gradientAdapter;
		// Like the color tab, the gradient tab opens with no entry highlighted.
		if (-1 <= BackgroundData.gradientCount - 1 && gradientAdapter.selectedPosition != -1) {
			gradientAdapter.selectedPosition = -1;
			gradientAdapter.notifyDataSetChanged();
		}
		updateTabIcons(currentTab, 2);
		currentTab = 2;
	}

	/**
	 * Same steps as openGradientTab, for the texture page (index 3) and its list and adapter.
	 */
	final void openTextureTab()
	{
		bottomGallery.setCurrentItem(3);
		TextureFragment fragment = textureFragment;
		fragment.textureList = (RecyclerView) fragment.rootView.findViewById(R.id.rv_texture_list);
		fragment.textureAdapter = new TextureAdapter(fragment.getContext());
		SpeedLinearLayoutManager manager = new SpeedLinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false);
		fragment.textureList.setLayoutManager(manager);
		fragment.textureList.setAdapter(fragment.textureAdapter);
		TextureAdapter textureAdapter = fragment.textureAdapter;
		if (-1 <= BackgroundData.textureCount - 1 && textureAdapter.selectedPosition != -1) {
			textureAdapter.selectedPosition = -1;
			textureAdapter.notifyDataSetChanged();
		}
		updateTabIcons(currentTab, 3);
		currentTab = 3;
	}

	/**
	 * Once the work is saved, the activity finishes straight away. Otherwise a dialog offers Save,
	 * which runs the same click path as the save button, or Exit, which finishes without saving.
	 */
	private void showExitDialog()
	{
		if (AppConfig.isSaved) {
			ActivityResults.finishWithReselect(this);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setMessage(R.string.exit_or_save)
   		.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener()
   		{
   			@Override
   			public void onClick(DialogInterface dialog, int which)
   			{
   				saveButton.performClick();
   			}
   		})
   		.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
   		{
   			@Override
   			public void onClick(DialogInterface dialog, int which)
   			{
   				ActivityResults.finishWithReselect(SquarePhotoActivity.this);
   			}
   		});
			builder.create().show();
		}
	}

	/**
	 * Writes the prepared bitmap to saveFilePath on a background thread while a blocking loading
	 * dialog is shown. On success it adds the file to the media store and opens ShareActivity.
	 */
	final class SaveTask extends AsyncTask<Bitmap, Integer, Boolean>
	{
		private Dialog progressDialog;

		private SaveTask()
		{}

		@Override
		protected final Boolean doInBackground(Bitmap[] params)
		{
			// A missing output path or missing options counts as a failed save.
			if (TextUtils.isEmpty(saveFilePath) || saveOptions == null) {
				return false;
			}
			String extension = saveOptions.format;
			if (SAVE_FORMAT_PNG.equals(extension)) {
				// For PNG every ".jpg" in the path becomes ".png", e.g. "/out/a.jpg" →
				// "/out/a.png". The field itself is rewritten, so the media store and
				// ShareActivity get the adjusted path.
				saveFilePath = saveFilePath.replace(SAVE_FORMAT_JPG, SAVE_FORMAT_PNG);
				return BitmapSaver.savePng(params[0], saveFilePath);
			}
			if (SAVE_FORMAT_JPG.equals(extension)) {
				// For JPG only a trailing ".png" is swapped, e.g. "a.png" → "a.jpg". Any format
				// other than the two known ones returns false.
				if (saveFilePath.endsWith(SAVE_FORMAT_PNG)) {
					saveFilePath = saveFilePath.substring(0, saveFilePath.length() - SAVE_FORMAT_PNG.length()) + SAVE_FORMAT_JPG;
				}
				return BitmapSaver.saveJpg(params[0], saveFilePath);
			}
			return false;
		}

		private Dialog createLoadingDialog(Context context)
		{
			final LoadingDialog loadingDialog = new LoadingDialog(context);
			// The dialog cannot be dismissed by back or an outside touch, so the user waits for
			// the write to finish.
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			return loadingDialog;
		}

		@Override
		protected final void onCancelled(Boolean result)
		{
			super.onCancelled(result);
			// progressDialog is assigned in onPreExecute, so it exists by the time any cancel or
			// post-execute callback runs.
			progressDialog.dismiss();
		}

		@Override
		protected final void onCancelled()
		{
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected final void onPostExecute(final Boolean saved)
		{
			super.onPostExecute(saved);
			progressDialog.dismiss();
			// onPostExecute runs on the main thread, so this Handler posts there. The result is
			// handled 200 ms after the dialog is dismissed.
			Handler localHandler = new Handler();
			localHandler.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					if (saved.booleanValue()) {
						// The written bitmap is no longer needed, so its pixel memory is freed at
						// once.
						if ((saveBitmap != null) && (!saveBitmap.isRecycled())) {
							saveBitmap.recycle();
							saveBitmap = null;
						}
						Toast.makeText(SquarePhotoActivity.this,
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SquarePhotoActivity.this, ShareActivity.class);
						intent.putExtra("file_path", filePath);
						intent.putExtra("extra_output", saveFilePath);
						Context applicationContext = getApplicationContext();
						String outputPath = saveFilePath;
						// Register the saved file in the media store
						if (!TextUtils.isEmpty(outputPath) && applicationContext != null) {
							ContentValues values = new ContentValues(2);
							int lastDot;
							String extension;
							// The extension is the text after the last dot, provided a dot exists
							// and is not the final character. For example "/p/x.png" gives "png"
							// and mime "image/png", while "/p/x." gives "" and falls back to
							// "image/jpeg".
							if (outputPath != null && outputPath.length() > 0 && (lastDot = outputPath.lastIndexOf('.')) >= 0
									&& lastDot < outputPath.length() - 1) {
								lastDot++;
								extension = outputPath.substring(lastDot);
							} else {
								extension = "";
							}
							values.put("mime_type", "image/" + (TextUtils.isEmpty(extension) ? "jpeg" : extension));
							// The path goes into the "_data" column of the inserted media row; the
							// scan client then asks the media scanner to index the file.
							values.put("_data", outputPath);
							applicationContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							new MediaScanner.ScanClient(applicationContext, outputPath);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
						
						// Marked saved only after a successful write, so the exit dialog is then
						// skipped.
						AppConfig.isSaved = true;
					} else {
						saveBitmap = null;
						Toast.makeText(SquarePhotoActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
					}
					// Options are cleared on both outcomes; every save path in onClick sets them
					// again before saveImage.
					saveOptions = null;
				}
			}, 200L);
		}

		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = createLoadingDialog(SquarePhotoActivity.this);
			// Showing is posted to the work container so the dialog attaches to that layout after
			// the current UI message has finished.
			final FrameLayout layout = (FrameLayout) findViewById(R.id.work);
			layout.post(new Runnable() {
				@Override
				public void run()
				{
					((LoadingDialog) progressDialog).attachTo(layout);
					progressDialog.show();
				}
			});
		}
	}

	/**
	 * Decodes the photo in two passes so that it is downsampled near half-screen size, then
	 * rotates it and hands it to the layout view on the main thread.
	 */
	private final class LoadTask extends AsyncTask<String, Integer, Bitmap>
	{

		private LoadTask()
		{}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loadingView.start();
		}

		@Override
		protected final Bitmap doInBackground(String[] paths)
		{
			long startTime = System.currentTimeMillis();
			String path = paths[0];
			int reqWidth = maxWidth;
			int reqHeight = maxHeight;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels, which
			// the sample-size helper needs.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The sample size is computed against the half-screen targets, e.g. 540x960 on a
			// 1080x1920 screen.
			options.inSampleSize = BitmapSaver.calculateInSampleSize(options, reqWidth, reqHeight);
			// RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			// This is null if the file cannot be decoded, which onPostExecute turns into an error
			// toast.
			Bitmap result = BitmapFactory.decodeFile(path, options);
			long endTime = System.currentTimeMillis();
			new StringBuilder("加载图片时间： ").append(endTime - startTime);
			return result;
		}

		@Override
		protected void onCancelled(Bitmap result)
		{
			super.onCancelled(result);
			loadingView.stop();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			loadingView.stop();
		}

		@Override
		protected final void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			if (result != null) {
				// The rotation is read from the file at filePath, and the bitmap is turned by that
				// many degrees before display.
				int degrees = AppConfig.readPictureDegree(filePath);
				result = AppConfig.rotateBitmap(degrees, result);
				// The blur fragment's preview is updated only when it exists; the layout view
				// always receives the bitmap.
				if (blurFragment.previewImage != null) {
					blurFragment.previewImage.setImageBitmap(result);
				}
				layoutView.setBitmap(result);
			} else {
				Toast.makeText(SquarePhotoActivity.this, "Error, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}

	private final class ActionReceiver extends BroadcastReceiver
	{
		private ActionReceiver()
		{}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("select_image".equals(action)) {
				// Request code 0 is the one onActivityResult handles, so the picked photo replaces
				// the current one.
				ImageSingleSelectorActivity.start(SquarePhotoActivity.this, 0);
				overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_stay_alpha_out);
				
			} else if ("set_background_color".equals(action)) {
				// Missing extras default to 0, both the position and the color. The list is
				// scrolled one step toward the tapped position before the color is applied.
				int position = intent.getIntExtra("position", 0);
				PageScroller.scrollOneStepToward(colorFragment.colorList, position);
				int color = intent.getIntExtra("color", 0);
				layoutView.setBackgroundColor(color);
				AppConfig.isSaved = false;
			} else if ("set_background_gradient".equals(action)) {
				int position = intent.getIntExtra("position", 0);
				PageScroller.scrollOneStepToward(gradientFragment.gradientList, position);
				String filePath = intent.getStringExtra("gradient");
				// A missing path leaves the background unchanged, but the work is still marked
				// unsaved.
				if (filePath != null) {
					layoutView.setBackgroundGradient(filePath);
				}
				AppConfig.isSaved = false;
			} else if ("set_background_texture".equals(action)) {
				int position = intent.getIntExtra("position", 0);
				PageScroller.scrollOneStepToward(textureFragment.textureList, position);
				String filePath = intent.getStringExtra("texture");
				if (filePath != null) {
					layoutView.setBackgroundTexture(filePath);
				}
				AppConfig.isSaved = false;
			} else if ("receiver_finish".equals(action)) {
				SquarePhotoActivity.this.finish();
				SquarePhotoActivity.this.overridePendingTransition(0, R.anim.activity_out);
			} else if ("finish_activity".equals(action)) {
				SquarePhotoActivity.this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and goes to the same exit check as the back button, so it never closes
		// the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (actionReceiver != null) {
			// The receiver is always registered in onCreate, so it is unregistered here exactly
			// once.
			unregisterReceiver(actionReceiver);
		}
		// Running tasks are cancelled so that their results are not applied to the views released
		// below.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (saveTask != null) {
			saveTask.cancel(true);
		}
		if (bottomGallery != null) {
			bottomGallery = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		if (fragmentList != null && fragmentList.size() > 0) {
			fragmentList.clear();
			fragmentList = null;
		}
		if (ratioFragment != null) {
			ratioFragment = null;
		}
		if (blurFragment != null) {
			blurFragment = null;
		}
		if (colorFragment != null) {
			if (colorFragment.colorList != null) {
				colorFragment.colorList.setAdapter(null);
				colorFragment.colorList = null;
			}
			if (colorFragment.colorAdapter != null) {
				colorFragment.colorAdapter = null;
			}
			colorFragment = null;
		}
		if (gradientFragment != null) {
			if (gradientFragment.gradientList != null) {
				gradientFragment.gradientList.setAdapter(null);
				gradientFragment.gradientList = null;
			}
			if (gradientFragment.gradientAdapter != null) {
				// Adapter fields are nulled before the adapter itself is dropped, so anything
				// still holding the adapter no longer reaches the context or intent.
				gradientFragment.gradientAdapter.context = null;
				gradientFragment.gradientAdapter.broadcastIntent = null;
				gradientFragment.gradientAdapter.fileNames = null;
				gradientFragment.gradientAdapter = null;
			}
			gradientFragment = null;
		}
		if (textureFragment != null) {
			if (textureFragment.textureList != null) {
				textureFragment.textureList.setAdapter(null);
				textureFragment.textureList = null;
			}
			if (textureFragment.textureAdapter != null) {
				textureFragment.textureAdapter.context = null;
				textureFragment.textureAdapter.broadcastIntent = null;
				textureFragment.textureAdapter.fileNames = null;
				textureFragment.textureAdapter = null;
			}
			textureFragment = null;
		}
		if (layoutView != null) {
			layoutView.setIsChangeRatio(false);
			SquareLayoutView view = layoutView;
			// previousBitmap and blurBitmap can be the same object as displayBitmap after a blur
			// transition. The isRecycled checks skip a bitmap that was already freed through
			// another field.
			if (view.sourceBitmap != null && !view.sourceBitmap.isRecycled()) {
				view.sourceBitmap.recycle();
				view.sourceBitmap = null;
			}
			if (view.scaledBitmap != null && !view.scaledBitmap.isRecycled()) {
				view.scaledBitmap.recycle();
				view.scaledBitmap = null;
			}
			if (view.displayBitmap != null && !view.displayBitmap.isRecycled()) {
				view.displayBitmap.recycle();
				view.displayBitmap = null;
			}
			if (view.previousBitmap != null && !view.previousBitmap.isRecycled()) {
				view.previousBitmap.recycle();
				view.previousBitmap = null;
			}
			if (view.blurBitmap != null && !view.blurBitmap.isRecycled()) {
				view.blurBitmap.recycle();
				view.blurBitmap = null;
			}
			if (view.backgroundImageView != null) {
				Drawable drawable = view.backgroundImageView.getDrawable();
				if (drawable != null) {
					// Detaching the callback and clearing the image drops the link between each
					// drawable and its view.
					drawable.setCallback(null);
				}
				view.backgroundImageView.setImageDrawable(null);
				view.backgroundImageView = null;
			}
			if (view.foregroundImageView != null) {
				Drawable drawable = view.foregroundImageView.getDrawable();
				if (drawable != null) {
					drawable.setCallback(null);
				}
				view.foregroundImageView.setImageDrawable(null);
				view.foregroundImageView = null;
			}
			layoutView = null;
		}
		// isSaved is static and outlives this activity, so it is reset for the next instance.
		AppConfig.isSaved = false;
		currentTab = 0;
	}

	/**
	 * Receives callbacks from the layout view: one when a bitmap is set and one when the blur has
	 * been applied.
	 */
	public final class LayoutListener implements SquareLayoutView.BackgroundListener
	{
		@Override
		public void onBitmapSet()
		{
			if (blurFragment.blurSeekBar != null) {
				// Restores the seek bar to the stored progress and applies radius = progress / 3
				// with integer division, e.g. 30 → 10 and 31 → 10.
				blurFragment.blurSeekBar.setProgress(blurFragment.blurProgress);
			}
			if (blurFragment.layoutView != null) {
				blurFragment.layoutView.setBlurRadius(blurFragment.blurProgress / 3);
			}
		}

		@Override
		public void onBlurApplied()
		{
			// Stops the spinner that LoadTask started and reveals the save button that onCreate
			// hid.
			if (loadingView != null && loadingView.isStart()) {
				loadingView.stop();
			}
			if (saveButton != null && !saveButton.isShown()) {
				saveButton.setVisibility(View.VISIBLE);
			}
		}

	}

	String						filePath;
	String						saveFilePath;
	TextView					saveButton;
	private ImageView			backButton;
	/**
	 * Holds the scaled bitmap from prepareSaveBitmap until SaveTask finishes; it is recycled after
	 * a successful save and dropped after a failure.
	 */
	Bitmap						saveBitmap;
	private SaveTask			saveTask;
	private LoadTask			loadTask;
	private RotateLoading		loadingView;
	RotateLoading				bgGradientLoading;
	RotateLoading				bgTextureLoading;
	SaveParams					saveOptions;
	/**
	 * Message 0 stops the loading spinner; other message codes are ignored.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					loadingView.stop();
					break;
			}
		}
	};


	/**
	 * Returns false when there are no options or no chosen resolution, and also on any exception
	 * or out-of-memory error. A failed save then shows a toast instead of crashing.
	 */
	private boolean prepareSaveBitmap()
	{
		if (saveOptions == null || saveOptions.imageInfo == null) {
			return false;
		}
		int desiredSize = saveOptions.imageInfo.width;
		try {
			saveBitmap = layoutView.getSaveBitmap();
			int width = saveBitmap.getWidth();
			int height = saveBitmap.getHeight();
			// Output width is forced to imageInfo.width and height follows the same factor, so
			// aspect ratio is kept; e.g. a 540x720 view saved at size 1080 gives scale 2.0 and a
			// 1080x1440 file.
			float scale = desiredSize * 1.0f / width;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Filtering smooths the result while it is scaled; the unscaled capture is then
			// recycled and replaced by the scaled copy.
			Bitmap scaleBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, width, height, matrix, true);
			saveBitmap.recycle();
			saveBitmap = scaleBitmap;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			return false;
		}
	}

	/**
	 * A new save cancels any save still running, so at most one task writes the file. The bitmap
	 * is handed over both as the task argument and through the saveBitmap field.
	 */
	final void saveImage()
	{
		boolean success = prepareSaveBitmap();
		if (!success) {
			Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
		} else {
			if (saveTask != null) {
				saveTask.cancel(true);
			}
			saveTask = new SaveTask();
			saveTask.execute(saveBitmap);
		}
	}
}
