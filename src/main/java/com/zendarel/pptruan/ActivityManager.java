/*
 * Holds one process-wide stack of activities: screens register through pushActivity on the shared
 * instance, and popAllActivity later finishes every registered one, newest first, leaving the
 * stack empty.
 */
package com.zendarel.pptruan;

import android.app.Activity;

import java.util.Stack;

/**
 * A stack of the activities pushed on it; popAllActivity() finishes them all.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getActivityStackManager() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
