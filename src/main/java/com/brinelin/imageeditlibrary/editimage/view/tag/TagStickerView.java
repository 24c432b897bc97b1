/*
 * A FrameLayout of Tag children that tracks which tag is selected and coordinates an
 * EditFragmentCallback controller with an EditText used for tag text. Tags report their touches
 * through the inner TagStickerListener. A down raises the tag to the top of the child order, a
 * move selects it, and an up selects it after an optional delay and may toggle input focus.
 * Touches on the container itself drop the selection on a tap or on a drag past the touch slop.
 * setController and setEditText must be called before these touch paths run, because they use both
 * fields without a null check.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.editimage.fragment.EditFragmentCallback;

public class TagStickerView extends FrameLayout {

    public Context context;

    public int firstIndex;

    /**
     * init sets this paint to semi-transparent red, alpha 100 of 255.
     */
    public Paint paint;
    public EditFragmentCallback controller;
    public EditText editText;
    //标签的动作的监听
    public TagStickerListener tagListener;

    /**
     * The selected tag, or null when none is selected; a tap or drag on the container resets it to
     * null.
     */
    public Tag currentTag;
    public Tag previousTag;
    // size of a new tag, measured from the first tag background
    public int tagWidth;
    public int tagHeight;
    /**
     * True while the text input should have focus; toggleInputFocus flips it.
     */
    public boolean showInputText;
    /**
     * Scaled distance in pixels that a touch must travel before it counts as a move.
     */
    private int touchSlop;
    /**
     * Number of tags as reported through setTagCount; selectTag and getTopTag index children by
     * it, and onDeleteClick lowers it and hides the view at zero.
     */
    public int tagCount;
    public int lastIndex;
    /**
     * Set when a tag reports a down, so the container claims the next ACTION_DOWN; a tap or a drag
     * clears it.
     */
    private boolean inTagDrag;
    private float downX;
    private float downY;
    /**
     * Latched once a gesture passes the slop and reset on every ACTION_UP.
     */
    private boolean hasMoved;
    private int defaultState;

    private static int STATE_DEFAULT = 0;
    private static int STATE_SELECTED = 1;
    private static int STATE_DRAGGING = 2;
    private static int STATE_EDITING = 3;
    private static int STATE_LOCKED = 4;

    public TagStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        showInputText = false;
        init(context);
    }

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        showInputText = false;
        init(context);
    }

    public TagStickerView(Context context) {
        super(context);
        paint = new Paint();
        showInputText = false;
        init(context);
    }

    /**
     * Needs paint to exist already, which is why every constructor creates paint before calling
     * here.
     */
    private void init(Context context) {
        this.context = context;
        defaultState = STATE_DEFAULT;
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    //隐藏当前标签的边框
    public final void clearSelectionBorder() {
        if (currentTag != null && currentTag.needDrawBorder) {
            currentTag.setNeedDrawBorder(false);
        }
    }

    /**
     * 单独选择某个标签
     */
    public final void selectTag(Tag currentTag) {
        // Scans only the first tagCount children; getChildAt returns null past the last child, and
        // the null check skips those.
        for (int i = 0; i < tagCount; i++) {
            Tag tag = (Tag) getChildAt(i);
            if (tag != currentTag && tag != null && tag.needDrawBorder) {
                tag.setNeedDrawBorder(false);
            }
        }
        // Passing null removes every scanned border and leaves nothing selected.
        this.currentTag = currentTag;
        if (this.currentTag != null) {
            if (!this.currentTag.needDrawBorder)
                this.currentTag.setNeedDrawBorder(true);
        }
    }

    private void setSelectTag(Tag tag) {
        if (tag != null) {
            currentTag = tag;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from the FrameLayout's own result, which the cases below may override.
        boolean ret = super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();
        // Stops the parent from intercepting this gesture, and does so on every event.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // After a tag's down has started a drag, returning true keeps the rest of the
                // gesture in this view.
                if (inTagDrag) {
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement while a tag is selected deselects it and restarts the
                // preview. If the input is shown, the input is also toggled, which clears focus
                // only when the controller allows edits.
                if (!hasMoved && currentTag != null) {
                    clearSelectionBorder();
                    currentTag = null;
                    controller.onPreviewStart();
                    if (showInputText) {
                        toggleInputFocus();
                    }
                    inTagDrag = false;
                    ret = true;

                }
                hasMoved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!hasMoved
                        && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    hasMoved = true;
                }
                // Once the gesture has moved, the selection is dropped and false is returned, so
                // this view does not consume the gesture.
                if (hasMoved) {
                    clearSelectionBorder();
                    currentTag = null;
                    inTagDrag = false;
                    ret = false;
                }
            // ACTION_MOVE falls through to here, and this case only breaks.
            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        return ret;
    }

    //输入文字的聚焦焦点
    private void toggleInputFocus() {
        // Does nothing unless the controller allows edits. Otherwise it shows the next panel and
        // flips showInputText, either focusing the EditText or clearing its focus and restarting
        // the preview.
        if (controller.canApplyEdit()) {
            controller.showNextPanel();
            if (!showInputText) {
                showInputText = true;
                editText.requestFocus();
            } else {
                showInputText = false;
                controller.onPreviewStart();
                editText.clearFocus();
            }
        }
    }

    //清空tag对象
    public final void clearCurrentTag() {
        clearSelectionBorder();
        currentTag = null;
        if (showInputText) {
            toggleInputFocus();
        }
    }

    public void setEditText(EditText edittext) {
        editText = edittext;
    }

    public void setTagCount(int count) {
        tagCount = count;
        // Negative counts are clamped, so -2 becomes 0.
        if (tagCount < 0) {
            tagCount = 0;
        }
    }

    //将标签全部锁定
    public final void lockAllTags() {
        // Sets the selected flag on each child; every child must be a Tag for the cast to succeed.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Tag tag = (Tag) getChildAt(i);
            tag.selected = true;
        }
    }

    //编辑标签文字的颜色
    public void setTagTextColor(int color) {
        if (currentTag != null) {
            this.currentTag.setColor(color);
        }
    }

    //设置标签文字
    public void setTagText(String text) {
        if (currentTag != null) {
            this.currentTag.setText(text);
        }
    }

    //标签的字体赋值
    public void setTagFont(String fontPath) {
        if (currentTag != null) {
            this.currentTag.setFont(fontPath);
        }
    }

    //标签的字体赋值
    public void setTextTypeface(String assetsPath) {
        if (currentTag != null) {
            this.currentTag.setTypeface(assetsPath);
        }
    }

    //得到标签的文字
    public String getTagText() {
        return currentTag == null ? null : currentTag.getText();
    }

    public int getTagColor() {
        return currentTag == null ? 0 : currentTag.getTextColor();
    }

    public void setController(EditFragmentCallback controller) {
        this.controller = controller;
    }

    public void setShowInputText(boolean showInputText) {
        this.showInputText = showInputText;
    }

    //得到最上层的标签
    public Tag getTopTag() {
        // Indexes by tagCount rather than getChildCount, so this returns null when tagCount is 0
        // or larger than the child count.
        Tag tag = (Tag) getChildAt(tagCount - 1);
        return tag;
    }

    public Tag getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(Tag tag) {
        // Null is ignored; clearCurrentTag is the way to deselect.
        if (tag != null)
            currentTag = tag;
    }

    //结束编辑
    public final void finishEditing() {
        clearSelectionBorder();
        clearEmptyHints();
    }

    //清空字的提示语
    public final void clearEmptyHints() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Tag t = (Tag) getChildAt(i);
            // Only tags with empty text lose their hint; tags that have text keep theirs.
            if (t != null && TextUtils.isEmpty(t.getText())) {
                t.textView.setHint("");
            }
        }
    }

    public final class TagStickerListener implements Tag.OnTagTouchListener {
        //当开始点击某一个标签的时候
        @Override
        public final void onTagDown(Tag tag) {
            inTagDrag = true;
            // The last child draws on top, so removing the tag and adding it again moves it to the
            // top of the stacking order.
            Tag topTagInLayout = (Tag) getChildAt(getChildCount() - 1);

            if (topTagInLayout != tag) {
                removeView(tag);
                addView(tag);
                tag.setRotation(tag.getRotation());
            }
        }

        //点击某一个标签的时候
        @Override
        public final void onTagMove(Tag tag) {
            selectTag(tag);
        }

        //当点击某一个标签的时候,抬起的状态时
        @Override
        public final void onTagUp(final Tag tag) {
            // When edits are allowed, a broadcast asks for the add-tag panel and the selection
            // waits 150 ms; otherwise the selection is posted with no delay.
            long delay = 0L;
            //需要弹出添加标签面板时,延迟处理选中
            if (controller.canApplyEdit()) {
                delay = 150L;
                Intent intent = new Intent("receiver_show_addtagfragment");
                getContext().sendBroadcast(intent);
            }

            // Copied into a final local so that the anonymous Runnable can read it.
            final long savedDelay = delay;

            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (currentTag != tag) {
                        clearSelectionBorder();
                        currentTag = tag;
                    }
                    controller.onPreviewStop();

                    // When a tag newly gains its border, this returns early if there was no delay
                    // or the input is already shown. In every other case, including a tag that
                    // already had its border, input focus toggles.
                    if (!currentTag.needDrawBorder) {
                        currentTag.setNeedDrawBorder(true);
                        if ((savedDelay <= 0L) || (showInputText)) {
                            return;
                        }
                    }
                    toggleInputFocus();
                }
            }, delay);
        }

        //点击删除标签的时候
        @Override
        public final void onDeleteClick() {
            // Hides the whole view once the last tag is gone; for example, a count of 1 becomes 0.
            tagCount -= 1;
            if (tagCount == 0) {
                setVisibility(View.GONE);
            }

            if (showInputText) {
                toggleInputFocus();
            }
        }
    }
}
