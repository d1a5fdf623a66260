/*
 * A test screen for an ad SDK. It reads an ad position id from a text field and passes it to the
 * static FORADS calls that load an ad, check whether it is loaded, display it, fetch its eCPM, and
 * load or hide a banner. The fragment is also the ForAdListener for those calls, so results come
 * back through its callbacks, which log them and sometimes show a toast. A broadcast receiver is
 * registered in onCreate and removed in onDestroy; it appends each log text it receives to a list
 * shown in one RecyclerView. A search fills a second list and shows the second RecyclerView in
 * place of the first.
 */
package com.calrono.www.testmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrono.www.FORADS;
import com.calrono.www.ForError;
import com.calrono.www.R;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.BannerSize;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.utils.LogUtil;
import com.calrono.www.utils.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the listener to FORADS.loadAd and FORADS.displayAd, so every load and display outcome
 * for ids entered on this page arrives in the callback methods below.
 */
public class FragmentTest extends Fragment implements ForAdListener {
    /**
     * Used as the prefix for every LogUtil.print and Log.i line written by this class.
     */
    public static String TAG = "TestFragment";

    /**
     * Bundle key under which newInstance stores the column count in the fragment arguments.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    private FTImageView mFTImageView;
    private FTGifImageView mGifImageView;

    private LogReceiver logReceiver;
    /**
     * Holds every received log text in the order it arrived; it is created in initView, so it
     * exists only once the view has been built.
     */
    private List<String> allLogList;
    /**
     * Rebuilt from allLogList on each search; it holds only the matching entries.
     */
    private List<String> searchlogList;
    /**
     * Each adapter wraps the same list object that this class changes, so a change only shows up
     * after notifyDataSetChanged is called.
     */
    private AdapterLogList allAdapter;
    private AdapterLogList searchAdapter;
    private RecyclerView rv_logAlllist;
    private RecyclerView rv_logSearchlist;
    private EditText et_posid;
    private EditText et_searchText;
    private RelativeLayout rl_btnad;

    private TextView tv_adinfo;

    int divid;

    /**
     * Shared with the loadBanner dialogs, whose item clicks overwrite these two fields; the
     * defaults match the items those dialogs show as checked.
     */
    BannerPosition position = BannerPosition.BOTTOM;
    BannerSize size = BannerSize.BANNER_50;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentTest() {
    }

    public void startTest(View view) {
    }

