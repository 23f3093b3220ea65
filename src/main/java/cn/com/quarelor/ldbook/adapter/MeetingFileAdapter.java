/*
 * Lists meeting attachments as rows, each showing a file icon, the file name and a button labelled
 * open or download depending on whether the file already exists in a "files" directory under the
 * app's base path. Clicking a button turns the name into a local path, refusing names that would
 * land outside that directory, then either opens the file or starts a download. The download first
 * checks the URL on a background executor with HttpURLConnection, then posts the actual Ion
 * transfer through mHandler, showing a progress dialog whose button cancels the future held in
 * downloading. The isOn flag decides whether that transfer is started at all.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MeetingFileAdapter extends EnhancedAdapter<Method.AttachFile> implements View.OnClickListener{

	private File baseFile;
	private String otherName;
	private String myName;
	private Future<File> downloading = null;
    private boolean isOn;
    private Handler mHandler;

	public void setShowSubFlag(boolean show, Handler mHandler, String otherName) {
        this.mHandler = mHandler;
        this.myName = MyApp.getInstance().getAccount().getName();
		this.otherName = otherName;

	}

    /**
     * Enables downloads and keeps the handler; the "files" directory is created here so later
     * downloads can write straight into it.
     */
    public MeetingFileAdapter(Context mContext, Handler mHandler) {
        super(mContext);
        this.isOn = true;
        this.baseFile = new File(FileUtil.getBasePath(), "files");
        if (!baseFile.exists())
            baseFile.mkdirs();
        this.mHandler = mHandler;
    }

	/**
	 * This constructor leaves isOn at its default false, so download does nothing until
	 * setOn(true) is called.
	 */
	public MeetingFileAdapter(Context mContext) {
		super(mContext);
		this.baseFile = new File(FileUtil.getBasePath(), "files");
		if (!baseFile.exists())
			baseFile.mkdirs();
	}

	/**
	 * Replaces the current rows with recordBeans rather than appending, then redraws.
	 */
	@Override
	public void addAll(List<Method.AttachFile> recordBeans) {
		dataList.clear();
		dataList.addAll(recordBeans);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		Method.AttachFile recordBean = getItem(position);

		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		vHolder.imgView.setImageResource(FileUtil.getFileDrawable(recordBean.szFileName));
		vHolder.nameView.setText(recordBean.szFileName);

		String fileName = recordBean.szFileName ;
		// The button label chosen here is the only record of file state: onClick compares this
		// text to decide between opening and downloading.
		File file = resolveLocalFile(fileName);
		if (file != null && file.exists()) {
			vHolder.btnView.setText(R.string.open);
		} else {
			vHolder.btnView.setText(R.string.download);
		}
		
		// The button carries its row's bean so the shared onClick can find which attachment was
		// pressed.
		vHolder.btnView.setTag(recordBean);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewgroup) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);
		ViewHolder holder = new ViewHolder();
		convertView.findViewById(R.id.num).setVisibility(View.GONE);
		holder.imgView = (ImageView) convertView.findViewById(R.id.icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.tri_text_name);
		holder.subView = (TextView) convertView.findViewById(R.id.num);
		holder.btnView = (TextView) convertView.findViewById(R.id.tri_text_time);
		holder.timeView = (TextView) convertView.findViewById(R.id.time);
		holder.btnView.setTextColor(mContext.getResources().getColor(R.color.white));
		holder.subView.setVisibility(View.GONE);
		holder.timeView.setVisibility(View.GONE);
		// Truncating in the middle keeps both the start of a long name and its extension visible.
		holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    	// One listener, this adapter, serves every row's button.
    	holder.btnView.setOnClickListener(this);
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgView;
		TextView nameView;
		TextView subView;
		TextView btnView;
		TextView timeView;
	}
	

    @Override
    public void onClick(View v) {
		Method.AttachFile recordBean = (Method.AttachFile) v.getTag();
		TextView tv_click = (TextView) v;
		String fileName = recordBean.szFileName;
		File localFile = resolveLocalFile(fileName);
		// A null path means the name was null, pointed outside the files directory, or could not
		// be resolved, so the click is ignored.
		if (localFile == null) {
			return;
		}
		
		// Any label other than the open string, including download, takes the download branch.
		if (getContext().getResources().getString(
				R.string.open).equals(tv_click.getText())) {
			UtilsHelper.openFile(getContext(), recordBean.szFileName,
					localFile);
		} else {
			// 检查文件是否存在
            toDownload(recordBean.szDownPath, recordBean.szFileName,
					localFile);
		}
    }

	/**
	 * Returns the file under baseFile only when its canonical path stays inside that directory.
	 */
	private File resolveLocalFile(String fileName) {
		if (fileName == null) {
			return null;
		}
		File file = new File(baseFile, fileName);
		try {
			// The trailing separator stops a sibling such as "files2/x" from passing the prefix
			// test; a name like "../x" resolves beside "files" and returns null.
			String basePath = baseFile.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	private void toDownload(String downpath, final String fileName,
                            final File localFile) {
		// The URL is the base URL at index 0 followed by "postdata/" and the attachment's download
		// path.
		String baseUrl = MyApp.getInstance().getFileBaseUrl(0);
		final String url = String.format(baseUrl + "postdata/%s", downpath);
		// Network work runs on the app's executor because the connection cannot be made on the UI
		// thread.
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			
			@Override
			public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url2 = new URL(url);
                    conn = (HttpURLConnection) url2.openConnection();
                    // getResponseCode sends the request; any status other than 200 shows a
                    // not-found toast instead of downloading.
                    if (conn.getResponseCode() != 200) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext,
                                        MyApp.getContext().getResources().getString(R.string.file_noexist_nodownload),
                                        Toast.LENGTH_SHORT).show();

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
					}
                        });
                    } else {
                        // The download is posted back through mHandler because it builds and shows
                        // a dialog.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                download(url, fileName, localFile);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    // URL or connection failures are only printed, so the user sees no message and
                    // the row keeps its download label.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The probe connection is closed whether it succeeded or failed; Ion opens its
                    // own connection for the transfer.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
			}
		});
	}

    private void download(String url, final String fileName,
                          final File localFile) {
        if (isOn) {
            TwDialogBuilder builder = new TwDialogBuilder(mContext);
            ProgressBar progressbar = builder.getProgressBar();
            // The dialog cannot be dismissed by tapping outside, so the cancel button or the
            // completion callback is the only way to close it.
            final Dialog dialog = builder.setTitle(R.string.attention)
                    .setMessage(R.string.download_file).setCancelable(false)// 禁止点空白消失
                    .showProgress()
                    .setPositiveButton(R.string.canel_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancels the running Ion transfer and clears the reference.
                            downloading.cancel();
                            downloading = null;
                        }
                    }).create();
            dialog.show();
            // Ion streams the response into localFile and moves the dialog's progress bar as bytes
            // arrive.
            downloading = Ion.with(mContext).load(url).progressBar(progressbar).write(localFile).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File file) {
                    // The dialog closes on both success and failure.
                    dialog.dismiss();
                    if (e != null) {
                        Toast.makeText(
                                mContext,
                                MyApp.getContext().getResources().getString(R.string.download_file_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the file is opened, and the redraw relabels its row as open
                        // because the file now exists.
                        UtilsHelper.openFile(getContext(), fileName, localFile);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns the upload time of the last row, or 0 when the list is empty.
     */
    public long getLastRow() {
        return isEmpty() ? 0 : getItem(getCount() - 1).ulUpTime;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
	}
}
