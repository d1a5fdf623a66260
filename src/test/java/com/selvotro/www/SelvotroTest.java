/*
 * Drives the ad SDK end to end under Robolectric against an AdServer on loopback. Setup builds a
 * host activity, initialises the SDK and points both the ad and event agencies at the server.
 * Tests cache ads through cacheAd and show them in TransparentActivity. They then check the
 * listener calls a Recorder collects, the files in the image and video cache dirs, and the
 * tracking events the server receives. Background work is awaited by polling a condition while
 * idling the main looper, and video playback is driven by hand through the VideoView and
 * MediaPlayer shadows. The SDK is reached through static singletons, and each test uses its own
 * space ids.
 */
package com.selvotro.www;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvotro.www.http.FTADEventHttpAgency;
import com.selvotro.www.http.FTADHttpAgency;
import com.selvotro.www.logical.FTAdListener;
import com.selvotro.www.logical.ListenerManager;
import com.selvotro.www.logical.ResponseHandleTag;
import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.models.Ad;
import com.selvotro.www.models.AdSpace;
import com.selvotro.www.ui.FTImageView;
import com.selvotro.www.ui.ImagePagerAdatper;
import com.selvotro.www.ui.TransparentActivity;
import com.selvotro.www.utils.JSONUtil;
import com.ftcomm.www.http.CacheFileUtil;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.AdServer;