    /**
     * Builds the fragment through setArguments so the column count stays in the arguments Bundle
     * when the system recreates the fragment.
     */
    public static FragmentTest newInstance(int columnCount) {
        FragmentTest fragment = new FragmentTest();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so it listens for the
        // fragment's whole life and not just while the view exists.
        logReceiver = new LogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LogUtil.LOG_TEXT_ACTION);
        getActivity().registerReceiver(logReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Both layouts must contain every id that initView and setListener look up, because the
        // same code runs on each and a missing id would return null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前为横屏
            view = inflater.inflate(R.layout.fragment_test_landscape, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_test, container, false);
        }
        // initView must run before any button can be pressed, since the click handlers read the
        // lists, adapters and EditTexts it assigns.
        initView(view);
        setListener(view);
        return view;
    }

    private void initView(View view) {

        rv_logAlllist = view.findViewById(R.id.rv_logAlllist);
        rv_logSearchlist = view.findViewById(R.id.rv_logSearchlist);
        et_searchText = view.findViewById(R.id.et_logSearch);

        // The page starts on the full log; logSearch and showAllLog switch which of the two lists
        // is visible.
        rv_logAlllist.setVisibility(View.VISIBLE);
        rv_logSearchlist.setVisibility(View.GONE);

        LinearLayoutManager allRvlayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager searchRvlayoutManager = new LinearLayoutManager(getActivity());

        //数据
        searchlogList = new ArrayList<>();
        allLogList = new ArrayList<>();

        //适配器
        searchAdapter = new AdapterLogList(searchlogList);
        allAdapter = new AdapterLogList(allLogList);

        rv_logAlllist.setHasFixedSize(true); //如果Item够简单，高度是确定的，打开FixSize 将提高性能。
        rv_logAlllist.setLayoutManager(allRvlayoutManager);
        rv_logAlllist.setAdapter(allAdapter);

        rv_logSearchlist.setHasFixedSize(true); //如果Item够简单，高度是确定的，打开FixSize 将提高性能。
        rv_logSearchlist.setLayoutManager(searchRvlayoutManager);
        rv_logSearchlist.setAdapter(searchAdapter);

        mGifImageView = view.findViewById(R.id.iv_testgif);
        mFTImageView = view.findViewById(R.id.iv_FTImageView);

        tv_adinfo = view.findViewById(R.id.tv_adinfo);

        rl_btnad = view.findViewById(R.id.rl_btnad);

        et_posid = view.findViewById(R.id.et_posid);

        // This container starts hidden, and no other method shown here changes its visibility.
        rl_btnad.setVisibility(View.GONE);
    }

    private void setListener(View view) {

        // Each click handler passes the clicked view on to a public method of the same name; none
        // of those methods depend on which view was clicked, except dataBtn.
        view.findViewById(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAd(view);
            }
        });

        view.findViewById(R.id.btn_getEcpm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEcpm(view);
            }
        });

        view.findViewById(R.id.btn_loadBanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBanner(view);
            }
        });

        view.findViewById(R.id.btn_checkIsLoaded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsLoaded(view);
            }
        });
        view.findViewById(R.id.showInterstitialAD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAd(view);
            }
        });

        view.findViewById(R.id.hiddeBanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBanner(view);
            }
        });
        view.findViewById(R.id.btn_clearlog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearlog(view);
            }
        });
        view.findViewById(R.id.btn_checkAdSpacePool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAdSpacePool(view);
            }
        });
        view.findViewById(R.id.btn_checkAdPool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAdPool(view);
            }
        });
        view.findViewById(R.id.btn_logSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logSearch(view);
            }
        });
        view.findViewById(R.id.btn_showAllLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllLog(view);
            }
        });

        view.findViewById(R.id.btn_getGaid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback may run off the main thread, so the toast is posted. If the fragment
                // is detached by then, nothing is copied.
                Util.getGoogleAdid(getActivity(), new Util.GetGoogleAdidCallBack() {
                    @Override
                    public void onResult(String adid) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // 获取剪贴板管理器:
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", adid);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);

                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "已复制GAID:\n" + adid, Toast.LENGTH_LONG).show();
                                    }
                                }
                        );

                        // The copied id is also handed to LogUtil.sendMessageReceiver.
                        LogUtil.sendMessageReceiver("已获取并复制GAID: " + adid);
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The single trimmed id is wrapped in a one-element array because FORADS.loadAd takes an
     * array. The result arrives later through onAdLoaded or onAdFailedToLoad.
     */
    public void loadAd(View view) {
        String posid = et_posid.getText().toString().trim();
        if (TextUtils.isEmpty(posid)) {
            return;
        }
        FORADS.loadAd(new String[]{posid}, this);
    }

    public void getEcpm(View view) {
        String posid = et_posid.getText().toString().trim();
        // With an empty id nothing happens, as with the page's other buttons.
        if (TextUtils.isEmpty(posid)) {
            return;
        }
        // Whatever string FORADS returns is shown as-is in the toast.
        String finalEcpm = FORADS.fetchAdEcpm(posid);

        String finalEcpm1 = finalEcpm;
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), finalEcpm1, Toast.LENGTH_LONG).show();
                    }
                }
        );


    }

    /**
     * The isLoaded check comes first, so an id with nothing cached gets a toast here instead of a
     * display attempt.
     */
    public void displayAd(View view) {
        String posid = et_posid.getText().toString().trim();
        if (TextUtils.isEmpty(posid)) {
            return;
        }

        if (FORADS.isLoaded(posid)) {
            FORADS.displayAd(posid, FragmentTest.this, getActivity());
        } else {
            Toast.makeText(getActivity(), "广告位:" + posid + " 没有有效广告.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only reports the cache state as a toast; nothing is loaded or changed.
     */
    public void checkIsLoaded(View view) {
        String posid = et_posid.getText().toString().trim();
        if (TextUtils.isEmpty(posid)) {
            return;
        }
        boolean loaded = FORADS.isLoaded(posid);
        Toast.makeText(getActivity(), "广告位:" + posid + (loaded ? "已成功缓存" : "没有缓存"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // with the activity after the fragment is gone.
        getActivity().unregisterReceiver(logReceiver);

    }

    /**
     * Logs the closed ad and then shows its id in a toast.
     */
    @Override
    public void onAdClosed(ForAd ad) {
        LogUtil.print(TAG + " >> onAdClosed : " + ad.toString());
        // Unlike the other callbacks, this posts through ApplicationContext, but the toast still
        // needs the fragment's activity when it runs, so a detached fragment shows none.
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), ad.getId(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdFailedToLoad(ForAd forAd, ForError error) {
        String result_forAd_desc = "";
        if (forAd != null) {
            result_forAd_desc = result_forAd_desc + " >> onAdFailedToLoad : " + forAd.getId();
            LogUtil.print(TAG + " >> onAdFailedToLoad : " + forAd.toString());
        }
        result_forAd_desc = result_forAd_desc + error.toString();
        LogUtil.print(TAG + " >> onAdFailedToLoad : " + error.toString());
        String finalResult_forAd_desc3 = result_forAd_desc;
        // Both log lines are written before this check, so a detached fragment still logs the
        // failure but shows no toast.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), finalResult_forAd_desc3, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdFailedToDisplay(ForAd forAd, ForError error) {
        String result_forAd_desc = "";
        if (forAd != null) {
            result_forAd_desc = result_forAd_desc + " >> onAdFailedToDisplay : " + forAd.getId();
            LogUtil.print(TAG + " >> onAdFailedToDisplay : " + forAd.toString());
        }
        result_forAd_desc = result_forAd_desc + error.toString();
        LogUtil.print(TAG + " >> onAdFailedToDisplay : " + error.toString());
        String finalResult_forAd_desc3 = result_forAd_desc;
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), finalResult_forAd_desc3, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only writes a log line; no UI work, so no activity check is needed.
     */
    @Override
    public void onAdDisplayed(ForAd ad) {
        LogUtil.print(TAG + " >> onAdDisplayed : " + ad.toString());
    }

    @Override
    public void onAdLoaded(ForAd ad) {
        LogUtil.print(TAG + " >> onAdLoaded : " + ad.toString());

        // Listener callbacks may arrive off the main thread, so UI work is posted. getActivity()
        // returns null once the fragment is detached, so a late callback does nothing.
        if (getActivity() == null) {
            return;
        }
        FragmentTest.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad type string is compared without regard to case against the native type
                // id. Only for that type is the ad cast to AdSpace and its native data printed.
                if (ad.getAd_type().equalsIgnoreCase(AdType.NATIVEAD.getId())) {

                    AdSpace adSpace = (AdSpace) ad;
                    PlatformAdSpace platformAdSpace = adSpace.getNativeAd();

                    try {
                        // toString(4) indents the JSON by four spaces per level so it reads well
                        // in the log list.
                        LogUtil.sendMessageReceiver("原生广告数据：\n" + platformAdSpace.getNativeAd().toJSONObject().toString(4));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAdClicked(ForAd ad) {
        LogUtil.print(TAG + " >> onAdClicked : " + ad.toString());
    }

    /**
     * item.toString() must be a JSON object string for this parse to work; otherwise the
     * JSONException is caught and only a stack trace is printed.
     */
    @Override
    public void onUserEarnedReward(ForRewardItem item) {
        String forPosId = item.getForPosId();
        String adPlatform = item.getPlatform();
        String adPosId = item.getPlatformPosId();
        String rewardType = item.getRewardType();
        double rewardAmount = item.getRewardAmount();
        try {
            JSONObject jsonObject = new JSONObject(item.toString());
            LogUtil.print(TAG + " >> onUserEarnedReward : " + jsonObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the full log is cleared; an earlier search result stays in searchlogList until the next
     * search rebuilds it.
     */
    public void clearlog(View view) {
        allLogList.clear();
        allAdapter.notifyDataSetChanged();
    }

    public void checkAdSpacePool(View view) {
        try {
            // Gson serializes the pool and JSONObject parses the result again only to pretty-print
            // it. The parse requires the serialized form to be a JSON object; anything else throws
            // JSONException, which is caught.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(ForAdPool.getInstance().getAdSpacePool()));
            LogUtil.sendMessageReceiver(jsonObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkAdPool(View view) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Any field carrying any of these modifiers is skipped, so only fields that are
            // non-private, non-final, non-static and non-transient appear in the dump. This
            // replaces Gson's default exclusion set.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC, Modifier.PRIVATE);
            Gson gson = gsonBuilder.create();
            JSONObject jsonObject = new JSONObject(gson.toJson(PlatformAdPool.getInstance().getAdPool()));
            LogUtil.sendMessageReceiver(jsonObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is not trimmed, and contains() is case-sensitive. For example, the key "load" does
     * not match "onAdLoaded", but "Load" does. An empty key returns at once and leaves the current
     * list visible.
     */
    public void logSearch(View view) {
        String serchKey = et_searchText.getText() + "";
        if (TextUtils.isEmpty(serchKey)) {
            return;
        }

        // Cleared before filtering so results from an earlier search do not pile up.
        searchlogList.clear();
        for (String logItem : allLogList) {
            if (logItem.contains(serchKey)) {
                searchlogList.add(logItem);
            }
        }

        searchAdapter.notifyDataSetChanged();
        // Swaps the views even when there are no matches, which shows an empty list.
        rv_logSearchlist.setVisibility(View.VISIBLE);
        rv_logAlllist.setVisibility(View.GONE);
    }

    /**
     * Only switches visibility; the search list keeps its contents.
     */
    public void showAllLog(View view) {
        rv_logAlllist.setVisibility(View.VISIBLE);
        rv_logSearchlist.setVisibility(View.GONE);
    }


    /**
     * FORADS.isDisplaying decides between hiding the banner and showing a toast that nothing is on
     * screen for that id.
     */
    public void hideBanner(View view) {
        final String posid = et_posid.getText().toString().trim();
        if (TextUtils.isEmpty(posid)) {
            return;
        }

        if (FORADS.isDisplaying(posid)) {
            FORADS.hideBanner(posid);
        } else {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "广告位:" + posid + ",没有正在展示的广告", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }

    }

    /**
     * Two dialogs run in sequence. The size dialog opens first, its confirm opens the position
     * dialog, and only that dialog's confirm loads the banner. Cancelling either one stops the
     * flow without loading.
     */
    public void loadBanner(View view) {
        final String posid = et_posid.getText().toString().trim();
        // The id is read once, when the button is pressed, so edits made while the dialogs are
        // open are not used. An empty id still opens both dialogs but the final confirm does
        // nothing. Position and size start again at the items the dialogs show checked.
        position = BannerPosition.BOTTOM;
        size = BannerSize.BANNER_50;
        // Built now but not shown until the size dialog is confirmed; it captures posid from the
        // moment of the button press.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("输入要缓存的Banner广告位id")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(new CharSequence[]{
                                "TOP",
                                "BUTTOM"},
                        1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 maps to TOP and index 1 to BOTTOM; any other index
                                // leaves position unchanged.
                                if (which == 0) {
                                    position = BannerPosition.TOP;
                                } else if (which == 1) {
                                    position = BannerPosition.BOTTOM;
                                }
                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(posid)) {
                            FORADS.loadBanner(posid, position, size);
                        }
                    }
                })
                .setNegativeButton("取消", null);

        // This dialog is the first one the user sees, even though it is built second.
        new AlertDialog.Builder(getActivity())
                .setTitle("输入要缓存的Banner广告位id")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(new CharSequence[]{
                                "BANNER_50",
                                "BANNER_90",
                                "RECTANGLE_HEIGHT_250"},
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    size = BannerSize.BANNER_50;
                                } else if (which == 1) {
                                    size = BannerSize.BANNER_90;
                                } else if (which == 2) {
                                    size = BannerSize.RECTANGLE_HEIGHT_250;
                                }
                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming the size opens the position dialog; no load happens at this
                        // step.
                        builder.show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();

    }

    /**
     * Toggles the data text between visible and gone and changes the label of the pressed view.
     * The view must be a TextView or a subclass such as Button, or the cast throws.
     */
    public void dataBtn(View view) {
        if (tv_adinfo.getVisibility() == View.VISIBLE) {
            tv_adinfo.setVisibility(View.GONE);
            ((TextView) view).setText("查看数据");
        } else {
            tv_adinfo.setVisibility(View.VISIBLE);
            ((TextView) view).setText("收起数据");
        }
    }

    @Override
    public void onStart() {
        // Logs each start and stop under TAG so visibility changes can be traced in logcat.
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the adapter
     * and RecyclerView directly.
     */
    private class LogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the log text from the LogUtil.LOG_TEXT_EXTRA extra.
            String extraText = intent.getStringExtra(LogUtil.LOG_TEXT_EXTRA);
            allLogList.add(extraText);
            allAdapter.notifyDataSetChanged();
            // After the add the count is at least 1, so the scroll target is never negative; it
            // moves to the newest entry.
            rv_logAlllist.smoothScrollToPosition(allAdapter.getItemCount() - 1);
        }
    }

}
