package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: Ion refers to it when a request is tied to a
 * support fragment. This project never makes one; it holds its activity and its detached state.
 */
public class Fragment {
    private FragmentActivity activity;
    private boolean detached;

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final boolean isDetached() {
        return detached;
    }
}
