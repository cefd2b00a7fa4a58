/*
 * Shows the download screen, with a list of unfinished download tasks from DownloadService and a
 * list of finished files read from a directory. onCreate fetches all tasks, sorts them newest id
 * first, and keeps those whose kind is not 1. It then drops tasks named in the "rename_list" value
 * and tasks that match the stored-list rule, and hands the rest to DownloadAdapter. The registered
 * taskListener redraws a row on each progress report by following the task's weak reference back
 * to its DownloadViewHolder and checking viewHolderTasks, which onBindViewHolder fills. When a
 * task reaches FINISH, its row is removed, the badge count drops by one and loadDownloadedFiles
 * rebuilds the finished list; onDestroy releases every task and shuts the service down.
 */
package com.valvonex.videodownloader.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.app.DemoApplication;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.gson.Gson;

import app.download.ServiceRegistry;
import app.download.log.Logger;
import core.download.task.DownloadInfo;
import app.download.core.DownloadListener;
import app.download.core.service.DownloadListenerRegistry;
import app.download.core.service.DownloadService;
import app.ui.adapter.DownloadedAdapter;
import app.model.DownloadBadge;
import app.types.FileListType;
import core.video.downloader.sort.FileComparator;
import core.video.downloader.util.FormatUtils;
import app.ui.GridSpacingDecoration;

import d.v.t;

