package com.roam2free.app;

import android.app.Activity;

public class MainActivity extends Activity {
}
