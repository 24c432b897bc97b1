package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.telvivo.photolib.collage.edit.TextFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图文字层: holds the TextPiece views placed on the collage. Pieces added since the last commit
 * are dropped by cancel.
 */
public class TextStickerView extends FrameLayout implements TextPiece.TextPieceListener {
    private TextFragment addTextFragment;
    private TextPiece currentTextPiece;
    /**
     * Pieces added since the last commit or cancel; deleted pieces are pruned in onDelete.
     */
    private final List<TextPiece> pendingPieces = new ArrayList<>();

    public TextStickerView(Context context) {
        super(context);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddTextFragment(TextFragment fragment) {
        addTextFragment = fragment;
    }

    /**
     * 添加文字 in the middle of the collage; it becomes the current piece.
     */
    public TextPiece addText(String text) {
        TextPiece piece = new TextPiece(getContext());
        piece.setText(text);
        piece.setOnTextTouchListener(this);
        // Gravity.CENTER places every new piece at the same spot, on top of earlier ones.
        addView(piece, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        pendingPieces.add(piece);
        setCurrentTextPiece(piece);
        return piece;
    }

    /**
     * Selects piece (null for none): only the current piece shows its border and handles.
     */
    public void setCurrentTextPiece(TextPiece piece) {
        currentTextPiece = piece;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a TextPiece, or this cast throws.
            TextPiece child = (TextPiece) getChildAt(i);
            child.setNeedDrawBorder(child == piece);
        }
    }

    /**
     * 退出编辑: no piece shows its border.
     */
    public void resetEditState() {
        setCurrentTextPiece(null);
    }

    /**
     * Keeps the pieces added so far.
     */
    public void commit() {
        // Clearing the list keeps a later cancel from removing these pieces.
        pendingPieces.clear();
        resetEditState();
    }

    /**
     * Removes the pieces added since the last commit.
     */
    public void cancel() {
        for (TextPiece piece : pendingPieces) {
            removeView(piece);
        }
        pendingPieces.clear();
        resetEditState();
    }

    @Override
    public void onTouchDown(TextPiece view) {
        setCurrentTextPiece(view);
    }

    @Override
    public void onTap(TextPiece view) {
        // Without a fragment set, a tap only selects (via onTouchDown).
        if (addTextFragment != null) {
            addTextFragment.editText(view);
        }
    }

    @Override
    public void onMove(TextPiece view) {
    }

    @Override
    public void onDelete() {
        // Walked backwards so removing by index skips no entry; a piece without a parent has been
        // deleted.
        for (int i = pendingPieces.size() - 1; i >= 0; i--) {
            if (pendingPieces.get(i).getParent() == null) {
                pendingPieces.remove(i);
            }
        }
        // Cleared on any delete, since the deleted piece is not passed in.
        currentTextPiece = null;
    }
}
