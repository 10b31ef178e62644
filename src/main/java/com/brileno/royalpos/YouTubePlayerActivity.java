/*
 * Plays one YouTube video, whose id comes from the "video_id" extra, in a YouTubePlayerView using
 * the YouTube Android Player API. onCreate starts player initialization. The success callback
 * stores the player, registers this activity for state and fullscreen events, and loads the video.
 * A recoverable initialization failure shows the API's dialog, and its result retries
 * initialization. Rotating the device turns fullscreen on or off, and fullscreen changes request a
 * matching orientation. If the video is blocked for apps or embedding is disabled, playback is
 * handed to an external viewer. Static helpers pull a video id out of a YouTube URL.
 */
package com.brileno.royalpos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.brileno.royalpos.helper.AppConst;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubePlayerActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener
{
    public final static String EXTRA_VIDEO_ID = "video_id";
    public final static String GOOGLE_API_KEY = AppConst.ANDROID_YOUTUBE_API_KEY;
    private final static boolean TOAST = false;
    private final static int RECOVERY_DIALOG_REQUEST = 1;
    private final static int PORTRAIT_ORIENTATION;
    private final static int LANDSCAPE_ORIENTATION;
    private YouTubePlayerView mPlayerView;
    private String mVideoId = null;
    private YouTubePlayer mPlayer = null;
    /**
     * Picks between two fullscreen control flag sets. It starts false and no shown code sets it.
     */
    private boolean mAutoRotation = false;

    static
    {
        PORTRAIT_ORIENTATION = 7;
        LANDSCAPE_ORIENTATION = 6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_player);

        mPlayerView = (YouTubePlayerView) this.findViewById(R.id.youtubeplayerview);

        mPlayerView.initialize(GOOGLE_API_KEY, this);

        mVideoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
            boolean wasRestored)
    {
        mPlayer = player;

        mPlayer.setPlayerStateChangeListener(this);
        mPlayer.setOnFullscreenListener(this);

        // The flag value depends only on mAutoRotation.
        if (mAutoRotation) {
            player.addFullscreenControlFlag(15);
        }
        else {
            player.addFullscreenControlFlag(11);
        }

        // The video is cued only on a fresh start and not when the player was restored, but it is
        // loaded in both cases.
        if (!wasRestored) {
            mPlayer.cueVideo(mVideoId);
        }

        mPlayer.loadVideo(mVideoId);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult errorReason)
    {
        // The recovery dialog uses RECOVERY_DIALOG_REQUEST, so onActivityResult can recognise its
        // result and retry. Other failures show a toast with the localized message and the reason
        // appended in parentheses.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        }
        else {
            String errorMessage = String.format(getString(R.string.error_youtube_initialize) + " (%1$s)", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(GOOGLE_API_KEY, this);
        }
    }

    public YouTubePlayer.Provider getYouTubePlayerProvider()
    {
        return (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // mPlayer stays null until initialization succeeds, so rotations before that point are
        // ignored.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mPlayer != null) {
                // when landscape, set fullScreen
                mPlayer.setFullscreen(true);
            }
        }
        else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mPlayer != null) {
                mPlayer.setFullscreen(false);
            }
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen)
    {
        if (isFullscreen) {
            setRequestedOrientation(LANDSCAPE_ORIENTATION);
        }
        else {
            setRequestedOrientation(PORTRAIT_ORIENTATION);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The volume keys change the music stream directly, show the volume UI, and suppress the
        // adjust sound and vibration. Returning true consumes the key, while every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                            | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                            | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The remaining player-state callbacks are required by the listener interface and take no
     * action.
     */
    @Override
    public void onAdStarted()
    {

    }

    @Override
    public void onLoaded(String videoId)
    {

    }

    @Override
    public void onLoading()
    {

    }

    @Override
    public void onVideoEnded()
    {

    }

    @Override
    public void onVideoStarted()
    {

    }

    /**
     * A "v" query parameter wins; for example, a watch URL with v=abc returns "abc". Without one,
     * the regex parser is used. A null or empty input returns null.
     */
    public static String getYouTubeVideoId(String youTubeUrl)
    {
        if (youTubeUrl != null && youTubeUrl.length() > 0) {
            Uri uri = Uri.parse(youTubeUrl);
            String id = uri.getQueryParameter("v");
            if (id == null) {
                id = parseYoutubeVideoId(youTubeUrl);
            }
            return id;
        }
        return null;
    }

    public static String parseYoutubeVideoId(String youtubeUrl)
    {
        String videoId = null;
        // Only input starting with "http" is parsed, and anything else returns null.
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http")) {

            String expression = "^.*((youtu.be"+ "\\/)" + "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()) {
                // Group 7 is the text after the watch, embed, v/ or short-link marker, up to the
                // first '#', '&' or '?'. An 11-character match is returned as it is. In a short
                // link whose id starts with 'v', the optional "v?" consumes that letter, leaving
                // 10 characters, so the 'v' is put back in front. Any other length returns null.
                String groupIndex1 = matcher.group(7);
                if (groupIndex1 != null && groupIndex1.length() == 11) videoId = groupIndex1;
                if (groupIndex1 != null && groupIndex1.length() == 10) videoId = "v" + groupIndex1;
            }
        }
        return videoId;
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // For these two errors the video is rebuilt as a web watch URI and handed to an external
        // viewer. Other errors are ignored.
        if (YouTubePlayer.ErrorReason.BLOCKED_FOR_APP.equals(errorReason) || YouTubePlayer.ErrorReason.EMBEDDING_DISABLED.equals(errorReason)) {
            Uri youtubeUri = Uri.parse("http://www.youtube.com/watch?v=" + mVideoId);
            startVideo(this, youtubeUri);
        }
    }

    private void startVideo(Activity context, Uri videoUri) {
        Intent intent = null;

        // The vnd.youtube scheme is tried first. If no activity resolves it, or the URI has no "v"
        // parameter, the plain web URI is used instead, so some intent is always started.
        String videoId = videoUri.getQueryParameter("v");
        if (videoId != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Check if there's an available YouTube intent handler
            if (list.size() == 0) {
                intent = new Intent(Intent.ACTION_VIEW, videoUri);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, videoUri);
        }

        context.startActivity(intent);
    }


}
