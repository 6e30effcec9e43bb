package com.example.ganhenatela.shared;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class AppUtils {

    public static void startActivity(Activity currentActivity, Intent intent) {
        currentActivity.startActivity(intent);
    }

    /**
     * True for null, "" and whitespace-only text such as "  ".
     */
    public static boolean isEmptyGNT(String text) {
        return TextUtils.isEmpty(text) || (text != null && text.trim().isEmpty());
    }
}
