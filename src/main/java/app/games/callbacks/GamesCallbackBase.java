/*
 * Declares every callback the Games API can call on a listener, each one abstract, so a direct
 * subclass must implement all of them. GamesLoadCallback builds on NoOpGamesCallbacks instead, so
 * it overrides only the callbacks it needs and passes results to its result holder through
 * deliverResult.
 */
package app.games.callbacks;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.video.VideoCapabilities;

/**
 * The callbacks the Games API calls with loaded data and status codes; NoOpGamesCallbacks ignores them all.
 */
public abstract class GamesCallbackBase {
    /**
     * A DataHolder passed here carries its own status code, which DataHolderBuffer turns into the
     * Status that its Result reports.
     */
    public abstract void onDataLoaded(DataHolder dataHolder);

    public abstract void onVideoCapabilitiesLoaded(int statusCode, VideoCapabilities videoCapabilities);

    public abstract void onDataPairLoaded(DataHolder firstDataHolder, DataHolder secondDataHolder);

    public abstract void onMultipleContentsLoaded(DataHolder dataHolder, String value, Contents firstContents, Contents secondContents, Contents thirdContents);

    /**
     * Plain int status codes like this one become a Status through StatusCodes.fromCode, or fail a
     * task through TaskStatusHelper.failTask.
     */
    public abstract void onFlagResult(int statusCode, boolean flag);

    public abstract void onPlayersLoaded(DataHolder dataHolder);

    public abstract void onAchievementsLoaded(DataHolder dataHolder);

    public abstract void onBufferLoaded(DataHolder dataHolder);

    public abstract void onContentsLoaded(DataHolder dataHolder, Contents contents);

    public abstract void onStringResult(int statusCode, String value);

    public abstract void onBundleResult(int statusCode, Bundle bundle);

    public abstract void onDataReceived(DataHolder dataHolder);

    public abstract void onBufferReceived(DataHolder dataHolder);

    public abstract void onDataUpdated(DataHolder dataHolder);

    public abstract void onBufferUpdated(DataHolder dataHolder);

    public abstract void onDataChanged(DataHolder dataHolder);

    public abstract void onBufferChanged(DataHolder dataHolder);

    public abstract void onDataReady(DataHolder dataHolder);

    public abstract void onStatusResult(int statusCode, String value);

    public abstract void zzd(int statusCode);

    public abstract void zzo();
}
