/*
 * Home menu that sends taps to GalleryActivity for photos or videos, chosen by the
 * isMediaTypeVideo extra, or to SettingsActivity; the process exits when the user leaves by Home.
 */
package com.app.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.gallerylock.gallery.GalleryActivity;

public class HomeActivity extends AppCompatActivity {

    RelativeLayout layoutPhoto,layoutSettings,layoutVideo,layoutBreakIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        layoutPhoto = findViewById(R.id.layoutPhoto);
        layoutVideo = findViewById(R.id.layoutVideo);
        layoutBreakIn = findViewById(R.id.layoutBreakIn);
        layoutSettings = findViewById(R.id.layoutSettings);

        layoutPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HomeActivity.this, GalleryActivity.class);
                // false selects photos; the video tile below passes true to the same activity.
                intent.putExtra("isMediaTypeVideo",false);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing on this activity
                // during the switch, so the System.exit below runs only when the user leaves the
                // app, not when moving to a child screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        layoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HomeActivity.this, GalleryActivity.class);
                intent.putExtra("isMediaTypeVideo",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HomeActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        System.exit(0);
    }
}
