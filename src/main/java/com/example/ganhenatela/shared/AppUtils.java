package com.example.ganhenatela.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.ganhenatela.LoginActivity;
import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.RedeemDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;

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

    /**
     * The logout item of every drawer screen. Local tables are wiped only after the user row is
     * deleted; if that fails, nothing is cleared and the user stays signed in. Login then opens
     * with CLEAR_TASK and NEW_TASK, which together empty the back stack, so Back cannot return to
     * the signed-in screens.
     */
    public static void logout(Activity activity) {
        Context context = activity.getApplicationContext();
        if (new UserDAO(context).deleteUser()) {
            new AdvertisementDAO(context).deleteAll();
            new UserAdvertisementDAO(context).deleteAll();
            new RedeemDAO(context).deleteAll();
            new NewsDAO(context).deleteAll();

            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Toast.makeText(context, "Ocorreu um erro ao sair", Toast.LENGTH_SHORT).show();
        }
    }
}
