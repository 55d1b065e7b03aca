/*
 * Keeps one PreferenceManager for the fragment's whole life. It is created in onCreate, filled by
 * addPreferencesFromResource or setPreferenceScreen, and bound to the list once the view exists.
 * Binding runs directly in onActivityCreated; otherwise it is posted on the fragment's Handler, so
 * a screen set before the view is made gets bound later. onStop and onDestroy forward the activity
 * stop and destroy to the manager through hidden method names.
 */
package com.meizu.media.ebook.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meizu.media.ebook.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows a screen of android.preference items from XML in the
 * ListView android.R.id.list of its layout (R.layout.preference_list_fragment unless a subclass
 * inflates its own). The platform's PreferenceManager has no public constructor, so it is made and
 * driven through reflection, as the framework's own PreferenceFragment does from inside.
 */
public class PreferenceFragment extends Fragment {
    /**
     * Request code handed to the hidden PreferenceManager constructor.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private ListView mList;
    private final Handler mHandler = new Handler();
    private final Runnable mBindPreferences = new Runnable() {
        @Override
        public void run() {
            bindPreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getActivity is set by the time onCreate runs. If the hidden constructor cannot be
            // reached, the fragment fails at once instead of running without a manager.
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new IllegalStateException("no PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        call("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        // A bind posted by setPreferenceScreen could otherwise run after the view is gone.
        // Clearing mList makes the next view look up its own list.
        mHandler.removeCallbacks(mBindPreferences);
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        call("dispatchActivityDestroy");
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            m.setAccessible(true);
            return (PreferenceScreen) m.invoke(mPreferenceManager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            m.setAccessible(true);
            // setPreferences reports whether the screen changed, and a bind is queued only then
            // and only for a non-null screen. Removing before posting merges several quick calls
            // into one bind.
            if ((Boolean) m.invoke(mPreferenceManager, screen) && screen != null) {
                mHandler.removeCallbacks(mBindPreferences);
                mHandler.post(mBindPreferences);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    android.content.Context.class, int.class, PreferenceScreen.class);
            m.setAccessible(true);
            // The current screen is passed as the root to inflate into, so a second resource adds
            // its preferences to the first instead of replacing them.
            setPreferenceScreen((PreferenceScreen) m.invoke(mPreferenceManager, getActivity(),
                    preferencesResId, getPreferenceScreen()));
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        // Returns null if called before onCreate has made the manager.
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        // Before the view exists nothing is bound; onActivityCreated or a posted bind does it
        // later.
        if (screen != null && getView() != null) {
            if (mList == null) {
                // Looked up once per view and cached until onDestroyView clears it.
                mList = (ListView) getView().findViewById(android.R.id.list);
            }
            screen.bind(mList);
        }
    }

    /**
     * Calls a no-argument hidden method of the manager and ignores every failure, so a missing
     * method is simply skipped.
     */
    private void call(String name) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(mPreferenceManager);
        } catch (Exception ignored) {
            // the platform version has no such step
        }
    }
}
