package com.valnotix.adr.activities;

import android.os.Bundle;
import android.util.Log;

/**
 * Adds only a log line on creation. Everything else comes from BaseFragmentContainerActivity.
 */
public class IncomingUrlActivity extends BaseFragmentContainerActivity {

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("appdataroom", "Incoming URL");
    }
}