/**
 * The ad SDK's jobs through its own classes, against the ad server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvotroTest {
    private AdServer server;
    private Activity host;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before every test; the init test shows that a repeated init keeps the stored device
        // level.
        SELVOTRO.init(host, "test-app-key", true);
        // The ad agency gets the full ad path, while the event agency gets only the server root.
        FTADHttpAgency.getInstance().setHttpUrl(server.getUrl() + AdServer.AD_PATH);
        FTADEventHttpAgency.getInstance().setHttpUrl(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSetsUpTheSdkAndKeepsTheDeviceLevel() {
        assertTrue(SELVOTROLogical.isInit);
        assertSame(SELVOTROLogical.getInstance(), SELVOTRO.getApi());
        // Images are cached in ftadcache/images under the host's cache dir.
        assertEquals(host.getCacheDir() + "/ftadcache/images", SELVOTROLogical.IMAGE_DIR_PATH);
        String level = (String) SELVOTROLogical.mSharedPreferencesHelper.getSharedPreference("DEVICE_LEVEL_TAG", "");
        int n = Integer.parseInt(level);
        // The device level is stored as text and must parse to a number from 1 to 10.
        assertTrue(n >= 1 && n <= 10);
        SELVOTRO.init(host, "test-app-key", true);
        assertEquals(level, SELVOTROLogical.mSharedPreferencesHelper.getSharedPreference("DEVICE_LEVEL_TAG", ""));
    }

    @Test
    public void cachesAnImageInterstitial() {
        Ad ad = cache("img-cache", "image", "0");
        assertTrue(SELVOTRO.getApi().isCached("img-cache"));
        assertTrue(ad.hasImage());
        // The file is looked up by the cache name of the ad's image URL, the same naming the
        // download uses.
        assertTrue(CacheFileUtil.fileIsExists(SELVOTROLogical.IMAGE_DIR_PATH, CacheFileUtil.getCacheFileNameFromUrl(ad.getImg().getUrl())));
    }

    @Test
    public void cachesAVideoInterstitial() {
        Ad ad = cache("vid-cache", "video", "0");
        assertTrue(SELVOTRO.getApi().isCached("vid-cache"));
        assertTrue(videoFile(ad).length() > 0);
        // The bid comes from the server's answer for the space.
        assertEquals("bid-1", ad.getBid());
    }

    @Test
    public void showsAnImageInterstitial() throws Exception {
        cache("img-show", "image", "0");
        // Creative requests fail from here on, so the screen can only show the image from the file
        // cached above.
        server.setCreativeStatus(404); // the screen shows the cached file
        ActivityController<TransparentActivity> screen = show("img-show", "0");
        await(() -> recorder.has("displayed img-show"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        // The download button sits inside the portrait bottom bar; clicking it reports a click and
        // starts an activity for the ad's landing link.
        dialog.findViewById(R.id.ic_buttom_portrait).findViewById(R.id.btn_download).performClick();
        assertTrue(recorder.has("clicked img-show"));
        Intent link = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(server.getUrl() + "/landing/img-show", link.getDataString());
        dialog.findViewById(R.id.iv_close).performClick();
        // Closing completes through the main looper, so the looper is idled before the close
        // callback is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(recorder.has("closed img-show"));
        assertTrue(screen.get().isFinishing());
        // A shown ad is no longer cached once it has been closed.
        assertFalse(SELVOTRO.getApi().isCached("img-show"));
        // display, click, jump and close reach the server as tracking events
        await(() -> events("img-show").containsAll(java.util.Arrays.asList("3", "4", "1", "5")));
    }

    @Test
    public void showsAVideoInterstitial() throws Exception {
        // With close seconds 0 the close button still starts hidden, and it becomes visible within
        // 5.2 s of looper time.
        Video video = showVideo("vid-show", "0", 0, 0);
        View close = video.dialog.findViewById(R.id.iv_close);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertEquals(View.VISIBLE, close.getVisibility());
        video.dialog.findViewById(R.id.ic_buttom_portrait).findViewById(R.id.btn_download).performClick();
        close.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(recorder.has("clicked vid-show"));
        assertTrue(recorder.has("closed vid-show"));
        assertTrue(video.screen.get().isFinishing());
        // A type 0 video grants no reward, even after a click and a close.
        assertFalse(recorder.has("reward vid-show"));
    }

    @Test
    public void showsARewardedVideoAndGrantsTheRewardAfterTheRewardTime() throws Exception {
        Video video = showVideo("rw-show", "4", 2, 3);
        // At a position of 2.9 s, 0.6 s of looper time grants nothing. After seeking to 3.0 s, the
        // next 1.6 s grants the reward, and a count of exactly 1 shows repeated checks do not
        // grant it twice.
        video.view.seekTo(2900);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(recorder.has("reward rw-show"));
        video.view.seekTo(3000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, recorder.count("reward rw-show"));
        video.dialog.findViewById(R.id.iv_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(recorder.has("closed rw-show"));
    }

    @Test
    public void closeAndRewardTimesAreSetPerAdSpace() throws Exception {
        // Times set for a different space id must not affect rw-times, which uses a close time of
        // 4 s and no reward time.
        SELVOTRO.getApi().setAdCloseTime("rw-other", 1);
        SELVOTRO.getApi().setAdRewardTime("rw-other", 1);
        Video video = showVideo("rw-times", "4", 4, 0);
        View close = video.dialog.findViewById(R.id.iv_close);
        // The position is far past any reward point, yet with a reward time of 0 the position
        // alone grants nothing. The close button appears after 4 s, between the 3 s and 4.2 s
        // checks.
        video.view.seekTo(10000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, close.getVisibility());
        assertFalse(recorder.has("reward rw-times"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, close.getVisibility());
        // with no reward time the reward comes when the video completes
        shadowOf(video.view).getOnCompletionListener().onCompletion(video.player);
        assertEquals(1, recorder.count("reward rw-times"));
    }

    @Test
    public void pausingTheScreenPausesTheVideoAndItsCountdown() throws Exception {
        Video video = showVideo("vid-pause", "0", 0, 0);
        TextView countdown = (TextView) video.dialog.findViewById(R.id.tv_countdown);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Pausing the activity stops the VideoView and freezes the countdown text; resuming
        // restarts both, so the text changes within a second.
        video.screen.pause();
        String shown = countdown.getText().toString();
        assertFalse(video.view.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(shown, countdown.getText().toString());
        video.screen.resume();
        assertTrue(video.view.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals(shown, countdown.getText().toString());
    }

    @Test
    public void aFailedRequestGivesOnAdLoadFailed() {
        // A 500 from the ad endpoint passes the server's error JSON to onAdLoadFailed, while a 200
        // with no ad for the space gives the fixed no-ad message.
        server.setAdStatus(500);
        SELVOTRO.getApi().cacheAd("err-space", "0", recorder);
        await(() -> recorder.has("failed err-space {\"msg\":\"ad server error\"}"));
        server.setAdStatus(200);
        SELVOTRO.getApi().cacheAd("empty-space", "0", recorder);
        await(() -> recorder.has("failed empty-space No ad for the requested spaces."));
        // Neither failed space ends up cached.
        assertFalse(SELVOTRO.getApi().isCached("err-space") || SELVOTRO.getApi().isCached("empty-space"));
    }

    @Test
    public void mediaOnDiskNeedsNoDownloadAndAFailedDownloadFailsTheLoad() {
        // Caching the same space a second time succeeds even with creative downloads returning
        // 404, because the media file from the first load is already on disk.
        cache("disk-space", "image", "0");
        server.setCreativeStatus(404);
        cache("disk-space", "image", "0");
        assertTrue(SELVOTRO.getApi().isCached("disk-space"));
        // This video was never downloaded, so the load fails with the 404 status in its message
        // and the space stays uncached.
        server.putSpace("lost-space", "video");
        SELVOTRO.getApi().cacheAd("lost-space", "0", recorder);
        await(() -> recorder.has("failed lost-space ftad SDK download ad failed:download failed: 404 Not Found"));
        assertFalse(SELVOTRO.getApi().isCached("lost-space"));
    }

    @Test
    public void aMultiSpaceAnswerLoadsTheAdsAfterAnAdOnDiskOrOfTypeFive() {
        // multi-disk's media is already on disk, and in the combined answer the ad listed after it
        // still loads.
        cache("multi-disk", "image", "0");
        server.putSpace("multi-next", "image");
        cacheTogether("multi-disk", "0", "multi-next", "0");
        await(() -> recorder.has("loaded multi-next"));
        assertTrue(SELVOTRO.getApi().isCached("multi-disk") && SELVOTRO.getApi().isCached("multi-next"));
        server.putSpace("five", "image");
        server.putSpace("five-next", "image");
        // With a type 5 space first in the list, both it and the space after it load.
        cacheTogether("five", "5", "five-next", "0");
        await(() -> recorder.has("loaded five-next"));
        assertTrue(recorder.has("loaded five"));
    }

    @Test
    public void anAdSurvivesTheParcelThatTakesItToItsScreen() {
        // Builds an Ad from JSON with a video and image slides but no img, so the parcel round
        // trip must keep hasVideo true and hasImage false.
        Ad ad = (Ad) JSONUtil.json2Object("{\"id\":\"p\",\"type\":\"4\",\"adid\":\"o\",\"bid\":\"b\",\"title\":\"t\","
                + "\"name\":\"n\",\"icon\":\"i\",\"score\":\"4\",\"link\":\"l\",\"video\":{\"url\":\"v\",\"dur\":\"15\"},"
                + "\"img_slides\":[\"s1\",\"s2\"]}", Ad.class);
        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading, as a Parcel needs after writing.
        parcel.setDataPosition(0);
        Ad copy = Ad.CREATOR.createFromParcel(parcel);
        // Compares through toString, so any field that toString leaves out is not covered by this
        // check.
        assertEquals(ad.toString(), copy.toString());
        assertTrue(copy.hasVideo());
        assertFalse(copy.hasImage());
    }

    @Test
    public void anAdWithoutAScreenFinishesTheHostActivity() {
        Intent intent = new Intent(host, TransparentActivity.class);
        // The intent carries no ad, and the screen finishes itself right after setup.
        TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClosedRewardedVideoStopsCheckingItsRewardTime() throws Exception {
        Video video = showVideo("rw-gone", "4", 0, 3);
        // Dismissing the dialog directly must stop the reward-time polling: after idling past the
        // video's length plus 5 s, no task remains scheduled on the main looper.
        video.dialog.dismiss();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(AdServer.VIDEO_DURATION_MS + 5000));
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void slidesShownBeforeTheirImageLoadsAreSizedOnceItHas() throws Exception {
        // Fetches the server's whole.png bytes so that the routed handler can serve the same image
        // later.
        byte[] png = new URL(server.getUrl() + "/creative/whole.png").openStream().readAllBytes();
        CountDownLatch slide = new CountDownLatch(1);
        // The slide's response is held until the latch opens, so the slide is placed in the pager
        // before its bitmap arrives.
        server.route("/creative/rw-early-slide.png", exchange -> {
            try {
                slide.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        Video video = showVideo("rw-early", "4", 0, 0);
        // After the player reports an error, the dialog's ViewPager is filled with pages for the
        // image slides.
        shadowOf(video.view).getOnErrorListener().onError(video.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        slide.countDown();
        ViewPager pager = (ViewPager) video.dialog.findViewById(R.id.viewpager);
        await(() -> pager.getChildCount() > 0);
        ViewGroup.LayoutParams item = pager.getChildAt(0).findViewById(R.id.iv_adimg).getLayoutParams();
        // For example, a width of 320 must give a height of 480, with a tolerance of 1 for
        // rounding.
        assertEquals(item.width * 48 / 32, item.height, 1); // the slide is 32x48
    }

    @Test
    public void theSlidePagerFillsItsPagesAndHasNoneWithoutSlides() {
        ArrayList<String> slides = new ArrayList<>(Collections.singletonList(server.getUrl() + "/creative/page.png"));
        // A page instantiated into a plain FrameLayout gets an image view whose height is
        // MATCH_PARENT.
        View page = (View) new ImagePagerAdatper(host, slides).instantiateItem(new FrameLayout(host), 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.findViewById(R.id.iv_adimg).getLayoutParams().height);
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        // An empty slide list yields no pages once the looper has run.
        pager.setAdapter(new ImagePagerAdatper(host, new ArrayList<String>()));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void anImageViewWithoutLayoutParamsLoadsFromTheNetworkThenFromItsCache() {
        Loads loads = new Loads();
        // This view has no layout params, yet loads still finish with a bitmap.
        FTImageView view = imageView(loads);
        view.setImageURL(server.getUrl() + "/creative/free.png");
        await(() -> !loads.calls.isEmpty());
        // Setting the same URL again finishes a second time with a bitmap, giving two "image"
        // entries.
        view.setImageURL(server.getUrl() + "/creative/free.png");
        await(() -> loads.calls.size() == 2);
        assertEquals(java.util.Arrays.asList("image", "image"), loads.calls);
    }

    @Test
    public void anImageViewCachesEachUrlItIsGivenButNoCutDownload() throws Exception {
        byte[] png = new URL(server.getUrl() + "/creative/whole.png").openStream().readAllBytes();
        server.route("/creative/cut.png", exchange -> {
            // A length of 0 means a chunked body. All but the last byte is sent, and then throwing
            // drops the connection, so the client gets a truncated download.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png, 0, png.length - 1); // all but the last byte
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        Loads loads = new Loads();
        FTImageView view = imageView(loads);
        view.setImageURL(server.getUrl() + "/creative/a.png");
        view.setImageURL(server.getUrl() + "/creative/b.png");
        await(() -> loads.calls.size() == 2);
        // Each complete download leaves a file under the URL's cache name in the image dir.
        assertTrue(cachedImage("/creative/a.png") && cachedImage("/creative/b.png"));
        view.setImageURL(server.getUrl() + "/creative/cut.png");
        await(() -> loads.calls.size() == 3);
        assertEquals("error", loads.calls.get(2));
        // The cut download reports onError and leaves no cache file.
        assertFalse(cachedImage("/creative/cut.png"));
    }

    private FTImageView imageView(FTImageView.ImageURLLoadListener listener) {
        FTImageView view = new FTImageView(host);
        // isUseCache is set directly, before any URL is given, so every load in these tests goes
        // through the cache.
        view.isUseCache = true;
        view.setImageURLLoadListener(listener);
        return view;
    }

    private boolean cachedImage(String path) {
        return CacheFileUtil.fileIsExists(SELVOTROLogical.IMAGE_DIR_PATH, CacheFileUtil.getCacheFileNameFromUrl(server.getUrl() + path));
    }

    private Ad cache(String id, String kind, String type) {
        // Registers the space on the server, clears earlier loads and waits for the first
        // onAdLoaded, so the Ad returned belongs to this call. A failed load makes await time out
        // after 20 s.
        server.putSpace(id, kind);
        recorder.loaded.clear();
        SELVOTRO.getApi().cacheAd(id, type, recorder);
        await(() -> !recorder.loaded.isEmpty());
        return recorder.loaded.get(0);
    }

    /** Asks for several spaces (id, type, id, type...) in one request. */
    private void cacheTogether(String... idsAndTypes) {
        ArrayList<AdSpace> spaces = new ArrayList<>();
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            AdSpace space = new AdSpace(host);
            space.setId(idsAndTypes[i]);
            space.setType(idsAndTypes[i + 1]);
            spaces.add(space);
            // This path bypasses cacheAd, so each space's listener is put into the ListenerManager
            // pool by id before the single request with the CACHE_ADS tag.
            ListenerManager.getInstance().setAdListenner2pool(idsAndTypes[i], recorder);
        }
        FTADHttpAgency.getInstance().cacheAds("1", spaces, ResponseHandleTag.CACHE_ADS);
    }

    private ActivityController<TransparentActivity> show(String id, String type) {
        SELVOTRO.getApi().showAd(id, type);
        // showAd starts TransparentActivity from the host; the intent is taken from the host's
        // shadow and used to build and set up the screen by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TransparentActivity.class, intent).setup();
    }

    /**
     * Caches a video ad with its close and reward seconds, shows it, prepares its player from the
     * cached file as the platform would, and renders the first frame.
     */
    private Video showVideo(String id, String type, int closeSeconds, int rewardSeconds) throws Exception {
        Ad ad = cache(id, "video", type);
        SELVOTRO.getApi().setAdCloseTime(id, closeSeconds);
        SELVOTRO.getApi().setAdRewardTime(id, rewardSeconds);
        Video video = new Video();
        video.screen = show(id, type);
        video.dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        video.view = (VideoView) video.dialog.findViewById(R.id.vv_videoview);
        ShadowVideoView shadow = shadowOf(video.view);
        String path = videoFile(ad).getAbsolutePath();
        // The VideoView must have been given the cached file's absolute path.
        assertEquals(path, shadow.getVideoURIString());
        shadow.setDuration(AdServer.VIDEO_DURATION_MS);
        // Registers the duration for this data source, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(AdServer.VIDEO_DURATION_MS, 0));
        video.player = new MediaPlayer();
        video.player.setDataSource(path);
        video.player.prepare();
        // Passing this player to the view's prepared listener starts playback, but "displayed" is
        // reported only once the rendering-start info arrives.
        shadow.getOnPreparedListener().onPrepared(video.player);
        assertTrue(video.player.isPlaying());
        assertFalse(recorder.has("displayed " + id));
        shadowOf(video.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertTrue(recorder.has("displayed " + id));
        return video;
    }

    private static File videoFile(Ad ad) {
        return CacheFileUtil.getCacheFile(SELVOTROLogical.VIDEO_DIR_PATH, CacheFileUtil.getCacheFileNameFromUrl(ad.getVideo().getUrl()));
    }

    private List<String> events(String posId) {
        List<String> codes = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            if (posId.equals(event.optString("pos_id"))) codes.add(event.optString("action_type"));
        }
        return codes;
    }

    private static void await(Callable<Boolean> condition) {
        // Waits up to 20 s, idling the main looper between checks so that posted callbacks run; an
        // exception thrown by the condition also fails the test.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, which is not an Exception, so the catch below
                // does not wrap it.
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static class Video {
        ActivityController<TransparentActivity> screen;
        AlertDialog dialog;
        VideoView view;
        MediaPlayer player;
    }

    private static class Loads implements FTImageView.ImageURLLoadListener {
        /**
         * Synchronized because loads can finish on threads other than the one that reads the list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onStart() { }
        /**
         * A null bitmap is recorded as "none", so "image" means an actual bitmap arrived.
         */
        @Override public void onFinish(Bitmap bitmap) { calls.add(bitmap == null ? "none" : "image"); }
        @Override public void onError() { calls.add("error"); }
    }

    private static class Recorder implements FTAdListener {
        /**
         * loaded keeps the Ad objects that cache returns, and calls keeps one text line per
         * callback for has and count.
         */
        final List<Ad> loaded = Collections.synchronizedList(new ArrayList<Ad>());
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        boolean has(String call) {
            return calls.contains(call);
        }

        int count(String call) {
            return Collections.frequency(calls, call);
        }

        @Override public void onAdLoaded(Ad ad) { loaded.add(ad); calls.add("loaded " + ad.getId()); }
        @Override public void onAdLoadFailed(String id, String msg) { calls.add("failed " + id + " " + msg); }
        @Override public void onAdDisplayed(Ad ad) { calls.add("displayed " + ad.getId()); }
        @Override public void onAdClicked(Ad ad) { calls.add("clicked " + ad.getId()); }
        @Override public void onAdClosed(Ad ad) { calls.add("closed " + ad.getId()); }
        @Override public void onUserEarnedReward(Ad ad) { calls.add("reward " + ad.getId()); }
    }
}
