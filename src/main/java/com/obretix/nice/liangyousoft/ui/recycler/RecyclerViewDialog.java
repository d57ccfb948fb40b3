/*
 * Base dialog that hosts a vertical RecyclerView inside a SwipeRefreshLayout whose swipe gesture
 * is turned off. Subclasses supply the adapter through createAdapter, which onCreate calls once,
 * and drive the spinner only through startRefreshing and stopRefreshing.
 */
package com.obretix.nice.liangyousoft.ui.recycler;

import app.recycler.FooterListAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obretix.nice.liangyousoft.sheaf.R;

public abstract class RecyclerViewDialog extends Dialog {

    private SwipeRefreshLayout refreshLayout;

    public RecyclerViewDialog(Context context) {
        super(context, R.style.TransparentDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recyclerview);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createAdapter());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        // With swipe disabled, the spinner appears only when code calls startRefreshing.
        refreshLayout.setEnabled(false);
    }

    protected abstract FooterListAdapter createAdapter();

    protected void startRefreshing() {
        setRefreshing(true);
    }

    protected void stopRefreshing() {
        setRefreshing(false);
    }

    /**
     * refreshLayout is set in onCreate, so calling this earlier throws. Every change is posted 300
     * ms later with the same delay, so a quick start then stop still applies in call order and
     * ends stopped.
     */
    private void setRefreshing(final boolean refreshing) {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        }, 300L);
    }
}
