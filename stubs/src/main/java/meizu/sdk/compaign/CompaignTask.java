// Stand-in for the Meizu campaign SDK's CompaignTask: the task a campaign app asks this app to run,
// read from the "sdk.meizu.compaign.EXECUTOR" intent.
package meizu.sdk.compaign;

import android.content.Intent;

public class CompaignTask {
    public static final String EXTRA_COMPAIGN_ID = "compaign_id";
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_TASK_TYPE = "task_type";
    public static final String EXTRA_TASK_DATA = "task_data";

    private final long compaignId;
    private final long taskId;
    private final String taskType;
    private final String taskData;

    public CompaignTask(Intent intent) {
        compaignId = intent.getLongExtra(EXTRA_COMPAIGN_ID, 0);
        taskId = intent.getLongExtra(EXTRA_TASK_ID, 0);
        taskType = intent.getStringExtra(EXTRA_TASK_TYPE);
        taskData = intent.getStringExtra(EXTRA_TASK_DATA);
    }

    public long getCompaignId() {
        return compaignId;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTaskData() {
        return taskData;
    }
}
