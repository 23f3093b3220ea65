/*
 * Shows one contact passed in the arguments, with its name and position at the top and its
 * non-empty phone numbers in a list below. Tapping a number places a call straight away; on newer
 * Android it first asks for the call permission and retries once the permission is granted. Unless
 * type is 2, a toolbar action asks for confirmation and then saves the contact to the device's
 * contacts.
 */
package cn.com.quarelor.oa.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ContactDetailAdapter;
import cn.com.quarelor.oa.models.ContactDetailItem;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailFragment extends BaseFragment {

    private ContactModel contactModel;
    private int type;
    private ContactDetailAdapter detailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a ContactModel under "model"; type defaults to 0 when absent.
        contactModel = (ContactModel) getArguments().getSerializable("model");
        type = getArguments().getInt("type");
        // listener is set by a field initializer, so it already has a value when onCreate runs,
        // even though it is declared further down.
        detailAdapter = new ContactDetailAdapter(getActivity(), listener);
        // Rows are built once in onCreate, and the view only attaches the filled adapter.
        initAdapterData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_contact_detail);
            }
        });


        if (type != 2) {//type为２时不显示导入本地通讯录按钮
            addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return R.drawable.oa_ic_add_local_contact;
                }

                @Override
                public void performAction(View view) {
                    new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(
                            R.string.oa_import_local).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isFastClick filters out a quick repeat tap so the contact is not
                            // saved twice.
                            if (!Utils.isFastClick()) {
                                insertContact();
                            }
                        }
                    }).setNegativeButton(R.string.oa_cancel, null).create().show();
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
        }
        View view = inflater.inflate(R.layout.oa_contact_detail, container, false);
        TextView name = (TextView) view.findViewById(R.id.title);
        name.setText(contactModel.getName());
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(contactModel.getPosition());
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(detailAdapter);
        return view;
    }

    private void insertContact() {
        List<ContactModel> list = new ArrayList<>();
        list.add(contactModel);
        // saveToContact takes a list, so the single contact is wrapped in one, and its boolean
        // result picks the toast.
        boolean flag = ContactModel.saveToContact(list, getActivity());
        if (flag) {
            showToast(getString(R.string.oa_import_local_done));
        } else {
            showToast(getString(R.string.oa_import_fail));
        }
    }

    /**
     * Adds rows in a fixed order: office, short office, second office, short second office, home,
     * fax, then mobile, short mobile, second mobile and short second mobile. Null or empty numbers
     * are left out. Kind 0 rows are labelled from string resources, and kind 1 rows take an
     * operator name worked out from a number.
     */
    private void initAdapterData() {
        List<ContactDetailItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(contactModel.getOffice1())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(0,
                    getString(R.string.oa_office), contactModel.getOffice1());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getS_office1())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(0,
                    getString(R.string.oa_office), contactModel.getS_office1());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getOffice2())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(0,
                    getString(R.string.oa_office), contactModel.getOffice2());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getS_office2())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(0,
                    getString(R.string.oa_office), contactModel.getS_office2());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getHome())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(0,
                    getString(R.string.oa_home), contactModel.getHome());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getFaxNumber())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(0,
                    getString(R.string.oa_fax), contactModel.getFaxNumber());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getMobile())) {
            String number = contactModel.getMobile();
            ContactDetailItem contactDetailItem = new ContactDetailItem(1, ContactModel.getOperatorName(number), number);
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getS_mobile())) {
            // The short number's label comes from the operator of the full mobile, not from the
            // short number itself, and goes through getShort.
            ContactDetailItem contactDetailItem = new ContactDetailItem(1, ContactModel.getShort(ContactModel.getOperatorName(contactModel.getMobile())), contactModel.getS_mobile());
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getMobile2())) {
            String number = contactModel.getMobile2();
            ContactDetailItem contactDetailItem = new ContactDetailItem(1, ContactModel.getOperatorName(number), number);
            list.add(contactDetailItem);
        }
        if (!TextUtils.isEmpty(contactModel.getS_mobile2())) {
            ContactDetailItem contactDetailItem = new ContactDetailItem(1, ContactModel.getShort(ContactModel.getOperatorName(contactModel.getMobile2())), contactModel.getS_mobile2());
            list.add(contactDetailItem);
        }
        detailAdapter.addAll(list);
    }

    /**
     * Holds the number tapped last, so comm can dial it again from onRequestPermissionsResult
     * after the permission dialog.
     */
    private String text;
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows carry their ContactDetailItem as the view tag; a view without one is ignored.
            ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
            if (detailItem != null) {
                text = detailItem.getValue();
                comm();
            }
        }
    };

    private void comm() {
        // From API 23 the call permission must be granted at run time. If it is missing, the
        // request is made with code 1 and the call waits for the result.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.CALL_PHONE
            };
            for (String permission : mPermissionList) {
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, 1);
                    return;
                }
            }
        }
        // ACTION_CALL dials at once without showing the dialer, which is why the permission check
        // has to come first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read because one permission was asked for; a denial or an empty
        // result leaves the call unplaced.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    comm();
                    break;
            }
        }
    }
}
