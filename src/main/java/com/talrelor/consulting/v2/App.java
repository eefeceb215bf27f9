package com.talrelor.consulting.v2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.talrelor.consulting.v2.activity.auth.SigninActivity;
import com.talrelor.consulting.v2.notifications.util.NotificationHelper;

import io.realm.Realm;
import valrerix.present.simpleaccountmanager.AccountHelper;

/**
 * Holds the application context for code that has none at hand, and sets up the local store,
 * Hawk, notifications and the account type before any screen starts.
 */
public class App extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        Realm.init(this);
        Hawk.init(this).build();
        NotificationHelper.initialize(this);

        // The account type is the package name, as declared in res/xml/authenticator.xml.
        AccountHelper.setAccountType(getPackageName());
        AccountHelper.setAccountManagerActivity(SigninActivity.class);
    }
}
