/*
 * Loads device photos on a background thread and passes progress to the main thread through a
 * Handler. onStart creates the handler, registers a MediaStore observer on external images and
 * starts the loader. onStop stops the loader, unregisters the observer and drops pending messages,
 * so the two methods must stay paired. The loader thread posts message 2001, calls the subclass's
 * loadImages, then posts 2002, and the handler turns these into progress-bar and showBuckets
 * updates. Each media change restarts the loader after stopping any running one.
 */
package droid.beautycam.gallery.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;
import droid.beautycam.gallery.adapter.BeautyCustomImageSelectBucketAdapter;

public abstract class BeautyFilesBaseFragment extends Fragment {

    protected BeautyAppUtilityMethods utils;
    protected ProgressBar progressBar;
    protected BeautyCustomImageSelectBucketAdapter bucketAdapter;
    protected RecyclerView recyclerView, selectedRecyclerView;
    protected Thread loaderThread;
    protected TextView emptyView;
    protected Handler handler;

    /**
     * Interrupting and then joining keeps two loaders from filling the subclass's data at once;
     * join blocks the calling thread until loadImages ends.
     */
    private void stopLoader() {
        // Stops the last loader task if present
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startLoader() {
        // Because stopping comes first, at most one loader started through this method is alive at
        // any time.
        stopLoader();
        loaderThread = new Thread(new ImageLoaderRunnable());
        loaderThread.start();
    }

    protected ContentObserver contentObserver;

    @Override
    public void onStart() {
        super.onStart();
        // The handler is built first because both the observer and the loader deliver to it. It
        // binds to the looper of the thread calling onStart.
        handler = new LoaderHandler(); // Register media (photo) content observer

        contentObserver = new MediaContentObserver(handler);


        // With notifyForDescendants true, changes reported for a single item's URI also trigger
        // a reload.
        getActivity().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

        // Start images loader

        startLoader();

    }

    /**
     * Subclass hook that runs on the handler's thread after loading, to put the loaded data into
     * recyclerView.
     */
    protected abstract void showBuckets();

    /**
     * Subclass hook that runs on the loader thread; stopLoader's join waits for it, so an
     * interrupt only shortens that wait if the hook checks Thread.interrupted.
     */
    protected abstract void loadImages();

    @Override
    public void onStop() {
        super.onStop();

        // Stops images loader

        stopLoader(); // Unregister content observers

        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = null; // Removes any pending handler callbacks

        // stopLoader has already joined the loader, so no thread is left to post to the handler
        // after it is set to null; removing queued messages keeps a late 2001 or 2002 from
        // touching views after onStop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = BeautyAppUtilityMethods.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses share this layout: recyclerView shows either buckets or images, and
        // selectedRecyclerView shows the chosen images.
        View view = inflater.inflate(R.layout.frag_photos, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        selectedRecyclerView = view.findViewById(R.id.recyclerViewSelected);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.txtNoItems);


        return view;
    }

    class LoaderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 2001 shows the spinner and hides the list while a load runs.
                case 2001:
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    break;
                // The adapter check means a reload caused by a media change while an image grid is
                // shown does not jump back to the bucket grid.
                case 2002:
                    progressBar.setVisibility(View.GONE);
                    // If there is no data or no data yet
                    if (recyclerView.getAdapter() == null) {
                        showBuckets();
                    }
                    // fall through
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner message is only sent while no bucket adapter exists, so only the first
            // load shows progress and later reloads refresh quietly.
            if (bucketAdapter == null) {
                Message message = handler.obtainMessage();
                message.what = 2001;
                message.sendToTarget();
            }
            // Checked before the long query, so a stop that arrives right after the start skips
            // the load; Thread.interrupted also clears the flag.
            if (Thread.interrupted()) {
                return;
            }

            loadImages();
            // 2002 is sent even when loadImages returned early; the handler then only hides the
            // spinner unless no adapter is set.
            Message message = handler.obtainMessage();
            message.what = 2002;
            message.sendToTarget();

            if (Thread.interrupted()) {
                return;
            }

        }
    }

    /**
     * Giving the handler to super makes onChange run on the handler's thread, so startLoader and
     * its blocking join run on the main thread.
     */
    class MediaContentObserver extends ContentObserver {

        MediaContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(final boolean selfChange) {
            // Re-initialize models data
            startLoader();
        }


    }
}
