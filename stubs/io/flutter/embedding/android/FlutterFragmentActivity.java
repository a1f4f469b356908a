package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/** Stand-in for Flutter's FlutterFragmentActivity: hosts the given engine. */
public class FlutterFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(provideFlutterEngine(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        // Returns a fresh engine on each call, unlike Flutter's default, which returns null.
        return new FlutterEngine(context);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
