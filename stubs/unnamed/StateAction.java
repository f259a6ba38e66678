// Stand-in for the Maps SDK (see README): a deferred start (0) or resume (1).
package unnamed;

public final class StateAction implements PanoramaLifecycleHelper.Action {

    private final PanoramaLifecycleHelper helper;
    private final int step;

    public StateAction(PanoramaLifecycleHelper helper, int step) {
        this.helper = helper;
        this.step = step;
    }

    @Override
    public int stage() {
        return step == 0 ? 4 : 5;
    }

    @Override
    public void run() {
        if (step == 0) {
            helper.delegate.start();
        } else {
            helper.delegate.resume();
        }
    }
}
