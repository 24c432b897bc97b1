/*
 * Shows a grid in which items whose mediaType is 0 are date headers and every other item is an
 * image or video cell, the mediaType itself serving as the view type. The images list is assigned
 * from outside, by LoadImagesTask, and has to be set before the grid asks for view types. A click
 * toggles the image in selectedImages while selectMode is on and otherwise reports the position to
 * itemClickListener; a long click turns selectMode on and toggles in the same way. Each toggle
 * reports the new selection size to countListener and redraws the cell's mark and mask through
 * setSelected.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Image> images;
    /**
     * Matching uses List.contains and remove, so whether two entries count as the same image
     * depends on Image's equals.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    public boolean selectMode;
    /**
     * Adapter positions, header rows included, that are drawn as selected on bind; this class only
     * reads the list and never changes it.
     */
    public ArrayList<Integer> selectedIndices;
    public OnSelectCountListener countListener;
    public OnItemClickListener itemClickListener;
    Context context;
    private LayoutInflater inflater;
    private SimpleDateFormat timeFormat;

    public ImageGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Formatting in UTC turns a duration in milliseconds into minutes and seconds with no
        // time-zone offset, for example 75000 ms becomes "01:15"; hours are not shown, so
        // 3,661,000 ms also reads "01:01".
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getItemViewType(int position) {
        // Requires images to be non-null; the item's mediaType is returned unchanged as the view
        // type.
        return images.get(position).mediaType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Declared as ImageHolder because TimeHeaderHolder extends it, so one variable can hold
        // either kind.
        ImageHolder holder;
        // view type 0 is a date header, anything else an image
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.time_header_view, parent, false);
            holder = new TimeHeaderHolder(view);
        } else {
            View view = inflater.inflate(R.layout.production_adapter_images_item, parent, false);
            holder = new ImageHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Nothing is bound while the list is null or empty.
        if (images != null && images.size() > 0) {
            Image image = images.get(position);

            if (getItemViewType(position) == 0) {
                if (holder instanceof TimeHeaderHolder) {
                    ((TimeHeaderHolder) holder).headerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    String header;
                    String optionHeader;
                    int year = Calendar.getInstance().get(Calendar.YEAR);

                    // extraInfo holds the "MMM dd yyyy" string written by LoadImagesTask, so
                    // splitting on spaces gives the month, day and year tokens, and at least three
                    // tokens are expected.
                    header = image.extraInfo;
                    if (header != null) {
                        optionHeader = header;
                        // the year is left out for dates of the current year
                        String[] options = header.split(" ");
                        // For the current year only the capitalized month and the day are shown;
                        // any other year shows the whole string with its first letter capitalized.
                        if (options[2].equals(String.valueOf(year))) {
                            header = capitalize(options[0]) + " " + options[1];
                            ((TimeHeaderHolder) holder).headerText.setText(header);
                        } else {
                            header = capitalize(optionHeader);
                            ((TimeHeaderHolder) holder).headerText.setText(header);
                        }
                    }
                }
            } else if (holder instanceof ImageHolder) {
                bindImage(image, holder, position);
            }
        }
    }

    /**
     * Uppercases only the first character, and only when it is an ASCII lowercase letter, by
     * subtracting 'a' - 'A' (32), so "abc" becomes "Abc"; the string must not be empty.
     */
    private static String capitalize(String s) {
        char[] chars = s.toCharArray();
        if (chars[0] >= 'a' && chars[0] <= 'z') {
            chars[0] -= 'a' - 'A';
        }
        return new String(chars);
    }


    /**
     * Loads a 200 by 200 center-cropped thumbnail with a placeholder, redraws the selection state,
     * shows or hides the video duration and icon, and attaches fresh click and long-click
     * listeners that capture this image and holder.
     */
    private void bindImage(final Image image, final RecyclerView.ViewHolder holder, int position) {
        String imagePath = image.path;

        if (((ImageHolder) holder).thumbnail != null && imagePath != null) {
            Glide.with(this.context).load(imagePath).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().dontAnimate().placeholder(R.drawable.placeholder_image).override(200, 200).into(((ImageHolder) holder).thumbnail);
        }

        // The select mark and mask are reset first because holders are recycled; selectedImages
        // and the selectedIndices loop at the end may set them again.
        if (((ImageHolder) holder).selectIcon != null) {
            ((ImageHolder) holder).selectIcon.setVisibility(View.GONE);
        }

        if (((ImageHolder) holder).maskView != null) {
            ((ImageHolder) holder).maskView.setVisibility(View.GONE);
        }

        if (selectedImages.contains(image)) {
            setSelected((ImageHolder) holder, true);
        }

        // A path containing ".mp4" marks a video; the else branch clears the duration and hides
        // the icon so a recycled cell doesn't keep a previous video's markings.
        if (imagePath != null && imagePath.contains(".mp4")) {

            long duration = image.duration;
            if (((ImageHolder) holder).durationText != null) {
                ((ImageHolder) holder).durationText.setText(timeFormat.format(new Date(duration)));
            }

            if (((ImageHolder) holder).videoIcon != null) {
                ((ImageHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            }

        } else {

            if (((ImageHolder) holder).durationText != null) {
                ((ImageHolder) holder).durationText.setText("");
            }

            if (((ImageHolder) holder).videoIcon != null) {
                ((ImageHolder) holder).videoIcon.setVisibility(View.GONE);
            }

        }


        if (((ImageHolder) holder).itemView != null) {
            ((ImageHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        if (selectedImages.contains(image)) {
                            selectedImages.remove(image);
                            if (countListener != null) {
                                countListener.onCountChanged(selectedImages.size());
                            }
                            setSelected((ImageHolder) holder, false);
                        } else {
                            selectedImages.add(image);
                            if (countListener != null) {
                                countListener.onCountChanged(selectedImages.size());
                            }
                            setSelected((ImageHolder) holder, true);
                        }
                    } else {
                        if (itemClickListener != null) {
                            // The position is read when the click happens, so it matches the
                            // current list even if items moved after binding.
                            itemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }

                }
            });

            ((ImageHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Select mode is switched on before toggling, so later plain clicks also
                    // toggle; returning true consumes the long press so no ordinary click follows
                    // it.
                    selectMode = true;
                    if (selectedImages.contains(image)) {
                        selectedImages.remove(image);
                        if (countListener != null) {
                            countListener.onCountChanged(selectedImages.size());
                        }
                        setSelected((ImageHolder) holder, false);
                    } else {
                        selectedImages.add(image);
                        if (countListener != null) {
                            countListener.onCountChanged(selectedImages.size());
                        }
                        setSelected((ImageHolder) holder, true);
                    }

                    return true;
                }
            });

        }

        // Runs after the selectedImages check, so a cell is drawn selected if either source marks
        // it; this loop can only set the mark, never clear it.
        if (selectedIndices != null) {
            int size = selectedIndices.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (position == selectedIndices.get(i)) {
                        setSelected((ImageHolder) holder, true);
                    }
                }
            }
        }


    }

    /**
     * Shows or hides the select icon and the mask together; unlike bindImage it does not check
     * them for null, so both views must be present.
     */
    static void setSelected(ImageHolder holder, boolean selected) {
        if (selected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Empties the selection but does not refresh the grid, leave select mode or call
     * countListener, so the caller has to do those.
     */
    public void clearSelection() {
        if (selectedImages != null && selectedImages.size() > 0) {
            selectedImages.clear();
        }
    }

    public interface OnSelectCountListener {
        void onCountChanged(int cnt);
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Timestamps in milliseconds that LoadImagesTask writes before and after a load to measure how
     * long it took.
     */
    long loadStart, loadEnd;

    /**
     * Header cells reuse ImageHolder's lookups and add only the header text view.
     */
    final static class TimeHeaderHolder extends ImageHolder {
        TextView headerText;

        public TimeHeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.tv_time_header);
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView durationText;
        ImageView selectIcon;
        ImageView videoIcon;
        View maskView;

        public ImageHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            selectIcon = (ImageView) view.findViewById(R.id.select_icon);
            maskView = view.findViewById(R.id.mask_view);
            durationText = (TextView) view.findViewById(R.id.video_duration);
            videoIcon = (ImageView) view.findViewById(R.id.video_icon);
        }
    }



}
