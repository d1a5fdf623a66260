/*
 * Drives a two-level folding list in which each header row is an ad space and its content rows are
 * that space's platform ad spaces. Whether a header is expanded is held per header position in a
 * SparseBooleanArray, and getContentCountForHeader reports zero rows for a folded header. Content
 * rows read each ad's live state from PlatformAdPool. Each row offers load, show and error buttons
 * plus a no-fill test switch. Every button finds its ad through a tag key built as ad type name,
 * "_", platform position id, which is looked up in the pool's map.
 */
package com.calrono.www.testmodule.androidx;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrono.www.FORADS;
import com.calrono.www.R;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.selvotro.www.ui.CountDownProgressBar;
import com.calrono.www.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表的适配器
 */
public class AdapterAdList extends FoldListAdapter<AdapterAdList.ForAdHolder, AdapterAdList.PlatformAdHolder> {

    /**
     * Maps header position to its expanded flag. Missing keys read as false, so every header
     * starts folded.
     */
    private SparseBooleanArray mBooleanMap;
    private List<AdSpace> adSpaceList;
    private Context context;
    private ItemClickListener itemClickListener;

    private static final long DOUBLE_TIME = 1000;
    private static long lastClickTime = 0;

    public AdapterAdList(Context context, List<AdSpace> adSpaceList, ItemClickListener itemClickListener) {
        this.context = context;
        this.adSpaceList = adSpaceList;
        this.itemClickListener = itemClickListener;
        mBooleanMap = new SparseBooleanArray();
    }

    @Override
    public int getHeadersCount() {
        return adSpaceList.size();
    }

    @Override
    public int getContentCountForHeader(int headerPosition) {
        if (adSpaceList == null) {
            return 0;
        }
        if (adSpaceList.get(headerPosition).getPlatforms() == null) {
            return 0;
        }
        int count = adSpaceList.get(headerPosition).getPlatforms().size();
        return !mBooleanMap.get(headerPosition) ? 0 : count;
    }

