/*
 * Activity whose only work is to inflate the activity_public_gallery layout when it is created.
 */
package com.tellato.gallery_library.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellato.android.cm_libs.R;

public class PublicGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_gallery);
    }

}
