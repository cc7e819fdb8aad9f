package com.ralritia.books.base;

import android.support.v4.app.FragmentActivity;

/**
 * 网页类页面的基类，只提供 FragmentActivity 的行为
 */
public class BaseFragmentActivity extends FragmentActivity {
}
