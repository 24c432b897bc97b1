/*
 * Drives the text-sticker editing panel of EditImageActivity, pushing typed text, colour and font
 * choices into the activity's TextStickerView as they change. onActivityCreated wires all views
 * and listeners, but only if editImageActivity has already been assigned. The layout, keyboard
 * service and adapters are created lazily and reused. TextRenderTask draws the sticker onto a
 * canvas using the working image matrix, and its onResult shows the returned bitmap.
 * closeTextEditor then switches the activity back to its main mode, and onDestroy cancels a
 * pending renderTask.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelBase;
import com.brinelin.imageeditlibrary.editimage.adapter.FontPanelAdapter;
import com.brinelin.imageeditlibrary.editimage.task.CanvasOverlay;
import com.brinelin.imageeditlibrary.editimage.assets.TypefaceCache;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;

/**
 * Acts as the TextWatcher for textInput, the colour listener for colorAdapter and the font
 * listener for fontAdapter, all registered in onActivityCreated.
 */
public class TextFragment extends BaseEditFragment implements TextWatcher,
        ColorPanelBase.ColorChangeListener, FontPanelAdapter.FontSelectListener {
    public static final String TAG = TextFragment.class.getName();
    /**
     * Must be assigned before onActivityCreated, which otherwise skips all view setup.
     */
    public  EditImageActivity editImageActivity;
    TextStickerView textStickerView;
     EditText textInput;
    /**
     * Never assigned in this class; onDestroy cancels it when it is set and not already cancelled.
     */
    public TextRenderTask renderTask;
     ImageView clearTextButton;
    /**
     * Starts as white and then holds the last colour passed to onColorChanged.
     */
    private int currentColor = Color.WHITE;

    private View rootView;
    private View backButton;
    private ImageView colorButton;
    private InputMethodManager inputMethodManager;

    private RecyclerView colorListView;
    private RecyclerView fontListView;

    private ColorPanelAdapter colorAdapter;
    private FontPanelAdapter fontAdapter;
    LinearLayout colorListLayout;

    private LinearLayout fontListLayout;
    private ImageView dismissColorListButton;
    private ImageView dismissFontListButton;

    private CurrentColorView currentColorView;
    private ImageView fontButton;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Fetched once and kept, because hideKeyboard depends on it.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Inflated only once and returned again on later calls, so the listeners and adapters set
        // in onActivityCreated stay bound to the same views. Inflating with a null parent means
        // the layout's root parameters are not resolved against container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_add_text, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (editImageActivity != null) {
            textStickerView = editImageActivity.textStickerView;
            backButton = rootView.findViewById(R.id.back_to_main);
            textInput = (EditText) rootView.findViewById(R.id.text_input);
            colorButton = (ImageView) rootView.findViewById(R.id.text_color);
            backButton.setOnClickListener(new BackClickListener());
            colorButton.setOnClickListener(new ShowColorListListener());
            textInput.addTextChangedListener(this);
            textStickerView.setEditText(textInput);

            colorListLayout = (LinearLayout) rootView.findViewById(R.id.colorlist_layout);
            fontListLayout = (LinearLayout) rootView.findViewById(R.id.fontlist_layout);
            dismissColorListButton = (ImageView) rootView.findViewById(R.id.dismiss_colorlist);
            dismissColorListButton.setOnClickListener(new ColorListDismissListener());
            dismissFontListButton = (ImageView) rootView.findViewById(R.id.dismiss_fontlist);
            dismissFontListButton.setOnClickListener(new FontListDismissListener());
            currentColorView = (CurrentColorView) rootView.findViewById(R.id.current_color);

            fontButton = (ImageView) rootView.findViewById(R.id.text_font);
            fontButton.setOnClickListener(new ShowFontListListener());

            colorListView = (RecyclerView) rootView.findViewById(R.id.paint_color_list);
            fontListView = (RecyclerView) rootView.findViewById(R.id.paint_font_list);

            colorListView.setHasFixedSize(false);
            LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getActivity());
            colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorListView.setLayoutManager(colorLayoutManager);
            // Adapters are created once and reattached on later calls, while the layout managers
            // are new each time.
            if (colorAdapter == null) {
                colorAdapter = new ColorPanelAdapter(getActivity(), this);
            }
            colorListView.setAdapter(colorAdapter);

            fontListView.setHasFixedSize(false);
            LinearLayoutManager fontLayoutManager = new LinearLayoutManager(getActivity());
            fontLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            fontListView.setLayoutManager(fontLayoutManager);
            if (fontAdapter == null) {
                fontAdapter = new FontPanelAdapter(getActivity(), this);
            }
            fontListView.setAdapter(fontAdapter);
            clearTextButton = (ImageView) rootView.findViewById(R.id.text_clear);
            clearTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Setting empty text also fires afterTextChanged with an empty string, which
                    // hides the top-right icon as well as this button.
                    if (textInput != null) {
                        textInput.setText("");
                        clearTextButton.setVisibility(View.GONE);
                    }
                }
            });
            colorListLayout.setClickable(false);
            // 拦截触摸事件，避免穿透到下层视图
            colorListLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The sticker receives the trimmed text, so "  hi " shows as "hi" and input made only of
        // spaces counts as empty. Non-empty text shows the top-right icon and the clear button,
        // and empty text hides both.
        String text = s.toString().trim();
        textStickerView.setText(text);
        if (text != null && text.length() > 0) {
            editImageActivity.topRightIcon.setVisibility(View.VISIBLE);
            clearTextButton.setVisibility(View.VISIBLE);
        }
        if (text != null && text.length() == 0) {
            editImageActivity.topRightIcon.setVisibility(View.GONE);
            clearTextButton.setVisibility(View.GONE);
        }
    }

    private final class ShowColorListListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            colorListLayout.setVisibility(View.VISIBLE);
        }
    }

    private final class ColorListDismissListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            colorListLayout.setVisibility(View.GONE);
        }
    }

    private final class ShowFontListListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            fontListLayout.setVisibility(View.VISIBLE);
        }
    }

    private final class FontListDismissListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            fontListLayout.setVisibility(View.GONE);
        }
    }

    private final class BackClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            closeTextEditor();
        }
    }

    /**
     * Hides the soft keyboard only when the activity has a focused view and the input method is
     * active; it uses the inputMethodManager obtained in onCreateView.
     */
    public final void hideKeyboard() {
        if (editImageActivity != null) {
            if (editImageActivity.getCurrentFocus() != null
                    && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(
                        editImageActivity.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Switches the activity to MODE_NONE and the first pager page, and shows the main image. It
     * hides the sticker view, banner, both pick lists and the top-right icon, clears the label and
     * resets the font selection. The typed text stays in textInput and the sticker, because only
     * onResult clears it.
     */
    public final void closeTextEditor() {
        hideKeyboard();
        editImageActivity.selectedIndex = EditImageActivity.MODE_NONE;
        editImageActivity.viewPager.setCurrentItem(0);
        editImageActivity.mainImageView.setVisibility(View.VISIBLE);
        textStickerView.setVisibility(View.GONE);
        editImageActivity.bannerLayout.setVisibility(View.GONE);
        editImageActivity.leftLabel.setText("");
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
        editImageActivity.topRightIcon.setVisibility(View.GONE);
        fontAdapter.clearSelection();
    }

    @Override
    public final void onMosaicSelected() {
    }

    /**
     * Updates the swatch, then stores the colour and applies it to the sticker text;
     * postInvalidate schedules the swatch redraw and may be called from any thread.
     */
    @Override
    public final void onColorChanged(final int colorCode) {
        currentColorView.setCurrentColor(colorCode);
        currentColorView.postInvalidate();
        currentColor = colorCode;
        textStickerView.setTextColor(currentColor);
    }

    /**
     * Overlay whose draw hook renders the sticker text and whose onResult hook handles the
     * finished bitmap.
     */
    public final class TextRenderTask extends CanvasOverlay {

        @Override
        public final void draw(Canvas canvas, Matrix workingImageMatrix) {
            // 按矩阵的平移和缩放将文字绘制到画布上
            float values[] = new float[9];
            // Reads only translation and scale, truncating the translation to whole pixels and
            // ignoring skew. Example: translation (20.7, 30) with scale 0.5 gives translate(20,
            // 30) then scale(0.5), so text drawn at (100, 100) lands at (70, 80). The save/restore
            // pair keeps this transform out of later drawing on the same canvas.
            workingImageMatrix.getValues(values);
            final int dx = (int) values[Matrix.MTRANS_X];
            final int dy = (int) values[Matrix.MTRANS_Y];
            final float scale_x = values[Matrix.MSCALE_X];
            final float scale_y = values[Matrix.MSCALE_Y];
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);
            textStickerView.drawText(canvas, textStickerView.textX,
                    textStickerView.textY, textStickerView.textScale, textStickerView.textRotation);
            canvas.restore();
        }

        @Override
        public final void onResult(Bitmap result) {
            // A null result counts as failure: the source bitmap is shown again and an error toast
            // appears, and in both cases the editor closes. On success the sticker is reset and
            // cleared before the new bitmap is shown.
            if (result != null) {
                textStickerView.reset();
                textStickerView.clearText();
                editImageActivity.showBitmap(result);
                closeTextEditor();
            } else {
                editImageActivity.showBitmap(editImageActivity.sourceBitmap);
                closeTextEditor();
                Toast.makeText(getActivity(),"Edit error", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onFontSelected(int position, String fontPath) {
        // Positions 0 and 1 are the built-in fonts and are applied from fontPath as given; higher
        // positions load the downloaded file from TypefaceCache and ignore fontPath.
        if (position < 2) {
            textStickerView.setTextFont(fontPath);
        } else {
            applyTypeface(position);
        }
    }

    /**
     * Reapplies the typeface at this position; a position below 2 makes getTypefacePath throw
     * RuntimeException.
     */
    @Override
    public final void onFontCancelled(int position) {
        applyTypeface(position);
    }

    /**
     * Does nothing if the sticker view was never bound.
     */
    private void applyTypeface(int position) {
        if (textStickerView != null) {
            textStickerView.setTextTypeface(TypefaceCache.getTypefacePath(getActivity().getApplicationContext(), position));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (renderTask != null && !renderTask.isCancelled()) {
            renderTask.cancel(true);
        }
    }
}
