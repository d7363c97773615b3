/*
 * An AppCompatActivity subclass that adds no behaviour to its parent.
 */
package com.calvivia.videodownloader;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
