/*
 * Gates the start of the game: on Android 6.0 and later it checks the phone-state and
 * storage-write permissions, asks for them if either is missing, and then opens
 * UnityPlayerActivity. A missing permission shows a short toast on the way through, but the game
 * still opens.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

/**
 * Android6.0版本以上需要动态请求权限
 */
public class RequestPermission extends Activity {

    //申请开启的权限码
    private static final int REQ_PERMISSION_CODE = 1001;

    //需要申请的权限
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23, permissions are granted at install, so no runtime request is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            CheckAndRequestPermissions();
        } else {
            GoNextActivity();
        }
    }

    private void CheckAndRequestPermissions() {
        if (HasPermission(Manifest.permission.READ_PHONE_STATE)
                && HasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            GoNextActivity();
        } else {
            // Both permissions are requested even if only one is missing; the answer comes back in
            // onRequestPermissionsResult with code 1001.
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_PERMISSION_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_PERMISSION_CODE:
                // Re-checks the live permission state instead of reading grantResults, so a
                // cancelled dialog with empty results also counts as denied.
                if (HasPermission(Manifest.permission.READ_PHONE_STATE)
                        && HasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                } else {
                    Toast.makeText(this, "部分权限未开启游戏可能无法正常启动", Toast.LENGTH_SHORT).show();
                }
                // Runs in every outcome; a denial only adds the toast.
                GoNextActivity();
                break;
        }
    }

    /**
     * 判断是否已经赋予一个权限
     *
     * @param permission 权限
     * @return 是否已赋予该权限
     */
    private boolean HasPermission(String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    //跳转下一个Activity
    private void GoNextActivity() {
        Intent intent = new Intent(RequestPermission.this, UnityPlayerActivity.class);
        startActivity(intent);
        // Removes this activity from the back stack, so Back in the game does not return here.
        finish();
    }
}
