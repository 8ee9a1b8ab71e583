/*
 * Starts KtMainActivity and finishes at once, so this activity never stays on the back stack.
 */
package com.telrania.bridally.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, KtMainActivity.class));
        finish();
    }
}
