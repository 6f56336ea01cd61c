/*
 * Holds fixed integer ids grouped by kind: layouts, views, strings and drawables.
 * FileSelectorActivity passes them to setContentView, findViewById, getString and
 * setImageResource.
 */
package com.zenbevo.android.lib.ui.res;

/**
 * ファイル選択画面で使うリソースID
 */
public final class ResourceIds {

	public static final class LayoutIds {

		public static final int activity_file_selector = 2130903067;
		public static final int list_item_file = 2130903073;
		
	}

	/**
	 * textView1 serves as the path view in the activity layout and as the name view in each list
	 * row.
	 */
	public static final class ViewIds {

		public static final int linearLayout1 = 2131492952;
		public static final int imageView1 = 2131492971;
		public static final int textView1 = 2131492950;
		public static final int textView2 = 2131492973;
		public static final int text_area = 2131492972;
		public static final int line1 = 2131492951;
		public static final int buttonCancel = 2131492953;
		public static final int buttonOk = 2131492954;
		public static final int listView = 2131492955;
		public static final int progressBar = 2131492956;

	}

	public static final class StringIds {
		
		public static final int error_dir_access = 2131099698;
		public static final int error_file_access = 2131099699;
		public static final int empty_dir = 2131099697;
	}

	/**
	 * FileAdapter uses the black variants for dark text and the white variants for light text.
	 */
	public static final class DrawableIds {

		public static final int ic_dir_black = 2130837595;
		public static final int ic_dir_white = 2130837596;
		public static final int ic_doc_black = 2130837597;
		public static final int ic_doc_white = 2130837598;
		
	}

}
