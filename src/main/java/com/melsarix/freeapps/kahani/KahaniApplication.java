package com.melsarix.freeapps.kahani;

import com.orm.SugarApp;
import com.parse.Parse;

/**
 * Starts the app's parts: Sugar (through SugarApp) for the local store, and Parse for the backend.
 */
public class KahaniApplication extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
