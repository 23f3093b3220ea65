/*
 * Collects settings for the mail screens: numeric type codes, server URLs, HTML templates built
 * from assets, a mapping from file name to icon, and date formatting. The URL methods prefix a
 * path to Constant.MAIL_BASE_URL() on every call, and several of them leave %s placeholders for
 * the caller to fill with String.format. The template methods read assets through getFromAssets,
 * which turns any read failure into an empty string, so each of them returns "" when its asset
 * cannot be read. getForwardHtml wraps the original mail and then passes the result through
 * getMailSendHtml. All date formatting shares one SimpleDateFormat under a lock.
 */
package cn.com.quarelor.oa.mail;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MailConstants {

    /**
     * MAIL_TYPE_* and TYPE_MAIL_* are two separate code sets that both start at 0, so their values
     * overlap and a value from one set must not be read as the other.
     */
    public final static int MAIL_TYPE_REC = 0;
    public final static int MAIL_TYPE_SENT = 1;
    public final static int MAIL_TYPE_DRAFT = 2;
    public final static int MAIL_TYPE_TRASH = 3;
    public final static int TYPE_MAIL_SIMPLE = 0;
    public final static int TYPE_MAIL_FORWARD = 1;
    public final static int TYPE_MAIL_REPLY = 2;
    public final static int TYPE_MAIL_REPLY_ALL = 3;
    public static final int TYPE_MAIL_DRAFT = 4;
    /**
     * Unlike the methods below, this field is built once when the class loads, so it keeps
     * whatever MAIL_BASE_URL() returned at that moment.
     */
    public static final String READ_MAIL_URL= Constant.MAIL_BASE_URL()+"mail4m_toReadMail4Mobile.do";
    /**
     * The returned pattern has two %s slots, filled in order with userId and then siteId.
     */
    public final static String PERSON_MAIL(){
        return Constant.MAIL_BASE_URL()+"departmentTree_showDepts4M.do?userId=%s&siteId=%s";
    }
    public final static String SEND_MAIL(){
        return Constant.MAIL_BASE_URL()+"mail4m_saveMail.do";
    }
    public final static String MAIL_ATTACH_URL(){
        // Returns the bare base URL with no path appended.
        return  Constant.MAIL_BASE_URL();
    }
    public final static String MAIL_LIST(){
        return Constant.MAIL_BASE_URL()+"mail4m_getMailList.do";
    }
    public final static String MAIL_CONTENT_DETAIL(){
        return Constant.MAIL_BASE_URL()+"mail4m_getContentOfMail.do";
    }
    public final static String MAIL_LIST_COUNT(){
        return Constant.MAIL_BASE_URL()+"settings_getMailCount.do?userId=%s&siteId=%s";
    }
    public final static String UPLOAD_FILE(){
        return Constant.MAIL_BASE_URL()+"attachment_uploadAtt4M.do?uploadfilename=%s";
    }
    public final static String DELETE_MAIL(){
        return Constant.MAIL_BASE_URL()+"mail4m_setMailToDeleted.do";
    }
    public final static String DELETE_RECYCLE_MAIL(){
        return Constant.MAIL_BASE_URL()+"mail4m_deleteMail.do";
    }
    public final static String MAIL_STATE_URL(){
        return Constant.MAIL_BASE_URL() + "mail_toQueryDetails.do?messageId=%s";
    }
    public final static String REVERT_MAIL(){
        return Constant.MAIL_BASE_URL()+"mail4m_revertMail.do";
    }
    public final static String OFFICE_TO_PDF(){
        return Constant.MAIL_BASE_URL()+"attachment_upload.do";
    }
    public final static String CONVERT_OFFICE_TO_PDF(){
        return Constant.MAIL_BASE_URL()+"attachment_convert.do?filepath=%s";
    }
    public final static String CHECK_OFFICE_TO_PDF(){
        return Constant.MAIL_BASE_URL()+"attachment_checkurl.do?filename=%s";
    }

    public static final int PAGE_SIZE = 10;

    public static final String STATE_ACTION = "cn.com.quarelor.mobileOffice_standard.mail_state_action";

    public static final int EDIT_TRUE = 3024;
    public static final int EDIT_FILE = 3025;
    /**
     * A single formatter is shared by every date method, and each call changes its pattern, so it
     * is only touched inside getDateFormat's lock.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat();



    /**
     * Reads a text asset into one string and returns "" on any exception, including a missing
     * asset; the readers are closed in finally either way.
     */
    private static String getFromAssets(Context context,String fileName){
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line terminators and nothing is added back, so lines are joined
            // directly: "<p>" then "hi" becomes "<p>hi".
            while((line = bufReader.readLine()) != null)
                sb.append(line);
            return sb.toString();
        } catch (Exception e) {
            return "";
        }finally{
            if (inputReader != null){
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null){
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    
    /**
     * 使用 mail/mail_send.html 模板，填入签名和原邮件内容
     */
    public static String getMailSendHtml(Context context,String oldMail,String sign){
        String string = getFromAssets(context,"mail/mail_send.html");
        // An empty or unreadable template returns "" before any placeholder is replaced.
        if (TextUtils.isEmpty(string))
            return "";
        else{
        	// String.replace changes every occurrence of the placeholder and throws
        	// NullPointerException if sign is null, so callers must pass a non-null signature.
        	string = string.replace("{OLD_MAIL_SIGN}", sign);
        	// A null or empty original mail clears the placeholder instead of inserting text.
        	if(TextUtils.isEmpty(oldMail))
        		string = string.replace("{OLDHTMLINFO}", "");
        	else
        		string = string.replace("{OLDHTMLINFO}", oldMail);
        	return string;
        }
    }
    /**
     * 使用 mail/forwarding_mail.html 模板包装原邮件，再套入发送模板
     */
    public static String getForwardHtml(Context context, String oldMail, String sign) {
        String string = getFromAssets(context,"mail/forwarding_mail.html");
        if (TextUtils.isEmpty(string))
            return "";
        else{ 
        	if(TextUtils.isEmpty(oldMail))
        		string = string.replace("{OLDMAIL}", "");
        	else
        		string = string.replace("{OLDMAIL}", oldMail);
        	// Replacing "{OLDMAIL}" first leaves "{OLDMAIL2}" intact, because the closing brace
        	// keeps the shorter token from matching inside it. That second placeholder is then
        	// always cleared.
        	string = string.replace("{OLDMAIL2}", "");
        	// The wrapped forward becomes the original-mail content of the send template, which
        	// also inserts the signature.
        	return getMailSendHtml(context, string,sign);
        }
    }
    
    public static String getReplyHtml(Context context){
        return "";
    }
   
    /**
     * Fills the draft template with the saved body only; no signature placeholder is replaced
     * here.
     */
    public static String getDraftHtml(Context context,String oldMail) {
        String string = getFromAssets(context,"mail/mail_send_caogao.html");
        if (TextUtils.isEmpty(string)){
            return "";
        }
        else{
        	if(TextUtils.isEmpty(oldMail))
        		string = string.replace("{OLDHTMLINFO}","");
        	else
        		string = string.replace("{OLDHTMLINFO}",oldMail);
            return string;
        	
        }
    }
    public static String getDraftHtml(Context context) { 
    	return "";
    }
    /**
     * 文件类型对应的图标
     */
    public static int getFileTypeImg(String fileName) {
        // Lower-casing makes the match case-insensitive, so "Report.XLSX" is checked as
        // "report.xlsx" and gets the Excel icon. The first matching branch wins. A null name
        // throws NullPointerException.
        fileName = fileName.toLowerCase();
        int resId = R.drawable.oa_mail_icon_unknown;
        // The suffix is matched without its dot, so a name such as "mydoc" with no extension still
        // matches "doc" and gets the Word icon.
        if (fileName.endsWith("jpg") || fileName.endsWith("png") || fileName.endsWith("jpeg") || fileName.endsWith("bmp") || fileName.endsWith("gif"))
            resId = R.drawable.oa_mail_icon_image;
        else if (fileName.endsWith("pdf"))
            resId = R.drawable.oa_mail_icon_pdf;
        else if (fileName.endsWith("true"))
            resId = R.drawable.oa_mail_icon_pdf;
        else if (fileName.endsWith("xls") || fileName.endsWith("xlsx"))
            resId = R.drawable.oa_mail_icon_excel;
        else if (fileName.endsWith("doc") || fileName.endsWith("docx"))
            resId = R.drawable.oa_mail_icon_word;
        else if (fileName.endsWith("ppt") || fileName.endsWith("pptx"))
            resId = R.drawable.oa_mail_icon_ppt;
        else if (fileName.endsWith("txt"))
            resId = R.drawable.oa_mail_icon_txt;
        else if (fileName.endsWith("zip"))
            resId = R.drawable.oa_mail_icon_zip;
        else if (fileName.endsWith("amr"))
            resId = R.drawable.oa_reocrd_icon;
        else if (fileName.endsWith("mp4") || fileName.endsWith("3gp"))
            resId = R.drawable.word_video_icon;
        return resId;
    }

    public synchronized static String getDateMinuteFormat(Date date) {
        String pattern = "yyyy-MM-dd HH:mm";
        return getDateFormat(date, pattern);
    }

    public synchronized static String getDateMilliFormat(Date date) {
        String pattern = "yyyy-MM-dd HH:mm:ss,SSS";
        return getDateFormat(date, pattern);
    }



    public synchronized static String getDateFormat(Calendar cal, String pattern) {
        // Formats the Calendar's current instant with the given pattern by delegating to the Date
        // overload.
        return getDateFormat(cal.getTime(), pattern);
    }

    public synchronized static String getDateFormat(Date date, String pattern) {
        // applyPattern and format must run under the same lock; otherwise another thread could
        // change the shared pattern between the two calls.
        synchronized (sdf) {
            sdf.applyPattern(pattern);
            String list = sdf.format(date);
            return list;
        }
    }
}
