/*
 * Lets the user browse folders as a multiple-choice list and pick files from several folders
 * before confirming. show() lists one folder and re-applies the check marks from selected.
 * selected holds the picked paths, so a pick survives moving between folders. A row click either
 * enters a folder or toggles a file, and back climbs one level. The OK button wraps every selected
 * path into the returned FileObj.
 */
package cn.com.quarelor.oa.file;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.quarelor.oa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件管理器：从 filePath（默认存储卡根目录）开始浏览，点目录进入，点文件勾选；
 * 确定后把选中的文件放在结果的 "obj"（FileObj）里返回
 */
public class FileManagerActivity extends ListActivity {

	private File current;
	/**
	 * Index-aligned with the list rows; onListItemClick reads this array by position.
	 */
	private File[] entries = new File[0];
	private final List<String> selected = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_file_manager);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		String path = getIntent().getStringExtra("filePath");
		// With no filePath extra, browsing starts at the external storage root.
		show(new File(path == null ? Environment.getExternalStorageDirectory().getPath() : path));
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileObj result = new FileObj();
				// The result keeps the order in which files were picked, not the listing order.
				for (String p : selected) {
					File f = new File(p);
					result.getSelectedFileList().add(new FileObj(f.getPath(), f.getName()));
				}
				Intent data = new Intent();
				data.putExtra("obj", result);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	private void show(File dir) {
		current = dir;
		File[] files = dir.listFiles();
		// listFiles returns null for a folder that cannot be read or is not a folder; that case
		// shows an empty list.
		entries = files == null ? new File[0] : files;
		// Sorts by path name, with folders and files mixed together.
		Arrays.sort(entries);
		List<String> names = new ArrayList<String>();
		for (File f : entries) {
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// A new adapter starts with nothing checked, so each listed file that is in selected is
		// marked again.
		for (int i = 0; i < entries.length; i++) {
			getListView().setItemChecked(i, selected.contains(entries[i].getPath()));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries[position];
		if (f.isDirectory()) {
			show(f);
		} else if (!selected.remove(f.getPath())) {
			selected.add(f.getPath());
		}
	}

	@Override
	public void onBackPressed() {
		File parent = current.getParentFile();
		// Climbing stops at the storage root and at the filesystem root; back from there leaves
		// the screen without setting a result.
		if (parent != null && !current.equals(Environment.getExternalStorageDirectory())) {
			show(parent);
		} else {
			super.onBackPressed();
		}
	}
}
