/*
 * Turns on billing in the entry page's bridge through withBilling.
 */
package app.webview;

/**
 * The payment page: its bridge also runs Google Play billing.
 */
public class DeliveryFragment extends EntryPageFragment {
    @Override
    boolean withBilling() {
        return true;
    }
}
