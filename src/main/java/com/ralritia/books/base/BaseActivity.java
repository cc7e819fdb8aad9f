/*
 * Base screen with two helpers. setConView picks a layout by the stored site key.
 * requestPermission asks only for permissions not yet held. It calls onPermissionGranted at once,
 * or from onRequestPermissionsResult once every requested one is granted. A partial or cancelled
 * grant never reaches the hook.
 */
package com.ralritia.books.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.ralritia.books.utils.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类：按站点选择布局，运行时权限申请。
 * onCreate 不设置布局，子类在 super.onCreate 之后还要 requestWindowFeature。
 */
public class BaseActivity extends FragmentActivity {

	/** _site_key 为 "5"（阿拉伯语站点）时使用 _ar 布局 */
	protected void setConView(int layoutId, int layoutIdAr) {
		if ("5".equals(SharePrefUtil.getString(this, "_site_key", ""))) {
			setContentView(layoutIdAr);
		} else {
			setContentView(layoutId);
		}
	}

	/** 申请权限，全部已授予时直接回调 onPermissionGranted */
	protected void requestPermission(int requestCode, String... permissions) {
		// Only missing permissions go to the system dialog; asking for storage and camera with
		// camera already granted shows storage alone.
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			// Called synchronously, with the full array the caller passed.
			onPermissionGranted(requestCode, permissions);
		} else {
			ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was interrupted, so the hook is not called.
		if (grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		// Gets the permissions the system asked about, which can be fewer than those passed to
		// requestPermission.
		onPermissionGranted(requestCode, permissions);
	}

	/** 权限全部授予后调用，子类按 requestCode 处理 */
	protected void onPermissionGranted(int requestCode, String[] permissions) {
	}
}
