/*
 * Adds text tags to the activity's tagStickerView and edits the selected one. Once the activity is
 * created, the add button and the text input are wired; each change to the input pushes its whole
 * text to the selected tag. open marks page 7, shows the sticker view and starts a new list of
 * added tags. cancel removes just those tags, recounts the view's children and returns the pager
 * to page 0. The other editor callbacks do nothing here.
 */
package com.telvivo.photolib.collage.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.editimage.adapter.tag.TagAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.EditFragmentCallback;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.telvivo.photolib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag page (pager page 7): text tags of the editor library on the collage's TagStickerView. The
 * add button places a tag, the input sets the text of the selected tag; cancel removes the tags
 * added since the page opened.
 */
public class TagFragment extends BaseFragment implements EditFragmentCallback, View.OnClickListener {
    private View rootView;
    private EditText tagInput;
    /**
     * Holds the tags added since the last open; both open and cancel empty it.
     */
    private final List<Tag> addedTags = new ArrayList<>();

    public static TagFragment newInstance() {
        return new TagFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_tag, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is set by onCreateView, which runs before this callback.
        rootView.findViewById(R.id.btn_add_tag).setOnClickListener(this);
        tagInput = (EditText) rootView.findViewById(R.id.tag_input);
        activity.tagStickerView.setEditText(tagInput);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs when the input's text is set from code, not only when it is
                // typed.
                activity.tagStickerView.setTagText(s.toString());
            }
        });
    }

    /**
     * 打开标签
     */
    public void open() {
        activity.selectedIndex = 7;
        activity.tagStickerView.setVisibility(View.VISIBLE);
        // Starting a new list means cancel removes only the tags from this visit to the page.
        addedTags.clear();
    }

    /**
     * 添加标签 in the middle of the collage, selected for the input.
     */
    @Override
    public void onClick(View v) {
        TagStickerView view = activity.tagStickerView;
        Tag tag = new Tag(view.getContext());
        // The listener is an inner-class instance tied to this sticker view.
        tag.setOnTagTouchListener(view.new TagStickerListener());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Example: in a 900x1200 view the tag starts 300 from the left and 600 from the top;
        // before layout, both are 0.
        params.leftMargin = view.getWidth() / 3;
        params.topMargin = view.getHeight() / 2;
        view.addView(tag, params);
        // The count is every child of the view, including tags from earlier visits.
        view.setTagCount(view.getChildCount());
        view.selectTag(tag);
        // The new tag takes the text already in the input.
        tag.setText(tagInput.getText().toString());
        addedTags.add(tag);
        activity.topRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 取消: removes the tags added since the page opened and returns to the main menu.
     */
    public void cancel() {
        TagStickerView view = activity.tagStickerView;
        for (Tag tag : addedTags) {
            view.removeView(tag);
        }
        addedTags.clear();
        // The count is taken again after the removals so that it matches the remaining children.
        view.setTagCount(view.getChildCount());
        view.clearCurrentTag();
        activity.selectedIndex = 0;
        activity.viewPager.setCurrentItem(0);
        activity.topRightIcon.setVisibility(View.GONE);
    }

    /**
     * Tags can be edited from any page.
     */
    @Override
    public boolean canApplyEdit() {
        return true;
    }

    /**
     * The remaining editor callbacks have no effect on this page.
     */
    @Override
    public void onItemSelected(TagAdapter.TagViewHolder imageTagAdapter, int position) {
    }

    @Override
    public void onOptionChanged(int value) {
    }

    @Override
    public void onPreviewStart() {
    }

    @Override
    public void onPreviewStop() {
    }

    @Override
    public void showNextPanel() {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root makes the next onCreateView inflate a new layout.
        rootView = null;
    }
}
