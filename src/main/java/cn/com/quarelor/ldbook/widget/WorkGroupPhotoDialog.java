/*
 * Shows the photo_workgroup_dialog layout with its own button texts and reports which option
 * button was tapped through OnSelListener, then dismisses. btn_take sends 0, btn_album 1 and
 * btn_wz 2. The tmtp image and the cancel button dismiss without calling the listener, and all
 * three option buttons stay visible.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.quarelor.spbook.R;

public class WorkGroupPhotoDialog extends Dialog
{

    private Context context;

    private OnSelListener onSelListener;

    /**
     * onSelListener must not be null, because each option click calls it.
     */
    public WorkGroupPhotoDialog(Context context, int defStyle,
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
        Button but_wz = (Button) findViewById(R.id.btn_wz);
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
                // The listener runs before dismiss, while the dialog is still showing.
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