    @Override
    public ForAdHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ForAdHolder(LayoutInflater.from(context).inflate(R.layout.item_forad, parent, false));
    }

    @Override
    public PlatformAdHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new PlatformAdHolder(LayoutInflater.from(context).inflate(R.layout.item_platformad, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(ForAdHolder headerViewHolder, int headerPosition) {
        if (adSpaceList == null || adSpaceList.isEmpty()) {
            return;
        }
        // The old click listener is dropped before the early returns, so a recycled holder bound
        // to a null space keeps no handler from its previous row.
        headerViewHolder.ll_content.setOnClickListener(null);
        AdSpace space = adSpaceList.get(headerPosition);
        if (space == null) {
            return;
        }
        headerViewHolder.tv_forad_id.setText(space.getId());
        headerViewHolder.tv_ecpm.setText(FORADS.fetchAdEcpm(space.getId()));
        headerViewHolder.tv_ad_type.setText(AdType.getNameById(space.getAd_type()));
        headerViewHolder.tv_rule_id.setText(space.getRule_id());
        // The header position travels in the view tag, and the click handler reads it back from
        // there.
        headerViewHolder.ll_content.setTag(headerPosition);
        headerViewHolder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int) view.getTag();
                // Toggling changes the content count for this header, so the whole list is
                // notified to rebuild its rows.
                boolean expanded = mBooleanMap.get(tag);
                mBooleanMap.put(tag, !expanded);
                notifyDataSetChanged();
                itemClickListener.onItemClick();

            }
        });
        headerViewHolder.ll_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press is consumed only when a listener exists; otherwise it is passed
                // on.
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onBindContentViewHolder(final PlatformAdHolder contentViewHolder, final int headerPosition, final int ContentPositionForHeader) {
        if (adSpaceList == null || adSpaceList.isEmpty()) {
            return;
        }
        // All listeners are cleared and the countdown hidden, so nothing from a recycled row's
        // earlier bind stays. The switch listener in particular must go before setChecked, or the
        // bind would write the previous row's pad.
        contentViewHolder.btn_load.setOnClickListener(null);
        contentViewHolder.btn_show.setOnClickListener(null);
        contentViewHolder.btn_error.setOnClickListener(null);
        contentViewHolder.sv_testnofill.setOnCheckedChangeListener(null);
        contentViewHolder.rl_countdown.setVisibility(View.GONE);
        final AdSpace adSpace = adSpaceList.get(headerPosition);

        // ContentPositionForHeader is the row's index within its header's platform list.
        final PlatformAdSpace pad = adSpace.getPlatforms().get(ContentPositionForHeader);
        final String adspaceid = adSpace.getId();
        if (pad == null) {
            return;
        }
        contentViewHolder.tv_platformad_id.setText(pad.getPos_id());
        // Bidding ads are marked "B" and all others "W".
        contentViewHolder.tv_platformad_type.setText(pad.isBiddingAd() ? "B" : "W");
        contentViewHolder.tv_channel.setText(Platform.getNameById(pad.getId()));
        contentViewHolder.tv_pecpm.setText(pad.getEcpm());
        contentViewHolder.btn_error.setVisibility(View.GONE);
        contentViewHolder.sv_testnofill.setChecked(pad.isTestNofill());
        // For example, ad type name "X" and position id "42" give the key "X_42".
        String tag = pad.getAdType().getName() + "_" + pad.getPos_id();
        PlatformBaseAd ad = PlatformAdPool.getInstance().getAdByPlatFormPosId(pad.getPos_id(), pad.getAdType());
        if (ad != null) {
            // Checks run in order: no state yet shows wait; loaded and valid shows right; failed
            // to load shows wrong and reveals the error button; loading shows the loading icon;
            // anything else shows wait. An ad missing from the pool also shows wait.
            if (ad.getAd().getState() == null) {
                contentViewHolder.tv_isloaded.setBackgroundResource(R.drawable.forad_wait);
            } else if (ad.isLoaded() && ad.isValid()) {
                contentViewHolder.tv_isloaded.setBackgroundResource(R.drawable.forad_right);
            } else if (PlatformAdState.FAILED_TOLOAD == ad.getAd().getState()) {
                contentViewHolder.tv_isloaded.setBackgroundResource(R.drawable.forad_wrong);
                contentViewHolder.btn_error.setVisibility(View.VISIBLE);
            } else if (ad.isLoading()) {
                contentViewHolder.tv_isloaded.setBackgroundResource(R.drawable.forad_loading);
            } else {
                contentViewHolder.tv_isloaded.setBackgroundResource(R.drawable.forad_wait);
            }
        } else {
            contentViewHolder.tv_isloaded.setBackgroundResource(R.drawable.forad_wait);
        }
        contentViewHolder.btn_load.setTag(tag);
        contentViewHolder.btn_show.setTag(tag);
        contentViewHolder.btn_error.setTag(tag);

        contentViewHolder.btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the pool to load just this platform of the space. The ad is then looked up
                // by the row's key, and the countdown is shown only if that ad is present.
                ForAdPool.getInstance().singleLoad(adSpace, ContentPositionForHeader);
                String uniqId = String.valueOf(view.getTag());
                PlatformBaseAd platformBaseAd = PlatformAdPool.getInstance().getAdPool().get(uniqId);
                if (platformBaseAd != null) {
                    contentViewHolder.rl_countdown.setVisibility(View.VISIBLE);
                    // The ad's time_out string is parsed as an int duration, and a non-numeric
                    // value throws NumberFormatException. The countdown hides itself when it
                    // finishes.
                    contentViewHolder.cpb_countdown.setDuration(Integer.parseInt(platformBaseAd.getAd().getTime_out()), new CountDownProgressBar.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            contentViewHolder.rl_countdown.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });

        contentViewHolder.btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uniqId = String.valueOf(view.getTag());
                PlatformBaseAd platformBaseAd = PlatformAdPool.getInstance().getAdPool().get(uniqId);
                if (platformBaseAd != null) {
                    // Shows the ad for this space's id on the activity held by ApplicationContext.
                    platformBaseAd.display(adspaceid, ApplicationContext.mActivity);
                }
            }
        });

        contentViewHolder.btn_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uniqId = String.valueOf(view.getTag());
                PlatformBaseAd platformBaseAd = PlatformAdPool.getInstance().getAdPool().get(uniqId);
                if (platformBaseAd != null) {
                    String loadResultJson = platformBaseAd.getAd().getLoadResultJson();
                    // A null or empty load result does nothing. Otherwise the raw text is sent as
                    // an error message first and then shown as a toast, pretty-printed with a
                    // 4-space indent. Text that is not valid JSON has already been sent before the
                    // JSONException is printed.
                    if (!TextUtils.isEmpty(loadResultJson)) {
                        try {
                            LogUtil.sendErrorMessage(loadResultJson);
                            LogUtil.showToast(new JSONObject(loadResultJson).toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        contentViewHolder.sv_testnofill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // pad is captured for this bind, so the switch changes only this row's platform ad
                // space.
                pad.setTestNofill(isChecked);
            }
        });

    }

    /**
     * Callbacks for a tap and a long press on a header row. The tap is reported after the fold
     * state has toggled.
     */
    interface ItemClickListener {
        void onItemClick();

        void onItemLongClick();
    }


    /**
     * Header row views for one ad space; the click targets are on ll_content.
     */
    class ForAdHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_content;
        TextView tv_forad_id;
        TextView tv_ecpm;
        TextView tv_ad_type;
        TextView tv_rule_id;

        public ForAdHolder(@NonNull View itemView) {
            super(itemView);
            ll_content = itemView.findViewById(R.id.ll_content);
            tv_forad_id = itemView.findViewById(R.id.tv_forad_id);
            tv_ecpm = itemView.findViewById(R.id.tv_ecpm);
            tv_ad_type = itemView.findViewById(R.id.tv_ad_type);
            tv_rule_id = itemView.findViewById(R.id.tv_rule_id);
        }
    }

    /**
     * Content row views for one platform ad space, including its countdown overlay and action
     * buttons.
     */
    class PlatformAdHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_countdown;
        CountDownProgressBar cpb_countdown;
        TextView tv_platformad_type;
        TextView tv_platformad_id;
        TextView tv_channel;
        TextView tv_pecpm;
        TextView tv_isloaded;
        Button btn_load;
        Button btn_show;
        Button btn_error;
        Switch sv_testnofill;

        public PlatformAdHolder(@NonNull View itemView) {
            super(itemView);
            rl_countdown = itemView.findViewById(R.id.rl_countdown);
            cpb_countdown = itemView.findViewById(R.id.cpb_countdown);
            tv_platformad_type = itemView.findViewById(R.id.tv_platformad_type);
            tv_platformad_id = itemView.findViewById(R.id.tv_platformad_id);
            tv_channel = itemView.findViewById(R.id.tv_channel);
            tv_pecpm = itemView.findViewById(R.id.tv_pecpm);
            tv_isloaded = itemView.findViewById(R.id.tv_isloaded);
            btn_load = itemView.findViewById(R.id.btn_load);
            btn_show = itemView.findViewById(R.id.btn_show);
            btn_error = itemView.findViewById(R.id.btn_error);
            sv_testnofill = itemView.findViewById(R.id.sv_testnofill);
        }
    }
}
