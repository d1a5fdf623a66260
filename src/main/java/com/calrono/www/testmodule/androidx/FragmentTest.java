/*
 * A debug page for an ad SDK. Buttons read a position id from et_posid and pass it to FORADS to
 * load, show, hide or query ads, and the results arrive back through the ForAdListener callbacks
 * as toasts and log lines. A LogReceiver, registered in onCreate and unregistered in onDestroy,
 * adds each broadcast log line to allLogList, which the visible RecyclerView shows. logSearch
 * copies the matching lines into searchlogList and switches which of the two lists is visible. The
 * layout inflated depends on the screen orientation, and initView must fill the view fields before
 * any click handler or receiver uses them.
 */
package com.calrono.www.testmodule.androidx;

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
import com.calrono.www.ads.platformAds.BannerAdType;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.listeners.IGetBannerHeightListener;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.testmodule.FTGifImageView;
import com.calrono.www.testmodule.FTImageView;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.FtUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTest extends Fragment implements ForAdListener {

    public static String TAG = "FragmentTest";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private EditText et_posid;
    /**
     * Each adapter wraps one list, and code changes that list in place and then calls
     * notifyDataSetChanged. allAdapter shows allLogList, which grows through LogReceiver.
     * searchAdapter shows searchlogList, which logSearch rebuilds.
     */
    private AdapterLogList allAdapter;
    private AdapterLogList searchAdapter;
    private List<String> searchlogList;
    private List<String> allLogList;
    private RecyclerView rv_logSearchlist;
    private RecyclerView rv_logAlllist;
    private EditText et_searchText;
    /**
     * Lives from onCreate to onDestroy, so it outlasts any single view; it still writes into the
     * current view's list and RecyclerView.
     */
    private LogReceiver logReceiver;
    private FTImageView mFTImageView;
    private FTGifImageView mGifImageView;
    private TextView tv_adinfo;
    private RelativeLayout rl_btnad;

    /**
     * Puts columnCount into the arguments bundle under ARG_COLUMN_COUNT, so the value is restored
     * with the fragment's arguments when the fragment is recreated.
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

        // Registration happens once per fragment, not once per view, so a rotation that rebuilds
        // only the view keeps the same receiver. Any exception is swallowed; the unregister in
        // onDestroy is also wrapped, so a failed registration does not crash there.
        try {
            logReceiver = new LogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(LogUtil.LOG_TEXT_ACTION);
            getActivity().registerReceiver(logReceiver, filter);
        } catch (Exception e) { }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        // 查询屏幕方向
        int mCurrentOrientation = this.getResources().getConfiguration().orientation;

        // 生成不同的布局
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape gets its own layout file. It must hold the same view ids as the portrait
            // one, or initView and setListener will fail on them.
            view = inflater.inflate(R.layout.fragment_test_androidx_landscape, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_test_androidx, container, false);
        }

        // initView comes first because the click handlers wired next read the fields it sets.
        initView(view);
        setListener(view);

        return view;
    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager because RecyclerView does not allow one
     * layout manager on two views. At start the full log is shown and the search list is hidden.
     */
    private void initView(View view) {
        rv_logAlllist = view.findViewById(R.id.rv_logAlllist);
        rv_logSearchlist = view.findViewById(R.id.rv_logSearchlist);
        et_searchText = view.findViewById(R.id.et_logSearch);

        rv_logAlllist.setVisibility(View.VISIBLE);
        rv_logSearchlist.setVisibility(View.GONE);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        LinearLayoutManager searchManager = new LinearLayoutManager(getActivity());

        // New lists are made on every view creation, so log lines received before a view rebuild,
        // such as a rotation, do not carry over.
        searchlogList = new ArrayList<>();
        allLogList = new ArrayList<>();

        searchAdapter = new AdapterLogList(getContext(), searchlogList);
        allAdapter = new AdapterLogList(getContext(), allLogList);

        rv_logAlllist.setHasFixedSize(true);
        rv_logAlllist.setLayoutManager(manager);
        rv_logAlllist.setAdapter(allAdapter);

        rv_logSearchlist.setHasFixedSize(true);
        rv_logSearchlist.setLayoutManager(searchManager);
        rv_logSearchlist.setAdapter(searchAdapter);

        mGifImageView = view.findViewById(R.id.iv_testgif);
        mFTImageView = view.findViewById(R.id.iv_FTImageView);

        tv_adinfo = view.findViewById(R.id.tv_adinfo);
        rl_btnad = view.findViewById(R.id.rl_btnad);
        et_posid = view.findViewById(R.id.et_posid);
        // rl_btnad starts hidden, and nothing in this class shows it again.
        rl_btnad.setVisibility(View.GONE);
    }

    /**
     * Wires each button id to a method of this class. The handler passes on the clicked button as
     * view, and most of those methods do not use it.
     */
    private void setListener(View view) {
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
        view.findViewById(R.id.displayBannerAD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayBannerAd(view);
            }
        });
        view.findViewById(R.id.getBannerHeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBannerHeight(view);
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
            public void onClick(View v) {
                // The GAID lookup is given ApplicationContext.mActivity rather than this
                // fragment's activity, so it does not depend on the fragment being attached when
                // the button is pressed.
                FtUtil.getGoogleAdid(ApplicationContext.mActivity, new FtUtil.GetGoogleAdidCallBack() {
                    @Override
                    public void onResult(String googleAdid) {
                        // The callback may arrive off the main thread, so the toast is posted to
                        // the UI thread while the clipboard is written directly. It may also come
                        // after the page has left its activity: nothing is copied then.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", googleAdid);
                        clipboard.setPrimaryClip(clip);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "已复制GAID:\n" + googleAdid, Toast.LENGTH_LONG).show();
                            }
                        });
                        LogUtil.sendMessageReceiver("已获取并复制GAID: " + googleAdid);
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

    @Override
    public void onStart() {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the fragment is detached, getActivity() is null and the receiver is left
        // registered. The unregister call's exceptions are swallowed, as when registration in
        // onCreate failed.
        if (getActivity() == null) return;
        try { getActivity().unregisterReceiver(logReceiver); } catch (Exception e) { }
    }

    public void startTest(View view) {
    }

    /**
     * Reads and trims the id at click time. A blank field does nothing; otherwise the single id is
     * wrapped in a one-element array for FORADS.loadAd.
     */
    public void loadAd(View view) {
        String posid = et_posid.getText().toString().trim();

        if (!TextUtils.isEmpty(posid)) FORADS.loadAd(new String[]{posid}, this);
    }

    public void getEcpm(View view) {
        String posid = et_posid.getText().toString().trim();
        // With an empty id nothing happens, as with the page's other buttons.
        if (TextUtils.isEmpty(posid)) return;
        // The ecpm string is shown as it comes back, with no formatting.
        final String finalEcpm = FORADS.fetchAdEcpm(posid);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), finalEcpm, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void displayAd(View view) {
        String posid = et_posid.getText().toString().trim();

        // The activity is passed along with this page as the listener, so the show result comes
        // back through onAdDisplayed or onAdFailedToDisplay.
        if (!TextUtils.isEmpty(posid)) FORADS.displayAd(posid, this, getActivity());
    }


    /**
     * Shared by displayBannerAd and loadBanner; each dialog starts them again at BOTTOM and
     * BANNER_50, the items it shows checked, and a tap on an item changes them.
     */
    BannerPosition position = BannerPosition.BOTTOM;
    BannerSize size = BannerSize.BANNER_50;
    public void displayBannerAd(View view) {
        // The id is read when the dialog opens, so editing the field while the dialog is up does
        // not change which banner is shown.
        final String input = et_posid.getText().toString().trim();

        // Position index 1 is preselected to match BOTTOM, set here; the choice only changes
        // position when the user taps an item, so confirming untouched shows the banner at the
        // bottom.
        position = BannerPosition.BOTTOM;
        // The items "TOP" and "BUTTOM" sit at indices 0 and 1; the listener below maps them to TOP
        // and BOTTOM, and any other index leaves position unchanged.
        new AlertDialog.Builder(getActivity()).setTitle("输入要缓存的Banner广告位id").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[]{"TOP", "BUTTOM"}, 1,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                           position = BannerPosition.TOP;
                        } else if (which == 1) {
                            position = BannerPosition.BOTTOM;
                        }
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(input)) {
                    // FragmentTest.this is needed because a plain this here would be the dialog's
                    // click listener, not the ForAdListener.
                    FORADS.displayBanner(input, position, FragmentTest.this, getActivity());
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    public void getBannerHeight(View view) {
        final String input = et_posid.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            // The height comes back in a callback. The id is looked up in ForAdPool only to put
            // the banner type name in front of it: a valid space with height 50 shows "<type
            // name>: 50", while an unknown or invalid id shows ": 50".
            FORADS.getBannerHeight(getActivity(), input, new IGetBannerHeightListener() {
                @Override
                public void onBannerHeightCallback(int height) {
                    AdSpace spaceById = ForAdPool.getInstance().getAdSpaceById(input);
                    if (spaceById != null && spaceById.isValid())
                        LogUtil.showToast(BannerAdType.getNameById(spaceById.getBannerType()) + ": " + height);
                    else LogUtil.showToast(": " + height);
                }
            });
        }
    }

    public void checkIsLoaded(View view) {
        String posid = et_posid.getText().toString().trim();

        // Returns before reading the id's state when the page is detached, because the toast needs
        // an activity.
        if (getActivity() == null) return;

        // For id 123 the toast reads "广告位:123已成功缓存" when FORADS.isLoaded is true, and
        // "广告位:123没有缓存" when it is false.
        if (!TextUtils.isEmpty(posid)) Toast.makeText(getActivity(), "广告位:" + posid + (FORADS.isLoaded(posid) ? "已成功缓存" : "没有缓存"), Toast.LENGTH_LONG).show();
    }


    /**
     * Checks the activity twice. The first check skips posting at all, and the one inside the
     * runnable covers a detach between posting and running.
     */
    @Override
    public void onAdClosed(final ForAd ad) {
        LogUtil.print(TAG + " >> onAdClosed : " + ad.toString());
        if (getActivity() == null) return;

        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), ad.getId(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdFailedToLoad(ForAd ad, ForError e) {
        // The message is built from parts. With a null ad it is only e.toString(); with ad id "7"
        // it is " >> onAdFailedToLoad : 7" followed directly by the error text.
        String text = "";
        if (ad != null) {
            text += " >> onAdFailedToLoad : " + ad.getId();
        }
        text += e.toString();
        final String finalMsg = text;
        LogUtil.print(TAG + " >> onAdFailedToLoad : " + ad);
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdFailedToDisplay(ForAd ad, ForError e) {
        // As in onAdFailedToLoad, the ad part is added only when ad is non-null, and the error
        // text always comes last.
        String text = "";
        if (ad != null) {
            text += " >> onAdFailedToDisplay : " +ad.getId();
            LogUtil.print(TAG + " >> onAdFailedToDisplay : " + ad.toString());
        }
        text += e.toString();
        final String finalMsg = text;
        LogUtil.print(TAG + " >> onAdFailedToDisplay : " + e.toString());
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdDisplayed(ForAd ad) {
        LogUtil.print(TAG + " >> onAdDisplayed : " + ad.toString());
    }

    @Override
    public void onAdLoaded(final ForAd ad) {
        LogUtil.print(TAG + " >> onAdLoaded : " + ad.toString());
        // Returns early when detached, because the work below is posted through the activity.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only native ads get handled here. Such an ad must be an AdSpace for the cast to
                // succeed. Its native data is printed as JSON indented by 4 spaces, or as "null"
                // when the space holds no native ad.
                if (ad.getAd_type().equalsIgnoreCase(AdType.NATIVEAD.getId())) {
                    PlatformAdSpace nativeAd = ((AdSpace) ad).getNativeAd();

                    try {
                        LogUtil.sendMessageReceiver("原生广告数据：" + "\n" + (nativeAd.getNativeAd() == null ? null : nativeAd.getNativeAd().toJSONObject().toString(4)));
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

    @Override
    public void onUserEarnedReward(ForRewardItem item) {
        // These getter results are discarded; the whole item is logged below from its toString.
        item.getForPosId();
        item.getPlatform();
        item.getPlatformPosId();
        item.getRewardType();
        item.getRewardAmount();

        try {
            // Expects item.toString() to be JSON text. If it is not, the JSONException is caught
            // and only its stack trace is printed.
            LogUtil.print(TAG + " >> onUserEarnedReward : " + new JSONObject(item.toString()).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties only the full log. searchlogList keeps its old matches until the next search
     * rebuilds it.
     */
    public void clearlog(View view){
        allLogList.clear();
        allAdapter.notifyDataSetChanged();
    }

    public void checkAdSpacePool(View view){
        try {
            // The pool is turned into JSON with Gson and then parsed into a JSONObject only to
            // pretty-print it with indent 4. The result must be a JSON object: an array or null
            // fails with a caught JSONException.
            LogUtil.sendMessageReceiver(new JSONObject(new Gson().toJson(ForAdPool.getInstance().getAdSpacePool())).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkAdPool(View view){
        try {
            // The pool's own JSON form is indented by 4 spaces and sent into the log stream, where
            // it is shown as a log line.
            LogUtil.sendMessageReceiver(PlatformAdPool.getInstance().toJSONObject().toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logSearch(View view){
        // Prepending "" turns the Editable into a String. An empty keyword returns before touching
        // either list.
        String keyword = "" + et_searchText.getText();
        if (TextUtils.isEmpty(keyword)) return;

        searchlogList.clear();
        // The match is a case-sensitive substring test. With keyword "onAdLoaded", only lines
        // containing that exact text are copied, in their original order.
        for (String log : allLogList) {
            if (log.contains(keyword)) searchlogList.add(log);
        }

        searchAdapter.notifyDataSetChanged();

        // Showing results hides the full list. Lines that arrive later go only to allLogList until
        // the next search.
        rv_logSearchlist.setVisibility(View.VISIBLE);
        rv_logAlllist.setVisibility(View.GONE);
    }

    /**
     * Switches back to the full log without clearing the search results.
     */
    public void showAllLog(View view){
        rv_logAlllist.setVisibility(View.VISIBLE);
        rv_logSearchlist.setVisibility(View.GONE);
    }

    public void hideBanner(View view){
        String posid = et_posid.getText().toString().trim();
        // A blank id does nothing, so hideBanner is only called with a non-empty id.
        if (!TextUtils.isEmpty(posid)) FORADS.hideBanner(posid);
    }

    /**
     * Opens two dialogs in a row. Confirming the size dialog opens the position dialog, and
     * confirming that one loads the banner with both choices. Cancelling either one stops the
     * chain. Both fields are reset first, so a choice made in an earlier dialog does not carry
     * over.
     */
    public void loadBanner(View view) {
        final String input = et_posid.getText().toString().trim();
        position = BannerPosition.BOTTOM;
        size = BannerSize.BANNER_50;

        // Built here but shown only from the size dialog's confirm button. It is captured by that
        // listener, which is why it is never reassigned.
        AlertDialog.Builder positionDialog = new AlertDialog.Builder(getActivity()).setTitle("输入要缓存的Banner广告位id").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[]{"TOP", "BUTTOM"}, 1,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            position = BannerPosition.TOP;
                        } else if (which == 1) {
                            position = BannerPosition.BOTTOM;
                        }
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(input)) {
                    FORADS.loadBanner(input, position, size);
                }
            }
        }).setNegativeButton("取消", null);

        // Index 0 is preselected to match BANNER_50, set above.
        new AlertDialog.Builder(getActivity()).setTitle("输入要缓存的Banner广告位id").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[]{"BANNER_50", "BANNER_90", "RECTANGLE_HEIGHT_250"}, 0,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            size = BannerSize.BANNER_50;
                        } else if (which == 1) {
                            size = BannerSize.BANNER_90;
                        } else if (which == 2) {
                            size = BannerSize.RECTANGLE_HEIGHT_250;
                        }
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // Opening the position dialog only on confirm means the size is already settled when
            // position is chosen.
            public void onClick(DialogInterface dialog, int which) {
                positionDialog.show();
            }
        }).setNegativeButton("取消", null).show();


    }

    /**
     * Switches tv_adinfo between shown and hidden and relabels the clicked view to match. The view
     * must be a TextView or a subclass such as Button, or the cast fails.
     */
    public void dataBtn(View view){
        if (tv_adinfo.getVisibility() == View.VISIBLE) {
            tv_adinfo.setVisibility(View.GONE);
            ((TextView)view).setText("查看数据");
        } else {
            tv_adinfo.setVisibility(View.VISIBLE);
            ((TextView)view).setText("收起数据");
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, where changing the
     * adapter and RecyclerView is allowed.
     */
    private class LogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing, and then a null line is added to the list.
            String text = intent.getStringExtra(LogUtil.LOG_TEXT_EXTRA);

            allLogList.add(text);
            allAdapter.notifyDataSetChanged();
            // Scrolls to the line just added. The add comes first, so the count is at least 1 and
            // the target index is never negative.
            rv_logAlllist.smoothScrollToPosition(allAdapter.getItemCount() - 1);
        }
    }
}
