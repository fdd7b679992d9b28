// Stand-in for the Unity engine's host activity: it registers itself as the running game activity
// and shows a plain view where the game's surface would be.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // A text view stands in; Unity's activity shows the engine's player view.
        TextView surface = new TextView(this);
        surface.setText("game");
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        surface.setBackgroundColor(0xFF1B5E20);
        setContentView(surface);
    }
}
