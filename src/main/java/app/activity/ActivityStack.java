/*
 * Keeps a process-wide list of open activities as weak references so that all of them can be
 * finished at once. getInstance lazily creates the one shared instance with double-checked
 * locking. pushActivity adds an entry, removeActivity drops the first entry that holds the same
 * activity object, and finishAll finishes each activity that is still alive and then empties the
 * list.
 */
package app.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于存储应用中打开的activity
 */

public class ActivityStack {
    public static ActivityStack instance;
    public List<WeakReference<Activity>> activities;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activity == null)
            return;
        if (activities == null)
            activities = new ArrayList<>();
        // Weak references let the garbage collector reclaim an activity even though this list
        // still holds an entry for it.
        activities.add(new WeakReference<Activity>(activity));
    }

    public void finishAll() {
        if (activities == null)
            return;

        for (WeakReference<Activity> reference : activities) {
            if (reference.get() != null) {
                reference.get().finish();
            }
        }
        activities.clear();
    }

    public void removeActivity(Activity activity) {
        if (activities == null)
            return;

        // Only the first match is removed. Entries whose activity has already been collected are
        // skipped here and stay until finishAll clears the list.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).get() != null) {
                if (activities.get(i).get() == activity) {
                    activities.remove(i);
                    break;
                }
            }
        }
    }
}
