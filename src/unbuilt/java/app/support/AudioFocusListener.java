/*
 * Reacts to audio focus changes for one of three targets chosen by kind: MainActivity's looping
 * player, a FocusController or a PlaybackHolder. The codes are AudioManager's: -1 loss, -2
 * transient loss, -3 transient loss that allows ducking, and 1 gain.
 */
package app.support;

import camera.capture.EncoderRegistry;

import playback.PlaybackController;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import focus.FocusController;

import attributes.FocusState;

import media.Player;

import checks.Preconditions;

import player.PlaybackHolder;

import collections.ListUtils;

import controls.ControlAction;
import controls.ControlRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final Object target;

    public AudioFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                MediaPlayer loopPlayer = mainActivity.loopPlayer;
                // Only full and transient losses pause the loop. A duck request (-3) leaves it
                // playing, and a focus gain does not restart it here.
                if ((focusChange == -2 || focusChange == -1) && loopPlayer != null) {
                    try {
                        if (loopPlayer.isPlaying()) {
                            loopPlayer.pause();
                        }
                    } catch (Throwable unused) {
                        mainActivity.releaseLoopPlayer();
                    }
                }
                break;
            case 1:
                FocusController focusController = (FocusController) this.target;
                // For -3, a focus state of 1 falls through to the same mute as -2 (volume 0,
                // status 3); otherwise only status 4 is set. -2 always mutes.
                if (focusChange == -3 || focusChange == -2) {
                    if (focusChange != -2) {
                        FocusState focusState = focusController.focus;
                        if (!(focusState != null && focusState.state == 1)) {
                            focusController.setStatus(4);
                            break;
                        }
                    }
                    focusController.setVolume(0);
                    focusController.setStatus(3);
                } else if (focusChange == -1) {
                    // A full loss sets volume -1, pauses and sets status 1, in that order.
                    focusController.setVolume(-1);
                    focusController.pause();
                    focusController.setStatus(1);
                } else if (focusChange != 1) {
                    // Unknown codes are logged and change nothing.
                    EncoderRegistry.logWarning("Unknown focus change type: ", "AudioFocusManager", focusChange);
                    break;
                } else {
                    focusController.setStatus(2);
                    focusController.setVolume(1);
                }
                break;
            default:
                PlaybackHolder playbackHolder = (PlaybackHolder) this.target;
                List listOf = ListUtils.listOf(new Integer[]{-1, -2, -3});
                // Any loss marks an active controller as both paused and due to resume, so a later
                // gain can restart it.
                if (listOf.contains(Integer.valueOf(focusChange))) {
                    PlaybackController playbackController = playbackHolder.controller;
                    if (playbackController != null && playbackController.isActive()) {
                        ((AtomicBoolean) playbackController.pausedFlag).set(true);
                        ((AtomicBoolean) playbackController.resumeFlag).set(true);
                    }
                } else if (focusChange == 1) {
                    ControlRequest controlRequest = playbackHolder.request;
                    // On gain, the holder's request must already be set; a null request throws
                    // here.
                    Preconditions.checkNotNull(controlRequest);
                    // Resumes only for a PAUSE_RESUME request whose controller still has a player
                    // and was flagged by an earlier loss.
                    if (controlRequest.action == ControlAction.PAUSE_RESUME) {
                        PlaybackController playbackController2 = playbackHolder.controller;
                        if (playbackController2 != null && (Player) playbackController2.player != null && ((AtomicBoolean) playbackController2.resumeFlag).get()) {
                            playbackController2.resume();
                        }
                    }
                }
                break;
        }
    }
}
