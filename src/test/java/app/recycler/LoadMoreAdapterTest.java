/*
 * Drives a LoadMoreAdapter under Robolectric, creating and binding view holders directly the way a
 * RecyclerView would, and records which page numbers it asks its listener for. The tests fix the
 * paging contract. Binding the footer asks for the next page once, and an arriving page lets the
 * next request happen. An empty page switches to the end footer and stops all requests, while
 * setData starts the page count again. A third test checks that a tapped row reports its adapter
 * position.
 */
package app.recycler;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.sheaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    /** A paging list as a caller writes one: rows of text. */
    static class TextPagingAdapter extends LoadMoreAdapter<String> {
        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(new TextView(parent.getContext()));
        }

        @Override
        protected void bindItemViewHolder(BaseViewHolder holder, int position) {
            super.bindItemViewHolder(holder, position);
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    private BaseViewHolder bind(LoadMoreAdapter<String> adapter, int position) {
        // Creates a holder of the view type for that position before binding, so binding the
        // footer's position gives the footer holder.
        BaseViewHolder holder = (BaseViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** The pages the adapter asks its load-more listener for, in order. */
    private static List<Integer> requests(LoadMoreAdapter<String> adapter) {
        // The listener fills this list, so each assertion reads the requests made up to that
        // point.
        final List<Integer> requested = new ArrayList<>();
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                requested.add(nextPage);
            }
        });
        return requested;
    }

    @Test
    public void pagesLoadUntilAnEmptyPageShowsTheEndFooter() {
        TextPagingAdapter adapter = new TextPagingAdapter();
        List<Integer> requested = requests(adapter);

        adapter.setData(Arrays.asList("a", "b", "c"));
        // setData counts as page 1, and the extra item is the footer.
        assertEquals("three rows and a footer", 4, adapter.getItemCount());
        BaseViewHolder footer = bind(adapter, 3);
        assertNotNull("the load-more footer shows", footer.itemView.findViewById(R.id.tv_load_more));
        // Binding the footer at index 3 asked for page 2.
        assertEquals(Collections.singletonList(2), requested);

        adapter.addData(Arrays.asList("d", "e"));
        assertEquals(6, adapter.getItemCount());
        // Binding index 5, where the footer now sits, asks for page 3 once page 2 has arrived.
        bind(adapter, 5);
        assertEquals(Arrays.asList(2, 3), requested);

        // An empty page adds no rows, so the footer stays at index 5 but becomes the end footer.
        adapter.addData(Collections.<String>emptyList());
        footer = bind(adapter, 5);
        assertNotNull("the end footer shows", footer.itemView.findViewById(R.id.text_end_tag));
        assertNull(footer.itemView.findViewById(R.id.tv_load_more));
        assertEquals("no page is asked for after the end", Arrays.asList(2, 3), requested);

        adapter.setData(Collections.singletonList("x"));
        assertEquals(2, adapter.getItemCount());
        bind(adapter, 1);
        // After setData, the next request is for page 2 again.
        assertEquals("new data starts again at page 1", Arrays.asList(2, 3, 2), requested);
    }

    @Test
    public void theFooterBoundAgainWhileAPageLoadsAsksForNothingMore() {
        TextPagingAdapter adapter = new TextPagingAdapter();
        List<Integer> requested = requests(adapter);
        adapter.setData(Arrays.asList("a", "b"));

        bind(adapter, 2);
        // Binding the same footer a second time before any page arrives asks for nothing more.
        bind(adapter, 2);
        assertEquals(Collections.singletonList(2), requested);

        adapter.addData(Collections.singletonList("c"));
        bind(adapter, 3);
        assertEquals("the page that arrived ends the loading", Arrays.asList(2, 3), requested);
    }

    @Test
    public void aTappedRowReportsItsPosition() {
        TextPagingAdapter adapter = new TextPagingAdapter();
        adapter.setData(Arrays.asList("a", "b"));
        final List<Integer> clicked = new ArrayList<>();
        adapter.setItemClickListener(new FooterListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }
        });

        BaseViewHolder row = bind(adapter, 1);
        assertEquals("b", ((TextView) row.itemView).getText().toString());
        // performClick reaches the listener set on the row during bind, which reports position 1.
        row.itemView.performClick();

        assertEquals(Collections.singletonList(1), clicked);
    }
}
