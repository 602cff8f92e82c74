/*
 * Shows a small dialog near the top of the screen that explains why a permission is wanted, with
 * its title and text chosen by a type argument. newInstance packs the arguments into the
 * fragment's Bundle, and onViewCreated reads the type from it. Each time the fragment resumes it
 * runs a caller-supplied Runnable, so the permission request can be made while the explanation is
 * visible.
 */
package com.zenrera.hypertension.view;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrera.hypertension.R;

public class CustomPermissionDialogFragment extends DialogFragment {

    // 传递给DialogFragment的参数
    private static final String ARG_PERMISSION = "permission";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_TYPE = "type";
    private TextView txt_title;
    private TextView txt_desc;

    // 说明类型：0 相机，1 身体运动
    private int type;

    // 创建 DialogFragment 实例
    public static CustomPermissionDialogFragment newInstance(String permission, int requestCode, int type) {
        CustomPermissionDialogFragment fragment = new CustomPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PERMISSION, permission);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Not part of the arguments, so it is lost when the system recreates the fragment and must be
     * set again.
     */
    private Runnable permissionRequestCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_permission, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_title = view.findViewById(R.id.txt_title);
        txt_desc = view.findViewById(R.id.txt_desc);
        // getArguments() is non-null only when the fragment came from newInstance; if the key is
        // missing, getInt returns 0, which selects the camera text.
        type = getArguments().getInt(ARG_TYPE);

        // Type 0 is camera and 1 is body movement; any other value keeps whatever text the layout
        // holds.
        if (type == 0) {
            txt_title.setText("相机权限使用说明");
            txt_desc.setText("需要开启相机权限，以便使用相机来检测心率。");
        } else if (type == 1) {
            txt_title.setText("身体运动权限使用说明");
            txt_desc.setText("需要开启身体运动权限，以便来统计步数。");

        }
    }

    // 设置 DialogFragment 的窗口布局和样式
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP;// 对话框显示在顶部
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;// 宽度适应内容
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度适应内容
                // 更改 y 值以调整对话框显示位置，这里是类似 Toast 的位置
                params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                window.setAttributes(params);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 在对话框可见时请求权限
        if (permissionRequestCallback != null) {
            // Runs on every resume, not only the first, so each return to the foreground calls it
            // again.
            permissionRequestCallback.run();
        }
    }

    // 在适当的地方设置callback，例如在创建对话框的代码中
    public void setPermissionRequestCallback(Runnable permissionRequestCallback) {
        // Must be set before the dialog first resumes for that first resume to trigger it.
        this.permissionRequestCallback = permissionRequestCallback;
    }




}
