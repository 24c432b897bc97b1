/*
 * Runs the tag-sticker step of the image editor: it creates Tag views inside the activity's shared
 * TagStickerView and binds an EditText, a colour panel and a font panel to the selected tag, then
 * draws all tags into the source bitmap. A tag starts from a list choice. Options 0–3 use a
 * bundled drawable in onOptionChanged, and higher options use a downloaded nine-patch file through
 * onItemSelected and addTagFromFile; either way the new tag is centred and selected. Typing
 * reaches the tag through afterTextChanged, and colour and font picks reach it through the panel
 * callbacks. The fragment reads and writes TagStickerView fields directly (tagCount,
 * tagWidth/tagHeight, tagListener, editText). shiftTagsUp on show and exitTagMode on leave must
 * pair so their 25dp margin shifts cancel. applyTags runs TagRenderTask, whose onResult always
 * ends in discardTags and exitTagMode.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.base.common.PhotoEditApplication;
import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelBase;
import com.brinelin.imageeditlibrary.editimage.adapter.FontPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.tag.TagAdapter;
import com.brinelin.imageeditlibrary.editimage.task.CanvasOverlay;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.brinelin.imageeditlibrary.editimage.assets.TypefaceCache;
import com.brinelin.imageeditlibrary.editimage.assets.TagLockUtils;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.editimage.view.tag.NinePatchChunk;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.umeng.analytics.MobclickAgent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 附加标签
 */
