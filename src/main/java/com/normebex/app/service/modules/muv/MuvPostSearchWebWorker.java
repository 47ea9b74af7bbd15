/*
 * Reuses the Mub web-search worker's logic and only swaps in the Muv keys and storage container.
 */
package com.normebex.app.service.modules.muv;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.normebex.app.service.modules.mub.MubPostSearchWebWorker;

import repository.AppContainer;
import repository.MuvSearchContainer;

/**
 * The Muv web search: the Mub web search's sources and templates under the Muv keys
 * ("is_search_muv_web", "muv_web_search_json"), its hits stored in the Muv search table.
 */
public class MuvPostSearchWebWorker extends MubPostSearchWebWorker {

    public MuvPostSearchWebWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // Set after super() returns, so they hold for whatever the superclass reads later but not
        // during its own constructor.
        flagKey = "is_search_muv_web";
        jsonKey = "muv_web_search_json";
        moduleKey = "MUV";
    }

    @Override
    protected AppContainer container(AppContainer app) {
        // A new wrapper is made around the given container on every call.
        return new MuvSearchContainer(app);
    }
}
