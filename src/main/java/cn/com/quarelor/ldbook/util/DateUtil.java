/*
 * Formats and parses message times with shared SimpleDateFormat instances, and turns stored
 * message records into rows for the conversation list and the chat view. convertChatRow walks a
 * conversation's messages and drops repeated ids. It inserts a time header row whenever more than
 * three minutes have passed since the current header, comparing minute-precision strings from
 * msgTime through getIntervalTime. It then maps each message type to an item class, and
 * convertMixMsg splits type 6 content into text and image items. Other helpers build relative
 * "time ago" and duration labels, short carrier labels and index letters from string resources,
 * delete a message's local files, and resolve a content Uri to a file path.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	/**
	 * Has no fixed pattern: getDateFormat applies one before every format call, so the pattern
	 * must be applied and used inside one locked block.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Minute precision. Header times and getIntervalTime both rely on this exact form, so changing
	 * it changes how headers are grouped.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * Second precision. getDateTime parses with it, so input strings must match this pattern.
	 */
	public static final SimpleDateFormat dateFormatTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 时间格式为 yyyy-MM-dd HH:mm
	 */
	public static String formatTime(long msgTime) {
		// Formats millisecond epoch time in the device's default time zone.
		return dateFormat.format(new Date(msgTime));
	}

	/**
	 * 消息日期时间 带秒数
	 */
	public static String formatTimes(long msgTime) {
		return dateFormatTime.format(new Date(msgTime));
	}

	public static String currentTime(){
		return dateFormat.format(new Date());
	}

	public static String msgCurrentTime(){
		return dateFormatTime.format(new Date());
	}
	public static long getDateTime(String dateTime){
		try {
			// If the string does not match yyyy-MM-dd HH:mm:ss, ParseException is swallowed and
			// the current time is returned instead of an error.
			return dateFormatTime.parse(dateTime).getTime();
		} catch (ParseException e) {
		}
		return new Date().getTime();
	}

	/**
	 * Checks the three resource strings in order, and the first one contained in addr picks the
	 * label; an address matching none gets the generic dh label. Needs the MyApp context to be set
	 * up.
	 */
	public static String getShort(String addr){
		if(addr.contains(MyApp.getContext().getResources().getString(R.string.dx))){
			return MyApp.getContext().getResources().getString(R.string.dxdh);
		}
		if(addr.contains(MyApp.getContext().getResources().getString(R.string.lt))){
			return MyApp.getContext().getResources().getString(R.string.ltdh);
		}
		if(addr.contains(MyApp.getContext().getResources().getString(R.string.yd))){
			return MyApp.getContext().getResources().getString(R.string.yddh);
		}
		return MyApp.getContext().getResources().getString(R.string.dh);
	}
	public static String formatTime(String examTime) {

		if (TextUtils.isEmpty(examTime)) {
			return "";
		} else {
			// The input must contain a colon; otherwise lastIndexOf gives -1 and substring throws.
			// For example, "12:30:45" becomes "12:30".
			int index = examTime.lastIndexOf(":");
			return examTime.substring(0, index);
		}
	}

	public static String msgTime(long msgTime) {
		// DateFormat.format(Object) treats the Long as epoch millis, so this gives the same
		// yyyy-MM-dd HH:mm string as formatTime(long); convertChatRow uses it for headers and item
		// times.
		return dateFormat.format(msgTime);
	}

	public synchronized static String getDateSecondFormat() {
		Calendar cal = Calendar.getInstance();
		// Produces a 14-digit yyyyMMddHHmmss string for the current moment.
		return getDateSecondFormat(cal);
	}

	public synchronized static String getDateSecondFormat(Calendar cal) {
		String pattern = "yyyyMMddHHmmss";
		return getDateFormat(cal, pattern);
	}

	public synchronized static String getDateFormat(Calendar cal, String pattern) {
		return getDateFormat(cal.getTime(), pattern);
	}

	public synchronized static String getDateFormat(Date date, String pattern) {
		// Locks on the class and on sdf, so that applyPattern and format run as one unit and no
		// other caller can swap the pattern in between.
		synchronized (DateUtil.sdf) {
			DateUtil.sdf.applyPattern(pattern);
			String str = DateUtil.sdf.format(date);
			return str;
		}
	}

	public static List<TalkerRow> convertTalkers(List<MessagePojo> pojos,
			Map<String, PersonPojo> nameMap,
			Map<String, TalkerRow> conversationRow) {
		// Builds one row per message and also stores it in conversationRow keyed by talker, so a
		// later message from the same talker replaces the earlier entry. nameMap must hold every
		// talker, or person is null and getUname fails.
		List<TalkerRow> rows = new ArrayList<TalkerRow>();
		for (MessagePojo pojo : pojos) {
			TalkerRow row = new TalkerRow();
			row.setLastMsg(pojo.getContent());
			row.setPid(pojo.getTalker());
			row.setTime(msgTime(pojo.getCreateTime()));
			row.setType(pojo.getMsgType());

			PersonPojo person = nameMap.get(pojo.getTalker());
			row.setUname(person.getUname());
			row.setName(person.getName());
			row.setIcon(person.getIcon());

			conversationRow.put(pojo.getTalker(), row);
			rows.add(row);
		}
		return rows;
	}

	public static List<ItemRow> convertMixMsg(MessagePojo pojo, String msgTime) {

		// end is the index just after the previous match. Text between matches becomes a type 0
		// SimpleMsgItem, and group 1 of each match becomes a type 1 ImageMsgItem.
		Matcher m = UtilsHelper.MSG_MIX_PATTERN.matcher(pojo.getContent());
		int end = 0;
		List<ItemRow> rows = new ArrayList<ItemRow>();
		while (m.find()) {
			if (m.start() != 0) {
				String textMessage = pojo.getContent().substring(end,
						m.start());
				// Text that is empty or only a single "\n" produces no row.
				if (!TextUtils.isEmpty(textMessage) && !textMessage.equals("\n")) {
					SimpleMsgItem msgItem = new SimpleMsgItem(textMessage,
							pojo.getTalker(), pojo.getIssend(), 0);

					msgItem.setHeadIcon(pojo.getIcon());
					msgItem.setrName(pojo.getName());
					msgItem.setTime(msgTime);
					msgItem.setSpeckId(pojo.getSender());
					msgItem.setId((pojo.getId()));
					msgItem.setSuccess(pojo.isSuccess());
					rows.add(msgItem);
				}
			}

			String imgMessage = m.group(1);
			end = m.end();
			// The group is split on a literal "||" into a thumbnail and a big image. A group
			// without "||" yields one part and produces no image row.
			String[] imgs = imgMessage.split("\\|\\|");
			if (imgs.length > 1) {
				ImageMsgItem msgItem = new ImageMsgItem(imgs[0],
						pojo.getTalker(), pojo.getIssend(), 1,
						pojo.getLocalPath());
				msgItem.setBigImg(imgs[1]);

				msgItem.setHeadIcon(pojo.getIcon());
				msgItem.setrName(pojo.getName());
				msgItem.setTime(msgTime);
				msgItem.setSpeckId(pojo.getSender());
				msgItem.setId((pojo.getId()));
				msgItem.setSuccess(pojo.isSuccess());
				rows.add(msgItem);
			}
		}

		// The text after the last match, or the whole content if nothing matched, becomes a final
		// text item under the same empty and newline rules.
		String textMessage = pojo.getContent().substring(end);
		if (!TextUtils.isEmpty(textMessage) && !textMessage.equals("\n")) {
			SimpleMsgItem msgItem = new SimpleMsgItem(textMessage,
					pojo.getTalker(), pojo.getIssend(), 0);

			msgItem.setHeadIcon(pojo.getIcon());
			msgItem.setrName(pojo.getName());
			msgItem.setTime(msgTime);
			msgItem.setSpeckId(pojo.getSender());
			msgItem.setId((pojo.getId()));
			msgItem.setSuccess(pojo.isSuccess());
			rows.add(msgItem);
		}
		return rows;
	}

	public static List<ItemRow> convertChatRow(List<MessagePojo> pojos,
			ItemRow lastItemRow) {
		List<ItemRow> itemRows = new ArrayList<ItemRow>();
		// Duplicate ids are detected only within this call; the first message with an id wins.
		Map<Long, Boolean> cacheMap = new HashMap<Long, Boolean>();
		for (MessagePojo pojo : pojos) {

			// 检测数据是否重复
			if (cacheMap.containsKey(pojo.getId())) {
				continue;
			} else {
				cacheMap.put(pojo.getId(), true);
			}

			ItemRow msgItem = null;

			String msgTime = msgTime(pojo.getCreateTime());
			// With no previous row, the first message always opens a header. After that, a new
			// header opens only when the gap to the current header's time exceeds 3 minutes: with
			// a header at 10:00, a message at 10:03 gives 3 and joins it, while 10:04 gives 4 and
			// starts a new header. If either string fails to parse, getIntervalTime returns -1 and
			// no header is added.
			if (lastItemRow == null) {
				lastItemRow = new ItemRow(msgTime);
				itemRows.add(lastItemRow);
			} else {
				if (DateUtil.getIntervalTime(lastItemRow.getTime(), msgTime) > 3) {
					lastItemRow = new ItemRow(msgTime(pojo.getCreateTime()));
					itemRows.add(lastItemRow);
				}
			}

			// Each listed type either assigns msgItem or continues. A type not listed leaves
			// msgItem null when the shared setters below run.
			switch (pojo.getMsgType()) {
			case 0:
			case 7:
			case 8:
			case 10:
			case 12:
			case 59:
				msgItem = new SimpleMsgItem(pojo.getContent(),
						pojo.getTalker(), pojo.getIssend(), pojo.getMsgType());
				break;
			case 1:
				msgItem = new ImageMsgItem(pojo.getContent(), pojo.getTalker(),
						pojo.getIssend(), pojo.getMsgType(),
						pojo.getLocalPath());
				((ImageMsgItem) msgItem).setBigImg(pojo.getFilePath());
				break;
			case 2:
				msgItem = new RecordMsgItem(pojo.getContent(),
						pojo.getTalker(), pojo.getIssend(), pojo.getMsgType(),
						pojo.getFilePath());
				break;
			case 3:
				// A type 3 message with empty content is skipped entirely: no item is added,
				// although a header may already have been added.
				if (!TextUtils.isEmpty(pojo.getContent())) {
					msgItem = new FileMsgItem(pojo.getContent(),
							pojo.getTalker(), pojo.getIssend(),
							pojo.getMsgType(), pojo.getFilePath(),
							pojo.isUploadflag(), pojo.getLocalPath(),
							pojo.getCreateTime());
					break;
				}
				continue;
			case 4:
				msgItem = new MapMsgItem(pojo.getContent(), pojo.getTalker(),
						pojo.getIssend(), pojo.getMsgType());
				break;
			case 5:
				msgItem = new VideoMsgItem(pojo.getContent(), pojo.getTalker(),
						pojo.getIssend(), pojo.getMsgType());
				((VideoMsgItem) msgItem).setVideoUrl(pojo.getFilePath());
				break;
			case 6:
				// The mixed items get their icon, name, time, id and success flag from
				// convertMixMsg. The continue skips the setters below, so they get no sender name,
				// mid or server id.
				itemRows.addAll(convertMixMsg(pojo, msgTime));
				continue;
			case 9:
				// A literal "||" marks file content; without it the message is shown as plain text
				// with type 0.
				if (pojo.getContent().contains("||")) {
					msgItem = new FileMsgItem(pojo.getContent(),
							pojo.getTalker(), pojo.getIssend(),
							pojo.getMsgType(), pojo.getFilePath(),
							pojo.isUploadflag(), pojo.getLocalPath(),
							pojo.getCreateTime());
				} else {
					msgItem = new SimpleMsgItem(pojo.getContent(),
							pojo.getTalker(), pojo.getIssend(), 0);
				}

				break;
			case 11:
				msgItem = new MergeMsgItem(pojo.getContent(),
						pojo.getTalker(), pojo.getIssend(), pojo.getMsgType());
				break;
			case 99:
				msgItem = new ImageMsgItem(pojo.getContent(), pojo.getTalker(),
						pojo.getIssend(), pojo.getMsgType(),
						pojo.getLocalPath());

				((ImageMsgItem) msgItem).setBigImg(pojo.getFilePath());
				break;
			}

			msgItem.setHeadIcon(pojo.getIcon());
			msgItem.setrName(pojo.getName());
			msgItem.setTime(msgTime);
			msgItem.setSpeckId(pojo.getSender());
			msgItem.setId((pojo.getId()));
			msgItem.setSuccess(pojo.isSuccess());
			msgItem.setSenderName(pojo.getSenderName());
			// mid and serverId are both taken from the message's server id.
			msgItem.setMid(pojo.getServerId());
			msgItem.setServerId(pojo.getServerId());

			itemRows.add(msgItem);

		}
		cacheMap.clear();
		return itemRows;
	}

	public static String formatTimeByS(int duration) {
		// Splits seconds into hours, minutes and seconds. For example, 3725 gives hour 1, minutes
		// 2 and sec 5, so the output is "1时2'5''"; 125 gives "2'5''", and 45 gives "45''".
		int sec = duration % 60;
		int total_minites = duration / 60;
		int hour = total_minites / 60;
		int minites = total_minites % 60;

		if (duration < 60) {
			return new Formatter().format("%d\'\'", sec).toString();
		} else if (duration >= 60 && duration < 60 * 60) {
			return new Formatter().format("%d\'%d\'\'", minites, sec)
					.toString();
		} else {
			return new Formatter().format("%d时%d\'%d\'\'", hour, minites, sec)
					.toString();
		}
	}

	public static long getIntervalTime(String beforeTime, String nowTime) {
		long minutes = -1;
		ParsePosition pos = new ParsePosition(0);
		// Parsing with a ParsePosition returns null instead of throwing. The result stays -1 if
		// either string fails to parse.
		Date beforeDate = dateFormat.parse(beforeTime, pos);

		ParsePosition pos2 = new ParsePosition(0);
		Date nowDate = dateFormat.parse(nowTime, pos2);
		if (nowDate != null && beforeDate != null) {
			// The result is absolute, so argument order does not matter, and integer division
			// drops partial minutes: 10:00 to 10:03 gives 3.
			minutes = Math.abs((nowDate.getTime() - beforeDate.getTime()) / 1000 / 60);
		}

		return minutes;
	}

	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar normalizes an out-of-range day into the previous month or year. A negative day
		// moves forward.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	public static String getTimeCompareResult(Date nowTime, Date regTime) {
		String result = "";

		try {
			Date d1 = regTime;
			Date nowDate = nowTime;
			long diff = nowDate.getTime() - d1.getTime();
			// Splits the difference into whole days, then leftover hours, then leftover minutes,
			// and reports only the largest nonzero unit. For example, 26h30m gives 1 plus the
			// daybe text, and 45 seconds gives "". If regTime is later, the numbers are negative.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);
			if (days != 0) {
				result = days + MyApp.getContext(). getResources().getString(R.string.daybe);
			} else if (days == 0 && hours != 0) {
				result = hours + MyApp.getContext().getResources().getString(R.string.hourbe);
			} else if (days == 0 && hours == 0 && minutes != 0) {
				result = minutes + MyApp.getContext().getResources().getString(R.string.minbe);
			} else {
				result = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, for example from a null date, leaves the result as "".
			Logger.e(e.getMessage());
		}

		return result;
	}

	/**
	 * 删除本地聊天记录
	 * 
	 * @param messages
	 * @param baseFile
	 */
	public static void deleteChatContent(List<MessagePojo> messages, String baseFile) {
		// Each message's files are resolved relative to baseFile.
		for (MessagePojo pojo : messages) {
			switch (pojo.getMsgType()) {
			case 1:
			case 99:
				FileUtil.deleteFile(new File(baseFile + File.separator
						+ pojo.getContent()));
				// For image types, content names the small image file. filePath is deleted only
				// when it contains no '.'.
				if(!pojo.getFilePath().contains(".")){
					FileUtil.deleteFile(new File(baseFile + File.separator
							+ pojo.getFilePath()));
				}

				break;
			default:
				FileUtil.deleteFile(new File(baseFile + File.separator
						+ pojo.getFilePath()));
				break;
			}
		}
	}

	public static String getPath(Context context, Uri uri) {

		String[] projection = { "_data" };

		// Reads the _data column of the first row. The query must return at least one row, or
		// getString fails after moveToFirst returns false.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);

		try {
			int column_index = cursor
					.getColumnIndexOrThrow("_data");

			cursor.moveToFirst();

			String ret = cursor.getString(column_index);

			return ret;
		} finally {
			// The cursor is closed whether or not reading the column throws.
			cursor.close();
		}

	}

	/**
	 * 是否为三星设备
	 * 
	 * @return
	 */
	public static boolean isSamsungDevice() {
		boolean isSamsung = false;

		// Compares brand or manufacturer case-insensitively, and checks only when both are
		// non-null.
		if (Build.BRAND != null && Build.MANUFACTURER != null) {
			if (0 == Build.BRAND.compareToIgnoreCase("Samsung")
					|| 0 == Build.MANUFACTURER.compareToIgnoreCase("Samsung")) {
				isSamsung = true;
			}
		}

		return isSamsung;
	}
	
	
	public static String getAlpha(String str) {
		String alpha;
		// null gives "#", and a blank string gives the group_single label.
		if (str == null) {
			alpha = "#";
		} else if (str.trim().length() == 0) {
			alpha = MyApp.getContext().getResources().getString(R.string.group_single);
		} else {
			
			// Uses the first non-space character and uppercases it if it is an ASCII letter;
			// anything else goes under group_single. For example, " bob" gives "B".
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				alpha = (c + "").toUpperCase();
			} else {
				alpha = MyApp.getContext().getResources().getString(R.string.group_single);
			}
		}

		return alpha;
	}

}
