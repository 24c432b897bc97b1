package com.telvivo.photolib.collage.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.view.TextPiece;

/**
 * Text page (pager page 1): the typed text is placed on the collage as a TextPiece, or replaces
 * the text of the piece tapped; the confirm button keeps the pieces, cancel drops them.
 */
public class TextFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private EditText textInput;
    private TextPiece editingPiece;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept until onDestroyView clears it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_text, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        textInput = (EditText) rootView.findViewById(R.id.text_input);
        rootView.findViewById(R.id.btn_add_text).setOnClickListener(this);
    }

    /**
     * 打开文字编辑
     */
    public void open() {
        activity.selectedIndex = 1;
        activity.textStickerView.setVisibility(View.VISIBLE);
        editingPiece = null;
        // open can run before onActivityCreated has found the input.
        if (textInput != null) {
            textInput.setText("");
        }
    }

    /**
     * Puts the text of a tapped piece in the input, where the add button replaces it.
     */
    public void editText(TextPiece piece) {
        editingPiece = piece;
        if (textInput != null) {
            textInput.setText(piece.getText());
        }
    }

    @Override
    public void onClick(View v) {
        String text = textInput.getText().toString();
        // Empty input adds nothing and keeps the piece being edited.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A tapped piece that has since been removed has no parent; its text goes into a new piece
        // instead.
        if (editingPiece != null && editingPiece.getParent() != null) {
            editingPiece.setText(text);
        } else {
            activity.textStickerView.addText(text);
        }
        // After either branch the next add starts a new piece from an empty input.
        editingPiece = null;
        textInput.setText("");
        activity.topRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 取消: drops the pieces added since the page opened and returns to the main menu.
     */
    public void cancel() {
        // Only pieces added since the last commit are removed; text replaced in an existing piece
        // stays.
        activity.textStickerView.cancel();
        activity.selectedIndex = 0;
        activity.viewPager.setCurrentItem(0);
        activity.topRightIcon.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
