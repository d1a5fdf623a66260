package com.calrono.www.testmodule.androidx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrono.www.R;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.platforms.PlatformBaseAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表页：列出所有广告位及其渠道广告位，可单独加载、展示渠道广告；下方显示共享的log
 */
public class FragmentAdList extends Fragment implements AdapterAdList.ItemClickListener {

    private AdapterLogList logAdapter;
    private final List<AdSpace> adSpaceList = new ArrayList<>();
    private AdapterAdList adListAdapter;
    private PlatformAdReceiver platformAdReceiver;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentAdList() {
    }

    /**
     * The log adapter comes from the caller and is shown as it is. A fragment recreated through
     * the empty constructor has none, so its log list stays without an adapter.
     */
    public FragmentAdList(AdapterLogList logAdapter) {
        this.logAdapter = logAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adlist_androidx, container, false);
        RecyclerView rv_adlist = view.findViewById(R.id.rv_adlist);
        rv_adlist.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given adSpaceList itself, so refresh() must refill that same list in
        // place rather than assign a new one.
        adListAdapter = new AdapterAdList(getContext(), adSpaceList, this);
        rv_adlist.setAdapter(adListAdapter);
        RecyclerView rv_loglist = view.findViewById(R.id.rv_loglist);
        rv_loglist.setLayoutManager(new LinearLayoutManager(getContext()));
        if (logAdapter != null) {
            rv_loglist.setAdapter(logAdapter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Platform ads report each state change by broadcast; the status icons follow them while
        // the page is on screen.
        try {
            // A new receiver on every resume, released again in onPause. A failed registration is
            // ignored and the list is still refreshed.
            platformAdReceiver = new PlatformAdReceiver();
            getActivity().registerReceiver(platformAdReceiver, new IntentFilter(PlatformBaseAd.PLATFORM_AD_ACTION));
        } catch (Exception e) { }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Throws if the receiver was never registered; that is ignored here.
        try { getActivity().unregisterReceiver(platformAdReceiver); } catch (Exception e) { }
    }

    /**
     * Re-reads the ad spaces from the pool, which fills only once the configuration has arrived.
     */
    private void refresh() {
        // Clear and refill keep the list object the adapter holds.
        adSpaceList.clear();
        adSpaceList.addAll(ForAdPool.getInstance().getAdSpacePool().values());
        adListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick() {
    }

    @Override
    public void onItemLongClick() {
        // A long press re-reads the pool, for when the configuration arrived after the page was
        // shown.
        refresh();
    }

    private class PlatformAdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A load start is not redrawn: rebinding the row would hide the countdown that its
            // Load button has just shown; the load's result ends the countdown with the new state.
            String message = intent.getStringExtra(PlatformBaseAd.PLATFORM_AD_EXTRA);
            // The test is a plain text match on the broadcast JSON. A broadcast without the extra
            // redraws nothing.
            if (message != null && !message.contains("\"action\":\"isLoading\"")) {
                adListAdapter.notifyDataSetChanged();
            }
        }
    }
}
