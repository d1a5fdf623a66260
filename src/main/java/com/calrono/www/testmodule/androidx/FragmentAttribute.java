/*
 * Lets a tester view, edit and store a cached attribution JSON object. onCreateView fills an edit
 * field with the cached object, pretty-printed with an indent of 4. A text watcher recolors the
 * field whenever its text no longer matches that cache. Pressing save parses the field, rewrites
 * it in the same indented form and passes the object to saveAttribute, which writes it through the
 * shared preferences helper held by FORADSSDKLogical.
 */
package com.calrono.www.testmodule.androidx;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calrono.www.R;
import com.calrono.www.http.FtExtParams;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.Platform;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAttribute extends Fragment implements View.OnClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Restored from the arguments in onCreate, and stays 1 when the fragment was created without
     * arguments.
     */
    private int mColumnCount = 1;

    Button btn_save;
    EditText et_attrinfo;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentAttribute() {
    }

    @SuppressWarnings("unused")
    public static FragmentAttribute newInstance(int columnCount) {
        // The count goes into the argument bundle rather than a field, so it survives when the
        // system recreates the fragment through the empty constructor.
        FragmentAttribute fragment = new FragmentAttribute();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attribute, container, false);

        et_attrinfo = view.findViewById(R.id.et_attrinfo);
        btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Any failure while reading or formatting the cache is only printed, so the field keeps
        // whatever text the layout gives it.
        try {
            //读取缓存的attribute，并显示
            et_attrinfo.setText(FtExtParams.getInstance(getActivity()).getDebugAttribute().toString(4));
        }catch (Exception exception){
            exception.printStackTrace();
        }

        et_attrinfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The comparison ignores case and matches only when the field holds the same
                // 4-space-indented form. A null cache always gives the default color.
                try {
                    //获取的是缓存中的attr
                    JSONObject attr = FtExtParams.getInstance(getContext()).getDebugAttribute();
                    //如果缓存的和显示的不等，就绿，否则就黑
                    if (attr != null && !attr.toString(4).equalsIgnoreCase(et_attrinfo.getText().toString())){
                        et_attrinfo.setTextColor(Color.parseColor("#76ff03"));
                    }else {
                        et_attrinfo.setTextColor(Color.parseColor("#424242"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });

        return view;
    }

    /**
     * Returns the cached object in compact form, unlike the indented form shown in the field.
     */
    private String getCacheAttr(){
        return FtExtParams.getInstance(getContext()).getDebugAttribute().toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Platform platform);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btn_save.getId()){
            String text = et_attrinfo.getText().toString();
            JSONObject jsonObject;
            // Text that is not empty must parse as a JSON object, or no save happens.
            if (TextUtils.isEmpty(text)){
                //如果内容为空就保存成{}
                jsonObject = new JSONObject();
            }else {
                try {
                    jsonObject = new JSONObject(text);
                }catch (JSONException e){
                    // Unparsable text shows an error toast and returns, so the field is neither
                    // reformatted nor saved.
                    Toast.makeText(getContext(),"归因数据格式有误!",Toast.LENGTH_LONG).show();
                    return;
                }
            }
            try {
                //将输出框置为格式化后的json
                et_attrinfo.setText(jsonObject.toString(4));
            }catch (JSONException e){
                e.printStackTrace();
            }

            saveAttribute(jsonObject);
        }
    }

    /**
     * If the helper is null, nothing is stored and a failure toast is shown. Otherwise the compact
     * string form is put under the debug_attribution key.
     */
    private void saveAttribute(JSONObject jsonObject){
        if (FORADSSDKLogical.mSharedPreferencesHelper == null ){
            Toast.makeText(getContext(),"保存归因数据失败!",Toast.LENGTH_LONG).show();
        }else {
            FORADSSDKLogical.mSharedPreferencesHelper.put("debug_attribution",jsonObject.toString());
            Toast.makeText(getContext(),"保存归因数据成功!",Toast.LENGTH_LONG).show();
            // The color reset is needed because the reformatting in onClick fired the watcher
            // while the cache still held the old value, which can leave the field highlighted.
            et_attrinfo.setTextColor(Color.parseColor("#424242"));
        }
    }
}
