/*
 * Stores display and behaviour flags in a Bundle under PlayerFragmentArguments keys, and getResult
 * attaches that Bundle to a new ValvoroTVPlayerFragment. Setters may be called in any order before
 * getResult. A later call for the same key overwrites the earlier value.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

/**
 * Collects the fragment's arguments; getResult hands them to a new player fragment.
 */
public class PlayerFragmentBuilder {

    protected Bundle bundle = new Bundle();

    public void setCloseFragmentWhenExitPressed(boolean closeFragmentWhenExitPressed) {
        if (bundle != null) {
            // Read in onViewCreated: true enables the back-press callback that removes the
            // fragment.
            bundle.putBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, closeFragmentWhenExitPressed);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        if (bundle != null) {
            bundle.putInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, backgroundColor);
        }
    }

    public void setIsTvPlayer(boolean isTvPlayer) {
        if (bundle != null) {
            // A TV player turns off the StyledPlayerView controller.
            bundle.putBoolean(PlayerFragmentArguments.ARG_IS_TV, isTvPlayer);
        }
    }

    public void isProgramTitleVisible(boolean isProgramTitleVisible) {
        if (bundle != null) {
            // When this is never set, the fragment shows the title.
            bundle.putBoolean(PlayerFragmentArguments.ARG_IS_PROGRAM_TITLE_VISIBLE, isProgramTitleVisible);
        }
    }

    /**
     * Null until ValvoroSDK.init has run.
     */
    @Nullable
    public ValvoroTVPlayerFragment getResult() {
        // Each call builds a fresh fragment with the current Bundle.
        if (ValvoroSDK.getAppContext() == null) {
            return null;
        }
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
