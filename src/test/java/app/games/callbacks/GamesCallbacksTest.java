/*
 * Unit tests for the Play Games callback adapters. They check how a status callback settles a
 * TaskCompletionSource, and how load callbacks turn a DataHolder into typed results. They also
 * check how a status code maps to a Status. Results go into a list, so the checks can test both
 * order and type.
 */
package app.games.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GamesCallbacksTest {
    /**
     * Passes the code with a null message to a fresh callback and returns the source so the test
     * can read its task.
     */
    private static TaskCompletionSource<Boolean> statusResult(int code) {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new TaskResultCallback(source).onStatusResult(code, null);
        return source;
    }

    @Test
    public void statusResultCompletesOrFailsTheTask() {
        // Code 0 completes the task with false, not with a failure.
        assertFalse(statusResult(0).getTask().getResult());
        // 3003 is taken as a success that completes with true.
        assertTrue(statusResult(3003).getTask().getResult());
        Exception failure = statusResult(26503).getTask().getException();
        // Any other code, 26503 here, fails the task with an ApiException that carries the same
        // code.
        assertEquals(26503, ((ApiException) failure).getStatusCode());
    }

    @Test
    public void loadCallbacksDeliverResultWithHolderStatus() {
        List<Result> delivered = new ArrayList<>();
        BaseImplementation.ResultHolder<Result> holder = new BaseImplementation.ResultHolder<Result>() {
            @Override
            public void setResult(Result result) {
                delivered.add(result);
            }

            @Override
            public void setFailedResult(Status status) {
                // Load callbacks must not report failure here, so reaching this fails the test.
                throw new AssertionError(status);
            }
        };
        // The holder's status code, 7 here, must reappear as the status of the delivered result.
        new AchievementLoadCallback(holder).onAchievementsLoaded(DataHolder.empty(7));
        new ResultLoadCallback(holder).onPlayersLoaded(DataHolder.empty(4));
        // Each callback delivers exactly one result, and they arrive in call order.
        assertEquals(2, delivered.size());
        assertTrue(delivered.get(0) instanceof AchievementBufferResult);
        assertEquals(7, delivered.get(0).getStatus().getStatusCode());
        assertTrue(delivered.get(1) instanceof PlayerLoadResult);
        assertEquals(4, delivered.get(1).getStatus().getStatusCode());
    }

    @Test
    public void statusResultMapsCodeToStatus() {
        // Code 0 is a success; any other code, such as 8, is not, whatever the message.
        assertTrue(new StatusResultImpl(0, null).getStatus().isSuccess());
        assertEquals(8, new StatusResultImpl(8, "x").getStatus().getStatusCode());
        assertFalse(new StatusResultImpl(8, "x").getStatus().isSuccess());
    }
}
