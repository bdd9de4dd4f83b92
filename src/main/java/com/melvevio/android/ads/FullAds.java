package com.melvevio.android.ads;

import android.app.Activity;

/**
 * Base of a full-screen ad network. A subclass loads one ad at a time and reports to the listener
 * when it is cached and when it is closed.
 */
public abstract class FullAds {

    protected Activity activity;
    protected Listener listener;
    /**
     * When set, the subclass loads the next ad by itself once a session starts or an ad closes, and
     * again at a show() after a failed request.
     */
    protected boolean autoLoad = false;

    public FullAds(Activity activity) {
        this.activity = activity;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public abstract void load();

    public abstract void show();

    public abstract boolean isLoaded();

    public interface Listener {
        void onCached();
        void onClosed();
    }
}
