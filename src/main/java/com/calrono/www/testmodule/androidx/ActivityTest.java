/*
 * Hosts a four-page test screen whose tab bar and pager are kept in step, and collects log lines
 * sent by broadcast. onCreate first registers a receiver for LogUtil.LOG_TEXT_ACTION and then
 * builds the views, the pages and the shared log list in Init. Each broadcast appends its text to
 * that list and refreshes the log adapter that the ad list page displays. Tapping a tab moves the
 * pager, and each page change marks its matching tab as selected. The receiver is unregistered in
 * onDestroy.
 */
package com.calrono.www.testmodule.androidx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.calrono.www.R;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用的主类
 */
public class ActivityTest extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, FragmentPlatforms.OnListFragmentInteractionListener {
    private ViewPager myViewPager;
    private LinearLayout one,two, three, four;
    private AdapterFragmentViewpage adapter;
    private ArrayList<Fragment> list;
    /**
     * Fragment manager that backs the pager adapter built in Init.
     */
    FragmentManager fm = getSupportFragmentManager();
    private int[] WidthArgs;
    /**
     * Tab layouts in page order, so a page index from the pager picks its tab directly.
     */
    private LinearLayout[] ButtonArgs;
    /**
     * Log lines shared by reference with logAdapter, so appends in LogReceiver appear once the
     * adapter is notified.
     */
    private List<String> logList;
    private AdapterLogList logAdapter;
    private LogReceiver logReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A receiver registered without a handler runs on the main thread, so onReceive cannot
            // run until onCreate, and with it Init, has set logList and logAdapter.
            logReceiver = new LogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(LogUtil.LOG_TEXT_ACTION);
            registerReceiver(logReceiver, filter);
        } catch (Exception e) {

        }
        DisplayUtil.setFullScreen(ActivityTest.this);
        setContentView(R.layout.activity_test_androidx);
        Init();
    }
    private void Init() {
        myViewPager = findViewById(R.id.myviewpager);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);

        one.setBackgroundResource(R.drawable.forad_cursor_bg);
        two.setBackgroundResource(R.drawable.forad_cursor_bg);
        three.setBackgroundResource(R.drawable.forad_cursor_bg);
        four.setBackgroundResource(R.drawable.forad_cursor_bg);
        ButtonArgs = new LinearLayout[]{one, two, three, four};
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        logList = new ArrayList<>();
        // The ad list page shows this shared log; the ad test page (FragmentTest) keeps its own.
        logAdapter = new AdapterLogList(this,logList);
        // The order of these pages fixes the indices 0 to 3 that onClick and ButtonArgs rely on.
        list=new ArrayList<Fragment>();
        list.add(new FragmentSdkInfo());
        list.add(new FragmentPlatforms());
        list.add(new FragmentAdList(logAdapter));
        list.add(new FragmentTest());
        adapter=new AdapterFragmentViewpage(fm,list);
        myViewPager.setAdapter(adapter);
        myViewPager.addOnPageChangeListener(this);
        // The pager does not report its first page as selected, so tab one is marked by hand here.
        resetButtonColor();
        one.setSelected(true);
    }

    private class LogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds one line and redraws the whole log list.
            String logText = intent.getStringExtra(LogUtil.LOG_TEXT_EXTRA);
            logList.add(logText);
            logAdapter.notifyDataSetChanged();
        }
    }

    public void resetButtonColor() {
        one.setSelected(false);
        two.setSelected(false);
        three.setSelected(false);
        four.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab id to its page index. A change of page then comes back through
        // onPageSelected, which updates the highlight.
        if (v.getId() == R.id.one) {
            myViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.two) {
            myViewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.three) {
            myViewPager.setCurrentItem(2);
        } else if (v.getId() == R.id.four) {
            myViewPager.setCurrentItem(3);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tab widths are read once, on the first page change, after layout has given the tabs
        // their sizes.
        if (WidthArgs == null) {
            WidthArgs = new int[]{one.getWidth(), two.getWidth(), three.getWidth(), four.getWidth()};
        }
        resetButtonColor();
        // position runs from 0 to 3 because the pager holds four pages, so it always indexes
        // ButtonArgs inside its bounds.
        ButtonArgs[position].setSelected(true);
    }
    @Override
    public void onListFragmentInteraction(Platform item) {
        Toast.makeText(this, item.getName() + "被点击", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // for example when registration failed in onCreate, and that exception is swallowed here.
        try {
            unregisterReceiver(logReceiver);
        } catch (Exception e) {

        }
    }
}
