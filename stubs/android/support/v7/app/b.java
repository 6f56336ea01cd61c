/*
 * Stand-in: "b" is the shrunk name of an appcompat activity class that no package serves. It is a
 * plain Activity here, which gives PlayerStatsActivity the framework's own action bar and menus.
 */
package android.support.v7.app;

import android.app.Activity;

public class b extends Activity {
}
