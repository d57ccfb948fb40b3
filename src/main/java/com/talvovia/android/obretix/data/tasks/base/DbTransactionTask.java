/*
 * Subclasses implement execute() with the JDBC helpers. They open a connection with getConnection
 * and release the statement, result set and connection through closeAll, which passes them on to
 * JdbcUtil. Each start() call subscribes again, so each call runs execute once more.
 */
package com.talvovia.android.obretix.data.tasks.base;

import com.obretix.nice.liangyousoft.db.JdbcUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import base.lib.android.core.app.callback.ResultCallback;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A database job: start() runs execute() on a background thread and hands its result, or what it
 * threw, to the callback on the main thread.
 */
public abstract class DbTransactionTask<T> {

    private final ResultCallback<T> callback;

    public DbTransactionTask(ResultCallback<T> callback) {
        this.callback = callback;
    }

    protected abstract T execute() throws Exception;

    public void start() {
        Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Whatever execute throws is delivered to the callback's onError on the main
                // thread.
                return execute();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    protected Connection getConnection() {
        return JdbcUtil.openConnection();
    }

    protected void closeAll(Statement statement) {
        // Passes null for the result set and the connection, for callers that only need to close a
        // statement.
        closeAll(statement, null, null);
    }

    protected void closeAll(Statement statement, ResultSet resultSet, Connection connection) {
        JdbcUtil.closeAll(connection, resultSet, statement);
    }
}
