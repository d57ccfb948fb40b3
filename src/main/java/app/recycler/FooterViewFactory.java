/*
 * Callback that builds one footer view inside the given parent group.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;

public interface FooterViewFactory {
    /**
     * 建立footer view
     * @param parent
     */
    public View createView(ViewGroup parent);
}
