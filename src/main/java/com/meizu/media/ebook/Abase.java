/*
 * Keeps the application Context in a static field, builds folder paths under the app's internal
 * files directory from it, and holds a static stack of Activity instances. Callers push activities
 * with addActivity and later finish them singly, by class, or all together. setContext has to run
 * before getContext or any path getter, and the stack exists only after the first addActivity.
 */
package com.meizu.media.ebook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class Abase {

    private static Stack<Activity> activityStack;
    private static Context context = null;
    private static Abase instance;

    public void init() {

    }

    private Abase() {
        init();
    }

    public static Context getContext() {
        if(context == null) {
            throw  new NullPointerException( "Sorry use Abase  must Abase.setContext() ");

        }
        return context;
    }

    public static void setContext(Application application) {
        // Keeps the result of getApplicationContext() rather than the Application argument; a
        // second call overwrites the first.
        context = application.getApplicationContext();
    }

    public static String getCoverPath() {
        // Builds <filesDir>/cover/ with a trailing separator so a bare file name can be appended;
        // the five getters below follow the same pattern with their own folder names, and none of
        // them checks that the folder exists.
        return context.getFilesDir().getPath()+ File.separator +"cover"+File.separator;
    }

    public static String getRecommendCoverPath() {
        return context.getFilesDir().getPath()+ File.separator +"recommend"+File.separator;
    }


    public static String getPagesPath() {
        return context.getFilesDir().getPath()+ File.separator +"pages"+File.separator;
    }

    public static String getContentPath(){
        return context.getFilesDir().getPath()+ File.separator +"content"+File.separator;
    }

    public static String getWholeBook(){
        return context.getFilesDir().getPath()+File.separator + "wholeBook" + File.separator;
    }

    public static String getPartBook(){
        return context.getFilesDir().getPath()+File.separator + "partBook" + File.separator;
    }



    /**
     * 单一实例
     */
    public static Abase getAppManager() {
        if (instance == null) {
            instance = new Abase();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        // Needs a prior addActivity: before one the stack field is null, and on an empty stack
        // lastElement throws NoSuchElementException.
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Stack.remove drops only the first matching entry, so an Activity added twice keeps
            // one entry after this call.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        // iterate over a copy, finishActivity(Activity) removes from the stack
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack != null) {
            // Finishes by index without removing, so the size taken before the loop stays valid;
            // null entries are skipped and the single clear afterwards empties the stack.
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        // Any Exception from finishing, the package restart or System.exit is caught and dropped
        // here, so none reaches the caller.
        try {
            finishAllActivity();

            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
        }
    }
}
