package app.webview;

/**
 * Shows the page given by PnMainActivity and passes it the activity's extras.
 */
public class AppReviewFragment extends EntryPageFragment {
}