public class TextTagFragment extends BaseEditFragment implements TextWatcher,
        ColorPanelBase.ColorChangeListener, FontPanelAdapter.FontSelectListener, EditFragmentCallback {
    final String simpleName = getClass().getSimpleName();

    /**
     * Inflated once and kept, so a later onCreateView returns the same tree and the one-time
     * wiring in onActivityCreated stays valid.
     */
    private View rootView;

    public ViewFlipper flipper;// 主菜单切换，标签添加与文本控制
    private View backToSelectTagView;
    private View backToMainView;

    public EditText textInput;// 文本输入框
    ImageView textClearView;
    private ImageView textColorView;
    /**
     * Static, so one value is shared by every instance of this fragment; onColorChanged overwrites
     * it on each colour pick.
     */
    public static int textColor = Color.BLACK;
    private CheckBox autoNewlineCheck;
    private RecyclerView stickersList;
    private TagAdapter stickerAdapter;
    /**
     * The activity's own sticker view, bound in onActivityCreated; this fragment mutates its
     * fields directly and strips it in onDestroy.
     */
    TagStickerView tagStickerView;

    private InputMethodManager inputMethodManager;

    // 颜色选择
    private RecyclerView paintColorList;// 颜色选择列表
    private RecyclerView paintFontList;// 字体选择列表
    private LinearLayout colorListLayout;// 颜色选择列表布局
    private LinearLayout fontListLayout;// 字体选择列表布局
    private ImageView dismissColorListView;
    private ImageView dismissFontListView;
    private CurrentColorView currentColorView;// 当前选择颜色显示
    private ColorPanelAdapter colorAdapter;
    private FontPanelAdapter fontAdapter;
    private ImageView textFontView;// 字体选择按钮

    private Paint paint;// 渲染画笔
    private PaintFlagsDrawFilter drawFilter;
    private TagRenderTask renderTask;// 渲染任务

    /**
     * Indexed by option in onOptionChanged; its four entries match the option < 4 branch, so
     * options 0 to 3 map to these drawables in order.
     */
    private int[] tagBackgroundIds = {
            R.drawable.tag1,
            R.drawable.tag2,
            R.drawable.tag4,
            R.drawable.tag6,
    };

    /**
     * Guards the view lookups and listener wiring in onActivityCreated so they run once even
     * though rootView survives view re-creation.
     */
    private boolean needsInit = true;

    public static TextTagFragment newInstance() {
        TextTagFragment fragment = new TextTagFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The input service is looked up once and reused by onPreviewStart to hide the soft
        // keyboard.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (rootView == null) {
            // Inflated with a null parent, so the container does not attach it here; the fragment
            // host adds the returned view.
            rootView = inflater.inflate(R.layout.fragment_edit_image_tag_sticker_type, null);

        }
        // Rebuilt on every onCreateView; TagRenderTask.draw reads paint and drawFilter through its
        // fragment field when it draws each tag bitmap.
        paint = new Paint();
        paint.setAntiAlias(true);
        // Clears no flags and sets anti-alias and bitmap filtering on the canvas, so rotated or
        // scaled tag bitmaps are smoothed when drawn.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needsInit) {

            // Must be bound before the listeners below, because the key, focus and Enter handlers
            // all dereference tagStickerView.
            tagStickerView = activity.tagStickerView;

            flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
            flipper.setInAnimation(getContext(), R.anim.in_bottom_to_top);
            flipper.setOutAnimation(getContext(), R.anim.out_bottom_to_top);

            backToMainView = rootView.findViewById(R.id.back_to_main);
            backToMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the tag page throws away every tag whose selected flag is false and
                    // restores the normal editing mode.
                    discardTags();
                }
            });

            stickersList = (RecyclerView) rootView.findViewById(R.id.stickers_list);
            final LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            stickersList.setLayoutManager(layoutManager);
            // This fragment is passed as the adapter's callback; the application context keeps the
            // adapter from holding the activity.
            stickerAdapter = new TagAdapter(getContext().getApplicationContext(), this);
            stickersList.setAdapter(stickerAdapter);

            backToSelectTagView = rootView.findViewById(R.id.back_to_select_tag);

            textInput = (EditText) rootView.findViewById(R.id.text_input);
            textColorView = (ImageView) rootView.findViewById(R.id.text_color);
            autoNewlineCheck = (CheckBox) rootView.findViewById(R.id.check_auto_newline);
            textColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorListLayout.setVisibility(View.VISIBLE);
                }
            });
            // Every edit in the input box runs afterTextChanged, which pushes the trimmed text
            // into the current tag.
            textInput.addTextChangedListener(this);

            textInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            break;
                        // Enter commits the text: the keyboard is hidden, focus dropped and the
                        // input rebound to the sticker view.
                        case KeyEvent.KEYCODE_ENTER:
                            String inputText = textInput.getText().toString().trim();
                            onPreviewStart();
                            textInput.clearFocus();
                            tagStickerView.setEditText(textInput);
                            // Flips back to the tag list only when the sticker view reports the
                            // text panel is showing, then clears that flag so a second Enter does
                            // not flip again.
                            if (tagStickerView.showInputText) {
                                flipper.showPrevious();
                                tagStickerView.setShowInputText(false);
                            }
                            // Returning true consumes Enter, so the EditText never inserts a
                            // newline; other keys return false and behave normally.
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
            textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Gaining focus with no current tag picks the top tag and draws its
                        // border, so typed text has a target.
                        if (tagStickerView.getCurrentTag() == null) {
                            Tag topTag = tagStickerView.getTopTag();
                            new StringBuilder("setOnFocusChangeListener(): topTag - ").append(topTag);
                            if (topTag != null) {
                                tagStickerView.setCurrentTag(topTag);
                                tagStickerView.getCurrentTag().setNeedDrawBorder(true);
                                tagStickerView.invalidate();
                            }
                        }
                        // 将光标移动到EditText的最右侧
                        textInput.setSelection(textInput.getText().toString().length());
                    }
                }
            });


            // The sticker view keeps this input; onOptionChanged and addTagFromFile later clear it
            // through view.editText.
            tagStickerView.setEditText(textInput);

            colorListLayout = (LinearLayout) rootView.findViewById(R.id.colorlist_layout);
            fontListLayout = (LinearLayout) rootView.findViewById(R.id.fontlist_layout);

            dismissColorListView = (ImageView) rootView.findViewById(R.id.dismiss_colorlist);
            dismissColorListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorListLayout.setVisibility(View.GONE);
                }
            });
            dismissFontListView = (ImageView) rootView.findViewById(R.id.dismiss_fontlist);
            dismissFontListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fontListLayout.setVisibility(View.GONE);
                }
            });

            currentColorView = (CurrentColorView) rootView.findViewById(R.id.current_color);
            textFontView = (ImageView) rootView.findViewById(R.id.text_font);
            textFontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fontListLayout.setVisibility(View.VISIBLE);
                }
            });

            paintColorList = (RecyclerView) rootView.findViewById(R.id.paint_color_list);
            paintFontList = (RecyclerView) rootView.findViewById(R.id.paint_font_list);

            // Same steps as Enter without rebinding the input: hide the keyboard, flip back to the
            // tag list and clear the showing flag.
            backToSelectTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPreviewStart();
                    flipper.showPrevious();
                    tagStickerView.setShowInputText(false);
                }
            });

            paintColorList.setHasFixedSize(false);
            final LinearLayoutManager layoutManager_color = new LinearLayoutManager(getContext());
            layoutManager_color.setOrientation(LinearLayoutManager.HORIZONTAL);
            paintColorList.setLayoutManager(layoutManager_color);
            // Adapters are created only when missing; onDestroy nulls them.
            if (colorAdapter == null) {
                colorAdapter = new ColorPanelAdapter(getContext(), this);
            }
            paintColorList.setAdapter(colorAdapter);

            paintFontList.setHasFixedSize(false);
            final LinearLayoutManager layoutManager_font = new LinearLayoutManager(getContext());
            layoutManager_font.setOrientation(LinearLayoutManager.HORIZONTAL);
            paintFontList.setLayoutManager(layoutManager_font);
            if (fontAdapter == null) {
                fontAdapter = new FontPanelAdapter(getContext(), this);
            }
            paintFontList.setAdapter(fontAdapter);

            textClearView = (ImageView) rootView.findViewById(R.id.text_clear);
            textClearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text runs afterTextChanged with an empty string, which also
                    // empties the current tag's text.
                    if (null != textInput) {
                        textInput.setText("");
                        textClearView.setVisibility(View.GONE);
                    }
                }
            });

            // 为了当颜色、字体列表打开时不响应主activity的touch事件
            colorListLayout.setClickable(false);
            colorListLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 返回true拦截掉事件，不让继续传递
                    return true;
                }
            });

            // Cleared only after all wiring succeeds, so an exception part-way leaves the next
            // onActivityCreated to retry.
            needsInit = false;
        }
    }

    @Override
    public void onOptionChanged(int option) {
        // Scrolls the sticker list toward the chosen item before any branch, so even a negative
        // option still scrolls.
        PageScroller.scrollOneStepToward(stickersList, option);
        try {
            // Options 0 to 3 build from tagBackgroundIds, 4 and up load a downloaded file, and a
            // negative option adds nothing.
            if (option < 4) {
                if (option >= 0) {
                    TagStickerView view = tagStickerView;
                    final int resId = tagBackgroundIds[option];
                    // Incremented first, so tagCount is always above zero at the check and the
                    // hidden sticker view is shown for its first tag.
                    view.tagCount++;
                    if (view.tagCount > 0 && view.getVisibility() == View.GONE) {
                        view.setVisibility(View.VISIBLE);
                    }
                    Tag tag = new Tag(view.getContext());
                    // One listener is created lazily and shared by every tag in the view.
                    if (view.tagListener == null) {
                        view.tagListener = view.new TagStickerListener();
                    }
                    tag.setOnTagTouchListener(view.tagListener);
                    // The size is measured once, from bounds only, and cached on the view; later
                    // tags are centred with this first size even if their drawable differs.
                    if (view.tagWidth == 0 || view.tagHeight == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(view.getResources(), resId, options);
                        view.tagWidth = options.outWidth;
                        view.tagHeight = options.outHeight;
                        view.tagWidth = (int) (view.tagWidth + DisplayUtils.dpToPx(view.context, 10));
                        view.tagHeight = (int) (view.tagHeight + DisplayUtils.dpToPx(view.context, 10));
                        new StringBuilder("mTagWidth: ").append(view.tagWidth).append("; mTagHeight: ").append(view.tagHeight);
                    }
                    // 新标签放在中间
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Subtraction binds tighter than >>, so this is (width − tagWidth) / 2; e.g.
                    // width 1080 and tagWidth 300 give a left margin of 390, and a tag wider than
                    // the view gives a negative margin.
                    params.leftMargin = view.getWidth() - view.tagWidth >> 1;
                    params.topMargin = view.getHeight() - view.tagHeight >> 1;
                    tag.setLayoutParams(params);
                    view.addView(tag);
                    // The tag is selected before the input is cleared, so the empty text from
                    // afterTextChanged lands on the new tag and it shows its hint.
                    view.selectTag(tag);
                    tag.textView.setBackgroundResource(resId);
                    tag.textView.setHint(R.string.input_hint);
                    view.editText.setText("");
                    activity.topRightIcon.setVisibility(View.VISIBLE);
                    logTagEvent(option);
                }
            } else {
                // Options from 4 upward read the tag file already stored for that option;
                // addTagFromFile adds nothing if it is absent or not a nine-patch.
                String tagPath = TagLockUtils.getTagPath(getContext().getApplicationContext(), option);
                addTagFromFile(tagPath, option);
            }
        } catch (Exception ex) {
            // Any failure in either branch is only printed, so a bad option leaves the page
            // usable, possibly with tagCount already raised.
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(final TagAdapter.TagViewHolder holder, final int position) {
        PageScroller.scrollOneStepToward(stickersList, position);
        // While this tag's spinner runs its download is in flight, so a second tap starts nothing.
        if (holder.loadingView.isStart()) {
            return;
        }

        final Context context = getContext().getApplicationContext();
        // Checked before any download starts; with no network only a toast is shown and the
        // holder's icons are untouched.
        if (!AppConfig.isNetworkAvailable(context)) {
            Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same array entry serves as both the output file name and the tag file name passed to
        // the downloader.
        final String outputFileName = TagLockUtils.tagFileNames[position];
        final String outputPath = TagLockUtils.getTagDirectory(context);
        final String url = TagLockUtils.tagUrls[position];
        final String tagFileName = TagLockUtils.tagFileNames[position];
        FileDownloader.downloadFile(context, url, outputPath, outputFileName, tagFileName, new DownloadCallback() {
            @Override
            public void onStart() {
                // The download icon is swapped for the spinner, which is what the isStart() guard
                // above tests on the next tap.
                holder.downloadIcon.setVisibility(View.GONE);
                holder.loadingView.start();
            }

            @Override
            public void onSuccess() {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.loadingView.stop();
                // The download finishes asynchronously, so a tag is added only if isAdded() still holds
                // when it completes.
                if (isAdded()) {
                    TagAdapter adapter = stickerAdapter;
                    // The adapter's highlighted position moves to this tag only when it is in
                    // range and differs, so an unchanged selection causes no redraw.
                    if (position >= -1 && position <= adapter.tagIcons.length - 1 && adapter.selectedPosition != position) {
                        adapter.selectedPosition = position;
                        adapter.notifyDataSetChanged();
                    }
                    // The file just written is reloaded by path, so a downloaded tag goes through
                    // the same nine-patch checks as an existing one.
                    addTagFromFile(TagLockUtils.getTagPath(context, position), position);
                }
            }

            @Override
            public void onFailure() {
                // The toast uses the application instance, since this callback may arrive after
                // the fragment is detached; the download icon comes back so the user can retry.
                if (PhotoEditApplication.getInstance() != null) {
                    Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                }
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.loadingView.stop();
            }
        });
    }

    /**
     * Deletes the stored tag files, hides the clear and top-right buttons, then re-enters tag mode
     * through shiftTagsUp, which shifts every tag up again.
     */
    public void hideTextControls() {
        if (PhotoEditApplication.getInstance() != null) {
            TagLockUtils.clearTagFiles(PhotoEditApplication.getInstance());
        }
        textClearView.setVisibility(View.GONE);
        activity.topRightIcon.setVisibility(View.GONE);
        shiftTagsUp();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        String inputText = s.toString().trim();
        // toString().trim() never returns null, so only the length decides between the two
        // branches; whitespace-only text counts as empty.
        if (null != inputText && inputText.length() > 0) {
            tagStickerView.setTagText(inputText);
            textClearView.setVisibility(View.VISIBLE);
            // A non-empty tag text makes the top-right button visible; the empty branch leaves
            // that button as it was.
            activity.topRightIcon.setVisibility(View.VISIBLE);
        }

        if (null != inputText && inputText.length() == 0) {
            tagStickerView.setTagText("");
            textClearView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreviewStart() {
        // The keyboard is hidden only when some view has focus, because its window token is
        // required.
        if (activity != null && activity.getCurrentFocus() != null) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onPreviewStop() {
        // Copies the current tag's text, colour and font back into the editor controls so the
        // panels match the tag being edited; with no current tag nothing changes.
        Tag tag = null;
        if (tagStickerView != null) {
            tag = tagStickerView.getCurrentTag();
        }
        if (tag != null) {
            final String text = tag.getText();
            final int textColor = tag.getTextColor();
            final String textFont = tag.getTextFont();
            if (textInput != null && text != null) {
                textInput.setText(text);
                // The cursor goes to the trimmed length, so text "hi  " places it after "hi", at
                // 2.
                textInput.setSelection(text.trim().length());
            }
            colorAdapter.selectColor(textColor);
            // Each list is scrolled after its adapter selects, so the highlighted colour or font
            // is brought into view.
            paintColorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
            currentColorView.setCurrentColor(textColor);
            currentColorView.postInvalidate();
            fontAdapter.selectFont(textFont);
            paintFontList.getLayoutManager().scrollToPosition(fontAdapter.selectedIndex);
        }
    }

    @Override
    public void onColorChanged(int color) {
        // The swatch is redrawn, the colour applied to the current tag, and the static textColor
        // updated.
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();
        tagStickerView.setTagTextColor(color);
        textColor = color;
    }

    @Override
    public void onFontSelected(int position, String typefacePath) {
        // Positions 0 and 1 pass the adapter's path straight to the tag; from 2 on the path is
        // looked up in TypefaceCache by position.
        if (position < 2) {
            tagStickerView.setTagFont(typefacePath);
        } else {
            applyTextTypeface(position);
        }
    }

    @Override
    public void onFontCancelled(int originalIndex) {
        // Cancelling reapplies the font at the index held before the panel opened.
        applyTextTypeface(originalIndex);
    }

    /**
     * Does nothing once onDestroy has nulled tagStickerView.
     */
    private void applyTextTypeface(int position) {
        if (tagStickerView != null) {
            String typeface = TypefaceCache.getTypefacePath(
                    getContext().getApplicationContext(), position
            );
            tagStickerView.setTextTypeface(typeface);
        }
    }

    @Override
    public void onDestroy() {
        // The sticker view belongs to the activity, so its back-references and tags are cleared
        // here rather than left to outlive this fragment.
        super.onDestroy();
        if (stickerAdapter != null) {
            stickerAdapter = null;
        }
        if (tagStickerView != null) {
            TagStickerView view = tagStickerView;
            view.context = null;
            view.currentTag = null;
            view.previousTag = null;
            view.tagListener = null;
            view.editText = null;
            // Each tag's own children are removed before the tags themselves, emptying every view
            // in the tree.
            int childCount = view.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    Tag child = (Tag) view.getChildAt(i);
                    if (child != null) {
                        child.removeAllViews();
                    }
                }
            }
            view.removeAllViews();
            tagStickerView = null;
        }
        if (renderTask != null) {
            // Cancelling with true allows interruption of an in-flight render, and the null
            // reference stops onResult use through this field.
            renderTask.cancel(true);
            renderTask = null;
        }
        colorAdapter = null;
        fontAdapter = null;
        currentColorView = null;
        tagBackgroundIds = null;
        paint = null;
        drawFilter = null;
    }

    //
    // Utilities
    //

    public void addTagFromFile(String filePath, int option) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // A null bitmap gives a null chunk, so the single test below covers both a failed decode
        // and an image without nine-patch data.
        byte[] ninePatchChunk = bitmap == null ? null : bitmap.getNinePatchChunk();
        if (ninePatchChunk == null || ninePatchChunk.length == 0 || ninePatchChunk[0] == 0) {
            return;
        }
        TagStickerView view = tagStickerView;
        // Same bookkeeping as the drawable branch of onOptionChanged: count, visibility, shared
        // listener, cached size, centring and selection.
        view.tagCount++;
        if (view.tagCount > 0 && view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
        Context context = view.getContext();
        Tag tag = new Tag(context);
        if (view.tagListener == null) {
            view.tagListener = view.new TagStickerListener();
        }
        tag.setOnTagTouchListener(view.tagListener);
        if (view.tagWidth == 0 || view.tagHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only the file's dimensions are read, without allocating a
            // second bitmap.
            BitmapFactory.decodeFile(filePath, options);
            view.tagWidth = options.outWidth;
            view.tagHeight = options.outHeight;
            view.tagWidth = (int) (view.tagWidth + DisplayUtils.dpToPx(view.context, 10));
            view.tagHeight = (int) (view.tagHeight + DisplayUtils.dpToPx(view.context, 10));
            new StringBuilder("mTagWidth: ").append(view.tagWidth).append("; mTagHeight: ").append(view.tagHeight);
        }
        // 新标签放在中间
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = view.getWidth() - view.tagWidth >> 1;
        params.topMargin = view.getHeight() - view.tagHeight >> 1;
        tag.setLayoutParams(params);
        view.addView(tag);
        view.selectTag(tag);

        // 读取点九图的chunk以得到内边距
        // The bitmap and its chunk were decoded at the start of this method; a missing,
        // unreadable or non-nine-patch file returns there before any tag is added.
        Resources resources = view.getResources();
        // The buffer is read strictly in sequence, so every get below must follow the chunk's
        // field order.
        ByteBuffer buffer = ByteBuffer.wrap(ninePatchChunk).order(ByteOrder.nativeOrder());
        NinePatchChunk chunk;
        // The first chunk byte is read as a flag: zero would leave chunk null, but such a chunk
        // is rejected at the start of this method.
        if (buffer.get() == 0) {
            chunk = null;
        } else {
            chunk = new NinePatchChunk();
            // Each count is read as one signed byte and sizes its array, so at most 127 entries
            // fit; the three bytes follow the flag byte.
            chunk.xDivs = new int[buffer.get()];
            chunk.yDivs = new int[buffer.get()];
            chunk.colors = new int[buffer.get()];
            // Both division counts are passed to NinePatchChunk.validateDivision before any
            // integer fields are read.
            NinePatchChunk.validateDivision(chunk.xDivs.length);
            NinePatchChunk.validateDivision(chunk.yDivs.length);
            // 跳过两个不使用的字段
            buffer.getInt();
            buffer.getInt();
            // Padding comes after the two skipped ints, in left, right, top, bottom order; these
            // values are what the drawable uses.
            chunk.padding.left = buffer.getInt();
            chunk.padding.right = buffer.getInt();
            chunk.padding.top = buffer.getInt();
            chunk.padding.bottom = buffer.getInt();
            // One more header int is skipped; the division and colour arrays start after it.
            buffer.getInt();
            // The arrays are filled in the order their sizes were read: x divisions, y divisions,
            // colours.
            NinePatchChunk.readInts(chunk.xDivs, buffer);
            NinePatchChunk.readInts(chunk.yDivs, buffer);
            NinePatchChunk.readInts(chunk.colors, buffer);
        }
        Rect padding = chunk.padding;
        // Passing the parsed padding to the drawable makes the TextView inset its text by the
        // nine-patch content area once it becomes the background.
        NinePatchDrawable drawable = new NinePatchDrawable(resources, bitmap, ninePatchChunk, padding, null);
        tag.textView.setBackground(drawable);
        tag.textView.setHint(R.string.input_hint);
        // Clearing the shared input empties the new tag's text through afterTextChanged, leaving
        // only its hint.
        view.editText.setText("");
        activity.topRightIcon.setVisibility(View.VISIBLE);
        logTagEvent(option);
    }

    public void logTagEvent(int option) {
        // The event label is one-based: option 0 is logged as "tag1" and option 5 as "tag6".
        MobclickAgent.onEvent(getContext(), "edit_click_tag_para", "tag" + (option + 1));
    }

    /**
     * Resets the tag page and leaves tag mode; called from the back button and from both outcomes
     * of TagRenderTask.
     */
    public void discardTags() {
        onPreviewStart();
        tagStickerView.clearSelectionBorder();
        textInput.setText("");
        tagStickerView.clearCurrentTag();

        // 去除未锁定的新标签
        TagStickerView view = tagStickerView;
        // Tags are collected first and removed in a second loop, because removing inside the index
        // loop would shift later children and skip some.
        List<Tag> newTags = new ArrayList<>();
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Tag child = (Tag) view.getChildAt(i);
            if (!child.selected) {
                newTags.add(child);
            }
        }
        for (int i = 0; i < newTags.size(); i++) {
            view.removeView(newTags.get(i));
        }
        // The count drops by exactly the removed tags; with three children of which one is
        // selected, two go and tagCount falls from 3 to 1.
        view.tagCount -= newTags.size();

        activity.bannerLayout.setVisibility(View.GONE);
        activity.leftLabel.setText("");
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
        activity.topRightIcon.setVisibility(View.GONE);
        fontAdapter.clearSelection();
        // Returning the pager to its first page and the lines above reset the activity chrome that
        // tag mode changed.
        activity.viewPager.setCurrentItem(0);
        exitTagMode();
    }

    public void exitTagMode() {
        // Restoring MODE_NONE and re-enabling zoom hands the main image back to normal editing.
        activity.selectedIndex = EditImageActivity.MODE_NONE;
        activity.mainImageView.setScaleEnabled(true);
        float fixOffset = DisplayUtils.dpToPx(getActivity().getApplicationContext(), 25);
        for (int i = 0; i < tagStickerView.getChildCount(); i++) {
            Tag v = (Tag) tagStickerView.getChildAt(i);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) v.getLayoutParams();

            // Adds back the 25dp that shiftTagsUp subtracted; the int cast truncates toward zero.
            float offset = param.topMargin + fixOffset;
            param.topMargin = (int) offset;
        }

        // Margin changes take effect only after a new layout pass, hence requestLayout followed by
        // invalidate.
        tagStickerView.requestLayout();
        tagStickerView.invalidate();
    }

    /**
     * Renders the tags into the main bitmap; the apply of the tag page.
     */
    public void applyTags() {
        // Editing on the sticker view is finished before the render starts.
        tagStickerView.finishEditing();
        renderTask = new TagRenderTask();
        renderTask.fragment = this;
        // The image view's current matrix is captured here; the task uses it with the source
        // bitmap so tags land where they appear on screen.
        renderTask.setImageMatrix(activity.mainImageView.getImageViewMatrix());
        renderTask.execute(activity.sourceBitmap);
    }

    @Override
    public void onShow() {
        // Each show of this page re-enters tag mode and shifts all tags up; exitTagMode is the
        // matching step.
        shiftTagsUp();
    }

    public void shiftTagsUp() {
        // canApplyEdit needs MODE_NONE, which exitTagMode restores.
        activity.selectedIndex = EditImageActivity.MODE_TAG;
        // The sticker view is shown and the source bitmap reset to fit-to-screen with zoom off, so
        // tag positions stay aligned with a fixed image.
        activity.tagStickerView.setVisibility(View.VISIBLE);
        activity.mainImageView.setImageBitmap(activity.sourceBitmap);
        activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.mainImageView.setScaleEnabled(false);

        int childNums = tagStickerView.getChildCount();
        if (childNums != 0) {
            float fixOffset = DisplayUtils.dpToPx(getActivity().getApplicationContext(), 25);
            for (int i = 0; i < childNums; i++) {
                Tag v = (Tag) tagStickerView.getChildAt(i);
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) v.getLayoutParams();

                // Each tag's top margin drops by the pixel value of 25dp; e.g. if that is 75, a
                // margin of 400 becomes 325, and exitTagMode restores 400.
                float offset = param.topMargin - fixOffset;
                param.topMargin = (int) offset;
            }
            tagStickerView.requestLayout();
            tagStickerView.invalidate();
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void showNextPanel() {
        // Guarded because this callback can arrive before onActivityCreated has looked up the
        // flipper.
        if (flipper != null) {
            flipper.showNext();
        }
    }

    @Override
    public boolean canApplyEdit() {
        // The edit can be applied only in mode 0, with the activity present and isAdded() false.
        return (activity != null && !isAdded() && activity.selectedIndex == EditImageActivity.MODE_NONE);
    }

    /**
     * 将标签绘制到图片上的渲染任务
     */
    private final class TagRenderTask extends CanvasOverlay {
        /**
         * Set by applyTags before execute; draw and onResult reach the sticker view, paint and
         * activity only through it.
         */
        TextTagFragment fragment;

        @Override
        public void draw(Canvas canvas, Matrix concatMatrix) {
            final TagStickerView tagStickerView = fragment.tagStickerView;
            final Matrix childMatrix = new Matrix();
            // Children are walked in view order, so later tags are drawn on top, matching the
            // on-screen stacking.
            for (int i = 0; i < tagStickerView.getChildCount(); i++) {
                Tag v = (Tag) tagStickerView.getChildAt(i);
                if (null == v) {
                    continue;
                }
                // One matrix is reused for all tags, so it must be reset before each is composed.
                childMatrix.reset();
                Matrix childMatrixValues = v.getMatrix();
                childMatrix.set(childMatrixValues);
                // The order matters: the tag's own transform applies first, then its offset in the
                // parent, then the matrix CanvasOverlay passes in, mapping view coordinates onto
                // the bitmap.
                childMatrix.postTranslate(v.getLeft(), v.getTop());
                childMatrix.postConcat(concatMatrix);
                // Each tag is snapshotted to its own bitmap by BitmapSaver and then drawn through
                // the composed matrix.
                final Bitmap tagBitmap = BitmapSaver.createTagBitmap(v);
                canvas.setDrawFilter(fragment.drawFilter);
                canvas.drawBitmap(tagBitmap, childMatrix, fragment.paint);
            }
        }

        @Override
        public void onResult(Bitmap bitmap) {
            // A rendered bitmap replaces the displayed image; a null result restores the source
            // bitmap and shows an error toast.
            if (bitmap != null) {
                fragment.tagStickerView.clearSelectionBorder();
                fragment.textInput.setText("");
                fragment.activity.showBitmap(bitmap);
                // Both outcomes end in discardTags, which removes unselected tags and leaves tag
                // mode.
                fragment.discardTags();
            } else {
                fragment.activity.showBitmap(fragment.activity.sourceBitmap);
                fragment.discardTags();
                Toast.makeText(fragment.getContext(), "Edit error", Toast.LENGTH_LONG).show();
            }
        }
    }
}
