/*
 * Adds paged loading on top of FooterListAdapter, using an observer registered on the adapter
 * itself that turns each insert or change notification into paging state and a footer row. setData
 * and addData run the base list methods, whose notifications reach that observer synchronously
 * while the notifyEnabled and replacing flags are set. The observer advances currentPage, keeps
 * the sentinel footer in the list and switches the LoadMoreHelper between load-more, end and
 * hidden states. Binding the footer asks the LoadMoreListener for currentPage, and the loading
 * flag holds off further requests until the next notification.
 */
package app.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.recycler.footer.LoadMoreHelper;

public abstract class LoadMoreAdapter<T> extends FooterListAdapter<T, BaseViewHolder> implements FooterViewProvider {

    private int pageSize = 15;
    /**
     * Number of the next page to request; it starts at 1, is reset to 1 by setData and is raised
     * by one for each non-empty notified range.
     */
    private int currentPage = 1;
    private boolean hasMore = true;
    /**
     * True from the onLoadMore call until the next handled insert or change notification, so
     * rebinding the footer does not request the same page twice.
     */
    private boolean loading = false;
    private boolean replacing = false;
    /**
     * Cleared only while setData or addData runs with notify false, which makes the observer
     * ignore their notifications even though the RecyclerView still receives them.
     */
    private boolean notifyEnabled = true;
    private boolean loadMoreEnabled = true;

    private PageLoadListener pageListener;
    private LoadMoreListener loadMoreListener;
    private LoadMoreHelper loadMoreHelper;

    /**
     * Sentinel passed to setFooter so the base adapter counts one extra footer row.
     */
    private final Object footerTag = new Object();
    private View footerView;

    public LoadMoreAdapter() {
        this.loadMoreHelper = new LoadMoreHelper(this);
        registerAdapterDataObserver(new DataChangeObserver());
    }

    /**
     * Re-requests currentPage through the page listener, and does nothing when no PageLoadListener
     * is set.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pageListener != null) {
                pageListener.onPageLoad(currentPage);
            }
        }
    };

    @Override
    protected BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = loadMoreHelper.createView(parent);
        footerView = view;
        return new BaseViewHolder(view);
    }

    @Override
    protected void bindFooterViewHolder(BaseViewHolder holder, int position) {
        loadMoreHelper.updateView();

        // Example: after setData with 15 items currentPage is 2, so binding the footer calls
        // onLoadMore(2) once.
        if (!loading && loadMoreListener != null && loadMoreHelper.canLoadMore()) {
            loading = true;
            loadMoreListener.onLoadMore(currentPage);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 設定是否要自動載入更多項目
     *
     * @param listener
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public FooterViewFactory getEndFooter() {
        return new FooterViewFactory() {
            @Override
            public View createView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds.Layout.footer_item_end_normal, parent, false);
            }
        };
    }

    @Override
    public FooterViewFactory getLoadMoreFooter() {
        return new FooterViewFactory() {
            @Override
            public View createView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds.Layout.footer_item_load_more, parent, false);
            }
        };
    }

    @Override
    public FooterViewFactory getReloadFooter() {
        return new FooterViewFactory() {
            @Override
            public View createView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds.Layout.footer_item_reload, parent, false);
            }
        };
    }

    public void setData(@NonNull List<T> data) {
        setData(data, true);
    }

    public void setData(@NonNull List<T> data, boolean notify) {
        this.notifyEnabled = notify;
        this.replacing = true;
        // setItems also reports a removal, which the observer does not handle; only its insert of
        // the new range triggers onItemsChanged with replacing set.
        super.setItems(data);
        this.notifyEnabled = true;
        this.replacing = false;
    }

    public void addData(@NonNull List<T> data) {
        addData(data, true);
    }

    public void addData(@NonNull List<T> data, boolean notify) {
        this.notifyEnabled = notify;
        super.appendItems(data);
        this.notifyEnabled = true;
    }

    private class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onItemsChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemsChanged(positionStart, itemCount);
        }

        private void onItemsChanged(int positionStart, int itemCount) {
            if (!notifyEnabled) {
                return;
            }

            if (replacing) {
                resetState();
            }

            // Assigns hasMore from the range size: any non-empty range, even one shorter than
            // pageSize, advances the page, and only an empty one ends paging.
            if (hasMore = itemCount > 0) {
                currentPage++;
            }

            if (hasMore) {
                setFooter(footerTag);
                loadMoreHelper.showLoadMore();
            } else if (loadMoreEnabled) {
                setFooter(footerTag);
                loadMoreHelper.showEnd();
            } else {
                loadMoreHelper.hide();
                removeFooter();
            }

            loading = false;
            // Needed because setFooter and removeFooter do not notify; this reaches the observer's
            // default onChanged, not the overridden range methods, so it does not recurse.
            notifyDataSetChanged();
        }

        private void resetState() {
            loading = false;
            hasMore = true;
            currentPage = 1;
            loadMoreHelper.showLoadMore();
        }
    }

    public interface PageLoadListener {
        void onPageLoad(int currentPage);
    }

    public interface LoadMoreListener {
        void onLoadMore(int nextPage);
    }
}
