/*
 * Supplies the factories for the end, load-more and reload footer views.
 */
package app.recycler;

public interface FooterViewProvider {
    public FooterViewFactory getEndFooter();
    public FooterViewFactory getLoadMoreFooter();
    public FooterViewFactory getReloadFooter();
}
