/*
 * Lists Platform objects, one row each. A row shows the platform's name, SDK version, whether its
 * SDK is present, its init key with a length check, its init state and its test mode. The row's
 * switch sets the platform's enable flag and saves all states through Platform.saveState. A tap on
 * the row is forwarded to the fragment's listener, and a long press shows or hides the init
 * details panel.
 */
package com.calrono.www.testmodule.androidx;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrono.www.R;
import com.calrono.www.platforms.Platform;

import java.util.List;

/**
 * 平台列表的适配器
 */
public class AdapterPlatformsRecyclerView extends RecyclerView.Adapter<AdapterPlatformsRecyclerView.ViewHolder> {

    private final List<Platform> mValues;
    private final FragmentPlatforms.OnListFragmentInteractionListener mListener;

    public AdapterPlatformsRecyclerView(List<Platform> items, FragmentPlatforms.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_platforms, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_platform.setText(mValues.get(position).getName());
        holder.tv_sdkver.setText(mValues.get(position).getSdkVer());
        holder.tv_isSDKvalid.setText(mValues.get(position).isSDKValid() ? "已集成" : "未集成");
        holder.tv_isSDKvalid.setTextColor(mValues.get(position).isSDKValid() ? Color.parseColor("#808080") : Color.RED);
        // The tag holds the row position so the switch listener can find its platform after
        // rebinding.
        holder.sw_check.setTag(position);
        // A recycled holder still has the listener of its previous bind; it is taken off so that
        // setChecked below changes no platform's flag.
        holder.sw_check.setOnCheckedChangeListener(null);
        // The switch shows on only when the SDK is present and the platform is enabled. It accepts
        // taps only when the SDK is present.
        holder.sw_check.setChecked(mValues.get(position).isSDKValid() && mValues.get(position).isEnable());
        holder.sw_check.setClickable(mValues.get(position).isSDKValid());
        holder.tv_initkey.setText(mValues.get(position).getInitKey());
        // Key length is compared with the platform's expected length; any mismatch turns the key
        // red and adds a warning line, else the key has the text colour of its style.
        if (mValues.get(position).getInitKey().length() != mValues.get(position).getInitkeyLength()) {
            holder.tv_initkey.setTextColor(Color.RED);
            holder.tv_initkey.setText(holder.tv_initkey.getText() + "\n初始化key长度异常~请检查");
        } else {
            holder.tv_initkey.setTextColor(Color.parseColor("#212121"));
        }
        // A platform that is not initialised is shown in red; one that is initialised is shown in
        // grey.
        holder.tv_isinit.setText(mValues.get(position).isInit()?"已初始化":"未初始化");
        holder.tv_isinit.setTextColor(mValues.get(position).isInit() ? Color.parseColor("#808080") : Color.RED);
        holder.tv_istest.setText(mValues.get(position).isTest()?"测试模式":"正式模式");
        holder.tv_istest.setTextColor(mValues.get(position).isTest()? Color.RED: Color.parseColor("#808080"));
        // The test-mode label is shown only in test mode, in red; in live mode it is hidden.
        holder.tv_istest.setVisibility(mValues.get(position).isTest()? View.VISIBLE: View.GONE);
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(mValues.get(position));
                }
            }
        });
        holder.rl_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Visibility lives only in the holder's view, so a recycled holder carries its
                // panel state to whatever row it binds next.
                if (holder.ll_init_content.getVisibility() == View.GONE) {
                    holder.ll_init_content.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_init_content.setVisibility(View.GONE);
                }
                return true;
            }
        });
        holder.sw_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves right away. The platform is found through the tag set in the
                // current bind.
                mValues.get((int) buttonView.getTag()).setEnable(isChecked);
                Platform.saveState();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tv_platform;
        public final TextView tv_initkey;
        public final TextView tv_sdkver;
        public final TextView tv_isSDKvalid;
        public final TextView tv_isinit;
        public final TextView tv_istest;
        public final Switch sw_check;
        public final LinearLayout ll_init_content;
        public final RelativeLayout rl_content;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            ll_init_content = view.findViewById(R.id.ll_init_content);
            // Each new holder starts with its init details panel showing.
            ll_init_content.setVisibility(View.VISIBLE);
            rl_content = view.findViewById(R.id.rl_content);
            tv_platform = view.findViewById(R.id.tv_platform);
            tv_initkey = view.findViewById(R.id.tv_initkey);
            tv_sdkver = view.findViewById(R.id.tv_sdkver);
            tv_isSDKvalid = view.findViewById(R.id.tv_isSDKvalid);
            tv_isinit = view.findViewById(R.id.tv_isinit);
            tv_istest = view.findViewById(R.id.tv_istest);
            sw_check = view.findViewById(R.id.sw_check);
        }

        @Override
        public String toString() {
            // Appends the platform name shown in the row, for debugging output.
            return super.toString() + " '" + tv_platform.getText() + "'";
        }
    }
}
