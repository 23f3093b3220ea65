package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.adapter.PDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.SimplePDFReaderView;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import cn.com.quarelor.ldbook.photoview.PhotoView;

/**
 * 系统默认的方式看附件
 *
 */
public class PdfActivity extends BaseActivity {
    /**
     * Set only on the PDF branch; it stays null for images and text.
     */
    private MuPDFCore core;

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_pdf_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back icon just closes the viewer.
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        changeTitle(getResources().getString(R.string.oa_file_viewer));
        Intent intent = getIntent();
        String path = "";
        // Any other action leaves the path empty, so the activity shows a toast and finishes.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uri.toString().startsWith("content://")) {
                        path = Utils.getPath(PdfActivity.this, uri);
                    } else {
                        path = Uri.decode(uri.toString().replaceFirst("file:///", ""));
                    }
                }
            }
            // Used only when the extras gave no path.
            if (TextUtils.isEmpty(path) && intent.getData() != null) {
                path = Uri.decode(intent.getData().toString().replaceFirst("file:///", ""));
            }
        }

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(PdfActivity.this, getResources().getString(R.string.oa_file_not_exist),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
            // A null type falls through to the PDF branch.
            String type = intent.getType();
            if (type != null && type.startsWith("image")) {
                Bitmap bm = Utils.decodeFile(path);
                PhotoView photoview = new PhotoView(PdfActivity.this);
                frame.addView(photoview);
                photoview.setImageBitmap(bm);
            } else if (type != null && type.startsWith("text")) {
                TextView textview = new TextView(PdfActivity.this);
                textview.setMovementMethod(ScrollingMovementMethod.getInstance());
                frame.addView(textview);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                InputStreamReader input = null;
                String str_TXT = null;
                // The whole file is read into memory with the default charset, and each line gets
                // a '\n' appended.
                StringBuffer buffer = new StringBuffer();
                BufferedReader bufferReader = null;
                try {
                    input = new InputStreamReader(new FileInputStream(path));
                    bufferReader = new BufferedReader(input);

                    while ((str_TXT = bufferReader.readLine()) != null) {
                        buffer.append(str_TXT).append('\n');
                    }
                } catch (Exception e) {
                    // After a read error the activity stays open and shows whatever text was read
                    // before the failure.
                    Toast.makeText(PdfActivity.this, getString(R.string.oa_can_not_open),
                            Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (bufferReader != null) {
                            bufferReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                textview.setText(buffer);
            } else {
                try {
                    // The constructor throws when the file cannot be opened, which leads to the
                    // toast and finish below.
                    core = new MuPDFCore(PdfActivity.this, path);
                    final PDFPageAdapter muPDFAdapter = new PDFPageAdapter(PdfActivity.this, core);
                    SimplePDFReaderView pdfview = new SimplePDFReaderView(PdfActivity.this);
                    FileObject object = new FileObject();
                    // The shared ToolBox file object is replaced with one in mode 7 before the
                    // reader view gets its adapter.
                    object.setMode(7);
                    ToolBox.getInstance().setFileObject(object);
                    frame.addView(pdfview);
                    pdfview.setAdapter(muPDFAdapter);
                } catch (Exception e) {
                    Toast.makeText(PdfActivity.this, getString(R.string.oa_can_not_open),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the MuPDF core, which exists only for the PDF branch, and clears the field so
        // it is released only once.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        super.onDestroy();
    }
}
