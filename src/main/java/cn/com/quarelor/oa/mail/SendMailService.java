/*
 * Sends outgoing mail through the server and keeps a local outbox record of each attempt. A send
 * first stores the mail through saveBeginMail, then uploads any attachment that has no server path
 * yet, adds the returned attachment entries to the JSON body, and posts the body with toSendMail.
 * When the post finishes, saveToSendMail rewrites the same record with the outcome, and broadcasts
 * and toast activities report the result. Sends run on the shared cached pool of a lazily created
 * singleton. saveDraft stores a draft record in the same format without sending anything.
 */
package cn.com.quarelor.oa.mail;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.word.util.FileUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发邮件的Service
 */
public class SendMailService {

    /**
     * Shared instance that getInstance hands out; destroy clears it so the next call builds a new
     * one.
     */
    private static SendMailService instance;

    /**
     * A cached pool gives each queued send its own worker thread, creating threads as needed, so
     * callers never block on database or network work.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    private SendMailService() {

    }

    /**
     * Already queued sends still run after shutdown. The next getInstance builds a new service
     * with a fresh pool.
     */
    public void destroy() {
        threadPool.shutdown();
        instance = null;
    }

    /**
     * Creates the service on first use, and again after destroy has reset instance to null.
     */
    public static SendMailService getInstance() {
        if (instance == null) {
            instance = new SendMailService();
        }
        return instance;
    }

