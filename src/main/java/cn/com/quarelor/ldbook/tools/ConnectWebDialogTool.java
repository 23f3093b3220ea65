/*
 * Shows and hides one shared, app-wide progress dialog. showDialog builds the dialog lazily from
 * the first caller's context and shows it if hidden. The dismiss listener and disMissDialog both
 * clear the static field, so the next showDialog builds a fresh dialog.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

public class ConnectWebDialogTool {

	/**
	 * Null when no dialog exists; otherwise it keeps the Context it was created with until it is
	 * dismissed.
	 */
	public static Dialog processDialog;
	
	public static void showDialog(Context context){
		if(processDialog == null){
			processDialog = new TwDialogBuilder(context).setTitle(R.string.attention)
				.setMessage(R.string.message_connect_server)
				.setRotate()
				.create();
			processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The identity check means a dismissal of some older dialog cannot clear a
					// newer dialog stored here.
					if(processDialog == dialog){
						processDialog = null;
					}
				}
			});
		}
		// Repeated showDialog calls reuse the same dialog instead of stacking several.
		if(!processDialog.isShowing()){
			processDialog.show();
		}
	}
	
	public static void disMissDialog(){
		// A dialog that exists but is hidden is kept, so the next showDialog shows that same
		// instance again.
		if(processDialog!= null && processDialog.isShowing()){
			processDialog.dismiss();
			processDialog = null;
		}
		System.gc();
	}
}
