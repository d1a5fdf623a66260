/*
 * Shows a fixed, scrollable help text in a dialog anchored to the bottom of the screen.
 * onCreateView renders an HTML string into a TextView. onStart runs once the dialog exists and
 * restyles its window's background, animation, position and size.
 */
package com.calrono.www.testmodule.androidx;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calrono.www.R;

public class FragmentInstructions extends DialogFragment {

    private View frView;
    private Window window;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is removed before the content is inflated, because window features have to be
        // requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        frView = inflater.inflate(R.layout.fragment_instructions, null);
        TextView tv = frView.findViewById(R.id.tv_content);

        // Html.fromHtml turns the headings and bullet lists into styled text, and the newlines
        // between the tags add no extra spacing.
        String htmlContent = "<h4>渠道信息页</h4>\n" +
                "\n" +
                "<ul><li>可以确认渠道版本、是否正常初始化、是否正常集成SDK、是否启用SDK</li><li>长按渠道可以显示第三方SDK初始化的key</li></ul>\n" +
                "\n" +
                "<h4>变现测试页</h4>\n" +
                "\n" +
                "<ul><li>变现测试页可以输入变现后台的广告位id，并对此id进行请求、展示等操作</li><li>通过“复制GAID”按钮可以获取并复制GAID，方便给到运营添加测试账号</li><li>可以此页面查看广告位的请求、展示等log信息</li></ul>\n" +
                "\n" +
                "<h4>广告列表页</h4>\n" +
                "\n" +
                "<ul><li>此页面可以查看所有的广告位列表，并查看渠道广告位的顺位等信息</li><li>可以查看各个渠道的的ECPM</li><li>可以对渠道广告位进行单独请求、展示，以确认渠道广告位是否有问题</li></ul>\n" +
                "\n" +
                "<h4>归因修改页</h4>\n" +
                "\n" +
                "<ul><li>此页可以对归因进行修改，以便测试通过归因信息进行分层的功能</li></ul>";

        tv.setText(Html.fromHtml(htmlContent));
        //使内容可以滑动
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        return frView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        // Replaces the default dialog background, so only the inflated layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottomDialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Integer division happens first. A 1920-pixel display height gives 1920/4 = 480, then
        // 480*3 = 1440. A 1922-pixel height also gives 1440, because the remainder is dropped.
        params.height = getResources().getDisplayMetrics().heightPixels/4*3;
        window.setAttributes(params);
    }
}
