/*
 * Drives the FORADS test screen (ActivityTest) under Robolectric. setUp points the SDK at a new
 * AdServer through Standin.point, clears FORADSConfigManager's singleton by reflection, registers
 * the interstitial space tm_int and the banner space tm_ban, inits FORADS, waits until tm_int's
 * platform ad is pooled, then builds ActivityTest from the intent that displayTestView started.
 * Tests switch tabs with open, which idles the main looper and returns the pager's current
 * fragment, and read rows through header, child, text and statusColor. The image view tests add
 * server routes and count load ends in Results.
 */
package com.calrono.www.testmodule.androidx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrono.www.FORADS;
import com.calrono.www.R;
import com.calrono.www.Standin;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.configs.FORADSConfigManager;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.http.FtDeviceParams;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.testmodule.FTGifImageView;
import com.calrono.www.testmodule.FTImageView;
import com.calrono.www.utils.LogUtil;
import com.selvotro.www.ui.TransparentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import standin.AdServer;
import standin.OrderRoutes;

import static android.os.Looper.getMainLooper;
import static com.calrono.www.Standin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FORADS test screen as FORADS.displayTestView opens it, over an SDK initialised against the
 * ad server stand-in: an interstitial space and a banner space, each on one arlington slot.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestTest {
    /**
     * A new server per test, stopped in tearDown.
     */
    private AdServer server;
    private Activity game;
    /**
     * The test screen built in setUp; every page is opened from it.
     */
    private ActivityTest screen;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        OrderRoutes order = new OrderRoutes(server);
        Standin.point(server);
        // The static instance field is emptied so no config manager from an earlier test is reused
        // by this init.
        Field config = FORADSConfigManager.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        // Pos ids "tm-a" and "tm-b" sit in slots of platform "0" with ecpm "12.5" and time_out
        // "3000".
        order.putAdSpace(space("tm_int", "0", "tm-a"));
        order.putAdSpace(space("tm_ban", "1", "tm-b"));
        // The server holds an "image" ad for tm-a; the image tests later fetch its creative at
        // /creative/tm-a.png.
        server.putSpace("tm-a", "image");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FORADS.init(game);
        // Waits until tm_int's first slot has a platform ad in PlatformAdPool.
        await(() -> pooled("tm_int") != null);

        FORADS.displayTestView(game);
        // Idling runs what displayTestView posted to the main looper, after which the started
        // intent can be read.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityTest.class.getName(), intent.getComponent().getClassName());
        // Built from that intent, so the screen gets whatever the SDK put in it.
        screen = Robolectric.buildActivity(ActivityTest.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the static debug flags, which
        // platformsPageListsThePlatformsAndItsSwitchSavesTheState sets.
        FORADS.destroy();
        server.stop();
        LogUtil.setDebug(false);
        ApplicationContext.isDebug = false;
    }

    @Test
    public void displayTestViewOpensTheScreenAndEachTabShowsItsPage() {
        ViewPager pager = screen.findViewById(R.id.myviewpager);
        int[] tabs = {R.id.one, R.id.two, R.id.three, R.id.four};
        Class<?>[] pages = {FragmentSdkInfo.class, FragmentPlatforms.class, FragmentAdList.class, FragmentTest.class};
        int[] pageViews = {R.id.tv_sdk_appid, R.id.rl_list, R.id.rv_adlist, R.id.et_posid};
        // Tabs are opened from the last to the first, so each click switches away from the page
        // open before.
        for (int i = 3; i >= 0; i--) {
            Fragment page = open(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            for (int t = 0; t < 4; t++) {
                // Only the open tab's button counts as selected.
                assertEquals(t == i, screen.findViewById(tabs[t]).isSelected());
            }
            assertSame(pages[i], page.getClass());
            assertTrue(page.isResumed());
            assertTrue(page.getView().findViewById(pageViews[i]).isShown());
        }
    }

    @Test
    public void sdkInfoPageShowsTheValuesAndCopiesTheAdvertisingId() {
        View page = open(R.id.one).getView();
        // The app id and native version asserted as the page shows them with this config.
        assertEquals("stand1", text(page, R.id.tv_sdk_appid));
        assertEquals("4.3.0", text(page, R.id.tv_sdk_nativever));
        assertEquals(FtDeviceParams.getOsVersion(), text(page, R.id.tv_device_os));
        String gaid = FtDeviceParams.getGaid();
        assertEquals(gaid, text(page, R.id.tv_device_gaid));

        page.findViewById(R.id.tv_device_gaid_copy).performClick();
        // The copy click writes the advertising id to the shared log; sharedLog opens the third
        // tab on each poll to read it.
        await(() -> sharedLog().contains(gaid));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(gaid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(gaid));
    }

    @Test
    public void platformsPageListsThePlatformsAndItsSwitchSavesTheState() throws Exception {
        // A debug build (forads_debug) keeps the switches; Facebook's SDK counts as integrated.
        ApplicationContext.isDebug = true;
        Platform facebook = Platform.FACEBOOK;
        // Kept so the finally block can restore Facebook's SDK flag.
        boolean wasValid = facebook.isSDKValid();
        facebook.setSDKValid(true);
        try {
            RecyclerView list = open(R.id.two).getView().findViewById(R.id.rl_list);
            // Forces a rebind after the flag change; every Platform value gets a row.
            list.getAdapter().notifyDataSetChanged();
            idle();
            assertEquals(Platform.values().length, list.getAdapter().getItemCount());
            // The app key is arlington's key, of the length it expects: no warning.
            list.scrollToPosition(Platform.ARLINGTON.ordinal());
            idle();
            View arlington = list.findViewHolderForAdapterPosition(Platform.ARLINGTON.ordinal()).itemView;
            assertEquals(ApplicationContext.appKey, text(arlington, R.id.tv_initkey));
            list.scrollToPosition(0);
            idle();
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Facebook", text(row, R.id.tv_platform));
            Switch sw = row.findViewById(R.id.sw_check);
            // A platform on and integrated shows its switch checked.
            assertTrue(sw.isChecked());
            // Its holder, recycled from a wrong key to a platform without its SDK, shows that one.
            AdapterPlatformsRecyclerView adapter = (AdapterPlatformsRecyclerView) list.getAdapter();
            AdapterPlatformsRecyclerView.ViewHolder holder = (AdapterPlatformsRecyclerView.ViewHolder) list.getChildViewHolder(row);
            // A wrong key "x" bound into row 0, then the same holder rebound to AdMob with its SDK
            // marked invalid: AdMob stays enabled and its key shows in 0xFF212121. Binding row 0
            // again restores the row the switch is clicked on.
            facebook.setInitKey("x");
            adapter.onBindViewHolder(holder, 0);
            Platform.ADMOB.setSDKValid(false);
            adapter.onBindViewHolder(holder, Platform.ADMOB.ordinal());
            assertTrue(Platform.ADMOB.isEnable());
            assertEquals(0xFF212121, holder.tv_initkey.getCurrentTextColor());
            adapter.onBindViewHolder(holder, 0);

            // Switching off disables Facebook, drops its id from the integrated platforms and
            // saves "Facebook": false in the JSON under SAVE_STATE_NAME.
            sw.performClick();
            assertFalse(facebook.isEnable());
            assertFalse(PlatformManagerFactory.getInstance().getIntegratedPlatforms().contains(facebook.getId()));
            JSONObject saved = new JSONObject((String) FORADSSDKLogical.mSharedPreferencesHelper
                    .getSharedPreference(Platform.SAVE_STATE_NAME, ""));
            assertFalse(saved.getBoolean("Facebook"));
        } finally {
            // Platform constants and the preferences are shared by every test in the JVM, so all
            // changed state is put back here, even after a failed assertion.
            FORADSSDKLogical.mSharedPreferencesHelper.put(Platform.SAVE_STATE_NAME, "");
            facebook.setSDKValid(wasValid);
            facebook.setEnable(true);
            facebook.setInitKey("");
            Platform.ADMOB.setSDKValid(true);
            Platform.ADMOB.setEnable(true);
        }
    }

    @Test
    public void adListPageListsTheSpacesAndTheirPlatformAdsAndFoldsThem() {
        RecyclerView list = open(R.id.three).getView().findViewById(R.id.rv_adlist);
        // Folded, the list has one row per pooled space.
        int spaces = ForAdPool.getInstance().getAdSpacePool().size();
        assertEquals(spaces, list.getAdapter().getItemCount());
        View header = header(list, "tm_int");
        assertEquals("InterstitialAd", text(header, R.id.tv_ad_type));

        // Clicking a header unfolds its single platform ad row, so the count grows by one.
        header.performClick();
        idle();
        assertEquals(spaces + 1, list.getAdapter().getItemCount());
        View child = child(list, "tm-a");
        assertEquals("Arlington", text(child, R.id.tv_channel));
        // The ecpm "12.5" given to the slot in space.
        assertEquals("12.5", text(child, R.id.tv_pecpm));
        assertEquals("W", text(child, R.id.tv_platformad_type));

        // A second click on the header folds the row away again.
        header(list, "tm_int").performClick();
        idle();
        assertEquals(spaces, list.getAdapter().getItemCount());
    }

    @Test
    public void adListPageLoadsOnePlatformAdWhileTheCountdownRunsAndShowsIt() {
        RecyclerView list = open(R.id.three).getView().findViewById(R.id.rv_adlist);
        header(list, "tm_int").performClick();
        idle();
        View child = child(list, "tm-a");
        // Before any load the row shows the wait colour.
        assertEquals(color(R.color.forad_state_wait), statusColor(child));

        child.findViewById(R.id.btn_load).performClick();
        // Loading shows the countdown until the ad's state changes.
        assertTrue(child.findViewById(R.id.rl_countdown).isShown());
        // The SDK holds the ad before its loaded callback sets the state that the row shows.
        await(() -> pooled("tm_int").isLoaded() && pooled("tm_int").getAd().getState() == PlatformAdState.LOADED);
        idle();
        // Looked up again, as the adapter may have bound the row to another view after the state
        // change.
        child = child(list, "tm-a");
        assertEquals(color(R.color.forad_state_right), statusColor(child));
        assertFalse(child.findViewById(R.id.rl_countdown).isShown());

        // Showing the loaded ad starts TransparentActivity from the host activity.
        child.findViewById(R.id.btn_show).performClick();
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void adTestPageButtonsCallForadsAndWriteTheLog() throws Exception {
        View page = open(R.id.four).getView();
        RecyclerView all = page.findViewById(R.id.rv_logAlllist);
        RecyclerView found = page.findViewById(R.id.rv_logSearchlist);
        // With an empty id a button does nothing.
        click(page, R.id.btn_getEcpm);
        assertNull(ShadowToast.getLatestToast());
        ((EditText) page.findViewById(R.id.et_posid)).setText("tm_int");

        click(page, R.id.btn_load);
        await(() -> FORADS.isLoaded("tm_int"));
        click(page, R.id.btn_checkIsLoaded);
        // The toast text the screen shows for a space whose ad is cached.
        assertEquals("广告位:tm_int已成功缓存", ShadowToast.getTextOfLatestToast());
        click(page, R.id.btn_getEcpm);
        // The eCPM toast shows the slot's "12.5".
        assertEquals("12.5", ShadowToast.getTextOfLatestToast());
        click(page, R.id.showInterstitialAD);
        assertEquals(TransparentActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        click(page, R.id.btn_clearlog);
        // Clearing the log empties the list of all lines.
        assertEquals(0, all.getAdapter().getItemCount());
        click(page, R.id.btn_checkAdSpacePool);
        click(page, R.id.btn_checkAdPool);
        // Each check writes one line: the space pool first, holding tm_ban, then the ad pool,
        // keyed "InterstitialAd_tm-a".
        assertEquals(2, all.getAdapter().getItemCount());
        assertTrue(new JSONObject(logLine(all, 0)).has("tm_ban"));
        assertTrue(new JSONObject(logLine(all, 1)).has("InterstitialAd_tm-a"));

        ((EditText) page.findViewById(R.id.et_logSearch)).setText("InterstitialAd_tm-a");
        // Searching swaps in the list of matches, here a single line, and hides the full one.
        click(page, R.id.btn_logSearch);
        assertTrue(found.isShown());
        assertFalse(all.isShown());
        assertEquals(1, found.getAdapter().getItemCount());
        click(page, R.id.btn_showAllLog);
        assertTrue(all.isShown());

        ((EditText) page.findViewById(R.id.et_posid)).setText("tm_ban");
        click(page, R.id.getBannerHeight);
        // Waits for a toast ending in ": " and digits, the banner height.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches(".*: \\d+"));
        click(page, R.id.displayBannerAD);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView positions = dialog.getListView();
        // Picks the first position in the dialog, then confirms, which places tm_ban at the top.
        positions.performItemClick(positions.getChildAt(0), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BannerPosition.TOP, ForAdPool.getInstance().getBannerPositionByAdSpaceId("tm_ban"));
        // Opened again and confirmed untouched: the bottom it shows checked.
        click(page, R.id.displayBannerAD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BannerPosition.BOTTOM, ForAdPool.getInstance().getBannerPositionByAdSpaceId("tm_ban"));
        // Shown until hiddeBanner marks the space hidden.
        assertFalse(ForAdPool.getInstance().getAdSpaceById("tm_ban").isHide());
        click(page, R.id.hiddeBanner);
        assertTrue(ForAdPool.getInstance().getAdSpaceById("tm_ban").isHide());
    }

    @Test
    public void imageViewsMadeInCodeShowAndCacheTheImage() {
        // A .gif address answering a JSON body.
        server.route("/nogif.gif", exchange -> AdServer.reply(exchange, 200, "{}"));
        String png = server.getUrl() + "/creative/tm-a.png";
        Results results = new Results();
        FTImageView image = new FTImageView(screen);
        // Caching on, so the first load writes a file the second set reads.
        image.isUseCache = true;
        image.setImageURLLoadListener(results);
        image.setImageURL(png);
        await(() -> results.size() == 1);
        // The cache file under the png address holds a body.
        assertTrue(image.getCacheFile(png).length() > 0);
        // Now from the cache.
        image.setImageURL(png);
        FTGifImageView gif = new FTGifImageView(screen);
        gif.setImageURLLoadListener(results);
        gif.setImageURL(png);
        // Three ends: the first load, the cached reload and the gif view's load.
        await(() -> results.size() == 3);
        // A .gif address whose body is no GIF shows nothing.
        gif.setImageURL(server.getUrl() + "/nogif.gif");
        await(() -> results.size() == 4);
        // Every load, including the non-GIF body, ends in finish rather than error.
        assertEquals(Arrays.asList("finish", "finish", "finish", "finish"), results);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void imageViewsReportABodyCutShortAsAnErrorAndCacheNothing() {
        server.route("/cut.png", exchange -> {
            // With length 0 the HttpServer sends a chunked body; the exception after the partial
            // write leaves it unfinished.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("part of an image".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        String cut = server.getUrl() + "/cut.png";
        Results results = new Results();
        FTImageView image = new FTImageView(screen);
        FTGifImageView gif = new FTGifImageView(screen);
        image.isUseCache = gif.isUseCache = true;
        image.setImageURLLoadListener(results);
        gif.setImageURLLoadListener(results);
        image.setImageURL(cut);
        gif.setImageURL(cut);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList("error", "error"), results);
        // A failed load leaves no cache file under its address.
        assertFalse(image.getCacheFile(cut).exists());
    }

    @Test
    public void imageViewCachesEachLoadUnderItsOwnAddress() throws Exception {
        // asked tells the test the first request arrived; answer holds that request's reply back
        // until released.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        server.route("/slow.png", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            AdServer.reply(exchange, 200, "{}");
        });
        String slow = server.getUrl() + "/slow.png";
        Results results = new Results();
        FTImageView image = new FTImageView(screen);
        image.isUseCache = true;
        image.setImageURLLoadListener(results);
        image.setImageURL(slow);
        // Blocks until the slow request has reached the server.
        asked.await();
        // Set again, as in a recycled row, while the first load waits for its answer.
        String later = server.getUrl() + "/creative/tm-a.png";
        image.setImageURL(later);
        // The second load ends first, while the first still waits.
        await(() -> results.size() == 1);
        answer.countDown();
        await(() -> results.size() == 2);
        // The first load, once answered, is cached under its own address, not the one set later.
        assertTrue(image.getCacheFile(slow).exists());
        // The first load, ending last, leaves the second's image on screen.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(image.getCacheFile(later).getPath()).getWidth(), shown.getWidth());
    }

    /** The end of each load, "finish" or "error". */
    private static class Results extends ArrayList<String>
            implements FTImageView.ImageURLLoadListener, FTGifImageView.ImageURLLoadListener {
        /**
         * Left empty; only ends are recorded.
         */
        public void onStart() {
        }

        public void onFinish() {
            add("finish");
        }

        public void onError() {
            add("error");
        }
    }

    /**
     * Clicks the tab, idles so the pager switches, and returns the adapter's item at the current
     * page.
     */
    private Fragment open(int tab) {
        screen.findViewById(tab).performClick();
        idle();
        ViewPager pager = screen.findViewById(R.id.myviewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** The screen's shared log, as the ad list page shows it. */
    private String sharedLog() {
        // The log list on tab three, read as JSON through its adapter.
        RecyclerView log = open(R.id.three).getView().findViewById(R.id.rv_loglist);
        return ((AdapterLogList) log.getAdapter()).getAllDataByJson().toString();
    }

    private static String logLine(RecyclerView log, int position) {
        // Scrolls first so a holder for the position is bound.
        log.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = log.findViewHolderForAdapterPosition(position);
        return text(holder.itemView, R.id.tv_log_text);
    }

    private static View header(RecyclerView list, String spaceId) {
        return row(list, R.id.tv_forad_id, spaceId);
    }

    private static View child(RecyclerView list, String posId) {
        return row(list, R.id.tv_platformad_id, posId);
    }

    private static View row(RecyclerView list, int id, String value) {
        // Searches only attached children, so the row must be on screen; fail throws, so the null
        // return is never reached.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(id) != null && value.equals(text(row, id))) {
                return row;
            }
        }
        fail("no row " + value);
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int statusColor(View child) {
        // The status mark's colour, compared with resource colours through color.
        GradientDrawable mark = (GradientDrawable) child.findViewById(R.id.tv_isloaded).getBackground();
        return mark.getColor().getDefaultColor();
    }

    private int color(int id) {
        return screen.getResources().getColor(id, null);
    }

    private static PlatformBaseAd pooled(String spaceId) {
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(spaceId);
        // Null until the space and its first platform entry exist, which setUp's await relies on.
        if (space == null || space.getPlatforms() == null || space.getPlatforms().isEmpty()) {
            return null;
        }
        // Looked up by the pos id and ad type of the space's first slot.
        return PlatformAdPool.getInstance().getAdByPlatFormPosId(space.getPlatforms().get(0).getPos_id(),
                space.getPlatforms().get(0).getAdType());
    }

    private static JSONObject space(String id, String adType, String posId) throws Exception {
        // Every slot uses platform "0", which the ad list shows as Arlington.
        JSONObject platform = new JSONObject().put("id", "0").put("pos_id", posId).put("ecpm", "12.5")
                .put("time_out", "3000");
        return new JSONObject().put("id", id).put("ad_type", adType).put("request_type", "1")
                .put("platforms", new JSONArray().put(platform));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper now, without advancing past delayed ones.
        shadowOf(getMainLooper()).idle();
    }
}
