/*
 * Builds an image picker entirely in code: a top bar with back and done buttons over a
 * three-column grid of MediaStore images, optionally led by a camera cell. loadImages fills the
 * path list once in onCreate, the anonymous adapter maps grid positions onto it, and taps update
 * the shared selected list that the done button, the check boxes and the result all read. Every
 * exit that returns images goes through finishWith, which puts the path list into a RESULT_OK
 * intent, while the back button returns RESULT_CANCELED. A successful camera shot taken from the
 * grid ends the page at once.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图库（MediaStore）选择图片。
 * 参数：show_camera 首格为拍照；max_select_count 最多张数（默认 9）；select_count_mode 0 单选、1 多选；
 * default_list 已选图片路径。结果：RESULT_OK，select_result 为所选图片路径列表。
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * Request code that ties onActivityResult to the capture started in openCamera.
     */
    private static final int REQUEST_CAMERA = 100;

    /**
     * Image paths in grid order, newest first, without the camera cell.
     */
    private final List<String> images = new ArrayList<String>();
    /**
     * Starts as default_list without trimming, so it can begin above maxCount; in multi mode this
     * list itself is returned.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private boolean showCamera;
    private int maxCount;
    private int mode;
    private Button doneButton;
    private GridView gridView;
    /**
     * File the camera app is asked to write; its existence is checked when the result arrives.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults when an extra is absent: camera cell shown, up to 9 images, multi mode.
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            selected.addAll(defaults);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("图片");
        title.setGravity(Gravity.CENTER);
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    finishWith(selected);
                }
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton);
        // Single mode has no done button because a tap returns at once.
        doneButton.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        root.addView(bar);

        gridView = new GridView(this);
        gridView.setNumColumns(3);
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Paths are loaded before the adapter is set, so the first layout already counts them.
        loadImages();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell on, position 0 is that cell and every image position is
                // shifted by one.
                if (showCamera && position == 0) {
                    openCamera();
                    return;
                }
                String path = (String) adapter.getItem(position);
                if (mode == MODE_SINGLE) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(path);
                    finishWith(one);
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
        updateDone();
    }

    /** 图库中的图片，最新的在前 */
    private void loadImages() {
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
    }

    private void updateDone() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
        // Disabled while nothing is selected, with the label reading 完成(0/9) for the default
        // limit.
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // Starts the capture only if some app can handle it; otherwise it only shows a toast.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // Multi mode with room appends the photo and returns the whole selection; in single
            // mode or when the selection is full only the photo is returned, so with 9 of 9
            // selected the result holds just the new picture.
            if (mode == MODE_MULTI && selected.size() < maxCount) {
                selected.add(cameraFile.getAbsolutePath());
                finishWith(selected);
            } else {
                ArrayList<String> one = new ArrayList<String>();
                one.add(cameraFile.getAbsolutePath());
                finishWith(one);
            }
        }
    }

    /** 缩小到约 size 像素的缩略图 */
    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Two passes: the first reads only the size, then the sample factor is the shorter side
        // over the cell size, at least 1. A 3000x4000 photo in a 360-pixel cell gives 3000/360 = 8
        // and decodes at 375x500. BitmapFactory rounds other factors down to a power of two, and a
        // failed bounds read leaves negative sizes that max clamps to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One extra cell in front when the camera cell is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The camera cell has no item (null); other positions step back by one into images.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell side is a third of the grid width, or 240 before the grid has been
            // measured.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            FrameLayout cell = new FrameLayout(MultiImageSelectorActivity.this);
            cell.setLayoutParams(new GridView.LayoutParams(size, size));
            if (showCamera && position == 0) {
                TextView camera = new TextView(MultiImageSelectorActivity.this);
                camera.setText("拍摄照片");
                camera.setGravity(Gravity.CENTER);
                cell.addView(camera);
                return cell;
            }
            String path = (String) getItem(position);
            ImageView image = new ImageView(MultiImageSelectorActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(thumbnail(path, size));
            cell.addView(image);
            if (mode == MODE_MULTI) {
                CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
                // Not clickable or focusable, so taps fall through to the grid's item click, which
                // does the toggling.
                check.setClickable(false);
                check.setFocusable(false);
                check.setChecked(selected.contains(path));
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    };
}
