// Stand-in for the game engine's activity. The engine's GL surface and native library are not
// here; this plain Activity lets the project's activities run.
package com.apportable;

import android.app.Activity;

public class GLActivity extends Activity {
}
