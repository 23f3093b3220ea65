/*
 * Helpers that post a Message with a what code, plus an optional arg1 or object, to a Handler.
 */
package cn.com.quarelor.ldbook.tools;

import android.os.Handler;
import android.os.Message;

public class MsgTool {

	public static void sendMessage(Handler handler, int msg_what){
		// A null handler makes each overload do nothing, so callers need no null check of their
		// own.
		if (handler != null){
			Message msg = new Message();
			msg.what = msg_what;
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessage(Handler handler, int msg_what, int msg_arg1){
		if (handler != null){
			Message msg = new Message();
			msg.what = msg_what;
			msg.arg1 = msg_arg1;
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessage(Handler handler, int msg_what, Object msg_obj){
		if (handler != null){
			Message msg = new Message();
			msg.what = msg_what;
			msg.obj = msg_obj;
			handler.sendMessage(msg);
		}
	}
}
