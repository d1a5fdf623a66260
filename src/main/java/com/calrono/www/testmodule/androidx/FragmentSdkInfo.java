/*
 * Shows device and SDK values as read-only text, an editable pretty-printed JSON of the stored
 * debug attributes, and a tap target that copies the advertising ID to the clipboard. onCreateView
 * inflates the layout, keeps every view in a field, fills the texts once and attaches a watcher
 * that recolours the JSON text whenever it differs from the stored attributes. onClick starts an
 * asynchronous ID lookup whose callback copies the value, shows a toast on the UI thread and logs
 * it. The view fields are only set inside onCreateView, so the click handler and watcher depend on
 * it having run.
 */
package com.calrono.www.testmodule.androidx;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calrono.www.R;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.http.FtDeviceParams;
import com.calrono.www.http.FtExtParams;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.Platform;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.FtUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSdkInfo extends Fragment implements View.OnClickListener {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the count is
     * not read back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Stays 1 only when no arguments exist; if arguments exist without this key, Bundle.getInt
     * yields 0.
     */
    private int mColumnCount = 1;

    /**
     * Null until onCreateView runs, then bound to views of the inflated layout.
     */
    EditText et_attrinfo;
    TextView tv_device_model, tv_device_os, tv_device_gaid, tv_device_gaid_copy, tv_sdk_appid, tv_sdk_unityver,
            tv_sdk_nativever, tv_sdk_isdebug, tv_sdk_usernum;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentSdkInfo() {
    }

    /**
     * The count goes into the arguments Bundle so it is restored when the fragment manager
     * re-creates the fragment through the empty constructor.
     */
    public static FragmentSdkInfo newInstance(int columnCount) {
        FragmentSdkInfo fragment = new FragmentSdkInfo();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance, leaving the default.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdk_info, container, false);

        et_attrinfo = view.findViewById(R.id.et_attrinfo);

        tv_device_model = view.findViewById(R.id.tv_device_model);
        tv_device_os = view.findViewById(R.id.tv_device_os);
        tv_device_gaid = view.findViewById(R.id.tv_device_gaid);
        tv_sdk_appid = view.findViewById(R.id.tv_sdk_appid);
        tv_sdk_unityver = view.findViewById(R.id.tv_sdk_unityver);
        tv_sdk_nativever = view.findViewById(R.id.tv_sdk_nativever);
        tv_sdk_isdebug = view.findViewById(R.id.tv_sdk_isdebug);
        tv_sdk_usernum = view.findViewById(R.id.tv_sdk_usernum);
        tv_device_gaid_copy = view.findViewById(R.id.tv_device_gaid_copy);
        // The fragment itself is the listener; onClick tells this view apart by its id.
        tv_device_gaid_copy.setOnClickListener(this);

        // All these values are read once per view creation and are not refreshed while the page is
        // shown.
        tv_device_model.setText(FtDeviceParams.getDevicebrand() + " " + FtDeviceParams.getDeviceModel());
        tv_device_os.setText(FtDeviceParams.getOsVersion());
        tv_device_gaid.setText(FtDeviceParams.getGaid());
        tv_sdk_appid.setText(ApplicationContext.appKey);
        tv_sdk_unityver.setText(ApplicationContext.unitySDKVer);
        tv_sdk_nativever.setText("4.3.0");
        // Concatenating with an empty string turns the boolean into its text, "true" or "false".
        tv_sdk_isdebug.setText(ApplicationContext.is_test_device + "");
        // With an empty-string default the helper returns a String, so an absent or empty stored
        // level shows as empty text.
        tv_sdk_usernum.setText(FORADSSDKLogical.mSharedPreferencesHelper
                .getSharedPreference(FORADSSDKLogical.DEVICE_LEVEL_TAG, "") + "");

        // The fragment's activity is passed as the context here, while the watcher below passes
        // getContext().
        JSONObject debugAttribute = FtExtParams.getInstance(getActivity()).getDebugAttribute();
        try {
            // toString(4) pretty-prints with four-space indentation; with no stored attributes the
            // field is left empty, and any exception still lets the view be returned.
            et_attrinfo.setText(debugAttribute != null ? debugAttribute.toString(4) : null);
        } catch (Exception e) {
        }
        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        et_attrinfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The stored attributes are re-read on every edit and compared with the same
                    // four-space form set above, so unedited text matches and stays grey; typing
                    // one extra character makes the strings differ and turns it green.
                    JSONObject debugAttribute = FtExtParams.getInstance(getContext()).getDebugAttribute();
                    if (debugAttribute != null && !debugAttribute.toString(4).
                            equalsIgnoreCase(et_attrinfo.getText().toString())) {
                        //有值，且不相同，那就是修改后
                        et_attrinfo.setTextColor(Color.parseColor("#76ff03"));
                    } else {
                        // Grey is also used when there are no stored attributes, so any text then
                        // counts as unmodified.
                        et_attrinfo.setTextColor(Color.parseColor("#424242"));
                    }
                } catch (JSONException e) {
                    // toString(4) declares JSONException, which is only printed here.
                    e.printStackTrace();
                }
            }
        });

        return view;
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
    public void onClick(View v) {
        if (v.getId() == tv_device_gaid_copy.getId()) {
            // The lookup is handed ApplicationContext.mActivity rather than this fragment's
            // activity, and delivers the ID through the callback, which is why the toast is posted
            // back to the UI thread.
            FtUtil.getGoogleAdid(ApplicationContext.mActivity, new FtUtil.GetGoogleAdidCallBack() {
                @Override
                public void onResult(final String googleAdid) {
                    // The page may have left its activity by now: nothing is copied then.
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    //将GAID复制到剪切板
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", googleAdid));
                    // Toast must be shown on the UI thread, and the callback's thread is not
                    // known.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "已复制GAID:\n" + googleAdid, Toast.LENGTH_LONG).show();
                        }
                    });
                    // Forwards the copied ID through LogUtil as well as the toast.
                    LogUtil.sendMessageReceiver("已获取并复制GAID: " + googleAdid);
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Platform item);
    }

}
