/*
 * Completes a task from a status callback. On a success code, the task's result is a boolean. Any
 * other code fails the task through TaskStatusHelper. Every other callback keeps the no-op
 * behavior of the base class.
 */
package app.games.callbacks;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.games.status.TaskStatusHelper;

final class TaskResultCallback extends NoOpGamesCallbacks {
    private final TaskCompletionSource taskSource;

    TaskResultCallback(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void onStatusResult(int statusCode, String value) {
        // Codes 0 and 3003 both succeed; only 3003 yields true.
        if (statusCode == 0 || statusCode == 3003) {
            this.taskSource.setResult(statusCode == 3003);
        } else {
            // Any other code, 1 for example, is passed to the helper together with this task.
            TaskStatusHelper.failTask(this.taskSource, statusCode);
        }
    }
}
