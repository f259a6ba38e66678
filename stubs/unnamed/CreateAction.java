// Stand-in for the Maps SDK (see README): a deferred create.
package unnamed;

import android.os.Bundle;

public final class CreateAction implements PanoramaLifecycleHelper.Action {

    private final PanoramaLifecycleHelper helper;
    private final Bundle bundle;

    public CreateAction(PanoramaLifecycleHelper helper, Bundle bundle) {
        this.helper = helper;
        this.bundle = bundle;
    }

    @Override
    public int stage() {
        return 1;
    }

    @Override
    public void run() {
        helper.delegate.create(bundle);
    }
}
