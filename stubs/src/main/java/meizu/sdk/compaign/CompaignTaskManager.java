// Stand-in for the Meizu campaign SDK's CompaignTaskManager: reporting a finished task goes to the
// campaign service, which is not here; nothing is sent and the callback hears "not reported".
package meizu.sdk.compaign;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CompaignTaskManager {
    public interface FinishCallback {
        void onFinish(boolean reported);
    }

    private final Context mContext;

    public CompaignTaskManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void finishTask(long compaignId, long taskId, final FinishCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(false);
            }
        });
    }
}
