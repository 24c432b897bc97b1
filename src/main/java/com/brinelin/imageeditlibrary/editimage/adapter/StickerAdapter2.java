/*
 * Builds the tab strip of a sticker picker with seven icon tabs: tab 0 shows a sticker set at a
 * fixed relative path, and tabs 1 to 6 each show a set that is first downloaded as a zip archive,
 * unpacked into app-private storage and then handed to StickerFragment. The adapter position is
 * the shared key: it picks the icon in tabIcons, the archive URL in downloadUrls, and a branch in
 * both switch statements of onBindViewHolder. Download state lives in two places that are read
 * together: a boolean flag per category for a request in flight, and a default SharedPreferences
 * entry per category that becomes non-null once an archive has been unpacked. Taps change
 * currentPath and selectedPosition, then call notify methods so that rebinding redraws the
 * highlight and the spinners.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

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

import com.base.common.image.DownloadTimeReporter;
import com.base.common.image.AppConfig;
import com.base.common.image.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.progress.loading.rotate.RotateLoading;

import java.io.File;

/**
 * <p/>
 * 描述：编辑图片时，贴纸显示Adapter
 */
public final class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Relative sticker path for tab 0, passed as is to StickerFragment.showStickers. Only index 0
     * is read, by case 0 of the click handler, and currentPath starts equal to it.
     */
    public static final String[] stickerPaths = {
            "stickers/watermark",
    };
    public static final String[] previewNames = {
            "emoji_00.png",
            "people_00.png"
    };
    /**
     * Index of the highlighted tab, from 0 to 6. onBindViewHolder compares it with each row's
     * position, so a new value shows on screen only once the affected rows are rebound.
     */
    public int selectedPosition = 0;
    /**
     * Path of the set now shown, or an empty string after a tap cleared it. A tap whose path
     * equals this value clears the stickers instead of showing them again, which turns each tab
     * into a toggle. It starts as stickerPaths[0], so the first tap on tab 0 takes the clear
     * branch and empties it, and the second tap shows the set.
     */
    public String currentPath = stickerPaths[0];

    /**
     * One drawable per tab. Its length fixes getItemCount at 7, and its order must match the case
     * numbers in both switch statements and the indices of downloadUrls, because all three are
     * looked up by the same adapter position.
     */
    private int[] tabIcons = new int[]{
            R.drawable.ic_tab_watermark,
            R.drawable.ic_tab_emojis,
            R.drawable.ic_tab_face,
            R.drawable.ic_tab_glass,
            R.drawable.ic_tab_heart,
            R.drawable.ic_tab_shines,
            R.drawable.ic_tab_stars,
    };

    /**
     * Common prefix for the category archives listed in downloadUrls.
     */
    private final String baseUrl = "http://203.0.113.10/camera/emoji/";
    /**
     * Absolute folder under the app's private files directory where archives are unpacked. Each
     * category ends up in a subfolder named after it; for tab 2 that is stickerDir followed by
     * /face.
     */
    private final String stickerDir;
    /**
     * Archive URL for each tab, indexed by adapter position. Entry 0 is never requested, because
     * case 0 of the click handler reads stickerPaths instead. Entries 1 to 6 end in the same name
     * that the matching case uses for its preference key, its extracted folder and its local zip
     * file name.
     */
    public String[] downloadUrls = {
            "null",
            baseUrl + "emojis.zip",
            baseUrl + "face.zip",
            baseUrl + "glass.zip",
            baseUrl + "heart.zip",
            baseUrl + "shines.zip",
            baseUrl + "stars.zip",
    };

    /**
     * Taken from the fragment once, in the constructor, and used for preferences, network checks
     * and toasts.
     */
    private Context context;
    /**
     * Receives showStickers and clearStickers calls, and also acts as the Glide lifecycle owner
     * for icon loads.
     */
    private StickerFragment fragment;
    /**
     * Same folder as stickerDir. onBindViewHolder checks that it still exists before it trusts the
     * saved download markers.
     */
    private File stickerDirectory;

    // 各分类是否正在下载
    private boolean emojiLoading = false;
    /**
     * Per-category in-flight flags, with the emoji flag declared just before this one. Each flag
     * is set to true right before its request starts. It goes back to false in onError, after a
     * successful unpack, in the unpack catch block, and when a tap finds the set already on disk.
     * While a flag is true, taps on that tab do nothing, and binding shows the spinner as long as
     * the matching preference is still null.
     */
    private boolean faceLoading = false;
    private boolean glassLoading = false;
    private boolean heartLoading = false;
    private boolean shinesLoading = false;
    private boolean starsLoading = false;

    /**
     * Resolves the context and the sticker folder once. The fragment therefore has to be attached
     * when the adapter is built, since getFilesDir is called on the context it returns. mkdirs
     * creates any missing levels of the path, and its result is not checked.
     */
    public StickerAdapter2(StickerFragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();

        // Plain string concatenation with slashes, giving the path of getFilesDir() followed by
        // two fixed folder levels, the last one being Sticker.
        stickerDir = (context).getFilesDir() + "/" + "Scamera" + "/Sticker";

        stickerDirectory = new File(stickerDir);
        // Creates the folder only when it is missing. An existing folder and the sets already
        // unpacked in it are left as they are.
        if (stickerDirectory != null && !stickerDirectory.exists()){
            stickerDirectory.mkdirs();
        }
    }

    /**
     * One row per tab icon, so positions run from 0 to 6.
     */
    @Override
    public int getItemCount() {
        return tabIcons.length;
    }

    /**
     * Every row uses the same layout and view type. The view is inflated without being attached so
     * that RecyclerView can add it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_sticker_type_item,
                parent,
                false
        );
        return new StickerViewHolder(view);
    }

    /**
     * Redraws one tab from adapter state: its icon, its highlight, its spinner, and a new click
     * listener. Binding runs again after every notify call in this class, so this is where
     * selectedPosition, the loading flags and the preference markers become visible. The listener
     * captures this bind's position and holder, so a download started by a tap keeps updating the
     * holder it was started from.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns StickerViewHolder.
        final StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        stickerHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Icons come from drawable resources and are not written to Glide's disk cache. The
        // placeholder shows until the resource arrives, and dontAnimate avoids a fade each time
        // the row is rebound.
        Glide.with(fragment).load(tabIcons[position]).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(stickerHolder.iconView);

        // Only the row matching selectedPosition gets the highlight. Passing 0 below removes any
        // background that a recycled view carried over.
        if (selectedPosition == position) {
            stickerHolder.itemLayout.setBackgroundResource(R.drawable.shape_filter_item_bg_sticker);
        } else {
            stickerHolder.itemLayout.setBackgroundResource(0);
        }

        //清除缓存数据
        if(stickerDirectory != null && !stickerDirectory.exists()){
            // When the sticker folder has disappeared, the saved markers name sets that are no
            // longer on disk. The spinner is stopped and all six markers are reset to null, so the
            // switch below shows a spinner only for a category whose flag is still true, and the
            // next tap on any category downloads again.
            stickerHolder.progressBar.stop();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face",null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass",null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart",null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines",null).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars",null).commit();
        }

        //判断是否下载中或者已存在
        switch(position){
            // Tab 0 has no download, so its spinner is always stopped.
            case 0:
                stickerHolder.progressBar.stop();
                break;
            case 1:
                // The spinner runs only while the marker is null and a request for this category
                // is in flight. A stored marker means the set was unpacked, so a spinner left over
                // from a recycled row is stopped. Cases 2 to 6 apply the same rule with their own
                // key and flag.
                String emoji = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis",null);
                if(emoji == null){
                    if(emojiLoading){
                        stickerHolder.progressBar.start();
                    }else{
                        stickerHolder.progressBar.stop();
                    }
                }else{
                    stickerHolder.progressBar.stop();
                }
                break;
            case 2:
                // Key face paired with faceLoading; apart from the names, this case follows the
                // same logic as case 1.
                String face = PreferenceManager.getDefaultSharedPreferences(context).getString("face",null);
                if(face == null) {
                    if (faceLoading) {
                        stickerHolder.progressBar.start();
                    } else {
                        stickerHolder.progressBar.stop();
                    }
                }else{
                    stickerHolder.progressBar.stop();
                }
                break;
            case 3:
                // Key glass paired with glassLoading.
                String glass = PreferenceManager.getDefaultSharedPreferences(context).getString("glass",null);
                if(glass == null){
                    if(glassLoading){
                        stickerHolder.progressBar.start();
                    }else{
                        stickerHolder.progressBar.stop();
                    }
                }else{
                    stickerHolder.progressBar.stop();
                }
                break;
            case 4:
                // Key heart paired with heartLoading.
                String heart = PreferenceManager.getDefaultSharedPreferences(context).getString("heart",null);
                if(heart == null){
                    if(heartLoading){
                        stickerHolder.progressBar.start();
                    }else{
                        stickerHolder.progressBar.stop();
                    }
                }else{
                    stickerHolder.progressBar.stop();
                }
                break;
            case 5:
                // Key shines paired with shinesLoading.
                String shines = PreferenceManager.getDefaultSharedPreferences(context).getString("shines",null);
                if(shines == null){
                    if(shinesLoading){
                        stickerHolder.progressBar.start();
                    }else{
                        stickerHolder.progressBar.stop();
                    }
                }else{
                    stickerHolder.progressBar.stop();
                }
                break;
            case 6:
                // Key stars paired with starsLoading, the last tab, whose index is tabIcons.length
                // minus one.
                String stars = PreferenceManager.getDefaultSharedPreferences(context).getString("stars",null);
                if(stars == null){
                    if(starsLoading){
                        stickerHolder.progressBar.start();
                    }else{
                        stickerHolder.progressBar.stop();
                    }
                }else{
                    stickerHolder.progressBar.stop();
                }
                break;
        }

        // Each bind replaces the previous listener. The switch on the captured position sends the
        // tap either to tab 0's fixed path or to the check-then-download flow of tabs 1 to 6.
        stickerHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(position){
                    case 0:{
                        // The old selected index is overwritten before the refresh, so every row
                        // is rebound, which also removes the highlight from the tab selected
                        // before.
                        selectedPosition = position;
                        //刷新列表选中状态
                        notifyDataSetChanged();

                        //重新加载指定路径下的所有贴纸
                        String path = stickerPaths[position];

                        // 如果当前路径等于点击的 Path 则清空显示
                        if (currentPath.equals(path)) {
                            // Example: currentPath is stickers/watermark and tab 0 is tapped. The
                            // path matches, so the stickers are cleared and currentPath becomes
                            // empty. A second tap no longer matches, so it shows the set again and
                            // stores the path.
                            fragment.clearStickers();
                            currentPath = "";
                        } else {
                            fragment.showStickers(path, position);
                            currentPath = path;
                        }
                    }break;
                    case 1:{
                        // Both checks must pass before the set counts as present. The preference
                        // marker shows that an unpack finished, and the folder check catches a
                        // folder removed since then. If either one fails, the tap goes to the
                        // download branch.
                        String emoji = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis",null);
                        File stickerFile = new File(stickerDir + File.separator + "emojis");
                        //判断文件是否存在,存在直接加载
                        if(stickerFile.exists() && emoji != null){
                            emojiLoading = false;
                            // A set already on disk is selected and toggled the same way as tab 0,
                            // except that its path is absolute.
                            selectedPosition = position;
                            //刷新列表选中状态
                            notifyDataSetChanged();

                            //重新加载指定路径下的所有贴纸
                            String path = stickerFile.getAbsolutePath();

                            // 如果当前路径等于点击的 Path 则清空显示
                            if (currentPath.equals(path)) {
                                fragment.clearStickers();
                                currentPath = "";
                            } else {
                                // The absolute folder path stored here is what the next tap
                                // compares against, so tapping the same tab again clears the
                                // display.
                                fragment.showStickers(path, position);
                                currentPath = path;
                            }
                        }else{
                            // A tap while this category's flag is set leaves the switch without
                            // doing anything, which stops repeated taps from starting a second
                            // request for the same category.
                            if(emojiLoading) break;
                            // With no connection, the tap only shows a toast. The flag and the
                            // spinner are left untouched, so a later tap tries again.
                            boolean network = AppConfig.isNetworkAvailable(context);
                            if(network){
                                // The flag is set before the request starts, so a rebind in the
                                // meantime keeps the spinner running. The spinner is also started
                                // directly on this holder so it appears at once.
                                emojiLoading = true;

                                stickerHolder.progressBar.start();
                                // A two-slot array holds the start and end times, because the
                                // anonymous callback can only capture effectively final locals yet
                                // has to write the end time. For example, a start of 1000 ms and
                                // an end of 3500 ms reports 2500 ms.
                                final long[] s = new long[2];
                                s[0] = System.currentTimeMillis();
                                //没有数据,通过网络加载
                                GetRequest<File> request = OkGo.<File>get(downloadUrls[position]).tag(position);
                                // FileCallback saves the body as emojis.zip in a folder under the
                                // public Downloads directory, not in stickerDir. That file is only
                                // a temporary archive: onError deletes it, and onSuccess deletes
                                // it after unpacking.
                                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "PhotoEditor", "emojis.zip") {
                                    @Override
                                    public void onError(Response<File> response) {
                                        // Rolls back the download state. The marker stays null,
                                        // the selection falls back to tab 0, the flag is cleared
                                        // so the tab accepts taps again, and only this row is
                                        // redrawn, with its spinner stopped.
                                        super.onError(response);
                                        stickerHolder.progressBar.stop();
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).commit();
                                        selectedPosition = 0;
                                        // The body is the partly written file, if there is one.
                                        // The null check covers an error that produced no file,
                                        // and deleting a partial file means the next attempt
                                        // starts from nothing.
                                        File file = response.body();
                                        //下载失败,删除文件,影响下次下载
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }

                                        emojiLoading = false;
                                        //刷新当前项
                                        notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        // A response that does not report success is ignored here.
                                        if(response.isSuccessful() ){
                                            s[1] = System.currentTimeMillis();
                                            // The elapsed milliseconds, end minus start, are
                                            // reported before unpacking, so the figure covers the
                                            // transfer only.
                                            DownloadTimeReporter.reportDownloadTime(fragment.getContext(), s[1] - s[0]);
                                            try{
                                                //下载成功,解压到指定目录
                                                ZipUtils.unzip(response.body().getAbsolutePath(), stickerDir);
                                                // The stored value is the archive's path, and that
                                                // file is deleted a few lines later. Code only ever
                                                // checks whether the key is null, so the value works
                                                // as a done marker. It is written only after unzip
                                                // returned without throwing, so a failed unpack
                                                // leaves the tab counted as not downloaded.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",response.body().getAbsolutePath()).commit();
                                                stickerHolder.progressBar.stop();
                                                File file = response.body();
                                                //删除压缩包
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }

                                                emojiLoading = false;
                                                // After the unpack, the new set is selected and
                                                // shown directly, without the currentPath toggle
                                                // used for sets already on disk.
                                                selectedPosition = position;
                                                //刷新列表选中状态
                                                notifyDataSetChanged();

                                                //重新加载指定路径下的所有贴纸
                                                File directory = new File(stickerDir + File.separator + "emojis");
                                                // This folder name has to match the top-level folder
                                                // inside the archive, because unzip targets
                                                // stickerDir itself and the set is then looked up at
                                                // stickerDir/emojis.
                                                String path = directory.getAbsolutePath();
                                                fragment.showStickers(path, position);
                                                currentPath = directory.getAbsolutePath();
                                            }catch(Exception e){
                                                // An unpack failure clears only the flag. The marker
                                                // stays null, so the next tap downloads the archive
                                                // again.
                                                e.printStackTrace();
                                                emojiLoading = false;
                                            }
                                        }
                                    }
                                });

                            }else{
                                Toast.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            }

                        }
                    }break;
                    case 2:{
                        // Same flow as tab 1, using the key face, the folder face, the archive
                        // face.zip and the faceLoading flag. Only these names differ, so a change
                        // to one category's flow has to be repeated in all six cases.
                        String face = PreferenceManager.getDefaultSharedPreferences(context).getString("face",null);
                        File stickerFile = new File(stickerDir + File.separator + "face");
                        //判断文件是否存在,存在直接加载
                        if(stickerFile.exists() && face != null){
                            faceLoading = false;
                            selectedPosition = position;
                            //刷新列表选中状态
                            notifyDataSetChanged();

                            //重新加载指定路径下的所有贴纸
                            String path = stickerFile.getAbsolutePath();

                            // 如果当前路径等于点击的 Path 则清空显示
                            if (currentPath.equals(path)) {
                                fragment.clearStickers();
                                currentPath = "";
                            } else {
                                fragment.showStickers(path, position);
                                currentPath = path;
                            }
                        }else{
                            // As in tab 1, a tap while face is downloading does nothing.
                            if(faceLoading) break;
                            boolean network = AppConfig.isNetworkAvailable(context);
                            if(network){
                                faceLoading = true;
                                stickerHolder.progressBar.start();
                                final long[] s = new long[2];
                                s[0] = System.currentTimeMillis();
                                //没有数据,通过网络加载
                                GetRequest<File> request = OkGo.<File>get(downloadUrls[position]).tag(position);
                                // The temporary archive for this tab is face.zip, in the same
                                // Downloads subfolder the other categories use, so each category
                                // writes a different file name.
                                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "PhotoEditor", "face.zip") {

                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        stickerHolder.progressBar.stop();
                                        // Keeps the face marker null so both binding and the next
                                        // tap treat the set as missing.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face",null).commit();
                                        selectedPosition = 0;
                                        File file = response.body();
                                        //下载失败,删除文件,影响下次下载
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }

                                        faceLoading = false;
                                        //刷新当前项
                                        notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        if(response.isSuccessful() ){
                                            s[1] = System.currentTimeMillis();
                                            DownloadTimeReporter.reportDownloadTime(fragment.getContext(), s[1] - s[0]);
                                            try{
                                                //下载成功,解压到指定目录
                                                ZipUtils.unzip(response.body().getAbsolutePath(), stickerDir);
                                                // Marker for face, written only after a successful
                                                // unpack.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("face",response.body().getAbsolutePath()).commit();
                                                stickerHolder.progressBar.stop();
                                                File file = response.body();
                                                //删除压缩包
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }

                                                faceLoading = false;
                                                selectedPosition = position;
                                                //刷新列表选中状态
                                                notifyDataSetChanged();

                                                //重新加载指定路径下的所有贴纸
                                                File directory = new File(stickerDir + File.separator + "face");
                                                String path = directory.getAbsolutePath();
                                                fragment.showStickers(path, position);
                                                currentPath = directory.getAbsolutePath();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                                faceLoading = false;
                                            }
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }break;
                    case 3:{
                        // Same flow as tab 1, using the key glass, the folder glass, the archive
                        // glass.zip and the glassLoading flag.
                        String glass = PreferenceManager.getDefaultSharedPreferences(context).getString("glass",null);
                        File stickerFile = new File(stickerDir + File.separator + "glass");
                        //判断文件是否存在,存在直接加载
                        if(stickerFile.exists() && glass != null){
                            glassLoading = false;
                            selectedPosition = position;
                            //刷新列表选中状态
                            notifyDataSetChanged();

                            //重新加载指定路径下的所有贴纸
                            String path = stickerFile.getAbsolutePath();

                            // 如果当前路径等于点击的 Path 则清空显示
                            if (currentPath.equals(path)) {
                                fragment.clearStickers();
                                currentPath = "";
                            } else {
                                fragment.showStickers(path, position);
                                currentPath = path;
                            }
                        }else{
                            if(glassLoading) break;
                            boolean network = AppConfig.isNetworkAvailable(context);
                            if(network){
                                // Set before execute, so a rebind in the meantime shows the
                                // spinner for glass.
                                glassLoading = true;
                                stickerHolder.progressBar.start();
                                final long[] s = new long[2];
                                s[0] = System.currentTimeMillis();
                                //没有数据,通过网络加载
                                GetRequest<File> request = OkGo.<File>get(downloadUrls[position]).tag(position);
                                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "PhotoEditor", "glass.zip") {

                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        stickerHolder.progressBar.stop();
                                        // The glass marker stays null after a failure, which means
                                        // the next tap downloads again.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass",null).commit();
                                        selectedPosition = 0;
                                        File file = response.body();
                                        //下载失败,删除文件,影响下次下载
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }

                                        glassLoading = false;
                                        //刷新当前项
                                        notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        if(response.isSuccessful() ){
                                            s[1] = System.currentTimeMillis();
                                            // Reports the transfer time for glass in milliseconds,
                                            // measured from s[0] to s[1].
                                            DownloadTimeReporter.reportDownloadTime(fragment.getContext(), s[1] - s[0]);
                                            try{
                                                //下载成功,解压到指定目录
                                                ZipUtils.unzip(response.body().getAbsolutePath(), stickerDir);
                                                // Non-null marker for glass; the archive path it
                                                // holds is deleted just below.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glass",response.body().getAbsolutePath()).commit();
                                                stickerHolder.progressBar.stop();
                                                File file = response.body();
                                                //删除压缩包
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }

                                                glassLoading = false;
                                                selectedPosition = position;
                                                //刷新列表选中状态
                                                notifyDataSetChanged();

                                                //重新加载指定路径下的所有贴纸
                                                File directory = new File(stickerDir + File.separator + "glass");
                                                String path = directory.getAbsolutePath();
                                                fragment.showStickers(path, position);
                                                currentPath = directory.getAbsolutePath();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                                glassLoading = false;
                                            }
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }break;
                    case 4:{
                        // Same flow as tab 1, using the key heart, the folder heart, the archive
                        // heart.zip and the heartLoading flag.
                        String heart = PreferenceManager.getDefaultSharedPreferences(context).getString("heart",null);
                        File stickerFile = new File(stickerDir + File.separator + "heart");
                        //判断文件是否存在,存在直接加载
                        if(stickerFile.exists() && heart != null){
                            heartLoading = false;
                            selectedPosition = position;
                            //刷新列表选中状态
                            notifyDataSetChanged();

                            //重新加载指定路径下的所有贴纸
                            String path = stickerFile.getAbsolutePath();

                            // 如果当前路径等于点击的 Path 则清空显示
                            if (currentPath.equals(path)) {
                                fragment.clearStickers();
                                currentPath = "";
                            } else {
                                fragment.showStickers(path, position);
                                currentPath = path;
                            }
                        }else{
                            if(heartLoading) break;
                            // With no connection, heartLoading stays false, so a later tap can
                            // start the download.
                            boolean network = AppConfig.isNetworkAvailable(context);
                            if(network){
                                heartLoading = true;
                                stickerHolder.progressBar.start();
                                final long[] s = new long[2];
                                s[0] = System.currentTimeMillis();
                                //没有数据,通过网络加载
                                GetRequest<File> request = OkGo.<File>get(downloadUrls[position]).tag(position);
                                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "PhotoEditor", "heart.zip") {

                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        stickerHolder.progressBar.stop();
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart",null).commit();
                                        // As in every category's error path, the selection falls
                                        // back to tab 0.
                                        selectedPosition = 0;
                                        File file = response.body();
                                        //下载失败,删除文件,影响下次下载
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }

                                        heartLoading = false;
                                        //刷新当前项
                                        notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        if(response.isSuccessful() ){
                                            s[1] = System.currentTimeMillis();
                                            DownloadTimeReporter.reportDownloadTime(fragment.getContext(), s[1] - s[0]);
                                            try{
                                                //下载成功,解压到指定目录
                                                ZipUtils.unzip(response.body().getAbsolutePath(), stickerDir);
                                                // Non-null marker for heart, written only after
                                                // unzip returned.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heart",response.body().getAbsolutePath()).commit();
                                                stickerHolder.progressBar.stop();
                                                File file = response.body();
                                                //删除压缩包
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }

                                                heartLoading = false;
                                                selectedPosition = position;
                                                //刷新列表选中状态
                                                notifyDataSetChanged();

                                                //重新加载指定路径下的所有贴纸
                                                File directory = new File(stickerDir + File.separator + "heart");
                                                String path = directory.getAbsolutePath();
                                                fragment.showStickers(path, position);
                                                currentPath = directory.getAbsolutePath();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                                heartLoading = false;
                                            }
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }break;
                    case 5:{
                        // Same flow as tab 1, using the key shines, the folder shines, the archive
                        // shines.zip and the shinesLoading flag.
                        String shines = PreferenceManager.getDefaultSharedPreferences(context).getString("shines",null);
                        File stickerFile = new File(stickerDir + File.separator + "shines");
                        //判断文件是否存在,存在直接加载
                        if(stickerFile.exists() && shines != null){
                            shinesLoading = false;
                            selectedPosition = position;
                            //刷新列表选中状态
                            notifyDataSetChanged();

                            //重新加载指定路径下的所有贴纸
                            String path = stickerFile.getAbsolutePath();

                            // 如果当前路径等于点击的 Path 则清空显示
                            if (currentPath.equals(path)) {
                                fragment.clearStickers();
                                currentPath = "";
                            } else {
                                fragment.showStickers(path, position);
                                currentPath = path;
                            }
                        }else{
                            // A tap while shines is downloading leaves the switch without doing
                            // anything.
                            if(shinesLoading) break;
                            boolean network = AppConfig.isNetworkAvailable(context);
                            if(network){
                                shinesLoading = true;
                                stickerHolder.progressBar.start();
                                final long[] s = new long[2];
                                s[0] = System.currentTimeMillis();
                                //没有数据,通过网络加载
                                GetRequest<File> request = OkGo.<File>get(downloadUrls[position]).tag(position);
                                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "PhotoEditor", "shines.zip") {

                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        stickerHolder.progressBar.stop();
                                        // Keeps the shines marker null after a failed request.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines",null).commit();
                                        selectedPosition = 0;
                                        File file = response.body();
                                        //下载失败,删除文件,影响下次下载
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }

                                        shinesLoading = false;
                                        //刷新当前项
                                        notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        if(response.isSuccessful() ){
                                            s[1] = System.currentTimeMillis();
                                            DownloadTimeReporter.reportDownloadTime(fragment.getContext(), s[1] - s[0]);
                                            try{
                                                //下载成功,解压到指定目录
                                                ZipUtils.unzip(response.body().getAbsolutePath(), stickerDir);
                                                // Non-null marker for shines, written only after a
                                                // successful unpack.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shines",response.body().getAbsolutePath()).commit();
                                                stickerHolder.progressBar.stop();
                                                File file = response.body();
                                                //删除压缩包
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }

                                                shinesLoading = false;
                                                selectedPosition = position;
                                                //刷新列表选中状态
                                                notifyDataSetChanged();

                                                //重新加载指定路径下的所有贴纸
                                                File directory = new File(stickerDir + File.separator + "shines");
                                                String path = directory.getAbsolutePath();
                                                fragment.showStickers(path, position);
                                                currentPath = directory.getAbsolutePath();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                                shinesLoading = false;
                                            }
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }break;
                    case 6:{
                        // Same flow as tab 1, using the key stars, the folder stars, the archive
                        // stars.zip and the starsLoading flag; this is the last tab.
                        String stars = PreferenceManager.getDefaultSharedPreferences(context).getString("stars",null);
                        File stickerFile = new File(stickerDir + File.separator + "stars");
                        //判断文件是否存在,存在直接加载
                        if(stickerFile.exists() && stars != null){
                            starsLoading = false;
                            selectedPosition = position;
                            //刷新列表选中状态
                            notifyDataSetChanged();

                            //重新加载指定路径下的所有贴纸
                            String path = stickerFile.getAbsolutePath();

                            // 如果当前路径等于点击的 Path 则清空显示
                            if (currentPath.equals(path)) {
                                fragment.clearStickers();
                                currentPath = "";
                            } else {
                                fragment.showStickers(path, position);
                                currentPath = path;
                            }
                        }else{
                            if(starsLoading) break;
                            boolean network = AppConfig.isNetworkAvailable(context);
                            if(network){
                                // Set before execute, so a rebind in the meantime shows the
                                // spinner for stars.
                                starsLoading = true;
                                stickerHolder.progressBar.start();
                                final long[] s = new long[2];
                                s[0] = System.currentTimeMillis();
                                //没有数据,通过网络加载
                                GetRequest<File> request = OkGo.<File>get(downloadUrls[position]).tag(position);
                                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "PhotoEditor", "stars.zip") {

                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        stickerHolder.progressBar.stop();
                                        // Keeps the stars marker null after a failure, so the next
                                        // tap downloads again.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars",null).commit();
                                        selectedPosition = 0;
                                        File file = response.body();
                                        //下载失败,删除文件,影响下次下载
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }

                                        starsLoading = false;
                                        //刷新当前项
                                        notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        if(response.isSuccessful() ){
                                            s[1] = System.currentTimeMillis();
                                            DownloadTimeReporter.reportDownloadTime(fragment.getContext(), s[1] - s[0]);
                                            try{
                                                //下载成功,解压到指定目录
                                                ZipUtils.unzip(response.body().getAbsolutePath(), stickerDir);
                                                // Non-null marker for stars, written only after
                                                // unzip returned.
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stars",response.body().getAbsolutePath()).commit();
                                                stickerHolder.progressBar.stop();
                                                File file = response.body();
                                                //删除压缩包
                                                if (file != null && file.exists()) {
                                                    file.delete();
                                                }

                                                starsLoading = false;
                                                selectedPosition = position;
                                                //刷新列表选中状态
                                                notifyDataSetChanged();

                                                //重新加载指定路径下的所有贴纸
                                                File directory = new File(stickerDir + File.separator + "stars");
                                                String path = directory.getAbsolutePath();
                                                fragment.showStickers(path, position);
                                                currentPath = directory.getAbsolutePath();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                                // Clears only the flag, so a later tap fetches
                                                // stars.zip again.
                                                starsLoading = false;
                                            }
                                        }
                                    }
                                });

                            }else{
                                Toast.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }break;
                }
            }
        });
    }

    /**
     * Holds the three views of one tab row: the frame that carries the selection background, the
     * icon that receives taps, and the loading spinner that binding starts and stops.
     */
    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemLayout;
        public ImageView iconView;
        public RotateLoading progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            // The ids must exist in view_sticker_type_item; if one is missing, findViewById
            // returns null and the matching field stays null.
            itemLayout = (FrameLayout) itemView.findViewById(R.id.sticker_item_layout);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        }
    }
}
