package com.torsalor.mashlite;

import android.app.Application;

import com.torsalor.data.QuestionManager;

/**
 * This application extension's only purpose is to ensure we load the data
 * when we launch the app.
 *
 */
public class MashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity, so QuestionManager data exists when Home and
        // Play read it.
        QuestionManager.loadData(this);
    }
}
