/*
 * Stand-in for the old support library's RecyclerView (com.android.support:recyclerview-v7, not served here), whose
 * types the melnykov floating action button still names, so that the button's classes load. The app's lists use
 * androidx's RecyclerView and never attach the button to this one.
 */
package android.support.v7.widget;

public class RecyclerView {
    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
