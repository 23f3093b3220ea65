/*
 * Lets the user choose which modules fill a home-page group and whether the group shows 8, 4 or 3
 * slots. A grid lists every module of the group, and a three-page ViewPager holds one
 * LayoutTypeFragment per slot count, each with its own ordered selection. The grid adapter's
 * mCurrentTypePage points at the visible page: tapping a grid item adds it to or removes it from
 * that page, and tapping a filled slot on the page removes it and refreshes the grid through the
 * page's gridAdapter. Saving checks the count, sends the selection and slot count in a GET
 * request, and on success updates the cached group, posts a HomePushNumEvent and finishes.
 */
package cn.com.quarelor.ldbook.homepage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.event.HomePushNumEvent;
import cn.com.quarelor.ldbook.model.ModelEntity;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ModelView;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEditFragment extends BaseFragment {
    /**
     * Group being edited, read from the "entity" argument; its full module list feeds the grid and
     * its layout type picks the first page.
     */
    private GroupEntity2 mGroupEntity;
    private ViewPager mVpGroupType;
    /**
     * Grid adapter shared with every page, which calls notifyDataSetChanged on it so the add/edit
     * marks follow the current selection.
     */
    private ItemAdapter mAdapterAll;
    /**
     * Grid cells for every module of the group; each cell's status icon shows whether the current
     * page's selection contains that module, compared with contains and so with ModelEntity
     * equality.
     */
    private class ItemAdapter extends EnhancedAdapter<ModelEntity> {
        /**
         * Page whose selection the grid reflects; set in onCreateView, onPageSelected and
         * instantiateItem, and treated by bindView as nothing selected while null.
         */
        private LayoutTypeFragment mCurrentTypePage;

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            ModelEntity entity = getItem(position);
            holder.tvTitle.setText(entity.getColumnname());
            holder.sdvIcon.setImageURI(entity.getIcon());

            // Selected modules get the edit flag, all others the add icon.
            if (mCurrentTypePage != null && mCurrentTypePage.mListSelected.contains(entity)) {
                holder.ivStatus.setImageResource(R.drawable.edit_flag);
            } else {
                holder.ivStatus.setImageResource(R.drawable.menu_add);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_home_model, parent, false);
            holder.sdvIcon = (SimpleDraweeView) rootView.findViewById(R.id.iv_model_icon);
            holder.tvTitle = (TextView) rootView.findViewById(R.id.tv_model_title);
            holder.ivStatus = (ImageView) rootView.findViewById(R.id.iv_model_add_del);
            // The holder rides in the view tag so bindView can reuse the looked-up children
            // instead of searching again for each row.
            rootView.setTag(holder);
            return rootView;
        }

        private class ViewHolder {
            SimpleDraweeView sdvIcon;
            TextView tvTitle;
            ImageView ivStatus;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_edit, container, false);
        final TextView tvTypeDescription = (TextView) view.findViewById(R.id.tv_type_description);
        mVpGroupType = (ViewPager) view.findViewById(R.id.vp_group_type);
        // With exactly three pages, a limit of 3 keeps every page's view created, so each page
        // keeps its arrModelView while swiping.
        mVpGroupType.setOffscreenPageLimit(3);
        TextView tvLoadImg = (TextView) view.findViewById(R.id.tv_loading_save);
        // The save-progress text is bound and hidden at once; commitSelected shows it again while
        // the request runs.
        initLoadImg(tvLoadImg);
        dismissLoadImg();

        GridView gridView = (GridView) view.findViewById(R.id.gv_model_all);
        mAdapterAll = new ItemAdapter(getContext());
        // A fully transparent selector removes the grid's press highlight; selection is shown only
        // by the status icon.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelEntity itemObj = (ModelEntity) parent.getItemAtPosition(position);
                if (mAdapterAll.mCurrentTypePage.mListSelected.contains(itemObj)) {
                    mAdapterAll.mCurrentTypePage.removeData(itemObj);
                } else {
                    mAdapterAll.mCurrentTypePage.addData(itemObj);
                }
                mAdapterAll.notifyDataSetChanged();
            }
        });

        // The first three images are the 8, 4 and 3 slot buttons in pager order; the last three
        // are the matching page dots.
        final ImageView img1 = (ImageView) view.findViewById(R.id.iv_group_type_8);
        final ImageView img2 = (ImageView) view.findViewById(R.id.iv_group_type_4);
        final ImageView img3 = (ImageView) view.findViewById(R.id.iv_group_type_3);
        final ImageView img4 = (ImageView) view.findViewById(R.id.select_mark_1);
        final ImageView img5 = (ImageView) view.findViewById(R.id.select_mark_2);
        final ImageView img6 = (ImageView) view.findViewById(R.id.select_mark_3);
        // Focus goes to the first button so the grid does not start out focused.
        img1.requestFocus();
        gridView.clearFocus();

        // Each button repaints all six images and the description, then moves the pager; the
        // page-selected callback then switches the grid's current page.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img1.setImageResource(R.drawable.img_model_layout_8_selected);
                img2.setImageResource(R.drawable.img_model_layout_4_unselected);
                img3.setImageResource(R.drawable.img_model_layout_3_unselected);
                img4.setImageResource(R.drawable.circle_light);
                img5.setImageResource(R.drawable.circle_dark);
                img6.setImageResource(R.drawable.circle_dark);
                changeModelTypeText(tvTypeDescription, 8);
                mVpGroupType.setCurrentItem(0);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img1.setImageResource(R.drawable.img_model_layout_8_unselected);
                img2.setImageResource(R.drawable.img_model_layout_4_selected);
                img3.setImageResource(R.drawable.img_model_layout_3_unselected);
                img4.setImageResource(R.drawable.circle_dark);
                img5.setImageResource(R.drawable.circle_light);
                img6.setImageResource(R.drawable.circle_dark);
                changeModelTypeText(tvTypeDescription, 4);
                mVpGroupType.setCurrentItem(1);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img1.setImageResource(R.drawable.img_model_layout_8_unselected);
                img2.setImageResource(R.drawable.img_model_layout_4_unselected);
                img3.setImageResource(R.drawable.img_model_layout_3_selected);
                img4.setImageResource(R.drawable.circle_dark);
                img5.setImageResource(R.drawable.circle_dark);
                img6.setImageResource(R.drawable.circle_light);
                changeModelTypeText(tvTypeDescription, 3);
                mVpGroupType.setCurrentItem(2);
            }
        });

        // Filled with the three pages below before the pager adapter, which reads it, is created.
        mListGroupType = new ArrayList<>();

        // Precondition: the arguments must carry a GroupEntity2 under "entity", since it is
        // dereferenced right away.
        mGroupEntity = getArguments().getParcelable("entity");
        mAdapterAll.addAll(mGroupEntity.getListAll());
        gridView.setAdapter(mAdapterAll);
        // Back button that closes the hosting activity, titled with the group's site name.
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return cn.com.quarelor.word.R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                getActivity().finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return mGroupEntity.getSiteName();
            }
        });

        // Text-only "save" action with no icon, which runs the count check and upload.
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public void performAction(View view) {
                onSaveClick();
            }

            @Override
            public String getTitle() {
                return getResources().getString(R.string.save);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });

        // Page order 8, 4, 3 matches the button order and pager positions 0, 1, 2. Only the page
        // whose count equals the group's current layout type gets the entity, so it starts with
        // the saved selection while the others start empty.
        int[] type = {8, 4, 3};
        for (int i = 0; i < type.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("mLayoutType", type[i]);
            if (type[i] == mGroupEntity.getLayoutType()) {
                bundle.putParcelable("entity", mGroupEntity);
            }
            LayoutTypeFragment fragment = new LayoutTypeFragment();
            fragment.setArguments(bundle);
            // The page class is static and cannot reach mAdapterAll, so it gets the adapter
            // through this field.
            fragment.gridAdapter = mAdapterAll;
            mListGroupType.add(fragment);
        }

        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        mVpGroupType.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mAdapterAll.mCurrentTypePage = mListGroupType.get(position);
                mAdapterAll.notifyDataSetChanged();
                changeSelectUI(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Same images and text as the button clicks, chosen by pager position: 0 is 8 slots, 1
            // is 4, 2 is 3.
            private void changeSelectUI(int position) {
                switch (position) {
                    case 0:
                        img1.setImageResource(R.drawable.img_model_layout_8_selected);
                        img2.setImageResource(R.drawable.img_model_layout_4_unselected);
                        img3.setImageResource(R.drawable.img_model_layout_3_unselected);
                        img4.setImageResource(R.drawable.circle_light);
                        img5.setImageResource(R.drawable.circle_dark);
                        img6.setImageResource(R.drawable.circle_dark);
                        changeModelTypeText(tvTypeDescription, 8);
                        break;
                    case 1:
                        img1.setImageResource(R.drawable.img_model_layout_8_unselected);
                        img2.setImageResource(R.drawable.img_model_layout_4_selected);
                        img3.setImageResource(R.drawable.img_model_layout_3_unselected);
                        img4.setImageResource(R.drawable.circle_dark);
                        img5.setImageResource(R.drawable.circle_light);
                        img6.setImageResource(R.drawable.circle_dark);
                        changeModelTypeText(tvTypeDescription, 4);
                        break;
                    case 2:
                        img1.setImageResource(R.drawable.img_model_layout_8_unselected);
                        img2.setImageResource(R.drawable.img_model_layout_4_unselected);
                        img3.setImageResource(R.drawable.img_model_layout_3_selected);
                        img4.setImageResource(R.drawable.circle_dark);
                        img5.setImageResource(R.drawable.circle_dark);
                        img6.setImageResource(R.drawable.circle_light);
                        changeModelTypeText(tvTypeDescription, 3);
                        break;
                }
            }
        });
        mVpGroupType.setAdapter(pagerAdapter);
        // The returned index is used to index the three-page list, so it must be 0, 1 or 2.
        int index = GroupDataHelper2.getIndexByCount(mGroupEntity.getLayoutType());

        // The page's onCreate has not run yet, so the selection is set now so that the grid marks
        // and clicks work immediately; onCreate later reassigns it from the page's "entity"
        // argument.
        mListGroupType.get(index).mListSelected = mGroupEntity.getListSelected();
        mAdapterAll.mCurrentTypePage = mListGroupType.get(index);
        mAdapterAll.notifyDataSetChanged();

        // Only the selected button and dot are set here; the other images keep what the layout
        // gives them.
        switch (index) {
            case 0:
                img1.setImageResource(R.drawable.img_model_layout_8_selected);
                img4.setImageResource(R.drawable.circle_light);
                break;
            case 1:
                img2.setImageResource(R.drawable.img_model_layout_4_selected);
                img5.setImageResource(R.drawable.circle_light);
                break;
            case 2:
                img3.setImageResource(R.drawable.img_model_layout_3_selected);
                img6.setImageResource(R.drawable.circle_light);
                break;
        }
        changeModelTypeText(tvTypeDescription, mGroupEntity.getLayoutType());
        // When index is 0 the pager is already on that page and fires no page-selected callback,
        // which is why the pointer, marks and images were set explicitly above.
        mVpGroupType.setCurrentItem(index);
        return view;
    }

    /**
     * Shows the slot count of the chosen layout, for example 4 for the middle page.
     */
    private void changeModelTypeText(TextView description, int typeNum) {
        description.setText("支持" + typeNum + "个功能");
    }

    private List<LayoutTypeFragment> mListGroupType = null;

    /**
     * Always exactly three pages, served from mListGroupType.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mListGroupType.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutTypeFragment fragment = (LayoutTypeFragment) super.instantiateItem(container, position);
            fragment.gridAdapter = mAdapterAll;
            LayoutTypeFragment old = mListGroupType.set(position, fragment);
            if (old != fragment && mAdapterAll.mCurrentTypePage == old) {
                mAdapterAll.mCurrentTypePage = fragment;
                mAdapterAll.notifyDataSetChanged();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * One page per slot count; slot i shows element i of mListSelected, and a slot's tag holds its
     * entity, or null when empty, which tells addData, removeData and the click listener whether
     * it is filled.
     */
    public static class LayoutTypeFragment extends Fragment {
        /**
         * Slot count: 8, 4 or 3 from the "mLayoutType" argument; any other value is built as the
         * 8-slot layout.
         */
        private int mLayoutType = 8;
        private ModelView[] arrModelView;
        private ItemAdapter gridAdapter;
        private ArrayList<ModelEntity> mListSelected;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle data = getArguments();
            // With arguments present, the selection comes from the entity when one was passed,
            // otherwise it starts as an empty list.
            if (data != null) {
                GroupEntity2 groupEntity = data.getParcelable("entity");
                mLayoutType = data.getInt("mLayoutType");
                if (groupEntity != null) {
                    mListSelected = groupEntity.getListSelected();
                } else {
                    mListSelected = new ArrayList<>();
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView;
            switch (mLayoutType) {
                case 8: // 8个功能
                // The default label shares the 8-slot branch, so an unknown layout type still
                // yields eight slots.
                default:
                    arrModelView = new ModelView[8];
                    rootView = inflater.inflate(R.layout.item_home_group_type_8, container, false);
                    arrModelView[0] = (ModelView) rootView.findViewById(R.id.include_model_1);
                    arrModelView[1] = (ModelView) rootView.findViewById(R.id.include_model_2);
                    arrModelView[2] = (ModelView) rootView.findViewById(R.id.include_model_3);
                    arrModelView[3] = (ModelView) rootView.findViewById(R.id.include_model_4);
                    arrModelView[4] = (ModelView) rootView.findViewById(R.id.include_model_5);
                    arrModelView[5] = (ModelView) rootView.findViewById(R.id.include_model_6);
                    arrModelView[6] = (ModelView) rootView.findViewById(R.id.include_model_7);
                    arrModelView[7] = (ModelView) rootView.findViewById(R.id.include_model_8);
                    break;
                case 4: // 4个功能
                    arrModelView = new ModelView[4];
                    rootView = inflater.inflate(R.layout.item_home_group_type_4, container, false);
                    arrModelView[0] = (ModelView) rootView.findViewById(R.id.include_model_1);
                    arrModelView[1] = (ModelView) rootView.findViewById(R.id.include_model_2);
                    arrModelView[2] = (ModelView) rootView.findViewById(R.id.include_model_3);
                    arrModelView[3] = (ModelView) rootView.findViewById(R.id.include_model_4);

                    break;
                case 3: // 3个功能
                    arrModelView = new ModelView[3];
                    rootView = inflater.inflate(R.layout.item_home_group_type_3, container, false);
                    arrModelView[0] = (ModelView) rootView.findViewById(R.id.include_model_1);
                    arrModelView[1] = (ModelView) rootView.findViewById(R.id.include_model_2);
                    arrModelView[2] = (ModelView) rootView.findViewById(R.id.include_model_3);

                    break;
            }

            // The page layouts may include a group title bar, which is hidden in this editor.
            View viewTitle = rootView.findViewById(R.id.ll_grout_title);
            if (viewTitle != null) {
                viewTitle.setVisibility(View.GONE);
            }
            // Every slot is first reset to the empty status 2, then the first slots are filled in
            // list order with status 0. Example: 4 slots and 2 selected leave slots 0 and 1 filled
            // and slots 2 and 3 empty; items beyond the slot count are not shown.
            for (int i = 0; i < arrModelView.length; i++) {
                arrModelView[i].setBackgroundResource(R.color.voip_interface_text_color);
                arrModelView[i].setRootColor(R.color.model_bg_unselected);
                arrModelView[i].setViewStatus(2);
            }
            if (mListSelected.size() > 0) {
                for (int i = 0; i < arrModelView.length; i++) {
                    if (i < mListSelected.size()) {
                        arrModelView[i].setViewStatus(0);
                        arrModelView[i].setModelEntity(mListSelected.get(i));
                        arrModelView[i].setShowNum(false);
                        arrModelView[i].setTag(mListSelected.get(i));
                    }
                }
            }

            // Tapping a filled slot removes its module; empty slots ignore taps because their tag
            // is null.
            for (ModelView modelView : arrModelView) {
                modelView.setOnClickListener(chooseListener);
            }
            return rootView;
        }

        /**
         * The first loop only confirms that some slot holds a module with the same id, then
         * removes it from the list by equality. The second loop repacks every slot from the list,
         * so later items shift left: slots A, B, C minus B become A, C and an emptied third slot.
         */
        public void removeData(ModelEntity itemObj) {
            for (int i = 0; i < arrModelView.length; i++) {
                ModelView itemView = arrModelView[i];
                ModelEntity bindItem = (ModelEntity) itemView.getTag();
                if (bindItem != null && bindItem.getId().equals(itemObj.getId())) {
                    mListSelected.remove(itemObj);
                    break;
                }
            }

            for (int i = 0; i < arrModelView.length; i++) {
                if (i < mListSelected.size()) {
                    arrModelView[i].setViewStatus(0);
                    arrModelView[i].setModelEntity(mListSelected.get(i));
                    arrModelView[i].setShowNum(false);
                    arrModelView[i].setTag(mListSelected.get(i));
                } else {
                    arrModelView[i].setTag(null);
                    arrModelView[i].setViewStatus(2);
                }
            }

        }

        /**
         * Appends the module to the list and places it in the first slot whose tag is null.
         * Returns true whenever the list was shorter than the slot count, false when the page was
         * already full.
         */
        public boolean addData(ModelEntity itemObj) {
            boolean mFinish = false;
            if (mListSelected.size() < arrModelView.length) {
                for (int i = 0; i < arrModelView.length; i++) {
                    ModelView itemView = arrModelView[i];
                    if (itemView.getTag() != null) {
                        continue;
                    }

                    mListSelected.add(itemObj);
                    arrModelView[i].setViewStatus(0);
                    itemView.setModelEntity(itemObj);
                    itemView.setShowNum(false);
                    itemView.setTag(itemObj);
                    break;
                }

                mFinish = true;
            }

            return mFinish;
        }

        /**
         * Removing through a slot also refreshes the grid so the module's mark turns back into the
         * add icon.
         */
        View.OnClickListener chooseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelEntity entity = (ModelEntity) v.getTag();
                if (entity != null) {
                    removeData(entity);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        };

    }

    /**
     * A full page is always saved. Otherwise, if the group has at least as many modules as slots,
     * every slot must be filled; if it has fewer, all of its modules must be selected. Example: 8
     * slots and 5 modules need all 5, while 4 slots, 10 modules and 3 selected ask for 4.
     */
    public void onSaveClick() {
        LayoutTypeFragment fragment = mListGroupType.get(mVpGroupType.getCurrentItem());
        List<ModelEntity> listSave = fragment.mListSelected;
        int maxCount = fragment.mLayoutType;
        if (listSave.size() < maxCount) {
            int groupSize = mGroupEntity.getListAll().size();
            if (groupSize >= maxCount) {
                Toast.makeText(getActivity(), "请选取" + maxCount + "个模块进行保存", Toast.LENGTH_LONG).show();
                return;
            } else if (listSave.size() != groupSize) {
                Toast.makeText(getActivity(), "请选取" + groupSize + "个模块进行保存", Toast.LENGTH_LONG).show();
                return;
            }
        }
        commitSelected(listSave);
    }

    /**
     * Builds a GET URL with the URL-encoded user id, the selected modules as JSON under the
     * group's parameter name, and the slot count under a second name mapped from the first. The
     * loading indicator is shown first and hidden on a reported failure or a network failure.
     */
    public void commitSelected(List<ModelEntity> listSave) {
        showLoadImg();
        int maxCount = mListGroupType.get(mVpGroupType.getCurrentItem()).mLayoutType;
        StringBuilder url = new StringBuilder(String.format(Constant.FUNCTION_URL() + "settings_saveModuleDrag.do?userId=%s", URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())));
        try {
            url.append("&")
                    .append(GroupDataHelper2.sJsonKey2Key.get(mGroupEntity.getKeyJson()) + "=")
                    .append(GroupDataHelper2.getSelectedJsonData(listSave));
            // The group's JSON key maps to the selection parameter name, and that name maps again
            // to the layout-count parameter name.
            String jsonContentKey = GroupDataHelper2.sJsonKey2Key.get(mGroupEntity.getKeyJson());
            url.append("&").append(GroupDataHelper2.sJsonKey2Key2.get(jsonContentKey) + "=").append(maxCount);

            Logger.i(">>>>>提交选中数据URL = " + url.toString());
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(url.toString()).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    Logger.i(">>>>>提交选中数据onSuccess = " + jsonObject.toString());
                    try {
                        // The server reply must carry a boolean "success"; true goes on to update
                        // the cached group, false shows the failure toast.
                        if (jsonObject.getBoolean("success")) {
                            saveSelected();
                        } else {
                            dismissLoadImg();
                            UtilsHelper.showToast(getString(R.string.save_selected_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    dismissLoadImg();
                    UtilsHelper.showToast(getString(R.string.save_selected_fail));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            UtilsHelper.showToast(getString(R.string.save_selected_fail));
        }
    }

    /**
     * Re-reads the visible page's selection and slot count and writes them into the group cached
     * under this group's key, if one exists, then announces the change with that key and closes.
     */
    private void saveSelected() {
        ArrayList<ModelEntity> listSave = mListGroupType.get(mVpGroupType.getCurrentItem()).mListSelected;
        int maxCount = mListGroupType.get(mVpGroupType.getCurrentItem()).mLayoutType;
        GroupEntity2 groupEntityNew = GroupDataHelper2.getGroupEntityByKey(mGroupEntity.getKeyJson());
        if (groupEntityNew != null) {
            groupEntityNew.setLayoutType(maxCount);
            groupEntityNew.setListSelectedByList(listSave);
        }
        dismissLoadImg();
        // Listeners receive the group's key, so they can refresh only the group that changed.
        EventBus.getDefault().post(new HomePushNumEvent(mGroupEntity.getKeyJson()));
        finish();
    }
}
