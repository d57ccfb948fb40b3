/*
 * Puts one vertical LinearLayout as the scroll view's only child, with the head row above the
 * RecyclerView, so both scroll sideways together. Head cells and row cells come from the same
 * createCell, so each column has one width in both places. Callers set the columns on the head and
 * an adapter on the exposed RecyclerView.
 */
package com.talvovia.android.obretix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovia.android.obretix.view.table.TableColumn;

import java.util.List;

/**
 * A table that scrolls sideways: a head row of column titles over a RecyclerView of rows.
 */
public class HorizontalScrollPanel extends HorizontalScrollView {

    private final HeadView headView;
    private final RecyclerView recyclerView;

    public HorizontalScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headView = new HeadView(context);
        recyclerView = new RecyclerView(context);
        content.addView(headView);
        // WRAP_CONTENT width lets the list grow as wide as its rows, so the panel can scroll it
        // sideways; MATCH_PARENT height lets it fill the height below the head.
        content.addView(recyclerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(content);
    }

    public HeadView getHeadView() {
        return headView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** A text cell as wide as the column's number of characters. */
    public static TextView createCell(Context context, TableColumn column) {
        TextView cell = new TextView(context);
        // Allows 14 dp per character: a column of width 6 is 84 dp, which is 252 px at density
        // 3.0.
        int width = (int) (column.width * 14 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        cell.setGravity(Gravity.CENTER);
        // Text longer than the column stays on one line instead of wrapping.
        cell.setSingleLine(true);
        return cell;
    }

    public static class HeadView extends LinearLayout {

        public HeadView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        public void setColumns(List<TableColumn> columns) {
            // Clears the old titles first, so calling again replaces the columns instead of adding
            // to them.
            removeAllViews();
            for (TableColumn column : columns) {
                TextView cell = createCell(getContext(), column);
                cell.setText(column.title);
                addView(cell);
            }
        }
    }
}
