package f9;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.obbevel.common.saves.SaveData;

import java.util.HashMap;
import java.util.Map;

import t8.GameManager;

/**
 * Plays the short sound effects through a SoundPool. The sound resource of each effect comes from
 * the host's current art set; each resource is loaded once and kept. Sounds play only while the
 * sound setting is on.
 */
public class SoundPlayer {
    private static final SoundPlayer INSTANCE = new SoundPlayer();

    private Context context;
    private SoundPool soundPool;
    // resource id -> the SoundPool's sound id
    private final Map<Integer, Integer> loaded = new HashMap<>();

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // A new init frees the old pool and forgets its sound ids, which belong to that pool
        // alone.
        if (soundPool != null) {
            soundPool.release();
        }
        loaded.clear();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most four effects sound at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
        // The current art set's sounds are loaded ahead, so the first push is heard.
        for (SoundId id : SoundId.values()) {
            // GameManager.init with its host must have run before this.
            soundFor(GameManager.getInstance().getHost().getSoundResource(id));
        }
    }

    /**
     * Plays the effect with the given index (see {@link SoundId#fromIndex}). The sound setting is
     * read at each call, so a change in the settings dialog counts at once.
     */
    public void play(int index) {
        GameManager manager = GameManager.getInstance();
        if (!new SaveData(context, manager.getGameName()).isSound()) {
            return;
        }
        // fromIndex throws for an index other than 1 or 2.
        int resource = manager.getHost().getSoundResource(SoundId.fromIndex(index));
        // Full volume on both sides, priority 1, no loop and normal rate. A sound that is still
        // loading may not be heard.
        soundPool.play(soundFor(resource), 1f, 1f, 1, 0, 1f);
    }

    private int soundFor(int resource) {
        // Each resource is loaded once per pool. Later calls reuse its sound id.
        Integer soundId = loaded.get(resource);
        if (soundId == null) {
            soundId = soundPool.load(context, resource, 1);
            loaded.put(resource, soundId);
        }
        return soundId;
    }
}
