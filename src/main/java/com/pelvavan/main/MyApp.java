/*
 * Application class that sets up the global image loader and OneSignal push handling at startup,
 * then routes URLs from opened notifications into the web screen. Lifecycle callbacks keep a
 * static reference to the most recently resumed WebActivity, typed as a UrlLoader. They also count
 * resumes and pauses to derive a foreground flag, which is re-evaluated 500 ms after each event.
 * When an opened notification carries a URL, it is loaded straight into the tracked web activity
 * if the app is in the foreground; otherwise WebActivity is started with the URL as an extra. The
 * URL is also kept in pendingUrl, which is handed to the next different WebActivity instance that
 * resumes and is then cleared.
 */
package com.pelvavan.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelvavan.main.activities.WebActivity;
import com.pelvavan.main.interfaces.Callbacks.UrlLoader;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyApp extends Application {

    /**
     * Static so the lifecycle callbacks and the notification handler share it. It is set when a
     * WebActivity resumes and cleared only when that same instance is destroyed.
     */
    public static UrlLoader webActivity;
    /**
     * An empty string means nothing is queued. Callers test isEmpty, so this must never be set to
     * null.
     */
    private String pendingUrl = "";
    /**
     * Starts true, so a notification opened before any delayed check has run is treated as
     * arriving in the foreground.
     */
    private boolean inForeground = true;
    /**
     * Both counters only ever increase. Only their comparison in updateForegroundState matters,
     * not their values.
     */
    private int resumedCount = 0;
    private int pausedCount = 0;

    public static void initImageLoader(Context context) {
        // Sizes are in bytes: an LRU memory cache of about 2 MB and a 50 MB disk cache, with files
        // named by the MD5 of the image URI. LIFO order loads the most recently requested images
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(3)
                .memoryCacheSize(4000000)
                .memoryCache(new LruMemoryCache(2000000))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(52428800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // Must run before any ImageLoader display call, which is why onCreate calls it first.
        ImageLoader.getInstance().init(config);
    }

    // Treats the app as backgrounded once pauses have caught up with resumes.
    public void updateForegroundState() {
        // Example: when moving from activity A to B, A pauses (paused 1, resumed 1) and B resumes
        // (resumed 2) within 500 ms, so the delayed checks see 2 > 1 and the flag stays true. The
        // flag drops only when a pause is not followed by a resume.
        if (pausedCount >= resumedCount && inForeground) {
            inForeground = false;
        } else if (resumedCount > pausedCount && !inForeground) {
            inForeground = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only a newly seen WebActivity instance consumes the pending URL. Re-resuming the
                // instance already tracked leaves pendingUrl untouched.
                if (activity instanceof WebActivity){
                    if (webActivity != activity){
                        webActivity = (UrlLoader) activity;
                        if (!pendingUrl.isEmpty()){
                            webActivity.loadUrl(pendingUrl);
                            // Cleared so that a later new WebActivity instance does not load the
                            // same URL again.
                            pendingUrl = "";
                        }
                    }
                }
                resumedCount++;
                // Handler() binds to the calling thread's looper, which is the main thread for
                // lifecycle callbacks. The 500 ms delay lets a following pause or resume be
                // counted before the state is recomputed, so switching between activities does not
                // flip the flag to background.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateForegroundState();

                        if (inForeground) {
                            Log.e("example.devstudio", "I AM IN FOREGROUND");
                        }

                    }

                }, 500);

            }

            @Override
            public void onActivityPaused(Activity activity) {
                pausedCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateForegroundState();

                        if (!inForeground) {
                            Log.e("example.devstudio", "I AM IN BACKGROUND");
                        }

                    }

                }, 500);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity, so destroying an older instance does not clear a newer
                // tracked one.
                if (webActivity == activity) {
                    webActivity = null;
                }
            }
        });
        // Runs after the lifecycle callbacks are registered. Opened notifications go to the inner
        // handler, and notifications that arrive while the app is focused are shown as in-app
        // alerts.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalNotificationHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert)
                .init();
    }


    /**
     * Non-static inner class so it can read and write the application's pendingUrl and
     * inForeground and call startActivity.
     */
    public class OneSignalNotificationHandler implements OneSignal.NotificationOpenedHandler {


        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            try {
                OSNotification notification = result.notification;

                JSONObject data = notification.payload.additionalData;
                String body = notification.payload.body;

                // A "url" key in additionalData takes precedence over any link found in the body
                // text.
                if (data != null && data.has("url")){
                    Log.d("OneSignalExample", "OneSignal notification message with data " +
                            data.get("url"));
                    pendingUrl = data.get("url").toString();
                    // Loads directly only when a WebActivity is tracked and the last delayed check
                    // found the app in the foreground. In every other case a launch intent carries
                    // the URL instead.
                    if (webActivity != null && inForeground) {
                        webActivity.loadUrl(data.getString("url"));
                    }else {
                        Intent i = new Intent(getApplicationContext(), WebActivity.class);
                        i.putExtra("DEPOINT_EXTRA_DATA",pendingUrl);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                        // application context rather than from an activity. The URL travels in the
                        // DEPOINT_EXTRA_DATA extra.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                }
                else if (body != null && !body.isEmpty() && (body.contains("http") || body.contains("https"))){
                    for (String word : body.split("\\s+")) {
                        if (word.contains("http")) { body = word; break; }
                    }
                    Log.d("OneSignalExample", "OneSignal notification message with data " +
                            body);
                    pendingUrl = body;
                    if (webActivity != null && inForeground) {
                        webActivity.loadUrl(body);
                    }else{
                        Intent i = new Intent(getApplicationContext(), WebActivity.class);
                        i.putExtra("DEPOINT_EXTRA_DATA",pendingUrl);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
