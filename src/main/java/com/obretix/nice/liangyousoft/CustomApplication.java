/*
 * Holds process-wide state reached through the static getInstance: the database settings and a
 * list of production summary listeners. The settings are loaded from storage at startup, or a new
 * DatabaseConfig is used when none is stored. onCreate also starts a ProductionSummaryFetcher and
 * hands it that same list object, so the add and remove calls here change the list the fetcher
 * holds.
 */
package com.obretix.nice.liangyousoft;

import android.app.Application;

import com.obretix.nice.liangyousoft.data.DatabaseConfigStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.data.entities.User;
import com.obretix.nice.liangyousoft.summary.ObserverList;
import com.obretix.nice.liangyousoft.summary.ProductionSummaryFetcher;
import com.obretix.nice.liangyousoft.summary.ProductionSummaryListener;

public class CustomApplication extends Application {

    /**
     * Set in onCreate, so it is null before the Application has been created.
     */
    private static CustomApplication instance;

    private DatabaseConfig databaseConfig;
    private final ObserverList<ProductionSummaryListener> summaryListeners = new ObserverList<>();
    private ProductionSummaryFetcher summaryFetcher;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseConfig = DatabaseConfigStore.loadDatabaseConfig(this);
        if (databaseConfig == null) {
            databaseConfig = new DatabaseConfig();
        }
        summaryFetcher = new ProductionSummaryFetcher(summaryListeners);
        summaryFetcher.start();
    }

    public User getCurrentUser() {
        // Calls UserStore on every call; nothing is cached here.
        return UserStore.getUser(this);
    }

    public DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    public void setDatabaseConfig(DatabaseConfig databaseConfig) {
        // Replaces only the in-memory copy; nothing in this class writes it to storage.
        this.databaseConfig = databaseConfig;
    }

    public void addSummaryListener(ProductionSummaryListener listener) {
        summaryListeners.add(listener);
    }

    public void removeSummaryListener(ProductionSummaryListener listener) {
        summaryListeners.remove(listener);
    }
}
