/*
 * Shows a group's shared files in a list and drives their transfers: each row shows the name, the
 * size with the sender, the time, a progress bar and an action button. Binding a row starts an
 * upload for the current user's own pending items, or hands other users' items to the download
 * manager. The constructor passes this adapter to both transfer manager singletons as their
 * listener, so their callbacks return here until onDestory detaches it. After an upload ends, the
 * file is registered with the server, a group notice is stored and pushed, and the conversation is
 * refreshed. A tap opens, downloads or marks a file expired, and a long press forwards, shares or
 * deletes it.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupFileAdapter extends EnhancedAdapter<FileMsgItem> implements View.OnClickListener, View.OnLongClickListener, FileDownloadListener, FileUploadListener, DestoryListeren {

	/**
	 * Receives UI work posted from the transfer callbacks and from the worker thread started in
	 * onClick.
	 */
	private Handler mHandler;
    private String groupName;

    /**
     * When true, the long-press menu offers delete for files from any sender, not only the current
     * user's.
     */
    private boolean isAdmim;

	public void setAdmin(boolean isAdmim) {
		this.isAdmim = isAdmim;
	}

	/**
	 * Sent as the recipient list with each group file notice built in uploadEnd.
	 */
	private Method.StrList userIds = new Method.StrList();
	private String createID;
	/**
	 * The files directory under the app base path, created in the constructor; onClick looks for
	 * already downloaded copies here.
	 */
	private File baseFile;
	/**
	 * Filled in bindView with the size string and the sender name. Because it is static final, it
	 * is built once from the app context's resources when the class loads.
	 */
	private static final String FILE_FORMAT ="%s "+MyApp.getContext().getResources().getString(R.string.from)+"%s";
	/**
	 * Holds file URIs the server answered with a code other than 200. Rows whose URI is present
	 * show the expired label, ignore taps and refuse forwarding. Entries are only ever added, in
	 * onClick.
	 */
	private Map<String, Boolean> hashMap =new HashMap<String,Boolean>();
	
	/**
	 * Returns the file only if its canonical path lies under the canonical base path plus a
	 * separator. The separator keeps a sibling such as /a/files2 from matching /a/files. A null
	 * name or an IOException gives null. So does a name that resolves outside the base: with base
	 * /a/files, the name ../b gives /a/b, which lacks the prefix /a/files/. An empty name gives
	 * the base itself, which also fails the prefix test.
	 */
	private static File fileInBase(String base, String name) {
		if (name == null) {
			return null;
		}
		try {
			File baseDir = new File(base);
			File file = new File(baseDir, name);
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			Logger.e(e.getMessage());
		}
		return null;
	}

	/**
	 * Creates the files directory if it is missing and registers this instance with both managers;
	 * call onDestory when the list goes away so the managers drop it.
	 */
	public GroupFileAdapter(Context context, Handler handler, String groupName) {
		super(context);
		mHandler  =handler;
		baseFile = new File(FileUtil.getBasePath(), "files");
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
		FileDownloadManager.getInstance().setListener(this);
		FileUploadManager.getInstance().setListener(this);
		this.groupName = groupName ;
	}
	
	/**
	 * Replaces the contents rather than appending, then refreshes.
	 */
	@Override
	public void addAll(List<FileMsgItem> data) {
		dataList.clear();
		dataList.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);			
		ViewHolder holder = new ViewHolder();
		convertView.findViewById(com.dalong.recordlib.R.id.num).setVisibility(View.GONE);
		holder.imgView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.tri_text_name);
		holder.subView = (TextView) convertView.findViewById(com.dalong.recordlib.R.id.num);
		holder.btnView = (TextView) convertView.findViewById(R.id.tri_text_time);
		holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
		holder.progressView = (LineProgress) convertView.findViewById(R.id.progress);
		holder.frame = convertView.findViewById(R.id.frame);
		holder.subView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);
		holder.progressView.setVisibility(View.VISIBLE);
		holder.btnView.setTextColor(mContext.getResources().getColor(R.color.blue_color));
		holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		holder.btnView.setOnClickListener(this);
		holder.frame.setOnLongClickListener(this);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		FileMsgItem item = getItem(position);
		GroupFileAdapter.ViewHolder vHolder = (GroupFileAdapter.ViewHolder) view.getTag();
		vHolder.imgView.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
		vHolder.nameView.setText(item.getFileName());
		vHolder.progressView.setTotalSize(item.getFileSize());
		if(hashMap !=null && hashMap.containsKey(item.getFileUri())){
			vHolder.btnView.setTextColor(mContext.getResources().getColor(R.color.gray));
			vHolder.btnView.setText(MyApp.getContext().getResources().getString(R.string.expired));
		}else{
			vHolder.btnView.setTextColor(mContext.getResources().getColor(R.color.btn_file_blue));
			vHolder.btnView.setTextColor(mContext.getResources().getColor(R.color.color_file_button));
			if(MyApp.getInstance().getAccount().getUserid().equals(item.getSpeckId())){
				if(!item.isUploadFlag()){
					vHolder.btnView.setText(MyApp.getContext().getResources().getString(R.string.downloaded));
				}else{
					FileUploadManager.getInstance().uploadFile(item, vHolder.progressView);
				}
			}else{
				vHolder.btnView.setTextColor(mContext.getResources().getColor(R.color.color_red_normal));
				FileDownloadManager.getInstance().display(vHolder.progressView, vHolder.btnView, item, "1");
			}
		}
		
		vHolder.btnView.setTag(item);
		vHolder.frame.setTag(item);
		String name="";
		// The sender name comes from the in-memory person cache; a sender who is not cached leaves
		// the name part of the subtitle empty.
		if(IMCache.getInstance().getPersonsCache().containsKey(item.getSpeckId())){
			name = IMCache.getInstance().getPersonsCache().get(item.getSpeckId()).getName();
		}
		vHolder.subView.setText(String.format(FILE_FORMAT, 
				FileUtil.getFileLengthString(item.getFileSize()),
				name));
		vHolder.timeView.setText(item.getTime());		
	}

	/**
	 * Holds the row views found once in newView; it is stored in the row's tag so bindView skips
	 * the lookups.
	 */
	private static class ViewHolder {
		ImageView imgView;
		TextView nameView;
		TextView subView;
		TextView btnView;
		TextView timeView;
		LineProgress progressView;
		View frame;
	}

	@Override
	public void uploadProgress(FileMsgItem fileItem, long progress, long total) {
		FileUploadManager.getInstance().updateProgress(fileItem, progress, total);
	}

	@Override
	public void uploadSuccess(FileMsgItem item) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FileUploadManager.getInstance().uploadSuccess(item);
				notifyDataSetChanged();
			}
		});
		
	}
	
	@Override
	public void uploadEnd(final FileMsgItem item, final String response) {
		item.setSuccess(true);
		item.setUploadFlag(false);
		item.setDownload(2);
		
		// The item's flags are set before this check, so they hold even when there is no context
		// to send the request.
		if (getContext() == null) {
			return;
		}
		final Method.MessageType mType    = Method.MessageType.MessageType_NoticeFile;
		String msgs[] = response.split("\\|\\|");		
		String uploadUrl = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
		RequestParams param = new RequestParams();
		param.put("groupid", item.getSendTo());
		param.put("filename", item.getFileName());
		param.put("userid", MyApp.getInstance().getAccount().getUserid());
		param.put("attachment", msgs[0]);
		param.put("filesize", item.getFileSize() + "");
		// One timestamp feeds both create_time and the saved message's server time, so the two
		// agree.
		final long time = Utils.getTrueTime(MyApp.getInstance().getCurrentTime());
		param.put("create_time", DateUtil.formatTimes(time));
		final String mSendBody = response;
		final Method.FontInfo fontInfo = new Method.FontInfo();
		fontInfo.fontColor = 0;
		fontInfo.szFontType = "";
		MyApp.getInstance().getHttpClient().post(getContext(), uploadUrl, param, new JsonHttpResponseHandler(){ 
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					jsonObject = jsonObject.getJSONObject("message");
					String fileid = jsonObject.getString("fileid");
					item.setFileId(fileid);
					final String msgID = TimeBasedUUIDGenerator.generateId();
					MessagePojo messageID = MessagePojo.saveNotifyMessage(mSendBody, item.getSendTo(), msgID, 9, item.getLocalFile(), Utils.getServerTime(time));
					final byte []msg = SendRequest.GroupMessage3(item.getSendTo(), groupName, MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(), mType, mSendBody, fontInfo, msgID, userIds);
					MyApp.getInstance().getExcutorService().submit(new Runnable() {
						
						@Override
						public void run() {
							PushSDK.getInstance().sendData(getContext(), msg);
						}
					});
					
					Intent intent = new Intent("im_receive_msg");
					intent.putExtra("messageid", messageID.getId());
					getContext().sendBroadcast(intent);
					// Looks up the conversation by current user, group and cid. If it is absent,
					// the last-message text and the conversation refresh are skipped.
					ConversationPojo share = (ConversationPojo) new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
									MyApp.getInstance().getAccount().getUserid(), item.getSendTo(), MyApp.getInstance().getAccount().getCid())
									.executeSingle();
					if (share != null) {
						String lastmsg  =  MyApp.getInstance().getAccount().getName() + ":["+ MyApp.getContext().getResources().getString(R.string.sharefile)+"]";
						share.setLastMsg(lastmsg);
						share.update(true, share.getTid());
						getContext().sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
					}
				} catch (Exception e) {
					remove(item);
					notifyDataSetChanged();
				}	 
			}
			
		
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				 super.onFailure(statusCode, headers, responseString, throwable);
				 remove(item);
				 notifyDataSetChanged();
			}
			
		});
	}

	@Override
	public void uploadFail(FileMsgItem item) {
		FileUploadManager.getInstance().uploadFail(item);
	}

	@Override
	public void onClick(View view) {
		final FileMsgItem item =(FileMsgItem) view.getTag();
		if(hashMap ==null || !hashMap.containsKey(item.getFileUri())){
			String fileName = item.getFileName();
			File localFile = fileInBase(baseFile.getPath(), fileName);
			if (localFile != null && localFile.exists()) {
				UtilsHelper.openFile(getContext(), item.getFileName(), localFile);
			} else {
				if(item.getFileUri() ==null && item.getLocalFile() !=null){
					UtilsHelper.openFile(getContext(), item.getFileName(), new File(item.getLocalFile()));
					return;
				}
				// A name that resolves outside baseFile stops here, before any request.
				if (localFile == null) {
					return;
				}

				// Check on a worker thread whether the remote file still exists before downloading it
				MyApp.getInstance().getExcutorService().execute(new Runnable() {
					
					public void run() {
						URL url;
						HttpURLConnection urlConnection = null;
						try {
							url = new URL(item.getFileUri());
							urlConnection = (HttpURLConnection) url.openConnection();
							// The mContext cast needs an Activity; if the cast fails, the
							// exception is caught and logged below. The expired mark is written on
							// the UI thread, and the refresh goes through mHandler.
							if(urlConnection.getResponseCode() !=200){
								((Activity)mContext).runOnUiThread(new Runnable() {
									
									
									public void run() {
										hashMap.put(item.getFileUri(), true);
										Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												notifyDataSetChanged();
											}
										});
									}
								});
								
							}else{
								// On 200, the item's need-tip flag is cleared and the download
								// starts with suffix "1" on the handler thread.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										item.setNeedTip(false);
										FileDownloadManager.getInstance().toDownload(item, "1");
										notifyDataSetChanged();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						} finally {
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
						}
					}
				});
			}
		}
	}
	public List<Intent> gettargetintent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		List<ResolveInfo> resinfo = mContext.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		if (targetShareIntents != null && targetShareIntents.size() > 0) {
			targetShareIntents.clear();
		}
		if (!resinfo.isEmpty()) {
			for (ResolveInfo info : resinfo) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("*/*");
				ActivityInfo activityInfo = info.activityInfo;
				System.out.println("packagename===" + activityInfo.packageName);
				if (activityInfo.packageName.contains("cn.com.quarelor.spbook")) {
					continue;
				} else {
					targeted.setPackage(activityInfo.packageName);
					targeted.setClassName(activityInfo.packageName, activityInfo.name);
					targetShareIntents.add(targeted);
				}
			}
		}
		return targetShareIntents;

	}
	@Override
	public boolean onLongClick(View view) {
		final FileMsgItem groupSharingPojo = (FileMsgItem) view.getTag();
		String[] btns = {MyApp.getContext().getResources().getString(R.string.forward_send),MyApp.getContext().getResources().getString(R.string.open_otherapp)};
		// The owner or an admin gets four entries, other users only two. Indexes 0 and 2 forward,
		// index 1 opens in another app, and every other index runs the delete request.
		if (groupSharingPojo.getSpeckId().equals(MyApp.getInstance().getAccount().getUserid())|| isAdmim) {
			btns = new String[] { MyApp.getContext().getResources().getString(R.string.forward_send),MyApp.getContext().getResources().getString(R.string.open_otherapp), MyApp.getContext().getResources().getString(R.string.forward_send), MyApp.getContext().getResources().getString(R.string.delete) };
		} 
		TwDialogBuilder builder = new TwDialogBuilder(mContext);
		builder.setItems(btns, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Forwarding requires a URI not marked expired. The item gets type 9, the same
				// type uploadEnd saves notices with. Its local path is set to the file in the
				// download manager's base directory, or to "" when the name resolves outside it.
				if (which == 0 || which == 2) {
					if(hashMap ==null || !hashMap.containsKey(groupSharingPojo.getFileUri())){
						Intent intent = new Intent(mContext, ForwardActivity.class);
						groupSharingPojo.setType(9);
						String fileName = groupSharingPojo.getFileName();
						File forwardFile = fileInBase(String.valueOf(FileDownloadManager.getInstance().getBaseFile()), fileName);
						groupSharingPojo.setLocalFile(forwardFile != null ? forwardFile.getPath() : "");
						intent.putExtra("model", "forward");
						intent.putExtra("msg", groupSharingPojo);
						mContext.startActivity(intent);
					}else{
						Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.fileexpired_no_forward), Toast.LENGTH_SHORT).show();
					}
				} else if(which == 1){
					// A non-empty local path overrides the base-directory lookup; sharing goes
					// ahead only if the chosen file exists.
					File shareFile = fileInBase(String.valueOf(FileDownloadManager.getInstance().getBaseFile()), groupSharingPojo.getFileName());
					if (!TextUtils.isEmpty(groupSharingPojo.getLocalFile())) {
						shareFile = new File(groupSharingPojo.getLocalFile());
					}
					if (shareFile == null || !shareFile.exists()) {
						Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.download_first), Toast.LENGTH_SHORT).show();
					} else {
						// The first intent of one gettargetintent() list is the chooser base and
						// the rest are its initial intents; each carries the file.
						List<Intent> targetintents = gettargetintent();
						Uri url = Uri.fromFile(shareFile);
						for (Intent target : targetintents) {
							target.putExtra(Intent.EXTRA_STREAM, url);
						}
						Intent chooserintent = targetintents.isEmpty() ? null : Intent.createChooser(targetintents.remove(0), MyApp.getContext().getResources().getString(R.string.sel_useapp)+"：");
						// An empty target list yields no chooser, only the not-found toast.
						if (chooserintent == null) {
							Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.notfind_app), Toast.LENGTH_SHORT).show();
						}
						if (chooserintent != null) {
							String fileName = shareFile.getPath();
							System.out.println("fileName===groupFileAdapter===="+fileName);
							chooserintent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetintents
									.toArray(new Parcelable[] {}));
							try {
								mContext.startActivity(chooserintent);
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.notfind_app), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}else {
					// The file id goes into the query unencoded; the row is removed only when the
					// server answers with JSON success.
					String url = MyApp.getInstance().getFileBaseUrl(1) + String.format("deletefile?fid=%s", groupSharingPojo.getFileId());
					MyApp.getInstance().getHttpClient().get(url, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							dataList.remove(groupSharingPojo);
							notifyDataSetChanged();
						}
					});
				}
			}
		});
		builder.create().show();
		return false;
	}

	/**
	 * Gives the time string of the last row, or "" when the list is empty.
	 */
	public String getLastRow() {
		return isEmpty() ? "" : getItem(getCount() - 1).getTime();
	}

	@Override
	public void downloadSuccess(final FileMsgItem item) {
		FileDownloadManager.getInstance().setHadDownload(item, "1");
		if (getContext() == null) {
			return;
		}
		Intent intent = new Intent("zwtx_action_refersh_current_msg");
		getContext().sendBroadcast(intent);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
				String fileName = item.getFileName();
				File downloadedFile = fileInBase(String.valueOf(FileDownloadManager.getInstance().getBaseFile()), fileName);
				if (downloadedFile != null) {
					UtilsHelper.openFile(getContext(), item.getFileName(), downloadedFile);
				}
				// Braces in both ids are percent-encoded because the ids go straight into the
				// query string, so {ab} becomes %7Bab%7D. No reply handling is attached to this
				// request.
				String fileId = item.getFileId().replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
				String myId = MyApp.getInstance().getAccount().getUserid().replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
				String url = MyApp.getInstance().getFileBaseUrl(1) + String.format("files_download?fid=%s&userid=%s", fileId, myId);
				MyApp.getInstance().getHttpClient().get(url, new JsonHttpResponseHandler());
			}
		});
	}

	@Override
	public void downloadFail(FileMsgItem item) {
		
	}



	@Override
	public void setProgress(final FileMsgItem item, final long progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FileDownloadManager.getInstance().setProgress(item.getCreateTime()+"1", progress);
			}
		});
	}



	@Override
	public void onDestory() {
		FileDownloadManager.getInstance().removeListener(this);
		FileUploadManager.getInstance().removeListener();
	}

	/**
	 * Inserts at index 0, so the new file shows at the top.
	 */
	public void addItemFirst(FileMsgItem t) {
		dataList.add(0, t);
		notifyDataSetChanged();
	}
	

}
