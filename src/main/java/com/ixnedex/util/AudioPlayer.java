package com.ixnedex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;

import com.ixnedex.Fajr;

/**
 * Plays the wake-up alarm (the device's alarm sound, looped until stopAlarm) and the ring-back
 * tone heard while an outgoing call is ringing. Both stop calls are safe when nothing plays.
 */
public class AudioPlayer {

    private static MediaPlayer alarmPlayer;
    private static ToneGenerator progressTone;

    /**
     * Starts the alarm sound on the alarm stream, replacing one that is already playing. Uses the
     * default ringtone when the device has no alarm sound.
     */
    public static void playAlarm() {
        stopAlarm();
        Context context = Fajr.getContext();
        Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alarmUri == null) {
            alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        alarmPlayer = new MediaPlayer();
        try {
            alarmPlayer.setDataSource(context, alarmUri);
            alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            alarmPlayer.setLooping(true);
            alarmPlayer.prepare();
            alarmPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    public static void stopAlarm() {
        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    /**
     * Plays the repeating ring-back tone on the voice-call stream until stopProgressTone.
     */
    public static void playProgressTone() {
        stopProgressTone();
        try {
            progressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            progressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        } catch (RuntimeException e) {
            // The tone generator cannot be created when the audio system is busy.
            e.printStackTrace();
            progressTone = null;
        }
    }

    public static void stopProgressTone() {
        if (progressTone != null) {
            progressTone.stopTone();
            progressTone.release();
            progressTone = null;
        }
    }
}
