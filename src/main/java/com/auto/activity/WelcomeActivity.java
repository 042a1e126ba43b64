/*
 * Welcome screen activity whose onCreate only calls the superclass, with no layout set.
 */
package com.auto.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
