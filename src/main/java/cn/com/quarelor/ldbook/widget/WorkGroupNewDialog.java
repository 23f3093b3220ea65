/*
 * Shows a choice dialog offering to post to the work circle or to share content to it, and reports
 * the choice through OnSelListener before dismissing. The shared photo_workgroup_dialog layout is
 * inflated in onCreate, its two option buttons are relabelled, and the third option button is
 * hidden. Tapping the tmtp image or the cancel button only dismisses.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.quarelor.spbook.R;

public class WorkGroupNewDialog extends Dialog
{

    private Context context;

    private OnSelListener onSelListener;

    /**
     * onSelListener must not be null, because every option click calls it.
     */
    public WorkGroupNewDialog(Context context, int defStyle,
            OnSelListener onSelListener)
    {
        super(context, defStyle);
        this.context = context;
        this.onSelListener = onSelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        creatDialog();

    }

    private void creatDialog()
    {
        setContentView(R.layout.photo_workgroup_dialog);
        Button but_select = (Button) findViewById(R.id.btn_album);
        Button but_take = (Button) findViewById(R.id.btn_take);
        // btn_take is labelled "post to work circle" and reports 0; btn_album is labelled "share
        // content to work circle" and reports 1.
        but_take.setText("发工作圈");
        but_select.setText("分享内容到工作圈");
        Button but_wz = (Button) findViewById(R.id.btn_wz);
        // With btn_wz gone, only codes 0 and 1 can be sent from this dialog.
        but_wz.setVisibility(View.GONE);
        Button but_cancel = (Button) findViewById(R.id.but_cancel);
        ImageView ccc = (ImageView) findViewById(R.id.tmtp);
        ccc.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        but_select.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSelListener.sel(1);
                dismiss();
            }
        });
        but_take.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSelListener.sel(0);
                dismiss();
            }
        });
        but_wz.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSelListener.sel(2);
                dismiss();
            }
        });
        but_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });

    }

    /**
     * Receives 0 for btn_take, 1 for btn_album and 2 for btn_wz.
     */
    public interface OnSelListener
    {
        public void sel(int type);
    }
}
