package com.valnotix.adr;

import android.app.Application;

public class AppDataRoom extends Application {
    /**
     * This is the global instance in which all the contexts
     * will point to.
     */
    private static AppDataRoom singleton;

    /**
     * Returns the global context to be used as the application
     * wide context.
     * @return The global context.
     */
    public static AppDataRoom getInstance(){
        // Stays null until onCreate has run, so callers reached before application startup get
        // null.
        return singleton;
    }


    @Override
    public final void onCreate()
    {
        super.onCreate();
        // set our initial singleton instance.
        singleton = this;
    }


}
