/*
 * Checks CYWSoundManager's sound effects and background music, and CYWFileSaver's file operations
 * in the app's files directory and on external storage. Private static fields of CYWSoundManager
 * are read by reflection so Robolectric's shadows of its SoundPool and MediaPlayer can be
 * inspected. StreamSoundPool, a SoundPool shadow, hands out stream ids apart from sound ids and
 * logs stop and setVolume calls, showing which stream the manager targets. Downloads come from a
 * local server via serve, and restore unloads every effect after each test so one test's sounds
 * don't reach the next.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SoundAndFilesTest extends GameTest {
    @After
    public void restore() {
        CYWSoundManager.UnloadAllSoundEffects();
    }

    /**
     * Reads a private static field of CYWSoundManager by name; get(null) works because the field
     * is static, and a wrong name throws NoSuchFieldException.
     */
    private static Object soundField(String name) throws Exception {
        Field field = CYWSoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void soundEffectsAndMusicPlayRawResourcesByName() throws Exception {
        int raw = R.raw.rsnotification;
        // The same pool object is inspected both before and after loading, so it is reached
        // through the static field rather than a return value.
        ShadowSoundPool pool = shadowOf((SoundPool) soundField("soundPool"));
        CYWSoundManager.LoadSoundEffect("RSNotification");
        // Looping plays with loop -1, one-shot with loop 0; both use the given volume on left and
        // right, priority 1 and rate 1, as the expected Playback records show.
        int id = CYWSoundManager.PlaySoundEffect("RSNotification", true, 0.5f);
        CYWSoundManager.PlaySoundEffect("RSNotification", false, 1f);
        // Both playbacks are recorded against R.raw.rsnotification, so the name RSNotification
        // resolves to that resource.
        assertEquals(List.of(new Playback(id, 0.5f, 0.5f, 1, -1, 1f), new Playback(id, 1f, 1f, 1, 0, 1f)), pool.getResourcePlaybacks(raw));
        assertTrue(CYWSoundManager.IsSoundEffectPlaying(id));
        CYWSoundManager.UnloadSoundEffect(id);
        // Unloading one effect stops it reporting as playing.
        assertFalse(CYWSoundManager.IsSoundEffectPlaying(id));
        // The lowercase name loads the same resource, and unloading everything stops that playback
        // too.
        CYWSoundManager.LoadSoundEffect("rsnotification");
        int again = CYWSoundManager.PlaySoundEffect("rsnotification", false, 1f);
        CYWSoundManager.UnloadAllSoundEffects();
        assertFalse(CYWSoundManager.IsSoundEffectPlaying(again));

        // Registers a 1000 ms clip with no preparation delay for the resource's android.resource
        // URI, so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + raw),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // PlayBackgroundMusic returns the raw id it resolved and plays that resource looping at
        // the given volume.
        assertEquals(raw, CYWSoundManager.PlayBackgroundMusic("RSNotification", 0.4f));
        MediaPlayer player = (MediaPlayer) soundField("_backgroundSound");
        ShadowMediaPlayer music = shadowOf(player);
        assertTrue(player.isLooping());
        assertEquals(0.4f, music.getLeftVolume(), 0);
        assertTrue(CYWSoundManager.IsBackgroundMusicPlaying());
        CYWSoundManager.SetBackgroundMusicVolume(0.8f);
        // The new volume is applied to the right channel too, so both sides are set.
        assertEquals(0.8f, music.getRightVolume(), 0);
        // Pausing stops playback but leaves music switched on.
        CYWSoundManager.PauseBackgroundMusic();
        assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
        assertFalse(CYWSoundManager.IsBackgroundMusicPlaying());
        assertTrue(CYWSoundManager.IsBackgroundMusicOn());
        CYWSoundManager.ResumeBackgroundMusic();
        assertTrue(CYWSoundManager.IsBackgroundMusicPlaying());
        // Playing again replaces the player held in _backgroundSound.
        CYWSoundManager.PlayBackgroundMusic("RSNotification", 0.4f);
        assertEquals(ShadowMediaPlayer.State.END, music.getState()); // the first track's player is released
        music = shadowOf((MediaPlayer) soundField("_backgroundSound"));
        music.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // throws in a wrong state, as Android does
        // Stop releases the player and turns music off; with ASSERT set, the Resume and second
        // Stop below pass only if they leave the released player alone.
        CYWSoundManager.StopBackgroundMusic();
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        assertFalse(CYWSoundManager.IsBackgroundMusicOn());
        CYWSoundManager.ResumeBackgroundMusic();
        CYWSoundManager.StopBackgroundMusic();
        assertFalse(CYWSoundManager.IsBackgroundMusicPlaying());
    }

    /** SoundPool numbering each playback's stream apart from the sound ids, as Android does, and keeping stops and volumes. */
    @Implements(SoundPool.class)
    public static class StreamSoundPool extends ShadowSoundPool {
        /**
         * Log of calls as "stop <stream>" and "volume <stream> <left>", in call order.
         */
        final List<String> streamCalls = new ArrayList<>();
        /**
         * The first stream handed out is 10001, far above the small sound ids, so the log shows
         * whether a call used a stream or a sound id.
         */
        int lastStream = 10000;

        @Implementation(minSdk = 34)
        @Override
        protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
            // The parent still records the playback; only its return value is replaced by the next
            // stream id.
            super._play(soundID, left, right, priority, loop, rate, playerIId);
            return ++lastStream;
        }

        /**
         * Both overrides only log, so no real stop or volume change happens.
         */
        @Implementation protected void stop(int streamID) { streamCalls.add("stop " + streamID); }
        @Implementation protected void setVolume(int streamID, float left, float right) { streamCalls.add("volume " + streamID + " " + left); }
    }

    @Test
    public void stopAndVolumeReachTheStreamOfTheSoundsLastPlayback() throws Exception {
        StreamSoundPool pool = Shadow.extract(soundField("soundPool"));
        // The pool lives in a static field and outlives a single test, so its log is emptied
        // before use.
        pool.streamCalls.clear();
        CYWSoundManager.LoadSoundEffect("rsnotification");
        int id = CYWSoundManager.PlaySoundEffect("rsnotification", true, 1f);
        // stream is the id of the first playback; a second play of the same sound gets stream + 1.
        int stream = pool.lastStream;
        CYWSoundManager.SetAllSoundEffectsVolume(0.2f);
        CYWSoundManager.StopSoundEffect(id);
        CYWSoundManager.PlaySoundEffect("rsnotification", true, 1f);
        CYWSoundManager.SetSoundEffectVolume(id, 0.5f);
        CYWSoundManager.UnloadAllSoundEffects();
        // The set-all volume and the stop reach the first stream; after a second play, the per-id
        // volume and unload-all reach the newer stream, so each call targets the sound's last
        // playback.
        assertEquals(List.of("volume " + stream + " 0.2", "stop " + stream, "volume " + (stream + 1) + " 0.5", "stop " + (stream + 1)), pool.streamCalls);
    }

    @Test
    public void filesAreSavedReadMovedCopiedAndRemovedInTheDocuments() throws Exception {
        String docs = activity.getFilesDir().getAbsolutePath();
        // A document path is the files directory joined with the name.
        assertEquals(docs + "/save.txt", CYWFileSaver.getFilePathInDocuments("save.txt"));
        CYWFileSaver.CreateFolderInPath(docs + "/saves/slot1");
        CYWFileSaver.SaveFileContentToDocuments("saves/slot1/game.txt", "old");
        // The second save replaces old; the append adds xp=9 with no separator, and the read-back
        // expects no newline between them.
        CYWFileSaver.SaveFileContentToDocuments("saves/slot1/game.txt", "coins=5\n");
        CYWFileSaver.AppendFileContentToDocuments("saves/slot1/game.txt", "xp=9");
        assertEquals("coins=5xp=9", CYWFileSaver.getFileContents(docs + "/saves/slot1/game.txt"));
        // Moving returns true and the content arrives unchanged in the parent folder.
        assertTrue(CYWFileSaver.MoveFileInDocumentFrom(docs + "/saves/slot1/game.txt", docs + "/saves/game.txt"));
        assertEquals("coins=5xp=9", CYWFileSaver.getFileContents(docs + "/saves/game.txt"));

        // With one argument the asset is copied into the documents root, with a folder name into
        // that subfolder; both copies read back the same.
        CYWFileSaver.CopyFromAssets("notes.txt");
        CYWFileSaver.CopyFromAssets("notes.txt", "saves");
        assertEquals("Hellofrom assets", CYWFileSaver.getFileContents(docs + "/notes.txt"));
        assertEquals("Hellofrom assets", CYWFileSaver.getFileContents(docs + "/saves/notes.txt"));
        CYWFileSaver.RemoveFileInDocuments("notes.txt");
        // Removing the saves folder also removes what it still holds, game.txt and notes.txt.
        CYWFileSaver.RemoveFileInDocuments("saves");
        assertFalse(new File(docs, "notes.txt").exists());
        assertFalse(new File(docs, "saves").exists());
    }

    @Test
    public void downloadsLandInDownloadThenAssetsAndOnExternalStorage() throws Exception {
        byte[] png = new byte[75];
        activity.getAssets().open("spin_00.png").read(png);
        String url = serve("/art.png", png);
        File docs = activity.getFilesDir();
        // A download lands under Download in the files directory, and
        // SaveFileToDocumentsFromDownloads returns true and puts the same bytes under Assets.
        CYWFileSaver.SaveFileContentFromURL(url + "/art.png", "art.png");
        assertArrayEquals(png, bytes(new File(docs, "Download/art.png")));
        assertTrue(CYWFileSaver.SaveFileToDocumentsFromDownloads("art.png"));
        assertArrayEquals(png, bytes(new File(docs, "Assets/art.png")));

        // writeToSD saves the download at the external storage root, and movefile moves it into
        // Assets there, leaving no copy at the root.
        CYWFileSaver.writeToSD(url + "/art.png", "ext.png");
        CYWFileSaver.movefile("ext.png");
        String ext = CYWFileSaver.getFilePathInExternalStorage("ext.png");
        assertEquals(Environment.getExternalStorageDirectory() + "/Assets/ext.png", ext);
        assertArrayEquals(png, bytes(new File(ext)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ext.png").exists());
    }

    @Test
    public void failedDownloadsAndPathsOutsideTheFolderChangeNothing() throws Exception {
        byte[] png = new byte[75];
        activity.getAssets().open("spin_00.png").read(png);
        String url = serve("/art.png", png);
        File docs = activity.getFilesDir();
        CYWFileSaver.SaveFileContentFromURL(url + "/art.png", "art.png");
        // A URL the server has nothing for must not replace the earlier good download.
        CYWFileSaver.SaveFileContentFromURL(url + "/missing.png", "art.png");
        assertArrayEquals(png, bytes(new File(docs, "Download/art.png")));

        // The sibling of the files directory, which is where ../outside.txt would point from the
        // documents folder.
        File outside = new File(docs.getParentFile(), "outside.txt");
        // Names that climb out with .. are refused by save, append, download and copy from
        // downloads, so nothing appears outside.
        CYWFileSaver.SaveFileContentToDocuments("../outside.txt", "x");
        CYWFileSaver.AppendFileContentToDocuments("../outside.txt", "x");
        CYWFileSaver.SaveFileContentFromURL(url + "/art.png", "../../outside.txt");
        assertFalse(CYWFileSaver.SaveFileToDocumentsFromDownloads("../../outside.txt"));
        assertFalse(outside.exists());
        // A real file is then put there to check that removal with .. and with an empty name
        // leaves both it and the earlier download in place.
        assertTrue(outside.createNewFile());
        CYWFileSaver.RemoveFileInDocuments("../outside.txt");
        CYWFileSaver.RemoveFileInDocuments("");
        assertTrue(outside.exists());
        assertTrue(new File(docs, "Download/art.png").exists());
    }
}
