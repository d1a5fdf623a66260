/*
 * Reaches the Unity player only by reflection on the UnityPlayer class name, so this code builds
 * and loads without Unity classes on the classpath. getActivity caches the player's current
 * activity; showToast and showDialog both depend on it and return without showing anything when it
 * is null. callUnity sends a string message to a named game object, and showDialog uses it to pass
 * the typed number back.
 */
package com.calrono.www.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ftcomm.www.utils.DisplayUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Unity2Android {

    /**
     * Set only on the first non-null lookup and kept afterwards; while null, each call retries the
     * reflection.
     */
    private static Activity _unityActivity;

    /**
     * 获取Unity的Activity对象
     */
    public static Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field activity = classtype.getDeclaredField("currentActivity");
                // currentActivity is read as a static field, so the object passed to get is
                // ignored.
                _unityActivity = (Activity) activity.get(classtype);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return _unityActivity;
    }

    /**
     * 执行 UnitySendMessage 方法
     */
    public static boolean callUnity(String gameobjectName, String functionName, String param) {
        try {
            Class cls = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is invoked as a static method, so the receiver argument is ignored.
            method.invoke(cls, gameobjectName, functionName, param);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Any reflection failure, including an exception thrown inside UnitySendMessage, is
            // reported as false instead of propagating.
            return false;
        }
        return true;
    }

    /**
     * 创建一个Toast; nothing is shown while there is no player activity.
     */
    public static void showToast(String msg) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * @param title                标题
     * @param msgtip               消息提示
     * @param callbackObjName      回调节点
     * @param callbackFunctionName 回调方法
     */
    public static void showDialog(String title, String msgtip, final String callbackObjName, final String callbackFunctionName) {

        // Nothing is shown while there is no player activity.
        if (getActivity() == null) {
            return;
        }
        final EditText input = new EditText(getActivity());
        // Restricts the keyboard to digits, so the callback receives numeric text.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed text may be empty if nothing was typed; the callUnity result is
                        // not checked.
                        String number = input.getText().toString().trim();
                        callUnity(callbackObjName, callbackFunctionName, number);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Applied after show(), once the dialog's window exists.
        DisplayUtil.setDialogFullScreen(dialog);

    }
}
