/*
 * A bottom-style choice dialog that reports which photo source the user picked to a callback as an
 * integer code and then closes itself. The layout is only inflated in onCreate, so the buttons
 * exist once the dialog is first shown. Each choice button calls sel with its code and then
 * dismiss, in that order. The image view and the cancel button only dismiss, so no code is
 * reported for them.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.quarelor.spbook.R;

public class WorkGroupPhotoDialog2 extends Dialog {
    private Context context;
    /**
     * Called on every choice click with no null check, so a non-null listener must be passed to
     * the constructor.
     */
    private OnSelListener onSelListener;

    public interface OnSelListener {
        void sel(int status);
    }

    public WorkGroupPhotoDialog2(Context context, int theme, OnSelListener onSelListener) {
        super(context, theme);
        this.context = context;
        this.onSelListener = onSelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up only after the layout is set here, so no button can be reached
        // before the dialog is created.
        creatDialog();
    }

    private void creatDialog() {
        // 加载布局文件
        setContentView(R.layout.photo_workgroup_dialog);
        Button but_select, but_take, but_wz, but_cancel;
        but_select = (Button) findViewById(R.id.btn_album);
        but_take = (Button) findViewById(R.id.btn_take);
        but_wz = (Button) findViewById(R.id.btn_wz);
        but_cancel = (Button) findViewById(R.id.but_cancel);
        ImageView ccc = findViewById(R.id.tmtp);
        ccc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        but_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album button reports 1 and the take button reports 0; the listener must map
                // these codes to actions itself.
                onSelListener.sel(1);
                dismiss();

            }
        });

        but_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelListener.sel(0);
                dismiss();
            }
        });
        but_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelListener.sel(2);
                dismiss();

            }
        });
        // The button for code 2 is hidden right after its listener is attached, so as this method
        // leaves the layout only codes 0 and 1 can be picked.
        but_wz.setVisibility(View.GONE);
        but_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
