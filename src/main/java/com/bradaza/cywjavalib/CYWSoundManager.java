package com.bradaza.cywjavalib;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Locale;

public class CYWSoundManager {
    private static MediaPlayer _backgroundSound = new MediaPlayer();
    private static boolean _backgroundMusicPlaying = false;
    private static SoundPool soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
    private static HashMap<String, Integer> soundsMap = new HashMap<String, Integer>();
    private static HashMap<Integer, Integer> streamsMap = new HashMap<Integer, Integer>();

    /*
        Loads the sound and stores its sound ID under the file name
    */
    public static void LoadSoundEffect(String fileName) 
    {
        String _fileName = fileName.toLowerCase(Locale.ENGLISH);
        int resID = CYWUtil.GetInstance().GetContext().getResources().getIdentifier(_fileName, "raw", CYWUtil.GetInstance().GetContext().getPackageName());
        int loadedSoundId = soundPool.load(CYWUtil.GetInstance().GetContext(), resID, 1);
        soundsMap.put(fileName, loadedSoundId);
    }

    /*
        Plays the sound, keeps the stream ID of its playback and returns its sound ID
    */
    public static int PlaySoundEffect(String soundID, boolean looped, float volume) 
    {
        if(looped)
        {
            streamsMap.put(soundsMap.get(soundID), soundPool.play(soundsMap.get(soundID), volume, volume, 1, -1, 1.0f));
        }
        else
        {
            streamsMap.put(soundsMap.get(soundID), soundPool.play(soundsMap.get(soundID), volume, volume, 1, 0, 1.0f));
        }

        return soundsMap.get(soundID);
    }

    /*
        Checks if the sound ID is among the loaded sounds
    */
    public static boolean IsSoundEffectPlaying(int soundID) 
    {
        if(soundsMap.containsValue(soundID) == true)
        {
            return true;
        }
       
        return false;
    }

    /* 
        Stops the last playback of the sound with the soundID
    */
    public static void StopSoundEffect(int soundID) 
    {
        if(soundsMap.containsValue(soundID) == true && streamsMap.containsKey(soundID))
        {
            soundPool.stop(streamsMap.get(soundID));
        }
    }

    /*
        Unloads the sound and forgets its name
    */
    public static void UnloadSoundEffect(int soundID) 
    {
        soundPool.unload(soundID);
        soundsMap.values().remove(soundID);
        streamsMap.remove(soundID);
    }

    /*
        Unloads all the sounds
    */
    public static void UnloadAllSoundEffects() 
    {
        Object[] soundList = soundsMap.keySet().toArray();
        for(int i = 0; i < soundList.length; i++) 
        {
            StopSoundEffect(soundsMap.get(soundList[i]));
            UnloadSoundEffect(soundsMap.get(soundList[i]));

            soundsMap.remove(soundList[i]);
        }
        soundsMap.clear();
    }

    /*
        Sets the volume of the last playback of the sound
    */
    public static void SetSoundEffectVolume(int id, float volume) 
    {
        if(soundsMap.containsValue(id) == true && streamsMap.containsKey(id))
        {
            soundPool.setVolume(streamsMap.get(id), volume, volume);
        }
    }

    public static void SetAllSoundEffectsVolume(float volume) 
    {
        Object[] soundList = soundsMap.keySet().toArray();
        for(int i = 0; i < soundList.length; i++) 
        {
            SetSoundEffectVolume(soundsMap.get(soundList[i]), volume);
        }
    }


    //background sound
    public static int PlayBackgroundMusic(String fileName, float volume) 
    {
        String _fileName = fileName.toLowerCase(Locale.ENGLISH);
        int resID = CYWUtil.GetInstance().GetContext().getResources().getIdentifier(_fileName, "raw", CYWUtil.GetInstance().GetContext().getPackageName());
        
        // The previous track's player is released, which also stops it.
        _backgroundSound.release();
        _backgroundSound = MediaPlayer.create(CYWUtil.GetInstance().GetContext(), resID);

        _backgroundSound.setOnCompletionListener(
            new MediaPlayer.OnCompletionListener() 
            {
            
                @Override
                public void onCompletion(MediaPlayer mp) 
                {
                    _backgroundMusicPlaying = false;
                }
            }
        );
        
        _backgroundSound.start();
        _backgroundSound.setLooping(true);
        _backgroundSound.setVolume(volume, volume);
        _backgroundMusicPlaying = true;
        return resID;
    }

    public static void SetBackgroundMusicVolume(float volume) 
    {
        if(IsBackgroundMusicPlaying() == true) 
        {
            _backgroundSound.setVolume(volume, volume);
        }
    }

    public static void StopBackgroundMusic() 
    {
        // Only a player that is still on can be stopped; a second stop finds it released.
        if(IsBackgroundMusicOn() == true)
        {
            _backgroundSound.stop();
        }
        _backgroundMusicPlaying = false;
        _backgroundSound.release();
    }

    public static void PauseBackgroundMusic() 
    {
        if(IsBackgroundMusicPlaying() == true)
        {
            _backgroundSound.pause();
        }
    }

    public static void ResumeBackgroundMusic() 
    {
        // After StopBackgroundMusic the player is released, so there is nothing to resume.
        if(IsBackgroundMusicOn() == true)
        {
            _backgroundSound.start();
        }
    }

    public static boolean IsBackgroundMusicPlaying() 
    {
        if(IsBackgroundMusicOn() == true) 
        {
            return _backgroundSound.isPlaying();
        }

        return false;
    }

    public static boolean IsBackgroundMusicOn()
    {
        return _backgroundMusicPlaying;
    }
}
