/*
 * Shows one mail: a header with the subject, sender, recipients, date and an HTML body in a
 * WebView, followed by a list of attachments. The content comes either from the server
 * (requestContent, then setContentData) or from a stored database model (loadData); the "drawable"
 * argument picks which. Tapping an attachment offers to sign it or open it. Signing may first
 * convert the file to PDF on the server, uploading it if it is only local, and polls for the
 * result (handleUpload, checkConvertFile, delayRequest) before launching the signing activity. The
 * shared mailContent feeds the reply and forward menu, and onDestroy stops uploads, pending polls,
 * the WebView and tagged requests.
 */
package cn.com.quarelor.oa.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.AttachFileAdapter;
import cn.com.quarelor.oa.mail.FileUploadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.MailContent.Attachment;
import cn.com.quarelor.oa.mail.MailContent.User;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwActionMoreBuilder;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.TrueZipUtil;

import com.google.gson.Gson;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the arguments "drawable", "model" and "refersh", and handles clicks on the show or hide
 * detail button itself.
 */
public class MailDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Backs the list rows under the header. List position 0 is the header, so adapter index is
	 * position minus one.
	 */
	private AttachFileAdapter fileAdapter;
	/**
	 * A drawable resource id taken from the "drawable" argument and used as a mode switch. It
	 * selects the server or database source in initData and the reply menu in ReplyAction.
	 */
	private int currentItem;
	private MailItem mailItem;
	/**
	 * The content currently displayed, and what the reply menu hands to forward. It stays null
	 * until a load succeeds, and forward then does nothing.
	 */
	private MailContent mailContent;
	private ListView listView;
	private ImageView noDataView;

	/**
	 * Opens MailEditActivity with the given type code and content as "type" and "model" extras. A
	 * null model opens nothing.
	 */
	public static void forward(Context context, int type, MailContent model) {
		if (model != null) {
			Intent intent = new Intent(context, MailEditActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("model", model);
			context.startActivity(intent);
		}
		
	}

	/**
	 * Rebuilds a MailContent from a stored row. The body column holds JSON with "to", "cc" and
	 * "bcc" arrays and the text under "contant", while attachments come from a separate JSON
	 * string. Any parse exception is caught here and nothing is opened.
	 */
	public static void forward(Context context, int type, MailDBModel dbModel) {
		try {
			JSONObject emailContent = new JSONObject(dbModel.getMail_body());
			MailContent model = new MailContent();

			List<User> toUsers = parseUser(emailContent.getJSONArray("to"));
			model.setTo(toUsers);

			List<User> ccUsers = parseUser(emailContent.getJSONArray("cc"));
			model.setCc(ccUsers);
			
			model.setMsgContent(emailContent.getString("contant"));
			
			List<User> bccUsers = parseUser(emailContent.getJSONArray("bcc"));
			model.setBcc(bccUsers);
			
			// parseAttach returns null rather than an empty list when the stored string is empty.
			List<Attachment> attachArray = parseAttach(dbModel.getMail_attach());
			model.setAttachments(attachArray);

			model.setSubject(dbModel.getMail_title());
			model.setDbId(dbModel.getId());
			
			// Delegates to the MailContent overload, which performs the actual launch.
			forward(context, type, model);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created before the view exists so onViewCreated can attach it directly.
		fileAdapter = new AttachFileAdapter(getActivity());
		if (getArguments() != null) {
			// getInt yields 0 when the argument is absent, which matches no drawable id, so
			// initData then takes the database branch.
			currentItem = getArguments().getInt("drawable");
			mailItem = (MailItem) getArguments().getSerializable("model");
			needRefersh = getArguments().getBoolean("refersh");
		}

		// Created in onCreate on the main thread. It delivers upload results back to the UI and
		// schedules conversion polls.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The action bar gets a back action, a compose action and a reply or forward menu action.
		setHomeAction(new HomeAction());
		addRightAction(new RightAction());
		addRightAction(new ReplyAction());
		View rootView = inflater.inflate(R.layout.oa_mail_detail, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The loading indicator starts hidden; requestContent and the signing flow show it.
		initLoadImg((TextView) view.findViewById(R.id.load));
		dismissLoadImg();

		noDataView = (ImageView) view.findViewById(R.id.img);
		listView = (ListView) view.findViewById(R.id.list);
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.oa_mail_detail_header, null);
		initHeaderView(headerView);
		// The header and footer are added before setAdapter, which ListView requires on older
		// platform versions.
		listView.addHeaderView(headerView);

		View footerView = new View(getActivity());
		footerView.setBackgroundColor(getResources().getColor(
				R.color.lib_text_gary));
		// Makes a 1 dp grey divider line under the last attachment, converted to pixels for the
		// device density.
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(
						getActivity(), 1)));
		listView.addFooterView(footerView);

		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps a list position to an adapter index. For example, position 1 becomes item
				// 0. The header gives -1 and the footer gives getCount(), and both are rejected
				// below.
				int index = position - 1;
				if (index < 0 || index >= fileAdapter.getCount()) {
					return;
				}
				attachClick(fileAdapter.getItem(index));
			}
		});

		// Runs last because both load paths write into the header views bound above.
		initData();
	}

	/**
	 * Posts {"messageId": …, "type": 0} to the detail URL and parses the reply with Gson into a
	 * MailContent. After displaying it, the method broadcasts REFRESH_LISTVIEW.
	 */
	private void requestContent() throws Exception {

		showLoadImg();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("messageId", mailItem.messageId);
		jsonObj.put("type", 0);

		getHttpClient();
		OkHttpUtils
				.postString()
				.url(MailConstants.MAIL_CONTENT_DETAIL())
				.content(jsonObj.toString())
				.build()
				.execute(
						new MyAsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String object) {
								dismissLoadImg();
								// The response can arrive after the fragment is detached. The
								// indicator is dismissed first, then the method stops before
								// touching any views.
								if (getActivity() == null) {
									return;
								}

								MailContent model = new Gson().fromJson(object,
										MailContent.class);
								// Gson returns null for an empty response body, which is shown as
								// the no-data image.
								if (model == null) {
									noDataView.setVisibility(View.VISIBLE);
									return;
								}

								setContentData(model);
								if (model != null && getActivity() != null) {
									// Sent only after the content has been displayed, so receivers
									// of this action can refresh their list.
									Intent intent = new Intent(
											"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
									getActivity().sendBroadcast(intent);
								}
							}

							@Override
							public void onFailure(Throwable throwable) {
								dismissLoadImg();
								noDataView.setVisibility(View.VISIBLE);
							}
						});
	}

	private void initData() {
		if (mailItem == null) {
			return;
		}

		// Received, trash and sent mails are fetched from the server by messageId. Any other value
		// reads the MailDBModel carried in mailItem.
		if(currentItem == R.drawable.oa_mail_icon_rec ||currentItem == R.drawable.oa_mail_icon_trash 
				|| currentItem == R.drawable.oa_mail_icon_sent){
			try {
				requestContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
		
			//from db
			loadData(mailItem.dbModel);
		}
	}

	/**
	 * Header views bound in initHeaderView. mcView shows the bcc recipients, and its parent row is
	 * hidden when there are none.
	 */
	private TextView titleView, descView, sendView, receiveView, ccView, mcView,
			dateView, showView, timeView, fileView;
	private WebView webView;
	private View mainView;
	private Handler mHandler;
	/**
	 * Set only when a local attachment is uploaded for signing; onDestroy cancels it.
	 */
	private FileUploadTool uploadTool;
	/**
	 * Counts failed conversion checks. handleUpload resets it to 0, and delayRequest gives up once
	 * it exceeds 15.
	 */
	private int tryTime;
	/**
	 * The most recently scheduled conversion check, kept so onDestroy can remove it from the
	 * handler.
	 */
	private Runnable checkRunnable;
	private boolean needRefersh;

	private void initHeaderView(View headerView) {
		titleView = (TextView) headerView.findViewById(R.id.title);
		descView = (TextView) headerView.findViewById(R.id.desc);
		sendView = (TextView) headerView.findViewById(R.id.send);
		receiveView = (TextView) headerView.findViewById(R.id.receive);
		ccView = (TextView) headerView.findViewById(R.id.cc);
		mcView = (TextView) headerView.findViewById(R.id.mc);
		dateView = (TextView) headerView.findViewById(R.id.date);
		showView = (TextView) headerView.findViewById(R.id.button1);
		showView.setOnClickListener(this);
		timeView = (TextView) headerView.findViewById(R.id.time);
		fileView = (TextView) headerView.findViewById(R.id.file);
		// Tapping the attachment summary jumps the list to position 1, the first attachment row
		// after the header, when any attachments exist.
		fileView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!fileAdapter.isEmpty()) {
					listView.setSelection(1);
				}

			}
		});
		mainView = headerView.findViewById(R.id.main);
		webView = (WebView) headerView.findViewById(R.id.webview);
		WebSettings websettings = webView.getSettings();
		// Zoom is disabled here, and the viewport meta tag from getHtmlData also forbids user
		// scaling.
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);
		websettings.setDisplayZoomControls(false);

	}

	// filesign
	private void attachClick(final Attachment item) {

		// Shows the oa_file_operate choices for the tapped attachment. Index 0 signs the file; any
		// other index opens it.
		new TwDialogBuilder(getActivity())
				.setItems(
						getResources().getStringArray(R.array.oa_file_operate),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									toSignFile(item);
								} else {
									FileItem fileItem = new FileItem();
									String url = item.getUrl();
									// Relative URLs get the attachment base URL prepended, and
									// URLs already containing it are left unchanged. For example,
									// "/x/a.doc" becomes the base URL followed by "/x/a.doc".
									if (!TextUtils.isEmpty(url)&& !url.contains(MailConstants.MAIL_ATTACH_URL())) {
										url = MailConstants.MAIL_ATTACH_URL() + url;
									}
									fileItem.setPath(url);
									fileItem.setName(item.getName());
									fileItem.setFileType(1);

									// A non-empty local path takes priority over the URL. If that
									// file is missing, the user sees a toast and no download is
									// attempted.
									if (!TextUtils.isEmpty(item.getLocalPath())) {
										File file = new File(item.getLocalPath());
										if (file.exists()) {
											// Archives ending in ".zip", in any letter case, are
											// extracted and browsed instead of being passed to
											// FileUtil.openFile.
											if (file.getName().toLowerCase()
													.endsWith(".zip")) {
												unzipFile(file);
											} else {
												FileUtil.openFile(getActivity(),
														fileItem.getName(),
														file, false);
											}
										} else {
											showToast(getString(R.string.oa_file_not_exist));
										}
									} else {
										// The cache name is the text after the last "/" of the
										// path, so ".../dir/report.docx" becomes "report.docx".
										// Attachments with the same final segment therefore map to
										// one cached file.
										final String name = fileItem
												.getPath()
												.substring(
														fileItem.getPath()
																.lastIndexOf(
																		"/") + 1,
														fileItem.getPath()
																.length());
										final File file = new File(
												FileUtil.getMailFolder(), name);
										if (file.exists()) {
											if (file.getName().toLowerCase()
													.endsWith(".zip")) {
												unzipFile(file);
											} else {
												FileUtil.openFile(getActivity(),
														fileItem.getName(),
														file, false);
											}
										} else {
											// When nothing is cached, a download dialog fetches
											// fileItem. On completion it opens the file at the
											// same mail-folder path computed above.
											new TwDownloadDialogBuilder(
													getActivity())
													.setFinishListener(
															new DownloadCallback() {
																@Override
																public void downloadFinish(
																		FileItem fileItem) {
																	// Uses the captured name, not the callback's
																	// fileItem, to locate the downloaded file.
																	File file = new File(
																			FileUtil.getMailFolder(),
																			name);
																	if (file.getName()
																			.toLowerCase()
																			.endsWith(
																					".zip")) {
																		unzipFile(file);
																	} else {
																		FileUtil.openFile(
																				getActivity(),
																				fileItem.getName(),
																				file,
																				false);
																	}
																}
															})
													.setTitle(
															R.string.oa_downloading)
													.setData(fileItem).create()
													.show();
										}
									}
								}
							}
						}).create().show();
	}

	/**
	 * Extracts the archive into the "true" folder under the base path, in a subfolder named after
	 * the archive without its extension. For example, "docs.zip" goes to true/docs. Only then does
	 * it open FileShowFragment in a new activity with that folder as "folder". Callers pass only
	 * ".zip" names, so lastIndexOf(".") always finds a dot.
	 */
	private void unzipFile(final File file) {

		File outFile = new File(FileUtil.getBasePath(), "true");
		if (!outFile.exists()) {
			outFile.mkdirs();
		}
		File outFile1 = new File(outFile, file.getName().substring(0,
				file.getName().lastIndexOf(".")));
		// Any earlier extraction of the same archive is deleted so old and new files do not mix.
		if (outFile1.exists()) {
			FileUtil.deleteAllFile(outFile1);
		}

		// mkdir is enough because the parent "true" folder was created above.
		outFile1.mkdir();

		try {
			TrueZipUtil.unZip(file, outFile1.getAbsolutePath());
			Bundle bundle = new Bundle();
			bundle.putString("folder", outFile1.getAbsolutePath());
			FragmentUtil.navigateToInNewActivity(getActivity(),
					FileShowFragment.class, bundle);
		} catch (Exception e) {
			showToast(getString(R.string.oa_fail_unzip_file));
		}
	}

	private void toSignFile(final Attachment item) {
		// The lower-cased attachment name must be a type FileUtil.isSignFile accepts before any
		// path below is taken.
		if (!FileUtil.isSignFile((item.getName().toLowerCase()))) {
			showToast(getString(R.string.oa_not_support_sign));
		} else {
			// A ".true" file with a URL goes straight to TrueActivity. Its URL is sent relative to
			// the attachment base URL, with no conversion step.
			if (item.getName().toLowerCase().endsWith(".true") && !TextUtils.isEmpty(item.getUrl())) {
				String filepath = item.getUrl();
				Intent intent = new Intent(getActivity(), TrueActivity.class);
				FileObject obj = new FileObject();
				obj.setFileTitle(item.getName());

				obj.setMode(10);

				// The item id is the MD5 of the current time in milliseconds, so each launch gets
				// a fresh id.
				intent.putExtra("itemid",
						Md5.encode(String.valueOf(System.currentTimeMillis())));
				intent.putExtra("fileobj", obj);
				intent.putExtra("type", 1);
				intent.putExtra("url",MailConstants.MAIL_ATTACH_URL() + filepath);
				// Request code 3024 is the one onActivityResult handles.
				startActivityForResult(intent, 3024);
			} else {
				// While the loading indicator is visible (content loading, uploading or
				// converting), a second signing request is refused.
				if (loadView.getVisibility() == View.VISIBLE) {
					showToast(getString(R.string.oa_uploading_waiting));
					return;
				}
				if (!TextUtils.isEmpty(item.getUrl())) {
					// A URL ending in ".pdf", in any case, needs no conversion.
					if(item.getUrl().toLowerCase().endsWith(".pdf")){
						jumpTrueActivity(item.getName(), item.getUrl());
					} else {
						showLoadImg();
						getHttpClient();
						OkHttpUtils
						.get()
						.url(String.format(
								MailConstants.CONVERT_OFFICE_TO_PDF(),
								item.getUrl()))
						.build()
						.execute(new MyAsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									handleUpload(jsonObject, item.getName());
								} catch (Exception e) {
									// A reply that is not valid JSON ends the flow with a server
									// error toast.
									dismissLoadImg();
									showToast(getString(R.string.oa_server_err));
								}
							}
							
							@Override
							public void onFailure(Throwable throwable) {
								// The detached check here guards the failure path. On the success
								// path, handleUpload does the equivalent check.
								if (getActivity() == null) {
									return;
								}
								dismissLoadImg();
								showToast(getString(R.string.oa_server_err));
							}
						});
					}
				} else if (!TextUtils.isEmpty(item.getLocalPath())) {
					// With no URL, a local file must exist and its real file name must also pass
					// isSignFile, since it can differ from the attachment name.
					final File file = new File(item.getLocalPath());
					if (!file.exists()) {
						showToast(getString(R.string.oa_no_sign));
						return;
					}

					if (!FileUtil.isSignFile(file.getName())) {
						showToast(getString(R.string.oa_not_support_sign));
						return;
					}

					showToast(getString(R.string.oa_uploading));
					showLoadImg();
					/*
					 * upload and to direct to sign activity
					 */
					uploadTool = new FileUploadTool();
					// The upload blocks, so it runs on the app's executor. Its result is posted
					// back through mHandler because handleUpload updates views.
					MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
						@Override
						public void run() {
							// May be null; handleUpload treats null like a reply without
							// "success".
							final JSONObject jsonObject = uploadTool.uploadMailFile(file);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									handleUpload(jsonObject, item.getName());
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * Accepts a conversion-start reply from either the server conversion call or the local upload.
	 * The reply must contain "success" equal to "true" and a "tmpFileName". The method then starts
	 * polling with a fresh retry count.
	 */
	private void handleUpload(JSONObject jsonObject, String name) {
		if(getActivity() == null){
			return;
		}
		if (jsonObject == null || (!jsonObject.has("success"))) {
			dismissLoadImg();
			showToast(getString(R.string.oa_file_transform_fail));
		} else {
			try {
				// getString coerces a JSON boolean true to "true", so both a boolean and a string
				// value match.
				if (jsonObject.getString("success").equals("true")) {
					tryTime = 0;
					checkConvertFile(jsonObject.getString("tmpFileName"), name);
				} else {
					dismissLoadImg();
					showToast(getString(R.string.oa_file_transform_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Schedules another check 5 seconds later unless the retry budget is spent. The first check
	 * plus 15 retries gives at most 16 checks and about 75 seconds of waiting before the timeout
	 * toast.
	 */
	private void delayRequest(final String tmpFileName, final String name) {

		if (tryTime > 15) {
			dismissLoadImg();
			showToast(getString(R.string.oa_file_transform_timeout));
		} else {
			checkRunnable = new Runnable() {

				@Override
				public void run() {
					checkConvertFile(tmpFileName, name);
				}
			};
			// Posted on the main-thread handler and stored in checkRunnable, so onDestroy can
			// cancel a pending check.
			mHandler.postDelayed(checkRunnable, 5000);
		}
	}

	/**
	 * Asks the server whether the temporary file has been converted. "success" equal to "true"
	 * gives the file path in "data" and opens the signing activity. A negative or unparseable
	 * reply counts as a retry. A network failure ends polling immediately with an error toast.
	 */
	private void checkConvertFile(final String tmpFileName, final String name) {
		if(getActivity() == null){
			return;
		}
		getHttpClient();
		OkHttpUtils
				.get()
				.tag("check")
				.url(String.format(MailConstants.CHECK_OFFICE_TO_PDF(),
						tmpFileName))
				.build()
				.execute(
						new MyAsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String s) {
								try {
									JSONObject jsonObject = new JSONObject(s);
									if (jsonObject.getString("success").equals(
											"true")) {
										String filepath = jsonObject
												.getString("data");
										jumpTrueActivity(name, filepath);
										dismissLoadImg();
									} else {
										tryTime++;
										delayRequest(tmpFileName, name);
									}

								} catch (JSONException e) {
									tryTime++;
									delayRequest(tmpFileName, name);
								}
							}

							@Override
							public void onFailure(Throwable throwable) {
								if (getActivity() == null) {
									return;
								}
								dismissLoadImg();
								showToast(getString(R.string.oa_server_err));
							}
						});
	}

	/**
	 * Launches TrueActivity with the same extras as the ".true" branch of toSignFile. filepath is
	 * appended to the attachment base URL, so it must be relative to it.
	 */
	private void jumpTrueActivity(String name, String filepath) {
		Intent intent = new Intent(getActivity(), TrueActivity.class);
		FileObject obj = new FileObject();
		obj.setFileTitle(name);
		obj.setMode(10);
		intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
		intent.putExtra("fileobj", obj);
		intent.putExtra("type", 1);
		intent.putExtra("url",MailConstants.MAIL_ATTACH_URL() + filepath);
		startActivityForResult(intent, 3024);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops work that would otherwise call back into a destroyed fragment: the upload, the
		// scheduled poll, the WebView and any in-flight check request.
		if (uploadTool != null) {
			uploadTool.cancelUpload();
		}
		if (checkRunnable != null) {
			mHandler.removeCallbacks(checkRunnable);
		}
		if (webView != null) {
			webView.destroy();
		}
		getHttpClient().cancelTag("check");
	}

	/**
	 * Wraps a body fragment in a full page. The page uses the device width, disables user scaling
	 * and shrinks images to fit the width.
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <meta content=\"text/html;charset=\"utf-8\"\">"
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
				+ "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	/**
	 * Joins user names with commas and no trailing comma, so [A, B, C] gives "A,B,C". An empty
	 * list gives "".
	 */
	private String getUsersName(List<User> list) {
		String names = "";
		for (int i = 0; i < list.size(); i++) {
			User user = list.get(i);
			if (i == (list.size() - 1)) {
				names += user.getName();
			} else {
				names += user.getName() + ",";
			}
		}
		return names;
	}

	/**
	 * Server path: the title, date and sender come from mailItem, while the body, recipients and
	 * attachments come from the fetched model.
	 */
	public void setContentData(MailContent model) {

		mailContent = model;
		String sendPerson = mailItem.otherName;
		if (TextUtils.isEmpty(sendPerson)) {
			// When mailItem has no other-party name, the signed-in account's real name is shown.
			sendPerson = MyOAApp.getInstance().getAccount().getRealName();
		}
		if (mailItem != null) {
			titleView.setText(mailItem.title);
			String dateTime = mailItem.date;
			// Keeps at most the first 16 characters of the date string; shorter or null values are
			// shown unchanged.
			if(dateTime != null && dateTime.length() > 16){
				dateTime = dateTime.substring(0, 16);
			}
			timeView.setText(dateTime);
			sendView.setText(sendPerson);
		}
		// The subject is copied from the header title so reply and forward carry the list item's
		// title.
		mailContent.setSubject(titleView.getText().toString());


		webView.loadData(getHtmlData(model.getMsgContent()),
				"text/html;charset=UTF-8", null);
		descView.setText(sendPerson);
		receiveView.setText(getUsersName(model.getTo()));

		// Hiding the parent row also hides the cc label, not just the names.
		if (model.getCc().size() == 0) {
			((ViewGroup) ccView.getParent()).setVisibility(View.GONE);
		} else {
			((ViewGroup) ccView.getParent()).setVisibility(View.VISIBLE);
			ccView.setText(getUsersName(model.getCc()));
		}

		((ViewGroup) mcView.getParent()).setVisibility(View.GONE);

		// One attachment shows its name; several show the count followed by the
		// oa_attachment_count text, so 3 shows "3" plus that text; none shows oa_empty.
		if (model.getAttachments() != null
				&& model.getAttachments().size() > 0) {
			if (model.getAttachments().size() > 1) {
				fileView.setText(model.getAttachments().size()
						+ getString(R.string.oa_attachment_count));
			} else {
				fileView.setText(model.getAttachments().get(0).getName());
			}
			fileAdapter.clear();
			fileAdapter.addAll(model.getAttachments());
		} else {
			fileAdapter.clear();
			fileView.setText(getString(R.string.oa_empty));
		}

		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Back button that finishes the host screen; its title message is the mail label.
	 */
	private class HomeAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.back;
		}

		@Override
		public void performAction(View view) {
			finish();
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public String getTitleMsg() {
			return getString(R.string.oa_mail);
		}

	}

	/**
	 * For received mail, the menu lists oa_mail_more, and positions 0, 1 and 2 call forward with
	 * types 1, 2 and 3. Other folders show a single transmit item that uses type 1.
	 */
	private class ReplyAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.oa_mail_icon_reply;
		}

		@Override
		public void performAction(View view) {
			if (currentItem == R.drawable.oa_mail_icon_rec) {
				new TwActionMoreBuilder(getActivity())
						.bindAction(new TwActionMoreBuilder.ActionMore() {

							@Override
							public AdapterView.OnItemClickListener getItemListener() {
								return new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										switch (position) {
										case 0:
											forward(getActivity(), 1, mailContent);
											break;
										case 1:
											forward(getActivity(), 2, mailContent);
											break;
										case 2:
											forward(getActivity(), 3, mailContent);
											break;
										default:
											break;
										}
									}
								};
							}

							@Override
							public String[] getItems() {
								return getResources().getStringArray(R.array.oa_mail_more);
							}

							@Override
							public String getTitle() {
								return null;
							}

							@Override
							public int getDrawable() {
								return 0;
							}
						}).showAsDropDown(view);
			} else {
				new TwActionMoreBuilder(getActivity())
						.bindAction(new TwActionMoreBuilder.ActionMore() {

							@Override
							public AdapterView.OnItemClickListener getItemListener() {
								return new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										forward(getActivity(), 1, mailContent);
									}
								};
							}

							@Override
							public String[] getItems() {
								return new String[] { getString(R.string.oa_transmit) };
							}

							@Override
							public String getTitle() {
								return null;
							}

							@Override
							public int getDrawable() {
								return 0;
							}
						}).showAsDropDown(view);
			}
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public String getTitleMsg() {
			return null;
		}

	}


	/**
	 * Opens MailEditActivity with no extras to compose a new mail.
	 */
	private class RightAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.oa_icon_edit;
		}

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(getActivity(), MailEditActivity.class);
			startActivity(intent);
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public String getTitleMsg() {
			return null;
		}

	}

	/**
	 * Toggles the detail block, choosing the direction by the button's current text. Hiding slides
	 * mainView up by its height over 500 ms and then removes it. Showing makes it visible first
	 * and slides it from -height back to 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			if (showView.getText().toString()
					.equals(getString(R.string.oa_show_detail))) {
				showView.setText(getString(R.string.oa_hide_detail));
				PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(
						"translationY", 0f, -mainView.getHeight());
				ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
						mainView, holder1).setDuration(500);
				animator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The view is set to GONE only after the slide so the header collapses
						// once the animation ends.
						mainView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});

				animator.start();
			} else {
				// The view must be visible before animating, or the slide back would not be drawn.
				mainView.setVisibility(View.VISIBLE);
				showView.setText(getString(R.string.oa_show_detail));
				PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(
						"translationY", -mainView.getHeight(), 0f);
				ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
						mainView, holder1).setDuration(500);
				animator.start();

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Each entry must have string "id" and "name" fields. A missing one throws JSONException and
	 * aborts the caller's whole parse.
	 */
	private static List<User> parseUser(JSONArray userArray)
			throws JSONException {
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < userArray.length(); i++) {
			JSONObject obj = userArray.getJSONObject(i);
			User user = new User();
			user.setId(obj.getString("id"));
			user.setName(obj.getString("name"));
			users.add(user);
		}
		return users;
	}
	
	/**
	 * Database path: clears the attachment list, shows the list view and fills the header from the
	 * stored body JSON ("title", "contant", "to", "cc", "bcc"). It rebuilds mailContent for the
	 * reply menu at the same time. An exception partway through leaves the fields set so far in
	 * place.
	 */
	public void loadData(MailDBModel dbModel) {
		
		// parse database item

		if (dbModel == null) {
			return;
		}

		try {
			JSONObject emailContent = new JSONObject(dbModel.getMail_body());
			mailContent = new MailContent();
			fileAdapter.clear();
			fileAdapter.notifyDataSetChanged();

			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);

			titleView.setText(emailContent.getString("title"));
			// The time column holds epoch milliseconds as a string. It is formatted and cut to its
			// first 16 characters.
			String date = MailConstants.getDateMilliFormat(new Date(Long.parseLong(dbModel.getTime())));
			timeView.setText(date.substring(0,16));
			// The sender line shows the signed-in account's real name, not a value from the stored
			// row.
			String accoutName = MyOAApp.getInstance().getAccount().getRealName();
			sendView.setText(accoutName);


			webView.loadData(getHtmlData(emailContent.getString("contant")),
					"text/html;charset=UTF-8", null);

			List<User> toUsers = parseUser(emailContent.getJSONArray("to"));
			mailContent.setTo(toUsers);
			descView.setText(accoutName);
			receiveView.setText(getUsersName(toUsers));

			List<User> ccUsers = parseUser(emailContent.getJSONArray("cc"));
			if (ccUsers.size() == 0) {
				((ViewGroup) ccView.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup) ccView.getParent()).setVisibility(View.VISIBLE);
				ccView.setText(getUsersName(ccUsers));
			}
			mailContent.setCc(ccUsers);
			mailContent.setMsgContent(emailContent.getString("contant"));

			List<User> bccUsers = parseUser(emailContent.getJSONArray("bcc"));
			// Unlike setContentData, this path shows the bcc row when the stored mail has bcc
			// recipients.
			if (bccUsers.size() == 0) {
				((ViewGroup) mcView.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup) mcView.getParent()).setVisibility(View.VISIBLE);
				mcView.setText(getUsersName(bccUsers));
			}
			mailContent.setBcc(bccUsers);

			List<Attachment> attachArray = parseAttach(dbModel.getMail_attach());
			mailContent.setAttachments(attachArray);
			if (attachArray != null && attachArray.size() > 0) {
				if (attachArray.size() > 1) {
					fileView.setText(attachArray.size()
							+ getString(R.string.oa_attachment_count));
				} else {
					fileView.setText(attachArray.get(0).getName());
				}
				fileAdapter.clear();
				fileAdapter.addAll(attachArray);
			} else {
				fileAdapter.clear();
				fileView.setText(getString(R.string.oa_empty));
			}

			fileAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns null for an empty string. Otherwise each entry needs "name" and "size", while
	 * missing "url" or "local_url" become empty strings. attachClick and toSignFile test those
	 * empty strings to choose between the local and remote paths.
	 */
	private static List<Attachment> parseAttach(String attach) throws JSONException {
		List<Attachment> attachments = null;
		if (TextUtils.isEmpty(attach)) {
			attachments = null;
		} else {
			attachments = new ArrayList<Attachment>();
			JSONArray array = new JSONArray(attach);
			for (int i = 0; i < array.length(); i++) {
				Attachment attachment = new Attachment();
				JSONObject obj = array.getJSONObject(i);
				attachment.setName(obj.getString("name"));
				attachment.setSize(obj.getString("size"));
				attachment.setUrl(obj.has("url") ? obj.getString("url") : "");
				attachment.setLocalPath(obj.has("local_url") ? obj
						.getString("local_url") : "");
				attachments.add(attachment);
			}
		}
		return attachments;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is treated as a completed signing.
		if (resultCode != Activity.RESULT_CANCELED) {
			// Code 3024 is returned by the signing activity. A non-empty "path" extra opens the
			// mail editor with that path.
			switch (requestCode) {
			case 3024:
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent(getActivity(), MailEditActivity.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	}

}
