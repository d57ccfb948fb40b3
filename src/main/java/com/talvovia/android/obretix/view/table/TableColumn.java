package com.talvovia.android.obretix.view.table;

/** A table column: its width in characters, its title and the field its cells show. */
public class TableColumn {

    public final int width;
    public final String title;
    public final String field;

    public TableColumn(int width, String title, String field) {
        this.width = width;
        this.title = title;
        this.field = field;
    }
}
