/*
 * Shows a grid of notes and folders stored as NoteFilePojo rows, one folder level at a time, and
 * lets the user add, rename, reorder, delete and open them. currentPojo is the folder being shown;
 * mId 0 stands for the root. Action-bar buttons switch currentModel between normal, rename and
 * delete mode, and the grid's click handler acts according to that mode. Drag reordering sets
 * change, and changeIndex saves the new order before the grid moves to another folder or the
 * fragment closes. Rename and create dialogs share the inputView field with their OK handlers and
 * with checkNoData.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.NoteGridAdapter;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.oa.tools.DateUtil;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.oalibrary.widgets.DynamicGridView;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Select;

import java.io.File;

/**
 * 记事本
 */
public class NoteFragment extends BaseFragment {

    /**
     * Its adapter is swapped by showData each time the grid moves to another folder.
     */
    private DynamicGridView gridView;

    /**
     * Replaced by showData for each folder shown; createFile, toDelete, changeIndex and the click
     * handlers read or change whichever adapter is current.
     */
    private NoteGridAdapter adapter;

    /**
     * btn1, btn2 and btn3 hold the views returned by addRightAction for add, rename and edit;
     * btnChange toggles their visibility.
     */
    private View btn1;
    private View btn2;
    private View btn3;
    /**
     * Visible only in rename and delete modes.
     */
    private View finishBtn;
    private View delBtn;

    /**
     * Checked by the item click handler and finishBtn; it is set only through btnChange so the
     * buttons always match the mode.
     */
    private int currentModel;// 0正常，1重命名，2删除

    /**
     * Folder whose children are shown; a new item gets its mId as parent, and the back action
     * moves it to its parent.
     */
    private NoteFilePojo currentPojo;

    /**
     * Once set by a drag, changeIndex writes item order to the database; without a drag it saves
     * nothing.
     */
    private boolean change = false;

    /**
     * Holds the edit box of the last dialog built by modifyNameDialog, so the OK listeners read
     * the text from here.
     */
    private EditText inputView;

