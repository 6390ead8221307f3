package f9;

import android.content.Context;
import android.media.MediaPlayer;

import com.obbevel.common.saves.SaveData;

import t8.GameManager;

/**
 * Plays the background music as a loop while the music setting is on. init names the game's main
 * music, which the settings dialog starts again when music is turned on.
 */
public class MusicPlayer {
    /**
     * One player for the whole app, so two music loops never overlap.
     */
    private static final MusicPlayer INSTANCE = new MusicPlayer();

    private Context context;
    private int mainResource;
    private MediaPlayer player;
    /**
     * The resource now in the player. It is only read while player is not null.
     */
    private int playing;

    private MusicPlayer() {
    }

    public static MusicPlayer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int res) {
        // Stop earlier music first. The application context is kept so that no activity is held.
        stop();
        this.context = context.getApplicationContext();
        this.mainResource = res;
    }

    /**
     * Starts the given music as a loop when the music setting is on. Music that already plays this
     * resource goes on uninterrupted.
     */
    public void play(int res) {
        // The setting is read at each call. With music off nothing starts, but music already
        // playing is not stopped here.
        if (!new SaveData(context, GameManager.getInstance().getGameName()).isMusic()) {
            return;
        }
        // The same resource still playing is left alone, so its loop does not restart.
        if (player != null && playing == res && player.isPlaying()) {
            return;
        }
        // The old player is released before a new one is made.
        stop();
        // MediaPlayer.create answers null when the resource cannot be prepared.
        player = MediaPlayer.create(context, res);
        if (player == null) {
            return;
        }
        playing = res;
        player.setLooping(true);
        player.start();
    }

    /**
     * Starts the main music given to init.
     */
    public void play() {
        play(mainResource);
    }

    public void stop() {
        // Does nothing without a player. Afterwards play starts afresh.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
