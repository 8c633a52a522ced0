package com.quaverix.isi.activity_v2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the activities of this package.
 */
public class BaseActivity extends AppCompatActivity {
}
