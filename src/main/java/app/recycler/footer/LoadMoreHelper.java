/*
 * Holds one of three footer states and fills a single container view with the provider's footer
 * for that state. createView has to run first, because it makes the container. The show and hide
 * methods only change the state, so nothing on screen changes until updateView rebuilds the
 * container's content.
 */
package app.recycler.footer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.recycler.FooterViewFactory;
import app.recycler.FooterViewProvider;

/**
 * Keeps which footer a list shows (load more, end, or none) and puts the provider's view for it
 * into the footer's container.
 */
public class LoadMoreHelper {

    private enum State { LOAD_MORE, END, HIDDEN }

    private final FooterViewProvider provider;
    /**
     * Starts as LOAD_MORE, so canLoadMore is true before any show call is made.
     */
    private State state = State.LOAD_MORE;
    private FrameLayout container;

    public LoadMoreHelper(FooterViewProvider provider) {
        this.provider = provider;
    }

    public View createView(ViewGroup parent) {
        container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    public void updateView() {
        // An updateView before createView does nothing, but the state is kept and a later
        // updateView shows it.
        if (container == null) {
            return;
        }
        container.removeAllViews();
        // HIDDEN maps to no factory, so the container is left empty.
        FooterViewFactory factory = state == State.LOAD_MORE ? provider.getLoadMoreFooter()
                : state == State.END ? provider.getEndFooter() : null;
        if (factory != null) {
            container.addView(factory.createView(container));
        }
    }

    public boolean canLoadMore() {
        return state == State.LOAD_MORE;
    }

    public void showLoadMore() {
        state = State.LOAD_MORE;
    }

    public void showEnd() {
        state = State.END;
    }

    public void hide() {
        state = State.HIDDEN;
    }
}
