/*
 * Opens, edits and saves documents: a blank or saved note, a PDF, or a packed .true file given by
 * local path or URL. prepare reads the intent's type and view extras and picks how to load the
 * content. Unpacking and reading run on background threads, and the reader view is bound on the UI
 * thread through handler to either a PageAdapter or a MuPDFPageAdapter. Once an adapter is bound,
 * showAttach fills recordLayout with the first page's attachments. Saving runs TrueZipUtil in an
 * AsyncTask behind a dialog that cannot be cancelled, and in most outcomes the activity then
 * finishes.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwActionMoreBuilder;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;
import cn.com.quarelor.word.widget.RecordWidget;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrueActivity extends BaseActivity {

	/**
	 * Set for note content (blank page or mode 9); showSaveBtn checks it before pdfAdapter when
	 * adding a page.
	 */
	private PageAdapter adapter;
	/**
	 * Set for PDF content (a .pdf path or mode 10); closed in onDestroy.
	 */
	private MuPDFPageAdapter pdfAdapter;
	
	/**
	 * Intent extra "type", default 0: 0 opens a saved note folder or a blank page, 1 opens a file
	 * from the "url" extra; other values load nothing.
	 */
	private int type;

	@Override
	public void showSaveBtn() {
		super.showSaveBtn();
		// Read-only viewing keeps the add-page button hidden; viewFlag is assigned in prepare.
		if (!viewFlag) {
			findViewById(R.id.add_new).setVisibility(View.VISIBLE);
			findViewById(R.id.add_new).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							combine();
							new TwDialogBuilder(getActivity())
									.setTitle(R.string.oa_attention)
									.setMessage(R.string.oa_add_new_page)
									.setPositiveButton(R.string.oa_ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (adapter != null) {
														// A new page's id is the MD5 of the current time, so
														// two pages added within the same millisecond would
														// get the same id.
														adapter.addItem(new FileObject.ContentPage(
																TrueManager
																		.Md5String(String
																				.valueOf(System
																						.currentTimeMillis()))));
														adapter.notifyDataSetChanged();
														// Jumps to the page just added, the adapter's last
														// index (count 4 shows index 3).
														readerView
																.setDisplayedViewIndex(adapter
																		.getCount() - 1);
													} else if (pdfAdapter != null) {
														pdfAdapter.addItem(new FileObject.ContentPage(
																TrueManager
																		.Md5String(String
																				.valueOf(System
																						.currentTimeMillis()))));
														pdfAdapter
																.notifyDataSetChanged();
														readerView
																.setDisplayedViewIndex(pdfAdapter
																		.getCount() - 1);
													}
												}
											}).setNegativeButton(R.string.oa_cancel, null).create().show();
						}
					});
		}
	}

	@Override
	public void showAttach(final int page) {
		// Runs on the app executor because the loop below may block for a long time.
		MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
			public void run() {
				ShapeCache shapeCache = ToolBox.getInstance().getShapeCache(
						getHashId());
				// Pages are 1-based here but the cache is 0-based, so page 1 reads entry 0.
				int index = page - 1;
				final ShapesHistory finalHistory;
				ShapesHistory history = shapeCache.get(index);
				// 没有就等待
				if (history == null) {
					// Polls every 100 ms with no time limit, so the executor thread stays busy
					// until the page's drawing data is cached.
					while (shapeCache.get(index) == null) {
						try {
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					history = shapeCache.get(index);
				}

				if (history != null) {
					// 附件加载也要等到绘制加载完成
					while (shapeCache.get(index) == null) {
						try {
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					finalHistory = shapeCache.get(index);
					// Views can only be changed on the UI thread, so rebuilding the attachment
					// widgets is posted to handler.
					handler.post(new Runnable() {
						public void run() {
							recordLayout.removeAllViews();

							List<MoveAttach> attachs = finalHistory
									.getAttachShapes();
							// One shared listener opens the dialog for whichever widget was
							// tapped, using the history of this page.
							View.OnClickListener attachListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showAttachDialog(finalHistory, v);
								}
							};
							// 添加附件
							if (attachs.size() > 0) {
								for (MoveAttach attach : attachs) {
									RecordWidget widget = new RecordWidget(
											getApplicationContext(), attach,
											attachListener);
									recordLayout.addView(widget);
								}
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void prepare() {
		if (getIntent() != null) {
			// A saved note (fileObj type 1) is read from a folder named by its folder id under the
			// true-file path; any other object starts as a single blank page.
			type = getIntent().getIntExtra("type", 0);
			if (type == 0) {
				if (fileObj.getType() == 1) {
					final File folder = new File(FileUtil.getTurePath(),
							fileObj.getFolderId());
					if (!folder.exists()) {
						Utils.showToast(getString(R.string.oa_file_not_exist),
								this);
						finish();
						return;
					} else {
						// Reading the folder happens off the UI thread; readZipFile posts the view
						// setup back through handler.
						new Thread(new Runnable() {
							public void run() {
								// 读取内容文件
								try {
									readZipFile(folder);
								} catch (Exception e) {
									readError();
								}
							}
						}).start();
					}
				} else {
					List<FileObject.ContentPage> pages = new ArrayList<FileObject.ContentPage>();
					pages.add(new FileObject.ContentPage(TrueManager.Md5String(String
							.valueOf(System.currentTimeMillis()))));
					adapter = new PageAdapter(this, pages);
					pageTextView.setText("1/" + adapter.getCount());
					magnifiterViewGroup.initView(fileObj.getMode());
					readerView.setAdapter(adapter);
				}
			}
			
			if (type == 1) {
				final String pdfUrl = getIntent().getStringExtra("url");
				downloadPdf(pdfUrl);
			}
			// Read-only mode hides both the action bar and the slide bar; otherwise the save and
			// add-page controls are shown.
			viewFlag = getIntent().getBooleanExtra("view", false);
			if (viewFlag) {
				findViewById(R.id.actionBar).setVisibility(View.GONE);
				findViewById(R.id.slideBar).setVisibility(View.GONE);
			} else {
				showSaveBtn();
			}
		}
		// These two controls are hidden for every type; the early return for a missing folder
		// skips this, since the activity is finishing anyway.
		findViewById(R.id.form_edit).setVisibility(View.GONE);
		findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only PDF content holds a MuPDF-backed adapter that needs closing.
		if (pdfAdapter != null) {
			pdfAdapter.close();
		}
	}
	
	private void downloadPdf(final String pdfUrl) {
		if (TextUtils.isEmpty(pdfUrl)) {
			Utils.showToast(getString(R.string.oa_file_not_exist),
					this);
			finish();
		} else {
			// The url extra may already be a local file path; only if no such file exists is it
			// treated as a remote address.
			final File trueFile = new File(pdfUrl);
			// 如果本地文件存在
			if (trueFile.exists()) {
				fileObj.setTempFile(trueFile.getAbsolutePath());
				initPdf();
			} else {
				// The download name is the text after the last slash: "dir/sub/a.pdf" gives
				// "a.pdf"; with no slash lastIndexOf returns -1 and the whole string is used.
				String fileName = pdfUrl.substring(
						pdfUrl.lastIndexOf("/") + 1,
						pdfUrl.length());
				final File downloadFile = new File(
						FileUtil.getBasePath(), fileName);
				// 本地没有就去下载
				if (!downloadFile.exists()) {
					FileItem fileItem = new FileItem();
					fileItem.setPath(pdfUrl);
					fileItem.setFileType(2);
					new TwDownloadDialogBuilder(this)
							.setFinishListener(
									new DownloadCallback() {

										@Override
										public void downloadFinish(
												FileItem fileItem) {
											// The dialog can report success without the file being
											// there, so it is checked before parsing.
											if (downloadFile
													.exists()) {
												fileObj.setTempFile(downloadFile
														.getAbsolutePath());
												initPdf();
											} else {
												finish();
												readError();
											}
										}

										@Override
										public void downloadFail(
												FileItem fileItem) {
											finish();
										}

										@Override
										public void cancelDownload() {
											finish();
										}
									})
							.setTitle(R.string.oa_downloading)
							.setData(fileItem).create()
							.show();
				} else {
					fileObj.setTempFile(downloadFile
							.getAbsolutePath());
					initPdf();
				}
			}
		}
	}
	
	@Override
	protected void onBack() {
		super.onBack();
		// Saved notes are written back before closing; other content closes without saving.
		if (fileObj.getType() == 1) {
			saveNote();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through onBack so saving happens, and returning true stops the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveNote() {
		final Dialog saveDialog = new TwDialogBuilder(this)
				.setTitle(R.string.oa_attention).setMessage(R.string.word_saving)
				.setRotate().setCancelable(false).create();
		saveDialog.show();
		AsyncTask<Object, Void, String> saveTask = new AsyncTask<Object, Void, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// Any exception leaves the result empty, which onPostExecute treats as a failed
				// save.
				String s = "";
				try {
					s = TrueZipUtil.saveTrueFile(getHashId(), fileObj.getFolderId());
				} catch (Exception e) {
				}
				return s;
			}

			protected void onPostExecute(String result) {
				if (saveDialog.isShowing()) {
					saveDialog.dismiss();
				}
				if (TextUtils.isEmpty(result)) {
					Utils.showToast(
							getString(R.string.oa_file_save_fail),
							getActivity());
				}
				// The activity finishes even after a failed save; the toast is the only sign of
				// failure.
				finish();
			};
		};
		saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void saveTrue() {
		// A new document is zipped into a .true file; on success its path goes back to the caller
		// with result code 1, and on failure the activity stays open so the user can retry.
		if (fileObj.getType() == 1) {
			saveNote();
		} else {
			final Dialog saveDialog = new TwDialogBuilder(this)
					.setTitle(R.string.word_to_save).setMessage(R.string.word_saving)
					.setRotate().setCancelable(false).create();
			saveDialog.show();
			AsyncTask<Object, Void, String> saveTask = new AsyncTask<Object, Void, String>() {

				@Override
				protected String doInBackground(Object... params) {
					String s = "";
					try {
						s = TrueZipUtil.zipTrueFile(getHashId());
					} catch (Exception e) {
					}
					return s;
				}

				protected void onPostExecute(String result) {
					if (saveDialog.isShowing()) {
						saveDialog.dismiss();
					}
					if (!TextUtils.isEmpty(result)) {
						Intent intent = new Intent();
						intent.putExtra("path", result);
						setResult(1, intent);
						finish();
					} else {
						Utils.showToast(
								getString(R.string.oa_gen_true_fail),
								getActivity());
					}
				};
			};
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void initPdf() {
		final String pdfPath = fileObj.getTempFile();
		// 如果是true文件
		if (pdfPath.toLowerCase().endsWith(".true")) {
			Utils.showToast(getString(R.string.oa_parse_true),
					this);
			MyOAApp.getInstance().getExcutorService()
					.execute(new Runnable() {
						public void run() {
							File file = new File(pdfPath);
							try {
								FileObject fileObject = ToolBox
										.getInstance()
										.getFileObject();
								// The folder id and the unpack folder both use the MD5 of the file
								// name, so reopening the same name reuses the same folder.
								fileObject.setFolderId(Md5
										.encode(file.getName()));
								File zipFile = TrueZipUtil
										.unZipTrueFile(file,
												Md5.encode(file.getName()));
								readZipFile(zipFile);
							} catch (Exception e) {
								e.printStackTrace();
								// The failure toast and finish run on the UI thread because this
								// code is on an executor thread.
								handler.post(new Runnable() {

									@Override
									public void run() {
										Utils.showToast(
												getString(R.string.oa_parse_true_fail),
												getActivity());
										finish();
									}
								});
							}
						}
					});
		} else if (pdfPath.toLowerCase().endsWith(".pdf")) {
			// Plain PDFs are read directly with MuPDF on the calling thread.
			MuPDFCore core;
			try {
				magnifiterViewGroup.initView(fileObj
						.getMode());
				core = new MuPDFCore(this,
						fileObj.getTempFile());
				SplitePdf splitePdf = new SplitePdf();
				splitePdf.appendPdf(core, "", false);
				pdfAdapter = new MuPDFPageAdapter(this,
						splitePdf);
				int count = pdfAdapter.getCount();
				// Saved pages can outnumber the PDF's pages (for example pages added in this
				// screen); with 3 PDF pages and 5 saved pages, the count becomes 5 so the extra
				// pages stay reachable.
				if (ToolBox
						.getInstance()
						.getFileObject()
						.getPages() != null
						&& count < ToolBox
								.getInstance()
								.getFileObject()
								.getPages().size()) {
					count = ToolBox.getInstance()
							.getFileObject().getPages()
							.size();
					pdfAdapter.setCount(count);
				}
				pageTextView.setText("1/"
						+ pdfAdapter.getCount());
				readerView.setAdapter(pdfAdapter);
				showAttach(1);
				showSaveBtn();
			} catch (Exception e1) {
				readError();
			}
		}
	}

	/**
	 * Parses the content on the calling background thread, then posts the view setup so that the
	 * adapters and views are only touched on the UI thread.
	 */
	private void readZipFile(File zipFile) throws Exception {
		TrueZipUtil.readContentFile(zipFile);
		handler.post(new Runnable() {
			public void run() {
				FileObject obj = ToolBox.getInstance()
						.getFileObject();
				magnifiterViewGroup.initView(obj
						.getMode());
				// Mode, pages and temp file are taken from the ToolBox FileObject after
				// readContentFile returns; mode 10 is shown as a PDF from that temp file, and any
				// other mode fails.
				if (obj.getMode() == 9) {// 如果是便签
					adapter = new PageAdapter(getActivity(), obj.getPages());
					pageTextView.setText("1/" + adapter.getCount());
					readerView.setAdapter(adapter);
					showSaveBtn();
					showAttach(1);
				} else if (obj.getMode() == 10) {
					try {
						MuPDFCore core = new MuPDFCore(
								getActivity(),
								obj.getTempFile());
						SplitePdf splitePdf = new SplitePdf();
						splitePdf.appendPdf(core, "", false);
						pdfAdapter = new MuPDFPageAdapter(
								getActivity(), splitePdf);
						int count = pdfAdapter.getCount();
						if (ToolBox
								.getInstance()
								.getFileObject()
								.getPages() != null
								&& count < ToolBox
										.getInstance()
										.getFileObject()
										.getPages()
										.size()) {
							count = ToolBox
									.getInstance()
									.getFileObject()
									.getPages().size();
							pdfAdapter.setCount(count);
						}
						pageTextView.setText("1/"
								+ pdfAdapter.getCount());
						readerView.setAdapter(pdfAdapter);
						showSaveBtn();
						showAttach(1);
					} catch (Exception e) {
						Utils.showToast(
								getString(R.string.oa_parse_true_fail),
								getActivity());
						finish();
					}
				} else {
					Utils.showToast(getString(R.string.oa_parse_true_fail),
							getActivity());
					finish();
				}
			}
		});
	}

	/**
	 * Can be called from any thread because the toast and exit are posted to the UI thread; it
	 * shuts down the whole app through MyApplication.exit, not just this screen.
	 */
	private void readError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(TrueActivity.this, getString(R.string.oa_read_file_error),
						Toast.LENGTH_SHORT).show();
				MyApplication.exit();
			}
		});
	}

	@Override
	protected void addMoreListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// combine() runs before the menu opens, as it does before the add-page dialog.
				combine();

				new TwActionMoreBuilder(getActivity())
						.bindAction(new TwActionMoreBuilder.ActionMore() {

							public AdapterView.OnItemClickListener getItemListener() {
								return new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The positions match the order of getItems: 0 audio, 1
										// video, 2 picture.
										switch (position) {
										case 0:
											toRecord();
											break;
										case 1:
											toVideo();
											break;
										case 2:
											pickImage();
										}
									}
								};
							}

							@Override
							public String[] getItems() {
								return new String[] { getString(R.string.oa_audio),
										getString(R.string.oa_video),
										getString(R.string.oa_picture) };
							}

							@Override
							public String getTitle() {
								return null;
							}

							@Override
							public int getDrawable() {
								return 0;
							}
						}).showAsDropDown(v);
			}
		});
	}

	private void pickImage() {
		new TwDialogBuilder(this)
				.setTitle(R.string.word_add_pic)
				.setItems(new String[] { getString(R.string.word_albrum), getString(R.string.oa_camera) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the album entry; any other index opens the camera.
								if (which == 0) {
									doPickPhotoFromGallery();
								} else {
									doTakePhoto();
								}
							}
						}).create().show();
	}

}