    /**
     * Created anew on each tap of the add button and dismissed by ButtonOnClickListener.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;

    private View noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Root sentinel: id 0 and parent 0 make the back action finish instead of climbing
        // further.
        currentPojo = new NoteFilePojo();
        currentPojo.setId(0l);
        currentPojo.setPid(0);
    }

    /**
     * Mode 0 shows add, rename and edit; mode 1 shows only finish; any other value shows finish
     * and delete. The views must exist, so setAction has to run first.
     */
    private void btnChange(int model) {
        currentModel = model;
        if (model == 0) {
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            finishBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);
        } else if (model == 1) {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
        } else {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setAction() {
        this.setHomeAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return null;
            }

            public int getDrawable() {
                return R.drawable.back;
            }

            public String getTitleMsg() {
                return getString(R.string.oa_work_log);
            }

            public void performAction(View view) {
                // At the root the order is saved and the screen closes; otherwise the parent's
                // children are loaded first, while currentPojo still holds this folder's pid, and
                // only then does currentPojo become the parent.
                if (currentPojo.mId == 0) {
                    changeIndex();
                    finish();
                } else {
                    changeIndex();
                    showData(currentPojo.getPid());
                    // Parent 0 means the root, which has no row, so the sentinel is rebuilt
                    // instead of queried.
                    if (currentPojo.getPid() == 0) {
                        currentPojo = new NoteFilePojo();
                        currentPojo.setId(0l);
                        currentPojo.setPid(0);
                    } else {
                        currentPojo = new Select().from(NoteFilePojo.class).where("id=?", currentPojo.getPid())
                                .executeSingle();
                    }
                }
            }
        });

        btn1 = this.addRightAction(new ActionBar.Action() {
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitle() {
                return NoteFragment.this.getString(R.string.oa_add);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            public void performAction(View view) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                popupWindowView = inflater.inflate(R.layout.oa_pick_window, null);
                // Full-screen and focusable popup offering new note, new folder and cancel;
                // button4 is hidden so only three choices show.
                popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.oa_popupAnimation);
                Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                button1.setText(R.string.oa_create_note_file);
                button1.setOnClickListener(new ButtonOnClickListener());
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setText(R.string.oa_create_folder);
                button2.setOnClickListener(new ButtonOnClickListener());
                (popupWindowView.findViewById(R.id.button3)).setOnClickListener(new ButtonOnClickListener());
                popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
            }
        });
        btn2 = this.addRightAction(new ActionBar.Action() {
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitle() {
                return NoteFragment.this.getString(R.string.oa_rename);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            public void performAction(View view) {
                // Rename mode is entered before the tip dialog, whose only button just closes it;
                // the next grid tap then opens reNameDialog.
                btnChange(1);
                new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_rename_tip)
                        .setPositiveButton(R.string.oa_cancel, null).setCancelable(false).create().show();
            }
        });
        btn3 = this.addRightAction(new ActionBar.Action() {
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitle() {
                return NoteFragment.this.getString(R.string.oa_edit);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            public void performAction(View view) {
                btnChange(2);
                // Delete mode also tells the adapter to show check marks; finishBtn turns them off
                // again.
                adapter.setCheck(true);
            }
        });
        finishBtn = this.addRightAction(new ActionBar.Action() {
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitle() {
                return NoteFragment.this.getString(R.string.oa_finish);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            public void performAction(View view) {
                // Check marks are cleared only when leaving delete mode, since rename mode never
                // shows them.
                if (currentModel == 2) {
                    adapter.setCheck(false);
                }
                btnChange(0);
            }
        });
        delBtn = this.addRightAction(new ActionBar.Action() {
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitle() {
                return NoteFragment.this.getString(R.string.oa_delete);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            public void performAction(View view) {
                toDelete();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before btnChange(0) below, because it creates the button views that btnChange
        // touches.
        setAction();
        View view = inflater.inflate(R.layout.oa_note_layout, container, false);
        noDataView = view.findViewById(R.id.layout_no_data);
        btnChange(0);
        gridView = (DynamicGridView) view.findViewById(R.id.menu_gridView);
        // Starts at the root level with parent id 0.
        adapter = new NoteGridAdapter(getActivity(), NoteFilePojo.findList(0), 3);
        gridView.setAdapter(adapter);
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

            public void onDragStarted(int position) {
            }

            // A drag that moves an item ends edit mode and marks the order as changed so
            // changeIndex persists it later.
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                gridView.stopEditMode();
                change = true;
            }
        });
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {

            public void onActionDrop() {
                gridView.stopEditMode();
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts drag mode on the pressed item; returning true stops a normal
                // click from firing as well.
                gridView.startEditMode(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteFilePojo pojo = (NoteFilePojo) adapter.getItem(position);
                // In rename mode a tap opens the rename dialog; in delete mode it toggles the
                // item's check flag; otherwise it opens the item.
                if (currentModel == 1) {// 重命名
                    reNameDialog(pojo);
                } else if (currentModel == 2) {// 删除
                    pojo.setCheckFlag(pojo.isCheckFlag() ? false : true);
                    adapter.notifyDataSetChanged();
                    checkNoData();
                } else {
                    // Flag 1 items open in TrueActivity, with the stored filePath passed as
                    // "itemid" and a FileObject carrying the title; any other flag is a folder,
                    // which the grid descends into after saving the current order.
                    if (pojo.getFlag() == 1) {// 文件
                        Intent intent = new Intent(getActivity(), TrueActivity.class);
                        FileObject obj = new FileObject();
                        obj.setFileTitle(pojo.getFileNmae());
                        obj.setType(1);
                        obj.setMode(9);
                        intent.putExtra("type", 0);
                        intent.putExtra("itemid", pojo.getFilePath());
                        intent.putExtra("fileobj", obj);
                        startActivity(intent);
                    } else {
                        changeIndex();
                        showData(pojo.mId);
                        currentPojo = pojo;
                    }
                }
            }
        });
        checkNoData();
        return view;
    }

    /**
     * Builds without showing; callers call show(). The edit view is stored in inputView, prefilled
     * with name and its cursor placed at the end, and cancel hides the keyboard.
     */
    private Dialog modifyNameDialog(Context context, String title, String name,
                                    DialogInterface.OnClickListener posListener) {
        TwDialogBuilder builder = new TwDialogBuilder(context).setTitle(title).setNegativeButton(R.string.oa_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                }).setPositiveButton(R.string.oa_ok, posListener);
        inputView = builder.setEditView("");
        inputView.setText(name);
        inputView.setSelection(inputView.getText().length());
        return builder.create();
    }

    private void reNameDialog(final NoteFilePojo pojo) {
        modifyNameDialog(getActivity(), getString(R.string.oa_rename), pojo.getFileNmae(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks run in order: blank after trimming gives an empty-name toast, and
                        // over 20 characters, counted before trimming, gives a length toast. For
                        // example "   " hits the first check, and a 21-character name hits the
                        // second.
                        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                            Toast.makeText(getActivity(), getString(R.string.oa_filename_empty), Toast.LENGTH_SHORT)
                                    .show();
                        } else if (inputView.getText().toString().length() > 20) {
                            Toast.makeText(getActivity(), getString(R.string.oa_name_over_20), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The trimmed text is what gets stored.
                            NoteFilePojo.reName(pojo, inputView.getText().toString().trim());
                            adapter.notifyDataSetChanged();
                            checkNoData();
                        }
                    }
                }).show();
    }

    public void showData(long pid) {
        // A fresh adapter is built for the folder's children; the long id is cast to int for
        // findList.
        adapter = new NoteGridAdapter(getActivity(), NoteFilePojo.findList((int) pid), 3);
        gridView.setAdapter(adapter);
        checkNoData();
    }

    /**
     * 保存排序
     */
    private void changeIndex() {
        // Each item's grid position becomes its stored index, e.g. an item dragged to the first
        // cell is saved with index 0. Nothing is written unless a drag happened.
        if (change) {
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                NoteFilePojo pojo = (NoteFilePojo) adapter.getItem(i);
                pojo.setmIndex(i);
                pojo.save();
            }
        }
    }

    private void showEditDialog(final int flag) {
        showDialog(flag);
    }

    /**
     * Flag 1 asks for a file name and any other flag asks for a folder name; the same prompt is
     * reused as the empty-name toast.
     */
    private void showDialog(int flag) {
        String titleMsg = getString(R.string.oa_input_foldername);
        if (flag == 1) {
            titleMsg = getString(R.string.oa_input_filename);
        }
        final String finalMsg = titleMsg;
        modifyNameDialog(getActivity(), finalMsg, "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                    Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_SHORT).show();
                } else if (inputView.getText().toString().length() > 20) {
                    Toast.makeText(getActivity(), getString(R.string.oa_name_over_20), Toast.LENGTH_SHORT).show();
                } else {
                    // The text is passed as typed, without trimming, unlike the rename path.
                    createFile(inputView.getText().toString(), flag);
                }
            }
        }).show();

    }

    private void createFile(String name, int flag) {
        String filePath = "";
        // For flag 1 a directory named from the current time is made under FileUtil.getTurePath(),
        // and its name becomes the stored filePath. If mkdirs fails, a toast is shown and no row
        // is created.
        if (flag == 1) {// 创建文件夹
            String folderName = "test_" + DateUtil.currentTime();
            File folder = new File(FileUtil.getTurePath(), folderName);
            boolean fileFlag = folder.mkdirs();
            if (!fileFlag) {
                Utils.showToast(getString(R.string.oa_create_file_fail), getActivity());
                return;
            }
            filePath = folderName;
        }
        // The new row's parent is the folder being shown; the long mId goes through a string to
        // become an int.
        NoteFilePojo pojo = NoteFilePojo.createFile(name, flag, Integer.parseInt("" + currentPojo.mId), filePath);
        adapter.add(pojo);
        adapter.notifyDataSetChanged();
        checkNoData();
    }

    private void toDelete() {
        // Every item of the current folder is passed in, and deleteCheck acts on them; the grid is
        // then redrawn.
        NoteFilePojo.deleteCheck(adapter.getItems());
        adapter.notifyDataSetChanged();
        checkNoData();
    }

    private void checkNoData() {
        // inputView is null until the first name dialog is built, so the keyboard is hidden only
        // after that.
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        noDataView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private class ButtonOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            // button1 passes flag 1, which prompts for a file name and creates a directory-backed
            // note; button2 passes flag 0 for a plain folder.
            if (id == R.id.button1) {// 创建文件
                showEditDialog(1);
                popupWindow.dismiss();
            } else if (id == R.id.button2) {// 创建文件夹
                showEditDialog(0);
                popupWindow.dismiss();
            } else if (id == R.id.button3) {// 取消
                popupWindow.dismiss();
            }
        }
    }
}
