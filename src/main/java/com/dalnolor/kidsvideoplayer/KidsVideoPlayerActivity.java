/*
 * Empty AppCompatActivity subclass that adds no behaviour to its base class.
 */
package com.dalnolor.kidsvideoplayer;

import androidx.appcompat.app.AppCompatActivity;

public class KidsVideoPlayerActivity extends AppCompatActivity {

}
