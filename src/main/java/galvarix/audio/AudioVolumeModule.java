/*
 * Lets Weex scripts set and read a sound stream's volume as a fraction from 0 to 1. set scales the
 * fraction to the stream's integer steps and, when given a callback, reports the resulting level
 * through get.
 */
package galvarix.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;

public class AudioVolumeModule extends WXSDKEngine.DestroyableModule {

    @JSMethod(uiThread = true)
    public void set(float volume, JSCallback callback, String stream) {
        AudioManager audioManager = (AudioManager) mWXSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Clamps out-of-range input; values just above 1, up to 1.0001, pass through unchanged.
        if (volume > 1.0001f) volume = 1.0f;
        else if (volume < 0.0001f) volume = 0.0f;
        // "music", "alarm" and "ring" map to those streams; any other name, including null, uses
        // the system stream.
        int streamType;
        if ("music".equals(stream)) {
            streamType = AudioManager.STREAM_MUSIC;
        } else if ("alarm".equals(stream)) {
            streamType = AudioManager.STREAM_ALARM;
        } else if ("ring".equals(stream)) {
            streamType = AudioManager.STREAM_RING;
        }  else {
            streamType = AudioManager.STREAM_SYSTEM;
        }
        if (audioManager != null) {
            // The fraction is scaled to whole steps, e.g. 0.5 with a maximum of 15 gives
            // Math.round(7.5) = 8; FLAG_PLAY_SOUND asks the system to play a sound on the change.
            audioManager.setStreamVolume(
                    streamType,
                    Math.round(volume * audioManager.getStreamMaxVolume(streamType)),
                    AudioManager.FLAG_PLAY_SOUND);
        }
        // Reads the level back, so the caller sees the rounded step value rather than the
        // requested fraction.
        if (callback != null) {
            get(callback, stream);
        }
    }

    @JSMethod(uiThread = true)
    public void get(JSCallback callback, String stream) {
        if (callback == null) return;
        int streamType;
        if ("music".equals(stream)) {
            streamType = AudioManager.STREAM_MUSIC;
        } else if ("alarm".equals(stream)) {
            streamType = AudioManager.STREAM_ALARM;
        } else if ("ring".equals(stream)) {
            streamType = AudioManager.STREAM_RING;
        }  else {
            streamType = AudioManager.STREAM_SYSTEM;
        }
        AudioManager audioManager = (AudioManager) mWXSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        float volume = 0.0f;
        if (audioManager != null) {
            int current = audioManager.getStreamVolume(streamType);
            int max = audioManager.getStreamMaxVolume(streamType);
            // Converts the step back to a fraction, e.g. 8 of 15 → 0.533; without an AudioManager
            // it reports 0.
            volume = current / (max + 0.0f);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("volume", volume);
        callback.invoke(result);
    }

    @Override
    public void destroy() {

    }
}
