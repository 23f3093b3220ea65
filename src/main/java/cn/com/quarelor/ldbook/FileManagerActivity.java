/*
 * Lists the local files kept in the "files" and "logs" folders under the app's base path, and lets
 * the user open, forward, share, delete or clear them. onCreate calls initView and then initData,
 * which loads one FileMsgItem per file into FileManagerAdapter. Each row's button opens its file
 * through openListener. A long press goes through onCreateContextMenu, which shows a popup with
 * forward, open-with-app, cancel and delete actions. The list, the empty-state view and the title
 * bar's right button are kept in step: the list shows when files exist, and otherwise the empty
 * view shows and the right button turns INVISIBLE.
 */
package cn.com.quarelor.ldbook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件管理
 */
public class FileManagerActivity extends BaseActivity implements
		ConfigureTitleBar {

	/**
	 * Empty-state layout, shown in place of the list once no entries remain.
	 */
	private LinearLayout nofileTV;
	private ListView listView;
	private FileManagerAdapter adapter;
	/**
	 * One static formatter shared by all rows; in the shown code only bindView uses it.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
	/**
	 * Both popup fields are rebuilt on every context-menu request, and the button listeners reach
	 * the current popup through the field.
	 */
	private PopupWindow popupWindow;
	private View popupWindowView;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.file_manage);
	}

	@Override
	public BarItem getRight() {
		// Returns null only when the right button is GONE; the shown code sets it only to VISIBLE
		// or INVISIBLE, so the "clear" item with its toRemoveAll listener is returned in every
		// other case.
		if (findViewById(R.id.btn_right).getVisibility() == View.GONE) {
			return null;
		} else {
			BarItem item = new BarItem();
			item.title = getResources().getString(R.string.clear);
			item.listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toRemoveAll();
				}
			};
			return item;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager);
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(android.R.id.list);
		// Registering the activity routes long presses to onCreateContextMenu, which shows a popup
		// window in place of a normal menu.
		listView.setOnCreateContextMenuListener(this);
		nofileTV = (LinearLayout) findViewById(R.id.status);
		nofileTV.setVisibility(View.GONE);
	}

	private void initData() {
		adapter = new FileManagerAdapter(this);
		listView.setAdapter(adapter);
		File filedir = new File(FileUtil.getBasePath(), "files");
		File logPath = new File(FileUtil.getBasePath(), "logs");
		// Creating both folders first means a missing folder does not make listFiles return null;
		// listFiles can still return null on an I/O error, hence the null checks below.
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		if (!logPath.exists()) {
			logPath.mkdirs();
		}
		File[] fileList = filedir.listFiles();
		File[] logList = logPath.listFiles();
		// Entries from "files" are added before those from "logs", each in whatever order
		// listFiles gives; every item stores its name, last-modified time and absolute path.
		if (fileList != null && fileList.length > 0) {
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			for (File msgFile : fileList) {
				FileMsgItem msgItem = new FileMsgItem();
				msgItem.setFileName(msgFile.getName());
				msgItem.setCreateTime(msgFile.lastModified());
				msgItem.setFileUri(msgFile.getAbsolutePath());
				adapter.addItem(msgItem);
			}
		}
		if (logList != null && logList.length > 0) {
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			for (File msgFile : logList) {
				FileMsgItem msgItem = new FileMsgItem();
				msgItem.setFileName(msgFile.getName());
				msgItem.setCreateTime(msgFile.lastModified());
				msgItem.setFileUri(msgFile.getAbsolutePath());
				adapter.addItem(msgItem);
			}
		}

		adapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		// Only when both folders are empty or unreadable does the screen switch to the empty
		// state.
		if ((logList == null || logList.length == 0)
				&& (fileList == null || fileList.length == 0)) {
			findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
			nofileTV.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	private class FileManagerAdapter extends EnhancedAdapter<FileMsgItem> {

		public FileManagerAdapter(Context context) {
			super(context);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			// Shows the name after the first underscore: "1234_report.pdf" shows "report.pdf" and
			// "a_b_c.txt" shows "b_c.txt"; the icon is still picked from the full name.
			FileMsgItem msg = getItem(position);
			ViewHolder vHolder = (ViewHolder) view.getTag();
			if (msg.getFileName().indexOf("_") != -1) {
				vHolder.nameView
						.setText(msg.getFileName()
								.substring(
										msg.getFileName().indexOf("_") + 1,
										msg.getFileName().length()));
			} else {
				vHolder.nameView.setText(msg.getFileName());
			}
			vHolder.imgView
					.setImageResource(FileUtil.getFileDrawable(msg
							.getFileName()));
			vHolder.timeView.setText(dateFormat.format(new Date(msg
					.getCreateTime())));

			vHolder.btnView.setText("打开");
			// The tag carries the row's item so the single shared openListener can tell which file
			// to open.
			vHolder.btnView.setTag(msg);
			vHolder.btnView.setOnClickListener(openListener);
		}

		private class ViewHolder {
			TextView nameView, timeView, btnView;
			ImageView imgView;
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			// Reuses the generic record row: the tri_text_time view becomes the blue open button,
			// the num view is hidden, and the holder is stored as the tag that bindView reads
			// back.
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.telep_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.btnView = (TextView) convertView
					.findViewById(R.id.tri_text_time);
			holder.btnView.setTextColor(getResources().getColor(
					R.color.btn_file_blue));
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tri_text_name);
			convertView.findViewById(R.id.num).setVisibility(View.GONE);
			holder.imgView = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
			return convertView;
		}
	}

	private View.OnClickListener openListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FileMsgItem itemMsg = (FileMsgItem) v.getTag();
			// A path containing "/quarelorIM/files/" is reopened from the files folder. Every other
			// path is looked up by name in the logs folder.
			if (itemMsg.getFileUri().indexOf("/quarelorIM/files/") != -1) {
				// The file is rebuilt from its folder plus name rather than from the stored
				// absolute path.
				File filedir = new File(FileUtil.getBasePath(), "files");
				UtilsHelper.openFile(FileManagerActivity.this,
						itemMsg.getFileName(),
						new File(filedir, itemMsg.getFileName()));
			} else {
				File logPath = new File(FileUtil.getBasePath(), "logs");
				UtilsHelper.openFile(FileManagerActivity.this,
						itemMsg.getFileName(),
						new File(logPath, itemMsg.getFileName()));
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position is used directly as the adapter index, so a list header would shift
		// it.
		final FileMsgItem msgItem = adapter.getItem(info.position);
		popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.pick_window, null);
		// A focusable popup with a background drawable closes on an outside touch or the back key.
		popupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
		button1.setVisibility(View.VISIBLE);
		button1.setText(R.string.forward);
		Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
		button2.setVisibility(View.VISIBLE);
		button2.setText(R.string.open_otherapp);
		Button button3 = (Button) popupWindowView.findViewById(R.id.button3);
		button3.setVisibility(View.VISIBLE);
		button3.setText(R.string.cancel);
		Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
		button4.setVisibility(View.VISIBLE);
		button4.setText(R.string.delete);
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Single delete: closes the popup, deletes the file on disk, drops the row, and
				// switches to the empty state when it was the last row.
				popupWindow.dismiss();
				File file = new File(msgItem.getFileUri());
				file.delete();
				adapter.remove(msgItem);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() == 0) {
					nofileTV.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
				}
				// The download manager's clearAll runs after every single delete, just as after
				// clear-all.
				FileDownloadManager.getInstance().clearAll();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Turns the entry into a type-3 message whose text is the file name and whose
				// local file is its path. If the size lookup throws, the trace is printed and
				// forwarding goes on with the item's earlier size. Passing the item as an extra
				// requires FileMsgItem to be Parcelable or Serializable.
				msgItem.setType(3);
				msgItem.setSenderName(getResources().getString(
						R.string.file_manager_forward));
				msgItem.setMsg(msgItem.getFileName());
				msgItem.setLocalFile(msgItem.getFileUri());
				try {
					msgItem.setFileSize(FileSizeUtil.getFileSize(new File(msgItem.getFileUri())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(FileManagerActivity.this,
						ForwardActivity.class);
				intent.putExtra("model", "forward");
				intent.putExtra("checked", false);
				intent.putExtra("filetype", "filemanager");
				intent.putExtra("msg", msgItem);
				startActivity(intent);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The first matching app's intent becomes the chooser's target. The remaining
				// intents of the same list are then supplied as the initial intents.
				List<Intent> targetintents = gettargetintent();
				Uri url = Uri.fromFile(new File(msgItem.getFileUri()));
				for (Intent target : targetintents) {
					target.putExtra(Intent.EXTRA_STREAM, url);
				}
				// With three targets, the first becomes the chooser's intent and the other two go
				// into the initial-intents array; with none, only the toast shows.
				Intent chooserintent = targetintents.isEmpty() ? null : Intent.createChooser(
						targetintents.remove(0),
						getResources().getString(R.string.sel_useapp));
				if (chooserintent == null) {
					Toast.makeText(FileManagerActivity.this,
							getResources().getString(R.string.app_notfind),
							Toast.LENGTH_SHORT).show();
				}
				if (chooserintent != null) {
					chooserintent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetintents.toArray(new Parcelable[] {}));
					try {
						startActivity(chooserintent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(
								FileManagerActivity.this,
								getResources().getString(R.string.app_notfind),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// button1 only supplies a window token; the full-screen popup is centred with no offset.
		popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Asks for confirmation; the negative button has no listener, so it only closes the dialog.
	 */
	private void toRemoveAll() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(
						getResources().getString(
								R.string.clear_all_localfiles))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Files are deleted while the adapter still holds every item; the
								// count stays fixed because nothing is removed until clear.
								for (int i = 0; i < adapter.getCount(); i++) {
									FileMsgItem msgItem = adapter.getItem(i);
									File file = new File(msgItem.getFileUri());
									file.delete();
								}
								adapter.clear();
								adapter.notifyDataSetChanged();
								nofileTV.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								findViewById(R.id.btn_right).setVisibility(
										View.INVISIBLE);
								FileDownloadManager.getInstance().clearAll();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * 
	 * @描述: 转换文件大小
	 * 
	 */
	public static String converFileSize(long filelength) {

		// Binary units. 500 gives "500 B" and 1536 gives "1.5 KB". For 150 MiB, f is 150, which is
		// over 100, so the result is "150 MB" with no decimal. Exactly 1 GiB is not greater than
		// l_gb, so it gives "1024 MB". The decimal separator follows the default locale.
		String strfile;
		long l_kb = 1 * 1024;
		long l_mb = l_kb * 1024;
		long l_gb = l_mb * 1024;

		if (filelength > l_gb) {
			strfile = String.format("%.1f GB", (float) filelength / l_gb);
		} else if (filelength >= l_mb) {
			float f = (float) filelength / l_mb;
			strfile = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (filelength >= l_kb) {
			float f = (float) filelength / l_kb;
			strfile = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else {
			strfile = String.format("%d B", filelength);
		}
		return strfile;
	}

	/**
	 * Finds every activity that accepts ACTION_SEND with any MIME type and builds one explicit
	 * intent per activity. Packages whose name contains the checked string are skipped, so the
	 * list may be empty, but never null.
	 */
	public List<Intent> gettargetintent() {
		// 为了获取所有可以启动的APP
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		// 根据设置的intent，去匹配所有的app，返回的是一个resolveInfo 结构体
		PackageManager packageinfo = getPackageManager();
		// 返回的主要是应用的信息。
		List<ResolveInfo> resinfo = packageinfo.queryIntentActivities(
				shareIntent, 0);
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		// 如果返回的不为null，则先移除所有的对象，准备装入新的数据。
		if (targetedShareIntents != null && targetedShareIntents.size() > 0) {
			targetedShareIntents.clear();
		}
		if (!resinfo.isEmpty()) {
			for (ResolveInfo info : resinfo) {
				Intent target = new Intent(Intent.ACTION_SEND);
				target.setType("*/*");
				ActivityInfo activityinfo = info.activityInfo;
				// 设置包名过滤自己的应用
				if (activityinfo.packageName.contains("cn.com.quarelor.spbook")) {
				} else {
					// Setting both the package and the class name pins each intent to exactly one
					// activity.
					target.setPackage(activityinfo.packageName);// 包名
					target.setClassName(activityinfo.packageName,
							activityinfo.name);// 设置我们要执行的主程序
					targetedShareIntents.add(target);
				}
			}
		}
		return targetedShareIntents;
	}
}
