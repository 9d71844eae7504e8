/*
 * Only inflates the back-up layout; it holds no logic of its own.
 */
package com.teldano.hishaab;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BackUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);
    }
}
