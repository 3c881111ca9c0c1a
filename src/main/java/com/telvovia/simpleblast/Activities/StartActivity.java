/*
 * Routes app launch: after starting Crashlytics through Fabric, it opens the groups screen for an
 * authorized user and loads that user's constants first, otherwise the login screen.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.telvovia.simpleblast.Managers.UserManager;

import io.fabric.sdk.android.Fabric;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Open groups if the user is authorized, otherwise the login screen
        Intent intent;

        if (UserManager.IsUserAuthorized(getApplicationContext()) == true) {
            intent = new Intent(StartActivity.this, GroupsActivity.class);
            UserManager.InitializeUserConstants(StartActivity.this);
        } else
            intent = new Intent(StartActivity.this, LoginActivity.class);

        StartActivity.this.startActivity(intent);
        // Finishing keeps this routing screen out of the back stack.
        StartActivity.this.finish();
    }
}
