/*
 * Drives FileSelectorActivity with the intents a caller would send. "dir" is the starting folder
 * and the optional "type" is a SelectionMode. The tests then read the list, the path label and the
 * result the activity sets. Each test starts with the same temporary tree of two folders and two
 * files, and listings load synchronously. The helpers pick, listed, path and tap hide the looper
 * and adapter details, so each test reads as user steps.
 */
package com.zenbevo.android.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mitanex.pongkeeper.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void loadFoldersAtOnce() throws Exception {
		// Runs the activity's background work inline on the calling thread, so a listing is
		// complete once the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Created out of name order, so the expected "a b c.txt z.txt" shows sorting rather than
		// creation order.
		folder.newFolder("b");
		folder.newFolder("a");
		folder.newFile("z.txt");
		folder.newFile("c.txt");
	}

	// A caller starts the picker for a result with these extras
	private Activity pick(File dir, FileSelectorActivity.SelectionMode type) {
		// "type" is left out when null, so the activity's default mode is exercised rather than an
		// explicit one.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class).putExtra("dir", dir);
		if (type != null) {
			i.putExtra("type", type);
		}
		Activity a = Robolectric.buildActivity(FileSelectorActivity.class, i).setup().get();
		// Runs the work the activity posted during setup, such as delivering the listing, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String listed(ListView list) {
		String names = "";
		// With no adapter set yet this returns "" rather than failing. Each name is followed by a
		// space, so two folders give "a b ".
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			names += ((File) list.getItemAtPosition(i)).getName() + " ";
		}
		return names;
	}

	private static String path(Activity a) {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsFoldersFirstEntersThemAndReturnsATappedFile() {
		Activity a = pick(folder.getRoot(), null);
		ListView list = a.findViewById(R.id.listView);
		assertEquals("a b c.txt z.txt ", listed(list));
		// In the default mode the Ok button is hidden, since a file is returned by tapping it.
		assertEquals(View.GONE, a.findViewById(R.id.buttonOk).getVisibility());
		// Position 3 is z.txt, after the two folders and c.txt. A file row shows the ic_doc_white
		// drawable.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("z.txt", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.ic_doc_white, shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

		// Position 1 is folder b, which is empty, so the list becomes "" and the path label shows
		// b.
		tap(list, 1);
		assertEquals(new File(folder.getRoot(), "b").getPath(), path(a));
		assertEquals("", listed(list));
		// Back goes to the parent folder rather than finishing the activity.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(folder.getRoot().getPath(), path(a));

		// Position 2 is c.txt at the root. Tapping a file sets RESULT_OK with it in the "file"
		// extra and finishes.
		tap(list, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(new File(folder.getRoot(), "c.txt"), shadowOf(a).getResultIntent().getSerializableExtra("file"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void dirModeListsFoldersOnlyAndReturnsTheCurrentOne() {
		Activity a = pick(folder.getRoot(), FileSelectorActivity.SelectionMode.DIR);
		assertEquals("a b ", listed((ListView) a.findViewById(R.id.listView)));
		// In DIR mode files are hidden, and Ok returns the folder currently shown.
		a.findViewById(R.id.buttonOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(folder.getRoot(), shadowOf(a).getResultIntent().getSerializableExtra("file"));
	}

	@Test
	public void cancelReturnsNothing() {
		Activity a = pick(folder.getRoot(), null);
		a.findViewById(R.id.buttonCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMissingFolderShowsTheAccessError() {
		// A folder that does not exist produces the access-error toast instead of a listing.
		pick(new File(folder.getRoot(), "missing"), null);
		assertEquals("This folder can't be opened.", ShadowToast.getTextOfLatestToast());
	}

}
