/*
 * Plays short asset sounds through one shared SoundPool, loading each file once. The first request
 * for a file opens the asset, starts an asynchronous load and parks the open descriptor in
 * pendingFds; the load-complete listener then plays the sample and closes the descriptor. Later
 * requests find the sample id in loadedSounds and play it at once, unless it is still loading.
 * Both maps are read and written only under the SoundPlayer class lock.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {

    public static void playReceiveCoinSound() {
        if (PatchProxy.proxy(new Object[] {},
                             null, changeQuickRedirect,
                             true, 9405,
                             new Class[] {},
                             void.class).isSupported) {
            return;
        }
        // Goes through loadSound, which both loads and plays, so the first call plays once loading
        // finishes.
        loadSound("voice_on_receive_coin.wav");
    }

    public static void loadSound(String fileName) {
        if (PatchProxy.proxy(new Object[] {fileName},
                             null, changeQuickRedirect,
                             true, 9406,
                             new Class[] {String.class},
                             void.class).isSupported) {
            return;
        }
        AssetManager am = AppContext.getContext().getAssets();
        AssetFileDescriptor afd;
        try {
            synchronized (SoundPlayer.class) {
                Integer loadedId = loadedSounds.get(fileName);
                if (loadedId != null) {
                    // Already loaded; while still loading, its pending play covers this call.
                    if (!pendingFds.containsKey(loadedId)) {
                        soundPool.play(loadedId, 1, 1, 0, 0, 1);
                    }
                    return;
                }
                // If the asset cannot be opened, the IOException is caught below before either map
                // is written, so a later call tries the load again.
                afd = am.openFd(fileName);
                // Playback waits until loading completes, and afd stays open until then. The
                // listener looks up the descriptor of whichever sample finished loading.
                soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                    AssetFileDescriptor fd;
                    synchronized (SoundPlayer.class) {
                        fd = pendingFds.remove(sampleId);
                    }
                    if (fd != null) {
                        playLoadedSound(sampleId, fd, pool, sampleId, status);
                    }
                });
                // Each file is loaded once as a sample, at priority 1.
                int soundId = soundPool.load(afd, 1);
                // Both entries are added under the lock held since load was called, so a
                // completion callback that arrives early blocks at its own synchronized block and
                // still finds the descriptor.
                loadedSounds.put(fileName, soundId);
                pendingFds.put(soundId, afd);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void playLoadedSound(int soundId, AssetFileDescriptor afd,
                                        SoundPool soundPool, int sampleId, int status) {
        if (PatchProxy.proxy(new Object[] {soundId, afd, soundPool, sampleId, status},
                             null, changeQuickRedirect,
                             true, 9407,
                             new Class[] {int.class, AssetFileDescriptor.class,
                                          SoundPool.class, int.class, int.class},
                             void.class).isSupported) {
            return;
        }
        // Plays at volume 1 on both channels, priority 0, no loop and normal rate. soundId and
        // sampleId are the same id from the listener, and the static pool is used rather than the
        // parameter.
        SoundPlayer.soundPool.play(soundId, 1, 1, 0, 0, 1);
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * At most 10 streams play at once, on the music stream.
     */
    private static SoundPool soundPool =
        new SoundPool(10, AudioManager.STREAM_MUSIC, 100);

    /**
     * File name to sample id; an entry stays once added, so each asset is loaded into the pool at
     * most once.
     */
    private static final Map<String, Integer> loadedSounds = new HashMap<>();

    /**
     * Descriptors of samples still loading, keyed by sample id; the load-complete listener removes
     * each one and closes it after playing.
     */
    private static final Map<Integer, AssetFileDescriptor> pendingFds = new HashMap<>();

    public static ChangeQuickRedirect changeQuickRedirect;
}
