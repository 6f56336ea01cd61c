/*
 * Lets the user browse the device's directories and return a chosen file or directory to the
 * calling activity. onCreate reads the selection mode and a start directory, then openDirectory
 * starts a DirectoryLoadTask that lists and sorts the entries in the background. When the task
 * finishes, it sets currentDir, the path text and a FileAdapter. Tapping a directory or pressing
 * Back reloads through openDirectory. The result is sent back as the "file" extra with RESULT_OK,
 * or as RESULT_CANCELED when no file is given.
 */
package com.zenbevo.android.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevo.android.lib.ui.res.ResourceIds;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileSelectorActivity extends Activity {

	/**
	 * In FILE mode a tapped file is returned; in DIR mode files are left out of the list and the
	 * OK button returns the directory being shown.
	 */
	public enum SelectionMode {
		FILE, DIR
	}

	private TextView pathView;
	private ListView fileList;
	private ProgressBar progressBar;
	/**
	 * Holds only the latest load; openDirectory cancels the previous one and showResults clears it
	 * when done.
	 */
	private DirectoryLoadTask loadTask;
	/**
	 * Set only when a load finishes, so while a new directory is loading it still names the old
	 * one; Back, OK and saved state all read it.
	 */
	private File currentDir;

	private SelectionMode mode = SelectionMode.FILE;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// In DIR mode loadFiles drops plain files, so the file branch below only runs in FILE
			// mode.
			File item = (File) parent.getItemAtPosition(position);
			if (item.isDirectory()) {
				openDirectory(item);

			} else if (mode == SelectionMode.FILE) {
				finishWithFile(item);
			}
		}
	};

	/**
	 * A null file means the user backed out, so the caller gets RESULT_CANCELED and no extra.
	 */
	private void finishWithFile(File file) {

		if (file != null) {
			Intent result = new Intent();
			result.putExtra("file", file);
			setResult(Activity.RESULT_OK, result);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		finish();
	}

	private static boolean isDarkColor(int color) {

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// 輝度から暗い色かどうかを判定する
		double y = (0.299 * r + 0.587 * g + 0.114 * b) / 255;

		return ((1 - y) >= 0.5);
	}

	/**
	 * Cancelling first keeps a slow listing of an older directory from replacing a newer one; an
	 * invalid directory only shows a toast and leaves currentDir unchanged.
	 */
	public void openDirectory(File dir) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		if (dir != null && dir.exists() && dir.isDirectory()) {
			loadTask = new DirectoryLoadTask(dir);
			loadTask.execute();

		} else {
			Toast.makeText(this, getString(ResourceIds.StringIds.error_dir_access), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false at the top of the tree, where getParentFile is null, so onBackPressed falls
	 * back to the default behaviour.
	 */
	public boolean navigateUp() {
		boolean handled = false;
		if (currentDir != null && currentDir.getParentFile() != null) {
			openDirectory(currentDir.getParentFile());
			handled = true;
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		if (! navigateUp()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.activity_file_selector);

		pathView = (TextView) findViewById(ResourceIds.ViewIds.textView1);
		fileList = (ListView) findViewById(ResourceIds.ViewIds.listView);
		progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.progressBar);
		pathView.setHorizontallyScrolling(true);
		pathView.setMovementMethod(ScrollingMovementMethod.getInstance());
		fileList.setOnItemClickListener(itemClickListener);

		// インテントからタイプを取得する
		if (getIntent() != null) {
			// If present, the extra must be a SelectionMode, or the cast below throws.
			Serializable type = getIntent().getSerializableExtra("type");
			if (type != null) {
				mode = (SelectionMode) type;
			}
		}

		findViewById(ResourceIds.ViewIds.buttonCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithFile(null);
					}
				});

		Button okButton = (Button) findViewById(ResourceIds.ViewIds.buttonOk);
		// The OK button is only needed in DIR mode, where the shown directory is the answer.
		okButton.setVisibility(mode == SelectionMode.DIR ? View.VISIBLE : View.GONE);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithFile(currentDir);
			}
		});

		File dir = null;

		// Saved state wins over the intent, so after recreation the user stays in the directory
		// last shown.
		if (savedInstanceState != null) {
			dir = (File) savedInstanceState.getSerializable("dir");
		} else if (getIntent() != null) {
			dir = (File) getIntent().getSerializableExtra("dir");
		}

		// With no directory given, it tries external storage and falls back to the system root
		// directory if that is missing.
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
			if (dir == null || ! dir.exists()) {
				dir = Environment.getRootDirectory();
			}
		}

		openDirectory(dir);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// currentDir is null if no load has finished; onCreate then reads a null and falls back to
		// the intent or the defaults.
		outState.putSerializable("dir", currentDir);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows each File with an icon, its name and its last-modified date and time, reusing
	 * convertView when the list hands one back.
	 */
	private static class FileAdapter extends BaseAdapter {

		private final Context context;
		private final List<File> files;
		private DateFormat dateFormat;
		private DateFormat timeFormat;

		public FileAdapter(Context context, List<File> files) {
			super();
			this.context = context;
			this.files = files;

			dateFormat = android.text.format.DateFormat.getDateFormat(context);
			timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			if (itemView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater
						.inflate(ResourceIds.LayoutIds.list_item_file, parent, false);
			}

			ImageView imageView = (ImageView) itemView
					.findViewById(ResourceIds.ViewIds.imageView1);
			TextView nameView = (TextView) itemView.findViewById(ResourceIds.ViewIds.textView1);
			TextView dateView = (TextView) itemView.findViewById(ResourceIds.ViewIds.textView2);

			// The icon set follows the row's text colour: dark text gets the black icons and light
			// text gets the white ones, so icons contrast like the text does.
			int color = nameView.getTextColors().getDefaultColor();
			File file = (File) getItem(position);

			if (isDarkColor(color)) {
				if (file.isDirectory()) {
					imageView.setImageResource(ResourceIds.DrawableIds.ic_dir_black);
				} else {
					imageView.setImageResource(ResourceIds.DrawableIds.ic_doc_black);
				}

			} else {
				if (file.isDirectory()) {
					imageView.setImageResource(ResourceIds.DrawableIds.ic_dir_white);
				} else {
					imageView.setImageResource(ResourceIds.DrawableIds.ic_doc_white);
				}
			}

			nameView.setText(file.getName());
			Date lastModified = new Date(file.lastModified());
			// Date and time come from the device's locale formats, joined by a space.
			dateView.setText(dateFormat.format(lastModified) + " "
					+ timeFormat.format(lastModified));

			return itemView;
		}
	}

	/**
	 * Lists one directory off the UI thread and applies the result on the UI thread.
	 */
	private class DirectoryLoadTask extends AsyncTask<Void, Void, List<File>> {

		private final File directory;

		public DirectoryLoadTask(File directory) {
			super();
			this.directory = directory;
		}

		/**
		 * Returns null when listFiles gives null, for example when the directory can't be read,
		 * and an empty list when it has no entries.
		 */
		protected List<File> loadFiles(Void... params) {
			List<File> fileList = null;

			if (directory != null && directory.listFiles() != null) {
				// ディレクトリを一覧表示し、ソートする。
				fileList = new ArrayList<File>();
				List<File> files = new ArrayList<File>();

				for (File file : directory.listFiles()) {
					if (file.isDirectory()) {
						fileList.add(file);
					} else {
						files.add(file);
					}
				}

				// Sorting uses File's path order, so entries b.txt, src, a.txt, lib end up as lib,
				// src, a.txt, b.txt, with directories first.
				Collections.sort(fileList);
				Collections.sort(files);

				if (mode == SelectionMode.FILE) {
					fileList.addAll(files);
				}
			}

			return fileList;
		}

		protected void showResults(List<File> result) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			// 既に次の処理がある、又はActivityがFinishする場合はUIを触らない。
			if (isCancelled() || pathView == null || fileList == null) {
				return;
			}

			// currentDir is updated even when the listing failed, so the path is still shown and
			// Back moves up from it.
			currentDir = directory;
			pathView.setText(currentDir.getPath());

			if (result == null) {
				// 読み込みに失敗
				Toast.makeText(FileSelectorActivity.this,
						getString(ResourceIds.StringIds.error_dir_access), Toast.LENGTH_SHORT)
						.show();
				// A null adapter clears the listing of the previous directory.
				fileList.setAdapter(null);

			} else if (result.size() == 0) {
				// 空ケース・処理不要
				fileList.setAdapter(null);

			} else {
				fileList.setAdapter(new FileAdapter(FileSelectorActivity.this, result));
			}

			loadTask = null;
		}

		@Override
		protected List<File> doInBackground(Void... params) {
			return loadFiles(params);
		}

		@Override
		protected void onPostExecute(List<File> result) {
			showResults(result);
		}

		@Override
		protected void onPreExecute() {
			// The bar is shown here and hidden again in showResults.
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

}
