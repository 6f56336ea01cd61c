/*
 * Helpers that act on views and dialogs the way a user does. Each action ends by idling the main
 * looper, so posted callbacks, dialogs and redraws happen before the caller asserts. Touches are
 * built as MotionEvents at x 10 and dispatched straight to the view, so the view's own gesture
 * handling decides what a tap, swipe or long press means.
 */
package mitanex.pongkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.robolectric.Shadows.shadowOf;

/*
 * Touches, dialogs and the settings popup, worked as a user works them.
 */
final class Ui {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, long downTime, long delay, float y) {
		// MotionEvent.obtain takes the down time, the event time, the action, x, y and the meta
		// state.
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, 10, y, 0));
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 0, 10);
		// The 50 ms between down and up keeps this a tap rather than a long press.
		touch(v, MotionEvent.ACTION_UP, t, 50, 10);
		idle();
	}

	// a fling of 190 px down the view
	static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 0, 10);
		touch(v, MotionEvent.ACTION_MOVE, t, 10, 100);
		// The whole move takes 20 ms, fast enough to count as a fling.
		touch(v, MotionEvent.ACTION_UP, t, 20, 200);
		idle();
	}

	static void longPress(View v) {
		touch(v, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 0, 10);
		// Only a down is sent, and advancing the clock a second passes the long-press timeout so
		// its callback fires. No up follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static AlertDialog dialog() {
		idle();
		// Idling first lets a dialog posted by the last action be shown before the latest one is
		// read.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	static void choose(AlertDialog d, int item) {
		shadowOf(d).clickOnItem(item);
		idle();
	}

	// taps the settings icon, then the popup's item
	static void menu(Activity a, int item) {
		a.findViewById(R.id.settings_icon).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Invokes the popup's listener directly with the menu item at that position, as if it were
		// chosen.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
