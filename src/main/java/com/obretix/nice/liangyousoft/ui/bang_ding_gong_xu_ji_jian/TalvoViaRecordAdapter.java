/*
 * Builds each row as a horizontal line of cells, one per entry in TalvoVia's column list, and
 * fills them by field name. The xuHao column shows the row's 1-based position instead of a stored
 * value. The adapter also walks its items to check whether one already has a given tiaoMa and to
 * sum the items' counts.
 */
package com.obretix.nice.liangyousoft.ui.bang_ding_gong_xu_ji_jian;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.data.entities.TalvoVia;
import com.talvovia.android.obretix.view.table.TableColumn;
import com.talvovia.android.obretix.widget.HorizontalScrollPanel;

import java.util.List;

import app.recycler.BaseViewHolder;
import app.recycler.FooterListAdapter;

/** The table rows of scanned tickets, one cell for each of TalvoVia's columns. */
public class TalvoViaRecordAdapter extends FooterListAdapter<TalvoVia, BaseViewHolder> {

    /**
     * Read once per adapter. Both create and bind walk this same list, so child i of a row always
     * belongs to column i.
     */
    private final List<TableColumn> columns = TalvoVia.getColumns();

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (TableColumn column : columns) {
            row.addView(HorizontalScrollPanel.createCell(parent.getContext(), column));
        }
        return new BaseViewHolder(row);
    }

    @Override
    protected void bindItemViewHolder(BaseViewHolder holder, int position) {
        super.bindItemViewHolder(holder, position);
        TalvoVia item = getItem(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        for (int i = 0; i < columns.size(); i++) {
            String field = columns.get(i).field;
            // Position 0 shows "1" and position 4 shows "5"; every other field's text comes from
            // item.getValue.
            String text = "xuHao".equals(field) ? String.valueOf(position + 1) : item.getValue(field);
            ((TextView) row.getChildAt(i)).setText(text);
        }
    }

    public boolean containsTalvoVia(String tiaoMa) {
        for (TalvoVia item : getItems()) {
            // Items with a null tiaoMa are skipped, and a null argument matches no item.
            if (item.tiaoMa != null && item.tiaoMa.equals(tiaoMa)) {
                return true;
            }
        }
        return false;
    }

    public int getTotalQuantity() {
        // An empty list gives 0.
        int total = 0;
        for (TalvoVia item : getItems()) {
            total += item.getCount();
        }
        return total;
    }
}
