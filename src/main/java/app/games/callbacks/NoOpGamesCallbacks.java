/*
 * Gives an empty body to every games callback, so a subclass overrides only the events it cares
 * about and every other event is dropped. Nothing is stored and no state is shared between calls,
 * so any method may be called in any order, any number of times.
 */
package app.games.callbacks;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.video.VideoCapabilities;

public class NoOpGamesCallbacks extends GamesCallbackBase {
    @Override
    public void onDataLoaded(DataHolder dataHolder) {
    }

    /**
     * The status code and the capabilities are both ignored, and nothing is reported back to the
     * caller.
     */
    @Override
    public void onVideoCapabilitiesLoaded(int statusCode, VideoCapabilities videoCapabilities) {
    }

    @Override
    public void onDataPairLoaded(DataHolder firstDataHolder, DataHolder secondDataHolder) {
    }

    @Override
    public void onMultipleContentsLoaded(DataHolder dataHolder, String value, Contents firstContents, Contents secondContents, Contents thirdContents) {
    }

    @Override
    public void onFlagResult(int statusCode, boolean flag) {
    }

    @Override
    public void onPlayersLoaded(DataHolder dataHolder) {
    }

    /**
     * AchievementLoadCallback has an override with this name that delivers the holder as a result.
     */
    @Override
    public void onAchievementsLoaded(DataHolder dataHolder) {
    }

    @Override
    public void onBufferLoaded(DataHolder dataHolder) {
    }

    @Override
    public void onContentsLoaded(DataHolder dataHolder, Contents contents) {
    }

    @Override
    public void onStringResult(int statusCode, String value) {
    }

    @Override
    public void onBundleResult(int statusCode, Bundle bundle) {
    }

    @Override
    public void onDataReceived(DataHolder dataHolder) {
    }

    @Override
    public void onBufferReceived(DataHolder dataHolder) {
    }

    @Override
    public void onDataUpdated(DataHolder dataHolder) {
    }

    @Override
    public void onBufferUpdated(DataHolder dataHolder) {
    }

    @Override
    public void onDataChanged(DataHolder dataHolder) {
    }

    @Override
    public void onBufferChanged(DataHolder dataHolder) {
    }

    @Override
    public void onDataReady(DataHolder dataHolder) {
    }

    /**
     * TaskResultCallback overrides this method to complete its task; here the call has no effect.
     */
    @Override
    public void onStatusResult(int statusCode, String value) {
    }

    /**
     * Empty like the others, so the status code passed in is discarded.
     */
    @Override
    public void zzd(int statusCode) {
    }

    @Override
    public void zzo() {
    }
}
