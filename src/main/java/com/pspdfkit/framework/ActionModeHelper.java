/*
 * Keeps one helper per activity and drives AppCompat action modes for it from ActionModeConfig
 * objects. startActionMode records the config as active and begins a mode whose ActionModeCallback
 * inflates and tints the config's menu and forwards create, prepare and click events to the
 * config's listener. When the mode ends, through finishActionMode or through the framework
 * destroying it, removeActionMode clears the config's mode, tells the listener, and hides the
 * action bar again if starting the mode had shown it. The enabled flag gates starting, finishing
 * and bar visibility changes, and every action bar access goes through the activity, which must be
 * an AppCompatActivity.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A helper class for managing AppCompat action modes.
 */
public final class ActionModeHelper {
    /**
     * Weak keys let an entry go once its activity is collected; the helper holds its activity only
     * weakly, so it does not keep its own key alive.
     */
    private static final Map<Activity, ActionModeHelper> INSTANCES = new WeakHashMap<>();

    @NonNull
    public static ActionModeHelper getInstance(@NonNull Activity activity) {
        // The same activity always gets the same helper, so the active mode and bar flags are
        // shared by every caller for that activity.
        if (INSTANCES.containsKey(activity)) {
            return INSTANCES.get(activity);
        } else {
            ActionModeHelper helper = new ActionModeHelper(activity);
            INSTANCES.put(activity, helper);
            return helper;
        }
    }

    @NonNull
    private final WeakReference<Activity> activityRef;
    @NonNull
    public final Handler handler;
    /**
     * True only while beginActionMode is inside startSupportActionMode, so a destroy callback
     * fired by that call can be told apart from a real end of the mode.
     */
    public boolean isStarting;
    @NonNull
    private WeakReference<ActionModeConfig> activeMode = new WeakReference<>(null);
    /**
     * Set when startActionMode had to show a hidden bar, so removal knows to hide it again;
     * cleared whenever the caller takes over the bar's visibility.
     */
    private boolean barShownByMode;

    @NonNull public WeakReference<Runnable> pendingHideRunnable = new WeakReference<>(null);

    public boolean enabled = true;
    @NonNull
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            ActionModeConfig current = activeMode.get();
            if (current != null) {
                beginActionMode(current);
            }
        }
    };

    private ActionModeHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // While disabled the bar is kept hidden and the other public methods return early, so
        // nothing here shows it again until re-enabled.
        if (!enabled) {
            ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) actionBar.hide();
        }
    }

    @Nullable
    public ActionModeConfig getActiveMode() {
        return activeMode.get();
    }

    public void startActionMode(@NonNull ActionModeConfig config, boolean setBarVisibility) {
        if (!enabled) return;

        if (setBarVisibility) {
			ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
			if (actionBar != null && !actionBar.isShowing()) {
				actionBar.show();
				barShownByMode = true;
			}
		}

        activeMode = new WeakReference<>(config);
        beginActionMode(config);
    }

    private void beginActionMode(@NonNull ActionModeConfig config) {
        isStarting = true;
        // Starting a mode while another is open can end the old one and fire its
        // onDestroyActionMode during this call; isStarting lets that callback skip removal when
        // the restarted config is the active one.
        ActionMode mode = getAppCompatActivity().startSupportActionMode(new ActionModeCallback(config));
        if (mode != null) mode.setTag(config);
        config.actionMode = mode;
        // Invalidating makes AppCompat call onPrepareActionMode, so the listener gets a prepare
        // call right after creation.
        if (config.actionMode != null) config.actionMode.invalidate();
        isStarting = false;
    }

    public void finishActionMode(@NonNull ActionModeConfig config, boolean setBarVisibility) {
        if (!enabled) return;

        // Passing false keeps a bar that the mode had shown on screen after the mode ends.
        if (!setBarVisibility) barShownByMode = false;

        if (config.actionMode != null) {
            config.actionMode.finish();
            // finish() makes the callback post a deferred removal; removing immediately here
            // cancels that post and does the work now, and the actionMode null check turns any
            // later run into a no-op.
            removeActionMode(config, true);
        }
    }

    private void removeActionMode(@NonNull final ActionModeConfig config, boolean immediate) {
        handler.removeCallbacks(pendingHideRunnable.get());

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null actionMode means this config was already removed, so the listener hears
                // of each mode's end at most once.
                if (config.actionMode != null) {
                    if (config == activeMode.get()) activeMode = new WeakReference<>(null);
                    config.actionMode = null;
                    config.listener.onDestroyActionMode();

                    if (enabled && barShownByMode) {
                        ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
                        if (actionBar != null && actionBar.isShowing()) actionBar.hide();
                    }

                    barShownByMode = false;
                }
            }
        };

        // The immediate path serves finishActionMode; the framework's destroy callback takes the
        // posted path, so removal runs after that callback returns.
        if (immediate) {
            runnable.run();
        } else {
            pendingHideRunnable = new WeakReference<>(runnable);
            handler.post(runnable);
        }
    }

    public void setActionBarVisible(boolean visible) {
        if (!enabled) return;

        ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                barShownByMode = false;
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    final class ActionModeCallback implements ActionMode.Callback {

        @NonNull
        private final ActionModeConfig modeItem;

        public ActionModeCallback(@NonNull ActionModeConfig modeItem) {
            this.modeItem = modeItem;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Set here too so the config's item setters already work inside onActionModeCreated,
            // before startSupportActionMode has returned.
            modeItem.actionMode = mode;
            mode.getMenuInflater().inflate(modeItem.menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                Drawable icon = menu.getItem(i).getIcon();
                if (icon != null) {
                    // mutate() gives each icon its own state, so the SRC_IN tint, which paints the
                    // icon's shape in tintColor, stays off other users of the same drawable.
                    icon.mutate().setColorFilter(modeItem.tintColor, PorterDuff.Mode.SRC_IN);
                }
            }
            modeItem.listener.onActionModeCreated();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            modeItem.listener.onPrepareActionMode();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return modeItem.listener.onMenuItemClicked(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A mode being replaced for the same active config keeps that config's state.
            if (isStarting && modeItem == activeMode.get()) return;
            removeActionMode(modeItem, false);
        }
    }

    private AppCompatActivity getAppCompatActivity() {
        Activity activity = activityRef.get();
        if (activity instanceof AppCompatActivity) {
            return (AppCompatActivity) activity;
        } else {
            // Also reached once the activity has been collected, because a null reference fails
            // the instanceof check.
            throw new IllegalArgumentException("Must be AppCompatActivity!");
        }
    }
}
