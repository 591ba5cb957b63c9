/*
 * Asks the user to find their school, labelling its button "Allow" when the GPS provider is off or
 * the check fails, and "Find" otherwise. The button opens SchoolListActivity, and whatever result
 * comes back closes this screen. A close-screens broadcast finishes it early. The
 * "ischapterclicked" flag is passed on to the school list and decides both the result returned and
 * how back navigation behaves.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.modules.constants.CommonConstant;

public class FillSchoolPromptActivity extends BaseActivity {

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_school);
        registerReceivers();
        Button btnAllow = (Button) findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillSchoolPromptActivity.this, SchoolListActivity.class);
                intent.putExtra("ischapterclicked", getIntent().getBooleanExtra("ischapterclicked", false));
                // Request code 6; onActivityResult does not check it and reacts to any returned
                // result.
                startActivityForResult(intent, 6);
            }
        });
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;

        // Any exception from the provider check is swallowed and leaves gpsEnabled false, so the
        // label falls back to "Allow".
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gpsEnabled) {
            btnAllow.setText("Allow");
        } else {
            btnAllow.setText("Find");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In a chapter-driven flow the caller is told so; either way the prompt closes once the
        // school list returns.
        if (getIntent().getBooleanExtra("ischapterclicked", false)) {
            setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
        }
        finish();
    }

    public void finishPreviousActivities(){
        Intent intent = new Intent();
        intent.setAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    public void onBackPressed(){
        // In a chapter-driven flow, back press sends the close-screens broadcast, which this
        // activity's own receiver also handles, so it closes together with the earlier screens.
        if (getIntent().getBooleanExtra("ischapterclicked", false)) {
            finishPreviousActivities();
        }else {
            finish();
        }
    }
    private void registerReceivers() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }
}