    /**
     * 真正发送邮件
     */
    private void toSendMail(final JSONObject obj, final List<MailContent.AttachFile> attachFiles, final MailDBModel dbModel) {
        try {
            OkHttpUtils.getInstance();
            // Posts the whole mail JSON, including any attach array added by the attachment path,
            // as the request body; the handler's callbacks decide the outcome and update the
            // record.
            OkHttpUtils.postString().url(MailConstants.SEND_MAIL()).content(obj.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // Success is a substring test, so any response text that contains "success"
                    // counts as a sent mail and saves the record with send flag 2.
                    if (result.contains("success")) {
                        saveToSendMail(attachFiles, obj, 2, dbModel);
                        Intent intent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
                        intent.putExtra("model", R.drawable.oa_mail_icon_sent);
                        MyOAApp.getInstance().getAPP().sendBroadcast(intent);
                        intent = new Intent("cn.com.quarelor.oa.toast");
                        intent.putExtra("msg", MyOAApp.getInstance().getAPP().getString(R.string.oa_mail_send_success));
                        // The toast is started as an activity from the application object, so it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyOAApp.getInstance().getAPP().startActivity(intent);
                        intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                        MyOAApp.getInstance().getAPP().sendBroadcast(intent);

                    } else {
                        // Any other response text is treated as a failure: the record is saved
                        // with send flag 1 and sendFail notifies the UI.
                        saveToSendMail(attachFiles, obj, 1, dbModel);
                        sendFail();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // A transport error takes the same path as a failed response.
                    saveToSendMail(attachFiles, obj, 1, dbModel);
                    sendFail();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 无附件的发送
     */
    public void sendMail(final JSONObject obj) {
        // The record is saved before any network call, so the mail appears in the outbox even if
        // sending fails; a null model means saving failed, and then nothing is sent.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                MailDBModel model = saveBeginMail(null, obj);
                if (model != null) {
                    toSendMail(obj, null, model);
                }
            }
        });
    }

    private void sendFail() {
        //发送状态给activity，去更新listview条目的数据
        Intent intent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
        // A state of -1 tells listeners the send failed, while the success path sends a drawable
        // resource under "model" instead.
        intent.putExtra("state", -1);
        MyOAApp.getInstance().getAPP().sendBroadcast(intent);
        intent = new Intent("cn.com.quarelor.oa.toast");
        intent.putExtra("msg", MyOAApp.getInstance().getAPP().getString(R.string.oa_mail_send_fail));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyOAApp.getInstance().getAPP().startActivity(intent);
    }

    /**
     * 发送邮件
     */
    public void sendMail(String attachs, JSONObject map) {
        try {
            if (TextUtils.isEmpty(attachs)) {
                // A null or empty attachment string falls back to the no-attachment send.
                sendMail(map);
            } else {
                // Each array element must have "name" and "size", or getString/getLong throws, the
                // catch below swallows it, and no mail is sent. A missing "url" becomes "", which
                // makes the attachment path upload the file from "local_url".
                JSONArray arr = new JSONArray(attachs);
                MailContent.AttachFile file;
                List<MailContent.AttachFile> attachs_ = new ArrayList<>();
                JSONObject obj;
                for (int i = 0; i < arr.length(); i++) {
                    file = new MailContent.AttachFile();
                    obj = arr.getJSONObject(i);
                    file.setName(obj.getString("name"));
                    file.setFileSize(obj.getLong("size"));
                    file.setServerPath(obj.has("url") ? obj.getString("url") : "");
                    file.setPath(obj.has("local_url") ? obj.getString("local_url") : "");
                    attachs_.add(file);
                }
                sendMail(attachs_, map);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 有附件的发送
     */
    public void sendMail(final List<MailContent.AttachFile> attachFiles, final JSONObject obj)
    {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The record is stored first with the attachment list as given, before any
                    // upload, so it holds the server paths known at that moment.
                    final MailDBModel model = saveBeginMail(attachFiles, obj);
                    if (model != null)
                    {
                        JSONArray attachList = new JSONArray();// 附件内容

                        int i = 0;
                        JSONObject item;
                        // Example: attachments A (server path set) and B (none) give A's stored
                        // entry at index 0 and B's upload result at index 1; attachCount then
                        // becomes "2".
                        for (MailContent.AttachFile attachFile : attachFiles) {
                            if (!TextUtils.isEmpty(attachFile.getServerPath())) {
                                item = new JSONObject();
                                item.put("name", attachFile.getName());
                                item.put("size", attachFile.getFileSize());
                                item.put("url", attachFile.getServerPath());
                                attachList.put(i, item);
                            } else {
                                // Uploads one file at a time. The first failed upload marks the
                                // send as failed, reports it and abandons the rest of the send.
                                JSONObject jobj = upload(attachFile);
                                if (jobj == null) {
                                    saveToSendMail(attachFiles, jobj, 1, model);
                                    sendFail();
                                    return;
                                } else {
                                    attachList.put(i, jobj);
                                    // The new server path is written back onto the attachment, so
                                    // the record saved after the send contains the uploaded URL.
                                    attachFile.setServerPath(jobj.getString("url"));
                                }
                            }
                            i++;
                        }

                        // The attach and attachCount keys are only added when at least one entry
                        // exists; attachCount is sent as a string.
                        if (attachList.length() > 0) {
                            obj.put("attach", attachList);
                            obj.put("attachCount", String.valueOf(attachList.length()));
                        }
                        toSendMail(obj, attachFiles, model);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传附件
     */
    private JSONObject upload(MailContent.AttachFile attachFile) {
        HttpURLConnection conn = null;
        FileInputStream fin = null;
        InputStream in = null;
        JSONObject resultObj = null;

        try {

            // The file name is URL-encoded as UTF-8 and formatted into the upload address, so "a
            // b.txt" becomes "a+b.txt".
            URL url = new URL(String.format(MailConstants.UPLOAD_FILE(), URLEncoder.encode(attachFile.getName(), "UTF-8")));
            // https 连接使用系统默认的证书与主机名校验
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(1000 * 30);
            conn.setConnectTimeout(1000 * 30);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // The request body is the raw bytes of the local file at getPath.
            OutputStream out = conn.getOutputStream();
            File founder = new File(attachFile.getPath());
            fin = new FileInputStream(founder);
            int size;
            byte[] buffer = new byte[1024 * 4];
            // Copies the local file into the request body 4 KB at a time, using a buffer of its own.
            while ((size = fin.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            out.flush();
            in = conn.getInputStream();
            // Only a 200 response whose JSON contains "filePath" yields a result. Anything else,
            // including a thrown exception, returns null, and the caller treats that as a failed
            // upload.
            if (conn.getResponseCode() == 200) {
                out.close();
                String result = FileUtil.readStringFromInputStream(in);
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("filePath")){
                    resultObj = new JSONObject();
                    resultObj.put("name", attachFile.getName());
                    // The size recorded comes from the local file length, not from the
                    // attachment's stored size.
                    resultObj.put("size", founder.length());
                    resultObj.put("url", jobj.getString("filePath"));
                }
            } else {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, closing the connection and both streams even
            // after an exception.
            if (conn != null) {
                conn.disconnect();
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return resultObj;
    }

    /**
     * 无论成功或失败，保存本次发送的邮件到本地
     */
    private void saveToSendMail(List<MailContent.AttachFile> attachFiles,
                                JSONObject obj, int sendFlag, MailDBModel model) {

        // 判断附件内容是否存在
        try {
            // The attachment column is only overwritten when a list is given; otherwise the value
            // that saveBeginMail stored stays.
            if (attachFiles != null && attachFiles.size() > 0)
            {
                // 添加附件内容
                JSONArray attchArray = new JSONArray();
                JSONObject attchJsonItem = null;
                int i = 0;
                for (MailContent.AttachFile attachFile : attachFiles)
                {
                    attchJsonItem = new JSONObject();
                    attchJsonItem.put("name", attachFile.getName());
                    attchJsonItem.put("size", attachFile.getFileSize());
                    attchJsonItem.put("url", attachFile.getServerPath());
                    attchJsonItem.put("local_url", attachFile.getPath());
                    attchArray.put(i, attchJsonItem);
                    i++;
                }

                model.setMail_attach(attchArray.toString());
            }

            // Only flag 2 is treated as success: it sets mode flag 1 and send flag 2. Every other
            // value records send flag 1.
            if (sendFlag == 2)
            {
                model.setMode_flag(1);
                model.setSend_flag(2);
            }
            else
            {
                model.setSend_flag(1);
            }

            //存入发件箱
            model.save();
        } catch (Exception e) {

        }
    }

    /**
     * 保存即将发送的邮件内容并且发送广播更新发件箱列表
     *
     * @return 返回存入数据库的对象，失败时为 null
     */
    private MailDBModel saveBeginMail(List<MailContent.AttachFile> attachFiles, JSONObject mailBody) {
        MailDBModel model = null;
        try {
            //附件列表
            String attachString = "";
            if (attachFiles != null && attachFiles.size() > 0) {
                // 添加附件内容

                JSONArray attchArray = new JSONArray();
                JSONObject attchJsonItem = null;
                int i = 0;
                for (MailContent.AttachFile attachFile : attachFiles) {
                    attchJsonItem = new JSONObject();
                    attchJsonItem.put("name", attachFile.getName());
                    attchJsonItem.put("size", attachFile.getFileSize());
                    attchJsonItem.put("url", attachFile.getServerPath());
                    attchJsonItem.put("local_url", attachFile.getPath());
                    attchArray.put(i, attchJsonItem);
                    i++;
                }

                attachString = attchArray.toString();
            }

            model = new MailDBModel();
            // The mail body must contain "title" and "contant", or getString throws and the catch
            // returns null.
            model.setMail_title(mailBody.getString("title"));
            model.setMail_attach(attachString);
            model.setMail_body(mailBody.toString());
            // A new outbox record starts with send flag 0 and mode flag 0, and the later save
            // after the send updates it.
            model.setSend_flag(0);
            model.setMode_flag(0);
            model.setUserId(MyOAApp.getInstance().getAccount().getUserId());
            model.setTime(String.valueOf(System.currentTimeMillis()));
            String content = mailBody.getString("contant");
            // The description keeps at most the first 200 characters, so a 250-character body is
            // cut to 200.
            if (content.length() > 200) {
                content = content.substring(0, 200);
            }
            model.setMail_desc(content);
            //存入发件箱
            model.save();

            //初始发送邮件状态,准备发送
            Intent intent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
            intent.putExtra("model", R.drawable.oa_mail_icon_send);
            MyOAApp.getInstance().getAPP().sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure, whether in reading the JSON or in saving, yields null, and the caller
            // then skips the send.
            model = null;
        }
        return model;
    }

    /**
     * 保存草稿
     */
    public void saveDraft(List<MailContent.AttachFile> attachFiles, JSONObject mailBody, long mId) {
        // 判断附件内容是否存在
        try {
            //附件列表
            String attachString = "";
            // Builds the same attachment JSON, with name, size, url and local_url, that the outbox
            // records use.
            if (attachFiles != null && attachFiles.size() > 0) {
                // 添加附件内容

                JSONArray attchArray = new JSONArray();
                JSONObject attchJsonItem = null;
                int i = 0;
                for (MailContent.AttachFile attachFile : attachFiles) {
                    attchJsonItem = new JSONObject();
                    attchJsonItem.put("name", attachFile.getName());
                    attchJsonItem.put("size", attachFile.getFileSize());
                    attchJsonItem.put("url", attachFile.getServerPath());
                    attchJsonItem.put("local_url", attachFile.getPath());
                    attchArray.put(i, attchJsonItem);
                    i++;
                }

                attachString = attchArray.toString();
            }

            MailDBModel model = new MailDBModel();
            model.setMail_title(mailBody.getString("title"));
            model.setMail_attach(attachString);
            model.setMail_body(mailBody.toString());
            model.setSend_flag(0);
            // Mode flag 2 marks a draft, unlike the 0 and 1 that the send paths write.
            model.setMode_flag(2);
            model.setUserId(MyOAApp.getInstance().getAccount().getUserId());
            model.setTime(String.valueOf(System.currentTimeMillis()));
            String content = mailBody.getString("contant");
            if (content.length() > 200)
            {
                content = content.substring(0, 200);
            }
            model.setMail_desc(content);
            // A positive mId gives the new model the id of an existing draft. Zero or a negative
            // value leaves the id unset.
            if (mId > 0) {
                model.mId = mId;
            }
            //存入草稿箱
            model.save();
        } catch (Exception e) {

        }
    }

}
