package com.pelverix.base;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.pelverix.db.DBHelper;

/**
 * The app's RoboGuice module (named in R.array.roboguice_modules): one DBHelper for the whole
 * application, shared by every DAO that injects it.
 */
public class AppModule extends AbstractModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        bind(DBHelper.class).toProvider(new Provider<DBHelper>() {
            @Override
            public DBHelper get() {
                return new DBHelper(context);
            }
        }).in(Singleton.class);
    }
}
