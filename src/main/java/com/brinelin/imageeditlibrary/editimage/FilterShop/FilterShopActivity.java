/*
 * Screen listing downloadable filter groups. onCreate wraps the loaded shop data in
 * FilterShopModel and gives it to a FilterGroupAdapter, whose listener sends download and apply
 * requests back here. A download request passes a free-space check and a network check, which may
 * ask before using mobile data; startDownload then fetches the group's zip into the app's filter
 * folder and reports through downloadListener. A connectivity receiver lives from onCreate to
 * onDestroy and clears the download marks when the network drops.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.image.AppConfig;
import com.base.common.image.StorageUtils;
import com.base.common.net.FileDownloader;
import com.base.common.net.NetworkUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;
import com.brinelin.imageeditlibrary.editimage.filterstore.FilterGroupAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterShopActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private RecyclerView filterGroupList;
    /**
     * One Toast is reused for both the network message and the completion message, so each new
     * message changes the text of the same toast.
     */
    private Toast toast;

    /**
     * When connectivity is lost, downloadedFilters is cleared and every row's downloaded flag is
     * set false, so all rows go back to their download state; when a network is present again,
     * only allowAutoDownload is set to true.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (!AppConfig.isNetworkAvailable(getApplicationContext())) {
                    if (groupAdapter != null) {
                        groupAdapter.downloadedFilters.clear();
                        Iterator<FilterGroupInfo> iterator = groupAdapter.filterList.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().downloaded = false;
                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                    showNetworkMessage();
                } else {
                    if (groupAdapter != null) {
                        groupAdapter.allowAutoDownload = true;
                    }
                }
            }
        }
    };

    private void showNetworkMessage() {
        if (toast == null) {
            toast = Toast.makeText(FilterShopActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT);
        } else {
            toast.setText(R.string.network_unavailable);
        }
        toast.show();
    }

    private FilterGroupAdapter groupAdapter;
    /**
     * Receives row actions from the adapter. onFilterDownload goes on only when isEnoughStorage
     * passes; that check shows its own low-space dialog when it fails.
     */
    private FilterGroupAdapter.OnFilterDownloadListener adapterListener = new FilterGroupAdapter.OnFilterDownloadListener() {
        @Override
        public void onFilterDownload(final FilterGroupInfo filterGroupInfo) {
            if (isEnoughStorage(filterGroupInfo.size)) {
                // Offline: allowAutoDownload is turned off, the list is refreshed and a dialog
                // offers the Wi-Fi settings; nothing is downloaded.
                if (!AppConfig.isNetworkAvailable(getApplicationContext())) {
                    if (groupAdapter != null) {
                        groupAdapter.allowAutoDownload = false;
                        groupAdapter.notifyDataSetChanged();
                    }
                    // Each dialog here appears only while this activity's window has focus;
                    // without focus the request ends with no feedback.
                    if (hasWindowFocus()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FilterShopActivity.this, R.style.AlertDialogTheme);
                        builder.setMessage(R.string.network_unavailable)
                                .setCancelable(false)
                                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                        dialog.cancel();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    final boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext());
                    final boolean isMobile = NetworkUtils.isMobileConnected(getApplicationContext());
                    // Mobile data without Wi-Fi needs a yes from the user first; Wi-Fi, or any
                    // other connected case, starts the download at once.
                    if (isMobile && !isWifi) {
                        // 消耗移动数据
                        if (hasWindowFocus()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FilterShopActivity.this, R.style.AlertDialogTheme);
                            builder.setMessage(R.string.download_by_data)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // The row is marked downloaded as soon as the download
                                            // starts; only onDownloadFailed and the connectivity
                                            // receiver set it back to false.
                                            filterGroupInfo.downloaded = true;
                                            startDownload(filterGroupInfo);
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        // wifi直接下载
                        filterGroupInfo.downloaded = true;
                        startDownload(filterGroupInfo);
                    }
                }
            }
        }

        @Override
        public void onFilterApply(String filterDirectory) {
            Intent intent = new Intent();
            intent.putExtra("apply_filter", filterDirectory);
            setResult(1, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_shop);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered before groupAdapter is created below, so the receiver's null checks cover a
        // broadcast that arrives right after registration.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        FilterShopLoader filterShopLoader = new FilterShopLoader();
        JsonFilterShopData filterShopData = filterShopLoader.loadFilterShopData(this.getApplicationContext());
        FilterShopModel filterShopModel = new FilterShopModel(filterShopData);
        new StringBuilder("filterShopModel: ").append(filterShopModel.toString());
        filterGroupList = (RecyclerView) findViewById(R.id.filter_group_lists);
        groupAdapter = new FilterGroupAdapter(this.getApplicationContext(), filterShopModel);
        groupAdapter.listener = adapterListener;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filterGroupList.setLayoutManager(linearLayoutManager);
        filterGroupList.setAdapter(groupAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // destroyed activity reachable.
        unregisterReceiver(networkReceiver);
    }

    /**
     * 判断磁盘空间是否足够
     */
    private boolean isEnoughStorage(String filterGroupSize) {
        // Free space is measured in bytes on the data directory and compared with the group size,
        // which is read as megabytes.
        long avaliableSize = StorageUtils.getAvailableBytes(Environment.getDataDirectory());
        String storage = Formatter.formatFileSize(this.getApplicationContext(), avaliableSize);
        // Only the text before the first "M" is parsed: "20M" becomes 20 × 1024 × 1024 = 20971520
        // bytes. A size that does not start with a number makes parseFloat throw.
        String[] splitStorageString = filterGroupSize.split("M");
        float enoughStorage = Float.parseFloat(splitStorageString[0]);
        float enoughMemory = enoughStorage * 1024f * 1024f;
        new StringBuilder("待下载的滤镜组大小： ").append(enoughStorage).append("M");
        // Equal sizes pass; only strictly less free space shows the storage-settings dialog and
        // returns false.
        if (avaliableSize < enoughMemory) {
            // 磁盘不足
            if (hasWindowFocus()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setMessage(R.string.have_not_enough_storage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
            return false;
        }
        return true;
    }

    /**
     * 开始下载所选的filterGroupInfo对应的滤镜组
     */
    final void startDownload(FilterGroupInfo filterGroupInfo) {
        String filterGroupClassName = filterGroupInfo.className;
        String filterGroupName = filterGroupInfo.groupName;
        String filterGroupLocalDirectory = filterGroupInfo.localDirectory;
        String filterGroupAddress = filterGroupInfo.zipUrl;

        if (filterGroupInfo == null) {
            throw new RuntimeException("filterGroupInfo = null !");
        }

        String filterGroup = filterGroupInfo.localDirectory;

        // The per-file URL list serves only as a guard here: an unknown directory, or one with no
        // LUT names, throws before any request. The request itself fetches the group's zipUrl.
        String[] filterGroupKey = FilterShop.getGroupFileNames(filterGroup);
        List<String> filterGroupUrl = null;
        if (filterGroupKey != null) {
            filterGroupUrl = new ArrayList<String>();
            for (String filter : filterGroupKey) {
                String url = "http://203.0.113.10/camera_filter/Lut/" + filterGroup + File.separator + filter;
                if (url != null) {
                    filterGroupUrl.add(url);
                }
            }
        }

        if (filterGroupUrl == null || filterGroupUrl.size() == 0) {
            throw new RuntimeException("filterGroupUrl = null || filterGroupUrl.size() == 0  !!!");
        }

        // The target is <app files dir>/filter/<localDirectory>, the folder
        // FilterShop.getFilterPaths builds paths in; mkdirs also creates any missing parent
        // folders.
        String filterPath = this.getFilesDir().getAbsolutePath();

        if (filterGroupLocalDirectory == null) {
            throw new RuntimeException("filterGroupLocalDirectory = null !");
        }

        String dir = "filter" + "/" + filterGroupLocalDirectory;
        String direstory = filterPath + File.separator + dir;
        File path = new File(direstory);
        if (!path.exists()) {
            path.mkdirs();
        }
        FileDownloader downloader = FileDownloader.getInstance(this.getApplicationContext());
        FileDownloader.DownloadListener listener = this.downloadListener;
        // downloadName is the text shown in the completion toast; class "Food" and group "A" give
        // "Food - A". The request is tagged with the local directory, and UnzipCallback gets the
        // folder twice, the zip name <directory>.zip, the listener, that display name, and the
        // directory again as the flag that the listener callbacks match rows against.
        String downloadName = filterGroupClassName + " - " + filterGroupName;
        ((GetRequest) OkGo.get(filterGroupAddress).tag(filterGroupLocalDirectory))
                .execute(new FileDownloader.UnzipCallback(downloader,
                        direstory,
                        filterGroupLocalDirectory + ".zip",
                        direstory,
                        listener, downloadName, filterGroupLocalDirectory));
    }

    /**
     * onAllDownloaded posts its UI work with runOnUiThread, so the toast, the adapter update and
     * the preference write run on the main thread.
     */
    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onAllDownloaded(final String name, final String flag) {
            new StringBuilder("flag: ").append(flag).append(" 全部下载完成！");
            FilterShopActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(FilterShopActivity.this, name + " finished ！", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(name + " finished !");
                    }
                    toast.show();
                    if (groupAdapter != null) {
                        groupAdapter.markDownloaded(flag);
                    }
                    // Stores 1 under the group's directory name in default shared preferences, so
                    // the finished group stays recorded after the app restarts; apply writes in
                    // the background.
                    PreferenceManager
                            .getDefaultSharedPreferences(FilterShopActivity.this.getApplicationContext())
                            .edit()
                            .putInt(flag, 1)
                            .apply();
                }
            });
        }

        @Override
        public void onDownloadFailed(String flag) {
            // the group's row returns to its download state
            for (FilterGroupInfo info : groupAdapter.filterList) {
                // Rows are matched by local directory, which is the flag passed to UnzipCallback;
                // each match is reset and removed from downloadedFilters before the list is
                // refreshed.
                if (flag.equals(info.localDirectory)) {
                    info.downloaded = false;
                    groupAdapter.downloadedFilters.remove(info);
                }
            }
            groupAdapter.notifyDataSetChanged();
            showNetworkMessage();
        }
    };

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
    }

    /**
     * overridePendingTransition, called right after finish, replaces the default exit animation
     * with this pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.activity_stay_alpha_in, R.anim.activity_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name goes to onPageEnd in onPause, pairing the two calls.
        MobclickAgent.onPageStart("FilterShopActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FilterShopActivity");
        MobclickAgent.onPause(this);
    }

}
