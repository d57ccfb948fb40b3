/*
 * Wraps a RecyclerView row view and looks up child views cast to the caller's expected type.
 */
package app.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public <T> T findView(int viewId){
        return (T) this.itemView.findViewById(viewId);
    }
}
