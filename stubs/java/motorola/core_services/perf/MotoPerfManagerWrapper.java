// Stand-in for the vendor perf service client motorola.core_services.perf.MotoPerfManagerWrapper
// (no artifact is served): only the calls BaseApkRepository makes. The CPU boost hint is a request
// to the vendor perf HAL, which a host has not, so starting and ending a hint do nothing.
package motorola.core_services.perf;

import android.content.Context;
import android.os.Bundle;

public class MotoPerfManagerWrapper {
    private static MotoPerfManagerWrapper sInstance;

    public static synchronized MotoPerfManagerWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MotoPerfManagerWrapper();
        }
        return sInstance;
    }

    public void perfHintStart(int hintId, int duration, Bundle extras) {
    }

    public void perfHintEnd(int hintId) {
    }
}
