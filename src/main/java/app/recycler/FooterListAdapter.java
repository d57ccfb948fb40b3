package app.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FooterListAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter {

    private List<T> items = new ArrayList<T>();

    private ItemClickListener itemClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getItemClickListener() != null) {
                int viewId = ResourceIds.Id.item_view_id;
                int position = (int) v.getTag(viewId);
                getItemClickListener().onItemClick(position);
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return dispatchCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dispatchBindViewHolder((VH) holder, position);
    }

    public final VH dispatchCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE_ID) {
            return createFooterViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    public final void dispatchBindViewHolder(VH holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == FOOTER_TYPE_ID) {
            bindFooterViewHolder(holder, position);
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    protected void bindItemViewHolder(VH holder, int position) {
        holder.itemView.setTag(ResourceIds.Id.item_view_id, position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size() + (footer != null ? 1 : 0);
    }

    /**
     * Base type of footer
     */
    private final static int FOOTER_TYPE_ID = -2;

    @Override
    public final int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return FOOTER_TYPE_ID;
        } else {
            return getItemType(position);
        }
    }

    protected int getItemType(int position) {
        return -1;
    }

    /**
     * Footer holder factory, override this to define your own footer item
     *
     * The default factory return null
     *
     * @param parent Parent view group,  this is always the top view group
     * @param viewType view type of footer
     * @return A not null view holder instance
     */
    protected VH createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Footer view holder bind interface, override this method bind your own footer item behavior
     *
     * @param holder view holder your created in {@link #createFooterViewHolder(android.view.ViewGroup, int)}
     * @param position adapter position of the footer
     */
    protected void bindFooterViewHolder(VH holder, int position) {

    }

    /**
     * Return a view holder of the specified adapter item view,
     * override this method to define your own view holder
     *
     * The default factory return null
     *
     * @param parent Parent view group, this is always the top view group
     * @param viewType view type of item view, equals to {@link #getItemType(int)}
     * @return A not null view holder instance
     */
    protected VH createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    private boolean isFooterPosition(int position) {
        return footer != null && position == getItemCount() - 1;
    }

    // Footer object
    private Object footer;

    /**
     * Set a footer data to this adapter.
     *
     * @param footer Footer data
     */
    public void setFooter(Object footer) {
        this.footer = footer;
        Log.d("TestIt", "setFooter");
    }

    /**
     * Remove current footer
     */
    public void removeFooter() {
        this.footer = null;
    }

    /**
     * Return an Item data of the specified position
     *
     * @param position position of the adapter
     * @return an object define your adapter
     */
    public T getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Append list of items to the end of this adapter's item list
     *
     * @param list list of items which will be append to provider's list
     */
    public void appendItems(List<T> list) {
        int positionStart = items.size();
        items.addAll(list);
        // notify positionStart: size before appending, count: list.size()
        notifyItemRangeInserted(positionStart, list.size());
    }

    /**
     * Add an item to the end of this item list
     *
     * @param item an item
     */
    public void addItem(T item) {
        items.add(item);
        // notify last item
        notifyItemInserted(Math.max(items.size() - 1, 0));
    }

    /**
     * Set items of this adapter
     *
     * This operation will clear all items in the memory
     *
     * @param newItems new item list
     */
    public void setItems(List<T> newItems) {
        int size = items.size();
        if (size > 0) {
            items.clear();
            // notify the cleared range
            notifyItemRangeRemoved(0, size);
        }

        items.addAll(newItems);
        // notify new item set
        notifyItemRangeInserted(0, newItems.size());
    }

    public static interface ItemClickListener {
        public void onItemClick(int position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public List<T> getItems() {
        return items;
    }
}
