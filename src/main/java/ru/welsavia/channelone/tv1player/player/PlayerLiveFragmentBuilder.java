package ru.welsavia.channelone.tv1player.player;

/**
 * Setters write straight into the inherited bundle, so calling one twice keeps only the last
 * value.
 */
public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * Use when you want to use remote configuration.
     *
     * @param configUrl the url of remote configuration to load.
     */
    public void buildWithRemoteConfig(String configUrl) {
        // Unlike the other setters this does not check bundle for null and throws if it is
        // missing.
        bundle.putString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL, configUrl);
    }

    /**
     * Custom resource for player controls, used when player is in Live mode
     *
     * @param resLiveStreamControls the id of your custom layout
     */
    public void addCustomControlsResource(final Integer resLiveStreamControls) {
        // With no bundle the value is silently dropped.
        if (bundle != null) {
            // The Integer is unboxed here, so passing null throws NullPointerException.
            bundle.putInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS, resLiveStreamControls);
        }
    }

    /**
     * Set player's timezone if same timezone as user location is needed
     *
     * @param tzDatabaseName the timezone, example "America/Adak", "Asia/Yekaterinburg"
     */
    public void setTimezone(String tzDatabaseName) {
        // The name is stored as given; it is not checked against the timezone database.
        if (bundle != null) {
            bundle.putString(PlayerFragmentArguments.ARG_TIMEZONE, tzDatabaseName);
        }
    }

    /**
     * Set if the player should start playing after initialization
     *
     * @param playAfterInit whether playback starts after initialization
     */
    public void playAfterInit(boolean playAfterInit) {
        if (bundle != null) {
            bundle.putBoolean(PlayerFragmentArguments.ARG_IS_PLAY_AFTER_INIT, playAfterInit);
        }
    }

    /**
     * Set initial bitrate for playing video.
     *
     * @param initialBitrate to set
     */
    public void setInitialBitrate(int initialBitrate) {
        if (bundle != null) {
            bundle.putInt(PlayerFragmentArguments.ARG_INITIAL_BITRATE, initialBitrate);
        }
    }

    /**
     * Set custom access token.
     *
     * @param accessToken to set
     */
    public void setAccessToken(String accessToken) {
        if (bundle != null) {
            bundle.putString(PlayerFragmentArguments.ARG_ACCESS_TOKEN, accessToken);
        }
    }
}
