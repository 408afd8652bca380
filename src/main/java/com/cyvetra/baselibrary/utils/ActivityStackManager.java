/*
 * Keeps a static list of the app's live activities by registering lifecycle callbacks: an activity
 * is added when created and removed when destroyed. finishAllActivities finishes the listed
 * activities except those of the classes it is given. init has to run before the first activity is
 * created, or earlier activities are missing from the list.
 */
package com.cyvetra.baselibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Knows the app's open activities; {@link #init(Application)} is called once from Application.onCreate. */
public final class ActivityStackManager {

    /**
     * Holds activities in creation order; each entry stays until onActivityDestroyed removes it.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Finishes every open activity except those of the kept classes. */
    public static void finishAllActivities(Class<?>... keep) {
        List<Class<?>> kept = Arrays.asList(keep);
        // Loops over a copy, so removals made by onActivityDestroyed cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            // Only exact classes match, so a subclass of a kept class is still finished; with no
            // arguments every listed activity is finished. Activities already finishing are
            // skipped.
            if (!kept.contains(activity.getClass()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
