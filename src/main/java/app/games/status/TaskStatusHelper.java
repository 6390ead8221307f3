package app.games.status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Fails a task with the Status of a Games status code.
 */
public final class TaskStatusHelper {
    private TaskStatusHelper() {
    }

    public static void failTask(TaskCompletionSource<?> source, int statusCode) {
        // The task's listeners then see an ApiException whose status carries the given code.
        source.setException(new ApiException(StatusCodes.fromCode(statusCode)));
    }
}
