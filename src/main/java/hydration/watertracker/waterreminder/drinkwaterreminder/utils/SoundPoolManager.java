/*
 * Keeps one process-wide SoundPool and loads a single raw sound into it in the background.
 * getInstance creates the pool on the first call, using that call's context. The constructor
 * starts a thread that stores the sample id returned by load in soundIds[0], and a load-complete
 * listener records each sample's status in loadedSounds by sample id.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import java.util.HashMap;

public class SoundPoolManager {

    private SoundPool soundPool;
    /**
     * Maps each sample id to its load status; SoundPool reports 0 for a successful load.
     */
    private HashMap<Integer, Integer> loadedSounds;
    /**
     * Index 0 stays 0 until the background load call returns its id.
     */
    private int[] soundIds = new int[1];
    private Context context;
    private static SoundPoolManager instance;

    private SoundPoolManager(Context context) {
        loadedSounds = new HashMap<>();
        this.context = context;
        // At most 2 sounds play at once, on the music stream; the last argument is the source
        // quality.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    soundIds[0] = SoundPoolManager.this.soundPool.load(SoundPoolManager.this.context, R.raw.message2, 0);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        th.start();


        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadedSounds.put(sampleId, status);
            }
        });
    }

    public static SoundPoolManager getInstance(Context context) {
        if (SoundPoolManager.instance == null) {
            synchronized (SoundPoolManager.class) {
                if (SoundPoolManager.instance == null) {
                    SoundPoolManager.instance = new SoundPoolManager(context);
                }
            }
        }

        return SoundPoolManager.instance;
    }

}