import e.g.b.b.e.a.co;
import e.g.b.b.e.a.f20;
import e.g.b.b.e.a.gn;
import e.g.b.b.e.a.jn;
import e.g.b.b.e.a.l50;
import e.g.b.b.e.a.ln;
import e.g.b.b.e.a.lq;
import e.g.b.b.e.a.mq;
import e.g.b.b.e.a.nm;
import e.g.b.b.e.a.rl;
import e.g.b.b.e.a.yp;
import e.g.b.b.e.a.zp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StartDownloadActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView downloadingRecycler, downloadedRecycler;
    public DownloadAdapter adapter;
    public ImageView backButton, settingsButton;
    /**
     * Static, so it outlives one instance, and onCreate clears it before refilling. It is the same
     * list object the adapter holds as tasks, so removeItem shrinks it too.
     */
    public static List<DownloadInfo> activeTasks = new ArrayList<>();
    /**
     * Every task the service returned, sorted newest first, including kind-1 tasks left out of
     * activeTasks. onDestroy walks this full list to release each task, so onCreate must have set
     * it first.
     */
    public static List<DownloadInfo> allTasks;
    /**
     * Maps each bound row to the task last bound to it. onProgress reads it to skip a row that has
     * since been rebound to a different task.
     */
    public HashMap<DownloadViewHolder, DownloadInfo> viewHolderTasks = new HashMap<>();
    public List<File> downloadedFiles = new ArrayList<>();
    /**
     * Static so that the static loadDownloadedFiles and the adapter can update the counters. They
     * are assigned in onCreate, so nothing may touch them before setContentView has run there.
     */
    public static TextView downloadedCountView, downloadingCountView;
    public LinearLayout downloadingLayout;
    /**
     * Single task listener.
     */
    public DownloadListener taskListener = new DownloadListener(this) {
        @Override
        public void onProgress(int progress) {
            final DownloadViewHolder viewHolder;

            // The task holds its row only weakly, so a collected holder, or a task never bound to
            // a row, gives null here and the update is dropped.
            WeakReference<Object> reference = task.holder.reference;
            Object obj = reference == null ? null : reference.get();
            if (!(obj instanceof DownloadViewHolder)) {
                return;
            }

            viewHolder = (DownloadViewHolder) obj;
            DownloadInfo tmp = viewHolderTasks.get(viewHolder);
            // Holders are reused across positions, so a task can still point at a holder now
            // showing another task. Example: task A's reference leads to a holder the map lists as
            // showing task B; the names differ, so A's progress does not draw over B's row.
            if (tmp != null && tmp.name.equals(task.name)) {
                viewHolder.bind(task);
            }
        }

        @Override
        public void onFailed() {
            Logger.log("onFailed code=" + task.errorCode);
        }

        @Override
        public void onComplete() {

        }
    };


    public final NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity, such as
     * the application context.
     */
    public static void launch(Context context, String tags) {
        Intent starter = new Intent(context, StartDownloadActivity.class);
        starter.putExtra("tag", tags);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View view) {
        if (view == settingsButton) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    /**
     * One row of the downloading list. state is copied from the task at bind time and decides what
     * a tap on statusView does until the next bind.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ProgressBar progressBar;
        public TextView nameView, statusView, speedView, sizeView;
        public ImageView cancelIcon;

        public DownloadInfo task;
        public DownloadInfo.State state;
        public AlertDialog deleteDialog;

        public DownloadViewHolder(View itemView, DownloadAdapter adapter) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_progress);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.bt_status);
            speedView = itemView.findViewById(R.id.tv_speed);
            sizeView = itemView.findViewById(R.id.tv_download);
            cancelIcon = itemView.findViewById(R.id.icon_cancle);
            statusView.setOnClickListener(this);
            cancelIcon.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Built once per holder. The buttons read the task field when pressed, so they act on
            // whichever task the holder is bound to at that moment.
            deleteDialog = new AlertDialog.Builder(itemView.getContext())
                    .setTitle("Confirm delete?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row goes first, while the holder still resolves to its position.
                            // The notification is then cancelled by the task id cast to int, the
                            // same key onCreate uses.
                            adapter.removeItem(DownloadViewHolder.this);
                            t.z(task.name);
                            NotificationManager m = getNotificationManager();
                            m.cancel((int) task.id);

                            // The badge counts unfinished downloads, and at zero the counter on
                            // HomeActivity is hidden. Example: a count of 1 becomes 0, so the
                            // counter is hidden.
                            int bb = DownloadBadge.getInstance().count;
                            DownloadBadge.getInstance().setCount(bb - 1);
                            if (DownloadBadge.getInstance().count == 0) {
                                HomeActivity.downloadingCount.setVisibility(View.GONE);

                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing No starts again the task that the cancel icon paused, so
                            // backing out of the dialog resumes the download.
                            String taskName = task.name;
                            ServiceRegistry.get(DownloadService.class).start(taskName);

                        }
                    })
                    .create();
            // Replaces the listener set above, so a tap on the cancel icon pauses the task and
            // opens the confirm dialog instead of reaching onClick.
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String taskName = task.name;
                    ServiceRegistry.get(DownloadService.class).pause(taskName);
                    deleteDialog.show();
                }

            });
        }

        /**
         * Redraws the row from the task. It is called from onBindViewHolder and on every progress
         * report through taskListener.
         */
        public void bind(DownloadInfo task) {
            this.task = task;
            this.state = task.state;

            nameView.setText(task.getFileName());
            int progress = task.progress;
            progressBar.setProgress(progress);

            // Speed is shown only in the PAUSED state; every other state writes an empty string
            // into speedView.
            String speed = "";
            switch (state) {
                case INIT:
                    statusView.setText("Start");
                    break;
                case WAITING:
                    statusView.setText("Waiting");
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                    break;
                case PAUSING:
                    statusView.setText("Pausing");
                    break;
                case PAUSED:
                    statusView.setText("Pause");
                    speed = task.speed;
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                    break;
                case FAILED:
                    statusView.setText("Retry");
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    break;
                case RESUME:
                    statusView.setText("Continue");
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                    break;
                // A finished task leaves this list: its row is removed, the badge drops by one,
                // and the finished list is reloaded from disk so the file appears there.
                case FINISH:
                    statusView.setText("Finished");
                    if (statusView.getText().toString().equals("Finished")) {
                        adapter.removeItem(this);
                        int b = DownloadBadge.getInstance().count;
                        DownloadBadge.getInstance().setCount(b - 1);
                        if (DownloadBadge.getInstance().count == 0) {
                            HomeActivity.downloadingCount.setVisibility(View.GONE);
                        }
                        loadDownloadedFiles(StartDownloadActivity.this);
                    }
                    break;
                default:
                    break;
            }

            speedView.setText(speed);


            // Both byte counts go through FormatUtils.format and are joined as downloaded/total.
            long dwin = task.downloaded;
            long  total = task.total;
            sizeView.setText(FormatUtils.format(dwin)+ "/"+FormatUtils.format(total));
        }

        @Override
        public void onClick(View v) {
            // Uses state from the last bind, not the task's current state. INIT, FAILED and RESUME
            // start the task, PAUSED calls pause, and other states ignore the tap.
            if (v == statusView) {
                String name;
                switch (state) {
                    case INIT:
                    case FAILED:
                    case RESUME:
                        name = task.name;
                        ServiceRegistry.get(DownloadService.class).start(name);
                        break;

                    case PAUSED:
                        name = task.name;
                        ServiceRegistry.get(DownloadService.class).pause(name);
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }


    }


    /**
     * Both collections are shared with the activity: tasks is activeTasks and the map is
     * viewHolderTasks, so removing a row here changes them too.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {
        public List<DownloadInfo> tasks;
        public HashMap<DownloadViewHolder, DownloadInfo> viewHolderTaskMap;

        public DownloadAdapter(HashMap<DownloadViewHolder, DownloadInfo> viewHolderTaskMap, List<DownloadInfo> tasks) {
            this.tasks = tasks;
            this.viewHolderTaskMap = viewHolderTaskMap;
            // Building an adapter also reloads the finished list, filling downloadedRecycler and
            // its counter.
            loadDownloadedFiles(StartDownloadActivity.this);
        }


        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_list_test, parent, false);
            return new DownloadViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder viewHolder, int position) {
            DownloadInfo task = tasks.get(position);
            // The weak reference lets taskListener reach this row, and the map entry lets it check
            // that the row still shows this task.
            task.holder.reference = new WeakReference<>(viewHolder);
            viewHolderTaskMap.put(viewHolder, task);
            viewHolder.bind(task);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        public void removeItem(DownloadViewHolder viewHolder) {
            // A holder recycled off screen has no adapter position (-1); its task's place is used.
            int pos = viewHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                pos = tasks.indexOf(viewHolder.task);
            }
            // The list entry and the change notice use the same position so the animation matches
            // the data. The map entry and counter follow, and an empty list hides the whole
            // downloading section.
            tasks.remove(pos);
            notifyItemRemoved(pos);
            viewHolderTaskMap.remove(viewHolder);
            downloadingCountView.setText(tasks.size() + "");
            if (tasks.size() == 0) {
                downloadingLayout.setVisibility(View.GONE);
            }
        }

    }

    // load downloaded file
    public static void loadDownloadedFiles(StartDownloadActivity startDownloadActivity) {
        // Rebuilt from scratch on each call, so reloading after a finished download does not list
        // files twice.
        startDownloadActivity.downloadedFiles.clear();

        // The folder comes from t.H(). listFiles gives null if it can't be read, which is handled
        // the same as an empty folder.
        File directory = t.H();
        File[] files = directory.listFiles();
        if (files != null && files.length != 0) {

            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                // Names ending in .temp are left out of the finished list.
                if (!files[i].getName().endsWith(".temp")) {
                    startDownloadActivity.downloadedFiles.add(files[i]);
                }
            }

        }
        Collections.sort(startDownloadActivity.downloadedFiles, new FileComparator(startDownloadActivity));

        // With no files, the adapter, layout and counter are left as they were, so an earlier list
        // stays shown.
        if (startDownloadActivity.downloadedFiles != null && startDownloadActivity.downloadedFiles.size() != 0) {
            downloadedCountView.setText(startDownloadActivity.downloadedFiles.size() + "");

            DownloadedAdapter adapter = new DownloadedAdapter(startDownloadActivity, startDownloadActivity.downloadedFiles);
            // A new adapter and layout manager are set on each call. LinearLayoutManager with only
            // a context gives a vertical list.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(startDownloadActivity.getApplicationContext());
            startDownloadActivity.downloadedRecycler.setLayoutManager(horizontalLayoutManager);
            startDownloadActivity.downloadedRecycler.setAdapter(adapter);

            // Checked so that repeated reloads do not stack another spacing decoration each time.
            if(startDownloadActivity.downloadedRecycler.getItemDecorationCount() == 0){
                startDownloadActivity.downloadedRecycler.addItemDecoration(new GridSpacingDecoration(15));

            }

            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("tag");
        setContentView(R.layout.activity_start_download);
        downloadingRecycler = findViewById(R.id.rvDownloadList);
        backButton = findViewById(R.id.img_back);
        downloadedRecycler = findViewById(R.id.rvDownloadedList);
        downloadedCountView = findViewById(R.id.tv_downloaded_count);
        downloadingCountView = findViewById(R.id.tv_downloading_count);
        downloadingLayout = findViewById(R.id.ll_downloading);
        settingsButton = findViewById(R.id.img_settings);
        settingsButton.setOnClickListener(StartDownloadActivity.this);

        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        final LinearLayoutManager layoutManager0 = new LinearLayoutManager(this, 1, false);
        // The static list may still hold tasks from an earlier instance, so it is emptied before
        // being refilled.
        activeTasks.clear();

        if (!taskListener.registered) {
            ServiceRegistry.get(DownloadListenerRegistry.class).addListener(taskListener);
        }
        allTasks = ServiceRegistry.get(DownloadService.class).getAll();
        // Sorts newest id first. Example: ids 3 and 7 give compare(3, 7) = 7 - 3 = 4, which is
        // positive, so the task with id 7 comes first.
        Collections.sort(allTasks, new Comparator() {
            @Override
            public int compare(Object obj0, Object obj1) {
                DownloadInfo task0 = (DownloadInfo) obj0;
                DownloadInfo task1 = (DownloadInfo) obj1;
                return (int) (task1.id - task0.id);
            }
        });

        for (int i = 0; i < allTasks.size(); i++) {
            // Tasks of kind 1 stay out of the downloading list and remain only in allTasks.
            boolean isStored = allTasks.get(i).kind == 1;
            if (!isStored) {
                activeTasks.add(allTasks.get(i));
            }
        }




        // Each name stored under rename_list is matched against the file names of the kept tasks.
        // Matches leave the list, are passed to t.z and lose their notification, and t.t0 is then
        // called with the key.
        if (t.Q("rename_list") != null) {
            for (String removeName : t.Q("rename_list")) {
                Iterator<DownloadInfo> iterator = activeTasks.iterator();
                while (iterator.hasNext()) {
                    DownloadInfo file = iterator.next();
                    if (file.getFileName().equals(removeName)) {
                        iterator.remove();
                        t.z(file.name);
                        NotificationManager m = getNotificationManager();
                        m.cancel((int) file.id);
                    }
                }
            }
            t.t0("rename_list");
        }


        // remove duplicate files
        Iterator<DownloadInfo> taskIterator = activeTasks.iterator();
        while (taskIterator.hasNext()) {
            DownloadInfo file = taskIterator.next();

            Log.d("size===", ServiceRegistry.get(DownloadService.class).getSize(file.name) + "");
            boolean isDuplicate;
            // The stored list is read and parsed again for every task, with Gson turning the JSON
            // into File objects of the FileListType type.
            SharedPreferences sharedPreferences = DemoApplication.appContext.getSharedPreferences("AllDownloder", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Downloaded_list", null);
            Type type = new FileListType().getType();
            List<File> fileList = gson.fromJson(json, type);
            if (fileList != null && fileList.size() != 0) {
                // Trace: any stored entry clears the flag if the task's kind is not 1 or its name
                // equals the task's file name. So only a kind-1 task with no matching stored name
                // is removed, and a missing or empty stored list keeps every task.
                isDuplicate = true;
                for (int i = 0; i < fileList.size(); i++) {
                    if (file.kind != 1 || fileList.get(i).getName().equals(file.getFileName())) {
                        isDuplicate = false;
                    }

                }
            } else {
                isDuplicate = false;
            }

            if (isDuplicate) {
                taskIterator.remove();
                t.z(file.name);
                NotificationManager m = getNotificationManager();
                m.cancel((int) file.id);

            }

        }

        // The badge is set to the number of kept tasks, the same number shown in the downloading
        // counter.
        downloadingCountView.setText(activeTasks.size() + "");
        if (activeTasks.size() == 0) {
            downloadingLayout.setVisibility(View.GONE);
            DownloadBadge.getInstance().setCount(0);
        } else {
            DownloadBadge.getInstance().setCount(activeTasks.size());
        }
        downloadingRecycler.setLayoutManager(layoutManager0);
        // Made after filtering because the adapter takes the final activeTasks. Its constructor
        // also loads the finished list into the views found above.
        adapter = new DownloadAdapter(viewHolderTasks, activeTasks);
        downloadingRecycler.setAdapter(adapter);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // From here on, a native ad is requested for the my_template_2 view. Each RemoteException
        // is logged and the screen carries on without the ad.
        t.h(this, "context cannot be null");
        jn adClient = ln.f.b;
        f20 adapterFactory = new f20();
        co adLoaderBuilder = (co) new gn(adClient, this, "YOUR_NATIVE_AD_UNIT_ID", adapterFactory).d(this, false);
        e.g.b.b.a.a0.b.c_2 nativeAdListener = new e.g.b.b.a.a0.b.c_2() {
            @Override
            public void a(e.g.b.b.a.a0.b nativeAd) {
                // An ad that arrives after the activity is destroyed is not shown.
                if (isDestroyed()) {
                    nativeAd.a();
                    return;
                }
                TemplateView template = findViewById(R.id.my_template_2);
                template.setNativeAd(nativeAd);
            }
        };
        try {
            adLoaderBuilder.G3(new l50(nativeAdListener));
        } catch (RemoteException exception) {
            rl.S3("Failed to add google native ad listener", exception);
        }
        e.g.b.b.a.d_2 adLoader;
        try {
            adLoader = new e.g.b.b.a.d_2(this, adLoaderBuilder.b(), nm.a);
        } catch (RemoteException exception) {
            rl.E3("Failed to build AdLoader.", exception);
            // If building fails, the loader is made from new lq and mq objects instead, so
            // adLoader is always assigned before the load call below.
            mq emptyLoader = new mq();
            adLoader = new e.g.b.b.a.d_2(this, new lq(emptyLoader), nm.a);
        }
        yp requestBuilder = new yp();
        requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
        zp adRequest = new zp(requestBuilder);
        try {
            adLoader.c.Y(adLoader.a.a(adLoader.b, adRequest));
        } catch (RemoteException exception) {
            rl.E3("Failed to load ad.", exception);
        }

        // Shows the interstitial held by HomeActivity when one exists; otherwise it only logs.
        if (HomeActivity.interstitialAdPrimary != null) {
            HomeActivity.interstitialAdPrimary.c(this);
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every task in allTasks, kind-1 ones included, is released before the service is shut
        // down.
        for (DownloadInfo file : allTasks) {
            ServiceRegistry.get(DownloadService.class).release(file.name);
        }
        ServiceRegistry.get(DownloadService.class).shutdown();

    }
}
