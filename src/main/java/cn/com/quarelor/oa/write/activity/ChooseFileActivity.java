/*
 * Browses external storage as a list and returns the chosen file's absolute path to the caller
 * through setResult with result code 1 and the extra "path". mUpdateFiles rebuilds the rows for
 * mDirectory on the main thread. An item click either changes mDirectory and posts that rebuild
 * again, or returns the file. A FileObserver posts the same rebuild on create and delete events.
 * The first visible row of each directory is remembered, so going back to it restores the scroll.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ChoosePDFAdapter;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.model.ChoosePDFItem;
import cn.com.quarelor.word.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 类描述：作为独立的文件管理器进行选择文件操作
 * </p>
 */
public class ChooseFileActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ChoosePDFAdapter adapter;
	/**
	 * First visible list position per directory path, saved when leaving a directory or pausing
	 * and restored by lastPosition after the rows are rebuilt.
	 */
	private Map<String, Integer> mPositions = new HashMap<String, Integer>();
	private File mDirectory;
	private File mParent;
	private File[] mDirs;
	private File[] mFiles;
	private String currentFolderPath;
	// 0：选择文件夹，其它：选择文件
	private int mode;
	private Handler mHandler;
	private Runnable mUpdateFiles;
	private FileObserver mFileObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.oa_my_pdf);
		// Defaults to 1 (file choice); only mode 1 gets the upload title.
		mode = intent.getIntExtra("mode", 1);
		// 设置标题信息
		final ActionBar actionBar = ((ActionBar) findViewById(R.id.actionBar));
		if (mode == 1) {
			actionBar.setTitle(R.string.oa_choose_file_upload);
		}
		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
		listView = (ListView) findViewById(android.R.id.list);
		final String state = Environment.getExternalStorageState();
		// Read-only media is accepted because browsing only lists files.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (mDirectory == null) {
				mDirectory = Environment.getExternalStorageDirectory();
			}

			if (mode == 0) {
				currentFolderPath = mDirectory.getAbsolutePath();
				actionBar.setTitle(currentFolderPath);
			}

			adapter = new ChoosePDFAdapter(getLayoutInflater());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			mHandler = new Handler();
			mUpdateFiles = new Runnable() {
				@Override
				public void run() {
					if (mode == 0) {
						currentFolderPath = mDirectory.getAbsolutePath();
						actionBar.setTitle(currentFolderPath);
					}

					final File sdCard = Environment.getExternalStorageDirectory();
					// At the storage root mParent stays null, so no parent row is shown and the
					// user cannot browse above it.
					if (mDirectory.getAbsolutePath().equals(sdCard.getAbsolutePath())) {
						mParent = null;
					} else {
						mParent = mDirectory.getParentFile();
					}

					mDirs = mDirectory.listFiles(new FileFilter() {
						@Override
						public boolean accept(File file) {
							return file.isDirectory();
						}
					});
					// listFiles returns null when the directory cannot be read; an empty array
					// keeps the sorting and the index math below working.
					if (mDirs == null) {
						mDirs = new File[0];
					}

					// In mode 0 mFiles also holds directories, but those rows are never added
					// below, so only the parent entry and folders are listed.
					mFiles = mDirectory.listFiles(new FileFilter() {
						@Override
						public boolean accept(File file) {
							if (mode == 0) {
								return file.isDirectory();
							} else {
								return !file.isDirectory();
							}
						}
					});
					if (mFiles == null) {
						mFiles = new File[0];
					}

					final Comparator<File> comparator = new Comparator<File>() {
						@Override
						public int compare(File file1, File file2) {
							return file1.getName().compareToIgnoreCase(file2.getName());
						}
					};

					Arrays.sort(mFiles, comparator);
					Arrays.sort(mDirs, comparator);

					// Row order is parent, then directories, then files; onItemClick turns a
					// position back into an array index by relying on this order.
					adapter.clear();
					if (mParent != null) {
						adapter.add(new ChoosePDFItem(ChoosePDFItem.Type.PARENT, getString(R.string.oa_back_up)));
					}

					for (final File file : mDirs) {
						adapter.add(new ChoosePDFItem(ChoosePDFItem.Type.DIR, file.getName()));
					}

					if (mode != 0) {
						for (final File file : mFiles) {
							adapter.add(new ChoosePDFItem(ChoosePDFItem.Type.DOC, file.getName() + " " + "\n" + "[" + getString(R.string.oa_size)
									+ FileUtil.getFileLengthString(file) + "]"));
						}
					}

					lastPosition();
				}
			};

			mHandler.post(mUpdateFiles);

			// Watches only the directory held when the activity is created, for creates and
			// deletes. Events arrive on the observer's own thread, so the rebuild is posted to the
			// handler created on the main thread.
			final FileObserver fileObserver = new FileObserver(mDirectory.getPath(), FileObserver.CREATE | FileObserver.DELETE) {
				@Override
				public void onEvent(int event, String path) {
					mHandler.post(mUpdateFiles);
				}
			};
			fileObserver.startWatching();
			mFileObserver = fileObserver;
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.word_no_media_warning);
			builder.setMessage(R.string.word_no_media_hint);
			final AlertDialog alert = builder.create();
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Dismiss", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}
	}

	private void lastPosition() {
		final String key = mDirectory.getAbsolutePath();
		if (mPositions.containsKey(key)) {
			listView.setSelection(mPositions.get(key));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDirectory != null) {
			mPositions.put(mDirectory.getAbsolutePath(), listView.getFirstVisiblePosition());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the observer and drops pending rebuilds so none runs after the activity is gone;
		// both are null when no storage was mounted.
		if (mFileObserver != null) {
			mFileObserver.stopWatching();
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateFiles);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPositions.put(mDirectory.getAbsolutePath(), listView.getFirstVisiblePosition());
		// Example: with a parent row and three folders, position 0 goes up, positions 1 to 3 open
		// mDirs[0] to mDirs[2], and position 5 gives dirPos 4 and docPos 1, returning mFiles[1].
		if (position < (mParent == null ? 0 : 1)) {
			mDirectory = mParent;
			mHandler.post(mUpdateFiles);
		} else {
			final int dirPos = position - (mParent == null ? 0 : 1);
			if (dirPos < mDirs.length) {
				mDirectory = mDirs[dirPos];
				mHandler.post(mUpdateFiles);
			} else {
				final int docPos = dirPos - mDirs.length;
				final Intent intent = getIntent();
				intent.putExtra("path", mFiles[docPos].getAbsolutePath());
				setResult(1, intent);
				finish();
			}
		}
	}
}
