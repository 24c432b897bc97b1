/*
 * Shows a fixed row of seven sticker-category tabs and opens the matching sticker set in the
 * owning fragment when one is tapped. Tab 0 passes a built-in relative asset path to the fragment.
 * Tabs 1 to 6 each stand for a zip pack that is fetched with OkGo into the public Downloads
 * folder, unpacked into the app's private sticker directory and marked as present by a
 * SharedPreferences key. Binding and the download callbacks share the same fields: selectedIndex
 * drives the highlight, currentPath makes a second tap close the panel, and one downloading flag
 * per pack drives the spinner and blocks repeat requests. Callbacks change those fields and then
 * call notify methods so that binding redraws the rows.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.image.AppConfig;
import com.base.common.image.DownloadTimeReporter;
import com.base.common.image.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.edit.StickerFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.progress.loading.rotate.RotateLoading;

import java.io.File;

public final class StickerCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Root folder that packs are unpacked into. Binding checks whether it exists, and if it does
     * not, every pack's preference marker is cleared.
     */
    private File stickerDir;
    /**
     * Taken from the fragment in the constructor and used for preferences, network checks and
     * toasts. Fragment.getContext() returns null when the fragment is detached, and the
     * constructor dereferences it at once, so the adapter must be built while the fragment is
     * attached.
     */
    private Context context;
    /**
     * Owning fragment. It receives loadStickers and hideStickerPanel calls and also serves as the
     * Glide lifecycle owner for the tab icons.
     */
    private StickerFragment listener;
    /**
     * These six flags, one per downloadable pack, are set true when a request is queued and
     * cleared on success, on error, or when a tap finds the pack already present. While a flag is
     * true and the pack's marker is null, binding spins that tab's progress bar, and taps on that
     * tab are ignored.
     */
    private boolean faceDownloading;
    private boolean glassDownloading;
    private boolean heartDownloading;
    private boolean shinesDownloading;
    private boolean starsDownloading;
    private boolean emojisDownloading;

    /**
     * Position that gets the highlight background on bind. A tap that opens a pack or a finished
     * download sets it, and a failed download resets it to 0.
     */
    public int selectedIndex = 0;

    /**
     * Path last handed to loadStickers, or "" once the panel has been hidden. Static fields are
     * initialized before any instance field, so reading WATERMARK_PATHS here works. Because it
     * starts equal to WATERMARK_PATHS[0], the very first tap on tab 0 takes the hide branch
     * instead of loading.
     */
    public String currentPath = WATERMARK_PATHS[selectedIndex];
    /**
     * Only index 0 is ever read. This relative path goes to loadStickers as it is, while
     * downloaded packs are given as absolute file paths.
     */
    public static final String[] WATERMARK_PATHS = new String[]{"stickers/watermark"};

    public static final String[] DEFAULT_ASSETS = new String[]{"emoji_00.png", "people_00.png"};

    /**
     * Holds the three child views of view_sticker_type_item. The frame carries the selection
     * background, the image carries the tab icon and click listener, and RotateLoading shows a
     * pending download.
     */
    public final class StickerHolder extends RecyclerView.ViewHolder {
        public FrameLayout stickerLayout;
        public ImageView icon;
        public RotateLoading progressBar;

        public StickerHolder(View itemView) {
            super(itemView);

            // The lookups run once per holder, so rebinding a recycled holder reuses them.
            stickerLayout = (FrameLayout) itemView.findViewById(R.id.sticker_item_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * The order of this array defines the tabs, and its length is the item count. Its index must
     * line up with downloadUrls and with the switch cases in binding and in the click handler: 0
     * watermark, 1 emojis, 2 face, 3 glass, 4 heart, 5 shines, 6 stars. A new tab needs an entry
     * in each of these places.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_watermark,
            R.drawable.ic_tab_emojis,
            R.drawable.ic_tab_face,
            R.drawable.ic_tab_glass,
            R.drawable.ic_tab_heart,
            R.drawable.ic_tab_shines,
            R.drawable.ic_tab_stars,
    };

    /**
     * Common prefix of every pack archive. Each pack is fetched as its key followed by .zip
     * beneath it.
     */
    private final String baseUrl = "http://203.0.113.10/camera/emoji/";
    // Index 0 is the built-in watermark tab, which has nothing to download
    public String[] downloadUrls = new String[]{
            "null",
            baseUrl + "emojis.zip",
            baseUrl + "face.zip",
            baseUrl + "glass.zip",
            baseUrl + "heart.zip",
            baseUrl + "shines.zip",
            baseUrl + "stars.zip",
    };

    /**
     * Kept as a string so that per-pack folders can be built by concatenation, e.g. stickerDirPath
     * + "/face". The click handler treats a pack as present only if that folder exists, so each
     * archive must unpack into a top-level folder named after its key.
     */
    private final String stickerDirPath;

    /**
     * The fragment must be attached at this point, because its context is read and dereferenced
     * here.
     */
    public StickerCategoryAdapter(StickerFragment listener) {
        this.listener = listener;
        context = listener.getContext();

        // getFilesDir is app-private internal storage, and concatenating a File uses its path
        // string, giving ".../files/Scamera/Sticker".
        stickerDirPath = context.getFilesDir() + "/Scamera/Sticker";
        stickerDir = new File(stickerDirPath);
    }

    @Override
    public final int getItemCount() {
        // Always seven, the length of tabIcons, no matter how many packs have been downloaded.
        return tabIcons.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_sticker_type_item, viewGroup, false);
        return new StickerHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates StickerHolder.
        final StickerHolder holder = (StickerHolder) viewHolder;

        holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Boxing the id to Integer selects Glide's resource-id loader. The disk cache is off
        // because the drawables are local. dontAnimate keeps the icons from fading in again on
        // every rebind, and the placeholder shows until the drawable loads.
        Glide.with(listener)
                .load(Integer.valueOf(tabIcons[position]))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .placeholder(R.drawable.sticker_place_holder_icon)
                .into(holder.icon);

        // Both branches are needed because a recycled holder may still carry the highlight from
        // another position; resource 0 clears the background.
        if (selectedIndex == position) {
            holder.stickerLayout.setBackgroundResource(R.drawable.shape_filter_item_bg_sticker);
        } else {
            holder.stickerLayout.setBackgroundResource(0);
        }

        // Sticker folder was removed: forget every downloaded pack
        if(stickerDir != null && stickerDir.exists() == false) {
            // The spinner is stopped first; the switch below restarts it only if a download flag
            // is set.
            holder.progressBar.stop();

            // This runs on every bind while the folder is missing, and commit writes
            // synchronously. The markers therefore read as null in the switch below, which leaves
            // each pack looking not downloaded.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face", null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass", null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart", null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines", null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars", null).commit();
        }

        // Spinner rule per pack: it spins only when the marker is null and that pack's flag is
        // true; every other combination stops it. Example: face marker null and faceDownloading
        // true starts it, while a stored face marker stops it whatever the flag is. The callbacks
        // rely on this rule by calling notify methods.
        switch (position) {
            // The watermark tab downloads nothing, so its spinner is always stopped.
            case 0:
                holder.progressBar.stop();
                break;
            case 1:
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null) == null) {
                    if (emojisDownloading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                } else {
                    holder.progressBar.stop();
                }
                break;
            case 2:
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("face", null) == null) {
                    if (faceDownloading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                } else {
                    holder.progressBar.stop();
                }
                break;
            case 3:
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("glass", null) == null) {
                    if (glassDownloading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                } else {
                    holder.progressBar.stop();
                }
                break;
            case 4:
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("heart", null) == null) {
                    if (heartDownloading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                } else {
                    holder.progressBar.stop();
                }
                break;
            case 5:
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("shines", null) == null) {
                    if (shinesDownloading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                } else {
                    holder.progressBar.stop();
                }
                break;
            case 6:
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("stars", null) == null) {
                    if (starsDownloading) {
                        holder.progressBar.start();
                    } else {
                        holder.progressBar.stop();
                    }
                } else {
                    holder.progressBar.stop();
                }
                break;

            default:
                break;
        }

        // A new listener is attached on every bind and captures this bind's position and holder.
        // The download callbacks later use that same holder's progress bar, and the notify calls
        // that follow rebind rows so the spinner matches the rule above again.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                switch (position) {
                    case 0:
                        // The selection and redraw happen before the toggle check, so a tap that
                        // hides the panel still leaves this tab highlighted.
                        selectedIndex = position;
                        notifyDataSetChanged();
                        String path = WATERMARK_PATHS[position];

                        // Clicking the open tab again closes the panel
                        if (currentPath.equals(path)) {
                            // Clearing currentPath makes the next tap on this tab load the
                            // stickers again.
                            listener.hideStickerPanel();
                            currentPath = "";
                        } else {
                            // The fragment receives the relative asset path along with the tab
                            // position.
                            listener.loadStickers(path, position);
                            currentPath = path;
                        }
                        break;
                    case 1:
                    {
                        // One key serves three roles: the preference key, the archive name
                        // (emojis.zip) and the folder name under stickerDirPath.
                        final String key = "emojis";
                        String emojisPath = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
                        final File emojisDir = new File(stickerDirPath + File.separator + key);
                        // The pack opens only if both the folder and the marker are present. If
                        // either is missing (the folder was deleted, or the marker was cleared by
                        // an error), the tap starts a new download.
                        if(emojisDir.exists() && emojisPath != null){
                            // Clears a flag that may still be set even though the pack is now on
                            // disk, so binding does not spin.
                            emojisDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // Absolute paths are compared, so the toggle works only when
                            // currentPath was set from this same folder.
                            if (currentPath.equals(emojisDir.getAbsolutePath())) {
                                listener.hideStickerPanel();
                                currentPath = "";
                            } else {
                                listener.loadStickers(emojisDir.getAbsolutePath(), position);
                                currentPath = emojisDir.getAbsolutePath();
                            }
                        }else{
                            // break leaves the switch, so a tap during this pack's own pending
                            // download does nothing.
                            if (emojisDownloading) break;
                            // With no network, the tap only shows a toast, and the flag and marker
                            // stay as they are.
                            if (AppConfig.isNetworkAvailable(context)) {
                                // The flag is set before the request is queued, so a second tap
                                // before any callback is ignored and a rebind keeps spinning.
                                emojisDownloading = true;

                                // The spinner starts directly on this holder rather than waiting
                                // for a rebind.
                                holder.progressBar.start();
                                // An array is used because the anonymous callback can only capture
                                // effectively final locals: index 0 holds the start time and index
                                // 1 the finish time, both in ms.
                                final long[] downloadTimes = new long[2];
                                // The start time is taken just before the request is queued. The
                                // request is tagged with the tab position, and FileCallback writes
                                // the body as emojis.zip under Downloads/PhotoEditor.
                                downloadTimes[0] = System.currentTimeMillis();
                                ((GetRequest) OkGo.get(downloadUrls[position]).tag(position))
                                        .execute(new FileCallback(
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                        .getAbsolutePath() + "/PhotoEditor", key + ".zip") {
                                            @Override
                                            public final void onSuccess(Response<File> response) {
                                                // The whole success path below runs only when
                                                // response.isSuccessful() is true.
                                                if (response.isSuccessful()) {
                                                    downloadTimes[1] = System.currentTimeMillis();
                                                    // The elapsed time in ms is reported, e.g. a start
                                                    // of 10,000 and a finish of 13,500 report 3,500.
                                                    DownloadTimeReporter.reportDownloadTime(listener.getContext(), downloadTimes[1] - downloadTimes[0]);

                                                    try {
                                                        // The archive is unpacked into the sticker root, not
                                                        // into a key folder, so the folder checked later has
                                                        // to come from inside the archive.
                                                        ZipUtils.unzip(response.body().getAbsolutePath(), stickerDirPath);
                                                        // The stored value is the archive's path, and that
                                                        // file is deleted just below. The shown code only
                                                        // tests this marker against null, so it acts as a
                                                        // "downloaded" flag.
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, response.body().getAbsolutePath()).commit();
                                                        holder.progressBar.stop();

                                                        // Removes the archive from the Downloads folder once
                                                        // its contents are unpacked.
                                                        File downloadFile = response.body();
                                                        if (downloadFile != null && downloadFile.exists()) {
                                                            downloadFile.delete();
                                                        }

                                                        // The flag is cleared before notifyDataSetChanged,
                                                        // so the rebind of this row does not start the
                                                        // spinner again.
                                                        emojisDownloading = false;

                                                        // A finished download selects its tab and opens the
                                                        // pack right away, replacing any panel that was
                                                        // open.
                                                        selectedIndex = position;
                                                        notifyDataSetChanged();
                                                        File file = new File(stickerDirPath + File.separator + key);
                                                        listener.loadStickers(file.getAbsolutePath(), position);
                                                        currentPath = file.getAbsolutePath();
                                                    } catch (Exception e2) {
                                                        // onError clears the marker, so files already
                                                        // unpacked stay on disk but the tab counts as not
                                                        // downloaded; the toast follows the reset.
                                                        e2.printStackTrace();
                                                        // A pack that cannot be unpacked fails as a failed download does.
                                                        onError(response);
                                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public final void onError(Response<File> response) {
                                                // The library's default error handling runs first,
                                                // then this pack's state is reset.
                                                super.onError(response);
                                                holder.progressBar.stop();
                                                // A null marker makes the next tap try the download
                                                // again.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).commit();
                                                // Only this position is rebound below, so any other
                                                // row picks up the new selection at its next bind.
                                                selectedIndex = 0;

                                                // The body may be null if nothing was written; a
                                                // partial file is removed so the next attempt starts
                                                // clean.
                                                File downloadFile = response.body();
                                                if (downloadFile != null && downloadFile.exists()) {
                                                    downloadFile.delete();
                                                }

                                                emojisDownloading = false;
                                                // Rebinding this row stops the spinner through the
                                                // bind rule, because the flag is false again.
                                                notifyItemChanged(position);
                                            }
                                        });

                            } else {
                                // Nothing is queued and no state changes.
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    case 2:
                    {
                        // "face" gives the preference key face, the archive face.zip and the
                        // folder stickerDirPath/face.
                        final String key = "face";
                        String facePath = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
                        final File faceDir = new File(stickerDirPath + File.separator + key);
                        // Same two-part test as the other packs: folder present and marker
                        // non-null.
                        if(faceDir.exists() && facePath != null){
                            faceDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // A second tap on an open face pack hides the panel and clears
                            // currentPath.
                            if (currentPath.equals(faceDir.getAbsolutePath())) {
                                listener.hideStickerPanel();
                                currentPath = "";
                            } else {
                                listener.loadStickers(faceDir.getAbsolutePath(), position);
                                currentPath = faceDir.getAbsolutePath();
                            }
                        }else{
                            // Each pack has its own flag, so a pending face download blocks only
                            // this tab; other packs can be downloading at the same time.
                            if (faceDownloading) break;
                            if (AppConfig.isNetworkAvailable(context)) {
                                // Set before the request so the bind rule spins this tab until a
                                // callback clears it.
                                faceDownloading = true;

                                holder.progressBar.start();
                                final long[] downloadTimes = new long[2];
                                // Timing starts when the request is issued, so the reported time
                                // covers the network transfer and excludes unpacking.
                                downloadTimes[0] = System.currentTimeMillis();
                                ((GetRequest) OkGo.get(downloadUrls[position]).tag(position))
                                        .execute(new FileCallback(
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                        .getAbsolutePath() + "/PhotoEditor", key + ".zip") {
                                            @Override
                                            public final void onSuccess(Response<File> response) {
                                                if (response.isSuccessful()) {
                                                    downloadTimes[1] = System.currentTimeMillis();
                                                    // The report is made before unpacking, so a pack
                                                    // that later fails to unpack still has its download
                                                    // time reported.
                                                    DownloadTimeReporter.reportDownloadTime(listener.getContext(), downloadTimes[1] - downloadTimes[0]);

                                                    try {
                                                        // On a failure here, the marker write and everything
                                                        // after it are skipped and control goes to the
                                                        // catch.
                                                        ZipUtils.unzip(response.body().getAbsolutePath(), stickerDirPath);
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, response.body().getAbsolutePath()).commit();
                                                        holder.progressBar.stop();

                                                        File downloadFile = response.body();
                                                        if (downloadFile != null && downloadFile.exists()) {
                                                            downloadFile.delete();
                                                        }

                                                        // Cleared together with the marker write above, so
                                                        // binding sees the marker set and stops the spinner.
                                                        faceDownloading = false;

                                                        selectedIndex = position;
                                                        notifyDataSetChanged();
                                                        File file = new File(stickerDirPath + File.separator + key);
                                                        listener.loadStickers(file.getAbsolutePath(), position);
                                                        // Recorded so the next tap on this tab closes the
                                                        // panel instead of reloading it.
                                                        currentPath = file.getAbsolutePath();
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                        // A pack that cannot be unpacked fails as a failed download does.
                                                        onError(response);
                                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public final void onError(Response<File> response) {
                                                super.onError(response);
                                                holder.progressBar.stop();
                                                // The marker is cleared even if it was never set,
                                                // which keeps the state uniform after a failure.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).commit();
                                                selectedIndex = 0;

                                                File downloadFile = response.body();
                                                if (downloadFile != null && downloadFile.exists()) {
                                                    downloadFile.delete();
                                                }

                                                faceDownloading = false;
                                                // Only this row is redrawn; the notifyDataSetChanged
                                                // from onSuccess is not repeated here.
                                                notifyItemChanged(position);
                                            }
                                        });

                            } else {
                                // Without a network the tab stays idle, and a later tap checks
                                // again.
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    case 3:
                    {
                        // "glass" gives the preference key glass, the archive glass.zip and the
                        // folder stickerDirPath/glass.
                        final String key = "glass";
                        String glassPath = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
                        final File glassDir = new File(stickerDirPath + File.separator + key);
                        // A marker left over from an earlier run is not enough on its own; the
                        // folder must also exist for the pack to open.
                        if(glassDir.exists() && glassPath != null){
                            glassDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            // The compared value is the one stored in currentPath when this pack
                            // was last opened.
                            if (currentPath.equals(glassDir.getAbsolutePath())) {
                                listener.hideStickerPanel();
                                currentPath = "";
                            } else {
                                listener.loadStickers(glassDir.getAbsolutePath(), position);
                                currentPath = glassDir.getAbsolutePath();
                            }
                        }else{
                            // Ignores taps while the glass request is pending.
                            if (glassDownloading) break;
                            if (AppConfig.isNetworkAvailable(context)) {
                                // From here until a callback runs, both the bind rule and the tap
                                // guard see this pack as pending.
                                glassDownloading = true;

                                holder.progressBar.start();
                                final long[] downloadTimes = new long[2];
                                // The download target is named after the key, so each pack writes
                                // to its own archive file.
                                downloadTimes[0] = System.currentTimeMillis();
                                ((GetRequest) OkGo.get(downloadUrls[position]).tag(position))
                                        .execute(new FileCallback(
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                        .getAbsolutePath() + "/PhotoEditor", key + ".zip") {
                                            @Override
                                            public final void onSuccess(Response<File> response) {
                                                if (response.isSuccessful()) {
                                                    downloadTimes[1] = System.currentTimeMillis();
                                                    DownloadTimeReporter.reportDownloadTime(listener.getContext(), downloadTimes[1] - downloadTimes[0]);

                                                    try {
                                                        // The destination is the shared root, the same for
                                                        // every pack.
                                                        ZipUtils.unzip(response.body().getAbsolutePath(), stickerDirPath);
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, response.body().getAbsolutePath()).commit();
                                                        holder.progressBar.stop();

                                                        File downloadFile = response.body();
                                                        if (downloadFile != null && downloadFile.exists()) {
                                                            downloadFile.delete();
                                                        }

                                                        // After this line both paths that clear the flag
                                                        // have been covered: tapping an already present pack
                                                        // and finishing a download.
                                                        glassDownloading = false;

                                                        selectedIndex = position;
                                                        notifyDataSetChanged();
                                                        File file = new File(stickerDirPath + File.separator + key);
                                                        listener.loadStickers(file.getAbsolutePath(), position);
                                                        // Absolute path of the glass folder, compared on the
                                                        // next tap.
                                                        currentPath = file.getAbsolutePath();
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                        // A pack that cannot be unpacked fails as a failed download does.
                                                        onError(response);
                                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public final void onError(Response<File> response) {
                                                super.onError(response);
                                                holder.progressBar.stop();
                                                // With the marker gone, the entry check at the top
                                                // of this case fails, so the next tap downloads
                                                // again.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).commit();
                                                selectedIndex = 0;

                                                File downloadFile = response.body();
                                                if (downloadFile != null && downloadFile.exists()) {
                                                    downloadFile.delete();
                                                }

                                                glassDownloading = false;
                                                // Redraws only the glass tab.
                                                notifyItemChanged(position);
                                            }
                                        });

                            } else {
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    case 4:
                    {
                        // "heart" gives the preference key heart, the archive heart.zip and the
                        // folder stickerDirPath/heart.
                        final String key = "heart";
                        String heartPath = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
                        final File heartDir = new File(stickerDirPath + File.separator + key);
                        // Opening needs the folder that unpacking created and the marker written
                        // after it.
                        if(heartDir.exists() && heartPath != null){
                            heartDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            if (currentPath.equals(heartDir.getAbsolutePath())) {
                                listener.hideStickerPanel();
                                currentPath = "";
                            } else {
                                listener.loadStickers(heartDir.getAbsolutePath(), position);
                                currentPath = heartDir.getAbsolutePath();
                            }
                        }else{
                            // Duplicate taps during a heart download fall through here and do
                            // nothing.
                            if (heartDownloading) break;
                            if (AppConfig.isNetworkAvailable(context)) {
                                // Set on the UI path of the click, before any callback can run.
                                heartDownloading = true;

                                holder.progressBar.start();
                                final long[] downloadTimes = new long[2];
                                downloadTimes[0] = System.currentTimeMillis();
                                ((GetRequest) OkGo.get(downloadUrls[position]).tag(position))
                                        .execute(new FileCallback(
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                        .getAbsolutePath() + "/PhotoEditor", key + ".zip") {
                                            @Override
                                            public final void onSuccess(Response<File> response) {
                                                if (response.isSuccessful()) {
                                                    downloadTimes[1] = System.currentTimeMillis();
                                                    // Uses the fragment's current context for the
                                                    // report, not the one stored at construction.
                                                    DownloadTimeReporter.reportDownloadTime(listener.getContext(), downloadTimes[1] - downloadTimes[0]);

                                                    try {
                                                        // response.body() is the file FileCallback wrote,
                                                        // and its absolute path is handed to the unzip
                                                        // helper.
                                                        ZipUtils.unzip(response.body().getAbsolutePath(), stickerDirPath);
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, response.body().getAbsolutePath()).commit();
                                                        holder.progressBar.stop();

                                                        File downloadFile = response.body();
                                                        if (downloadFile != null && downloadFile.exists()) {
                                                            downloadFile.delete();
                                                        }

                                                        // Cleared only after unpacking and the marker write,
                                                        // so a rebind in between would still spin.
                                                        heartDownloading = false;

                                                        selectedIndex = position;
                                                        notifyDataSetChanged();
                                                        File file = new File(stickerDirPath + File.separator + key);
                                                        listener.loadStickers(file.getAbsolutePath(), position);
                                                        // currentPath now names the heart folder, so a
                                                        // second tap hides the panel.
                                                        currentPath = file.getAbsolutePath();
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                        // A pack that cannot be unpacked fails as a failed download does.
                                                        onError(response);
                                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public final void onError(Response<File> response) {
                                                super.onError(response);
                                                holder.progressBar.stop();
                                                // Resets the marker so the presence test fails on
                                                // the next tap.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).commit();
                                                selectedIndex = 0;

                                                File downloadFile = response.body();
                                                if (downloadFile != null && downloadFile.exists()) {
                                                    downloadFile.delete();
                                                }

                                                heartDownloading = false;
                                                // Rebinds the heart row so the bind rule stops its
                                                // spinner.
                                                notifyItemChanged(position);
                                            }
                                        });

                            } else {
                                // The toast text is a literal, while the unpack failure uses the
                                // R.string.error resource.
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    case 5:
                    {
                        // "shines" gives the preference key shines, the archive shines.zip and the
                        // folder stickerDirPath/shines.
                        final String key = "shines";
                        String shinesPath = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
                        final File shinesDir = new File(stickerDirPath + File.separator + key);
                        // A missing folder with a stored marker still leads to a new download.
                        if(shinesDir.exists() && shinesPath != null){
                            shinesDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            if (currentPath.equals(shinesDir.getAbsolutePath())) {
                                listener.hideStickerPanel();
                                currentPath = "";
                            } else {
                                listener.loadStickers(shinesDir.getAbsolutePath(), position);
                                currentPath = shinesDir.getAbsolutePath();
                            }
                        }else{
                            // Returns without effect while this pack is still being fetched.
                            if (shinesDownloading) break;
                            if (AppConfig.isNetworkAvailable(context)) {
                                // Marks this pack as pending for both the spinner and the tap
                                // guard.
                                shinesDownloading = true;

                                holder.progressBar.start();
                                final long[] downloadTimes = new long[2];
                                downloadTimes[0] = System.currentTimeMillis();
                                ((GetRequest) OkGo.get(downloadUrls[position]).tag(position))
                                        .execute(new FileCallback(
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                        .getAbsolutePath() + "/PhotoEditor", key + ".zip") {
                                            @Override
                                            public final void onSuccess(Response<File> response) {
                                                if (response.isSuccessful()) {
                                                    downloadTimes[1] = System.currentTimeMillis();
                                                    // The difference of the two millisecond stamps is
                                                    // what gets reported.
                                                    DownloadTimeReporter.reportDownloadTime(listener.getContext(), downloadTimes[1] - downloadTimes[0]);

                                                    try {
                                                        ZipUtils.unzip(response.body().getAbsolutePath(), stickerDirPath);
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, response.body().getAbsolutePath()).commit();
                                                        holder.progressBar.stop();

                                                        File downloadFile = response.body();
                                                        if (downloadFile != null && downloadFile.exists()) {
                                                            downloadFile.delete();
                                                        }

                                                        // Cleared after the archive is deleted and before
                                                        // the full redraw.
                                                        shinesDownloading = false;

                                                        selectedIndex = position;
                                                        notifyDataSetChanged();
                                                        File file = new File(stickerDirPath + File.separator + key);
                                                        listener.loadStickers(file.getAbsolutePath(), position);
                                                        // Keeps the toggle in step with the panel the
                                                        // fragment now shows.
                                                        currentPath = file.getAbsolutePath();
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                        // A pack that cannot be unpacked fails as a failed download does.
                                                        onError(response);
                                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public final void onError(Response<File> response) {
                                                super.onError(response);
                                                holder.progressBar.stop();
                                                // The marker is cleared, matching the reset done for
                                                // every other pack.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).commit();
                                                selectedIndex = 0;

                                                File downloadFile = response.body();
                                                if (downloadFile != null && downloadFile.exists()) {
                                                    downloadFile.delete();
                                                }

                                                shinesDownloading = false;
                                                // Only the shines row is refreshed after the reset.
                                                notifyItemChanged(position);
                                            }
                                        });

                            } else {
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    case 6:
                    {
                        // "stars" gives the preference key stars, the archive stars.zip and the
                        // folder stickerDirPath/stars.
                        final String key = "stars";
                        String starsPath = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
                        final File starsDir = new File(stickerDirPath + File.separator + key);
                        // The same check as the other packs decides between opening and
                        // downloading.
                        if(starsDir.exists() && starsPath != null){
                            starsDownloading = false;

                            selectedIndex = position;
                            notifyDataSetChanged();

                            if (currentPath.equals(starsDir.getAbsolutePath())) {
                                listener.hideStickerPanel();
                                currentPath = "";
                            } else {
                                listener.loadStickers(starsDir.getAbsolutePath(), position);
                                currentPath = starsDir.getAbsolutePath();
                            }
                        }else{
                            // Taps on the stars tab do nothing while its request is pending.
                            if (starsDownloading) break;
                            if (AppConfig.isNetworkAvailable(context)) {
                                starsDownloading = true;

                                holder.progressBar.start();
                                final long[] downloadTimes = new long[2];
                                // Start of the stars download timing.
                                downloadTimes[0] = System.currentTimeMillis();
                                ((GetRequest) OkGo.get(downloadUrls[position]).tag(position))
                                        .execute(new FileCallback(
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                        .getAbsolutePath() + "/PhotoEditor", key + ".zip") {
                                            @Override
                                            public final void onSuccess(Response<File> response) {
                                                if (response.isSuccessful()) {
                                                    downloadTimes[1] = System.currentTimeMillis();
                                                    DownloadTimeReporter.reportDownloadTime(listener.getContext(), downloadTimes[1] - downloadTimes[0]);

                                                    try {
                                                        // Unpacking stars into the root is what creates
                                                        // stickerDirPath/stars.
                                                        ZipUtils.unzip(response.body().getAbsolutePath(), stickerDirPath);
                                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, response.body().getAbsolutePath()).commit();
                                                        holder.progressBar.stop();

                                                        File downloadFile = response.body();
                                                        if (downloadFile != null && downloadFile.exists()) {
                                                            downloadFile.delete();
                                                        }

                                                        // The flag is cleared so the redraw below shows no
                                                        // spinner for stars.
                                                        starsDownloading = false;

                                                        selectedIndex = position;
                                                        notifyDataSetChanged();
                                                        File file = new File(stickerDirPath + File.separator + key);
                                                        listener.loadStickers(file.getAbsolutePath(), position);
                                                        // Stored so the next tap on stars hides the panel.
                                                        currentPath = file.getAbsolutePath();
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                        // A pack that cannot be unpacked fails as a failed download does.
                                                        onError(response);
                                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public final void onError(Response<File> response) {
                                                super.onError(response);
                                                holder.progressBar.stop();
                                                // The cleared marker sends the next tap back through
                                                // the download branch.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).commit();
                                                selectedIndex = 0;

                                                File downloadFile = response.body();
                                                if (downloadFile != null && downloadFile.exists()) {
                                                    downloadFile.delete();
                                                }

                                                starsDownloading = false;
                                                // Redraws the stars row only.
                                                notifyItemChanged(position);
                                            }
                                        });

                            } else {
                                // The tap has no effect other than this message.
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                    // tabIcons has seven entries and cases 0 to 6 cover them all, so this branch
                    // is reached only if the array grows without a matching case.
                    default:
                        break;
                }
            }
        });
    }
}
