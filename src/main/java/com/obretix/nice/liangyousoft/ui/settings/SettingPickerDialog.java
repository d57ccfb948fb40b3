/*
 * Subclasses supply the loading call, a label for each row and what to do with the picked setting.
 * In onCreate the dialog hides the search line, starts the refresh indicator and loads once.
 * Results arrive through ResultCallback and are applied only while the dialog is still showing, so
 * a dialog closed before the data returns ignores it. On success the list is placed behind a
 * leading null, so position 0 is always the 无 row and position n holds list item n−1.
 */
package com.obretix.nice.liangyousoft.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.recycler.BaseViewHolder;
import app.recycler.FooterListAdapter;
import base.lib.android.core.app.callback.ResultCallback;
import base.lib.android.core.app.util.Toaster;

import com.obretix.nice.liangyousoft.sheaf.R;
import com.obretix.nice.liangyousoft.ui.recycler.RecyclerViewDialog;

/**
 * Picks one fixed setting from the rows of a data call. A blank first row, shown as 无, stands for
 * no setting and is picked as null; a tap closes the dialog.
 */
public abstract class SettingPickerDialog<T> extends RecyclerViewDialog {

    /**
     * Made along with the dialog and returned by createAdapter, so the click listener and the
     * loaded items go to the same adapter the list shows.
     */
    private final SettingAdapter adapter = new SettingAdapter();
    private final String failureText;

    public SettingPickerDialog(Context context, String failureText) {
        super(context);
        this.failureText = failureText;
    }

    protected abstract void load(ResultCallback<List<T>> callback);

    protected abstract String label(T setting);

    protected abstract void onPicked(T setting);

    @Override
    protected FooterListAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.line_search).setVisibility(View.GONE);
        adapter.setItemClickListener(new FooterListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 passes null to onPicked; SettingsDialog shows that as 无.
                onPicked(adapter.getItem(position));
                dismiss();
            }
        });

        startRefreshing();
        load(new ResultCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> list) {
                if (isShowing()) {
                    List<T> items = new ArrayList<>();
                    // The leading null is the 无 row, so even an empty result leaves one row to
                    // pick.
                    items.add(null);
                    items.addAll(list);
                    adapter.setItems(items);
                }
            }

            @Override
            public void onComplete() {
                if (isShowing()) {
                    // Stops the indicator on the success path; onError stops it on its own.
                    stopRefreshing();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isShowing()) {
                    // The text given to the constructor names what failed to load.
                    Toaster.show(getContext(), failureText, Toast.LENGTH_LONG);
                    stopRefreshing();
                }
            }
        });
    }

    private class SettingAdapter extends FooterListAdapter<T, BaseViewHolder> {

        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_text, parent, false));
        }

        @Override
        protected void bindItemViewHolder(BaseViewHolder holder, int position) {
            super.bindItemViewHolder(holder, position);
            // A null item is the leading 无 row; label is only ever called with a real setting.
            T setting = getItem(position);
            ((TextView) holder.itemView.findViewById(R.id.text1)).setText(setting == null ? "无" : label(setting));
        }
    }
}
