/*
 * Shows a schedule overview split into three selectable segments in a top grid, where each segment
 * lists departments as expandable groups whose children are schedule entries. onCreate builds the
 * segment items and reads linkUrl and title from the arguments. onCreateView wires up the grid and
 * the expandable list, then requestData fetches linkUrl once. A successful response fills
 * weekDatas with three lists of GlobalModel, and the second list is bound first to match the
 * preselected segment. Tapping a segment moves the single selection mark and rebinds GlobalAdapter
 * to the matching list through showData.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.models.BaseItem;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CircleWidget;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GloBalFragment extends BaseFragment {
    private ItemAdapter itemAdapter;
    private GlobalAdapter globalAdapter;
    /**
     * Background colors by schedule level: getChildView maps level n to entry n-1, and maps level
     * 0 to the last entry.
     */
    private int[] levelColors = new int[] { R.color.oa_schedule_level_1, R.color.oa_schedule_level_2,
                    R.color.oa_schedule_level_3, R.color.oa_schedule_level_4 };
    private LayoutInflater inflater;
    private String linkUrl;
    /**
     * Holds one list of department groups per segment, indexed the same as the grid items; it is
     * only used for display when it holds exactly three lists.
     */
    private ArrayList<List<GlobalModel>> weekDatas = new ArrayList<List<GlobalModel>>();
    private ExpandableListView listView;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        itemAdapter = new ItemAdapter(getActivity());
        String[] titles = getResources().getStringArray(R.array.oa_schedules);
        int[] color = new int[] { Color.parseColor("#5F9BE5"), Color.parseColor("#F0B426"),
                        Color.parseColor("#92CB41") };
        // The color array has three entries, so the schedules string array must hold at most three
        // titles; it also needs at least two, because entry 1 is preselected below.
        for (int i = 0; i < titles.length; i++) {
            BaseItem item = new BaseItem();
            item.setTitle(titles[i]);
            item.setColor(color[i]);
            itemAdapter.addItem(item);
        }
        // Segment 1 starts selected, which is why requestData binds weekDatas.get(1) after
        // loading.
        itemAdapter.getItem(1).setSelected(true);
        // Without arguments, linkUrl and title fall back to an empty string; a bundle that is
        // present but lacks the key yields null instead.
        linkUrl = getArguments() != null ? getArguments().getString("linkUrl") : "";
        title = getArguments() != null ? getArguments().getString("title") : "";
        globalAdapter = new GlobalAdapter();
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
                finish();
            }

            @Override
            public String getTitleMsg() {
                return title;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
        View rootView = inflater.inflate(R.layout.oa_global_layout, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.custom_bar);
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the one existing selection before marking the tapped segment, so exactly
                // one arrow stays visible; the break relies on at most one item being selected.
                for (int i = 0; i < itemAdapter.getCount(); i++) {
                    if (itemAdapter.getItem(i).isSelected()) {
                        itemAdapter.getItem(i).setSelected(false);
                        break;
                    }
                }
                itemAdapter.getItem(position).setSelected(true);
                itemAdapter.notifyDataSetChanged();
                showData(position);
            }
        });

        listView = (ExpandableListView) rootView.findViewById(R.id.list);
        // Removing the default indicator leaves the arrow drawn by getGroupView as the only expand
        // marker.
        listView.setGroupIndicator(null);
        listView.setAdapter(globalAdapter);
        initLoadImg((TextView) rootView.findViewById(R.id.load));
        // The request starts only after the list adapter is set, because the success callback
        // binds data into it.
        requestData();
        return rootView;
    }

    private void showData(int position) {
        // Requires all three segments to be loaded; before a successful response, or after one
        // that failed partway, tapping a segment only shows a toast.
        if (weekDatas.size() == 3) {
            globalAdapter.bindData(weekDatas.get(position));
        } else {
            showToast(R.string.oa_no_data);
        }
    }

    private void requestData() {
        getHttpClient();
        // The loading view started above is dismissed on both success and failure.
        OkHttpUtils.get().url(linkUrl).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                dismissLoadImg();
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // The response must be a JSON array of exactly three arrays, one per segment;
                    // each element holds a department name under bmname and its entries under
                    // bmdata.
                    if (jsonArray.length() == 3) {
                        // Cleared only once the outer length checks out, so a response of the
                        // wrong size keeps any earlier lists. If a field is missing partway,
                        // getString or getJSONArray throws, the catch shows a toast, and weekDatas
                        // is left with fewer than three lists.
                        weekDatas.clear();
                        JSONArray weekArray;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            weekArray = jsonArray.getJSONArray(i);
                            JSONObject jsonObject;

                            List<GlobalModel> globalModels;
                            globalModels = new ArrayList<GlobalModel>();
                            for (int j = 0; j < weekArray.length(); j++) {
                                jsonObject = weekArray.getJSONObject(j);
                                String dptName = jsonObject.getString("bmname");
                                GlobalModel globalModel = new GlobalModel();
                                globalModel.bmname = dptName;
                                globalModel.bmdata = new ArrayList<GlobalItem>();
                                JSONArray dataArray = jsonObject.getJSONArray("bmdata");
                                for (int h = 0; h < dataArray.length(); h++) {
                                    GlobalItem item = new GlobalItem();
                                    JSONObject itemObj = dataArray.getJSONObject(h);
                                    item.setContent(itemObj.getString("content"));
                                    item.setLevel(itemObj.getString("level"));
                                    item.setScheduleType(itemObj.getString("scheduleType"));
                                    item.setStatus(itemObj.getString("status"));
                                    // The entry's person name comes from the remindName key.
                                    item.setName(itemObj.getString("remindName"));
                                    item.setTime(itemObj.getString("time"));
                                    globalModel.bmdata.add(item);
                                }
                                globalModels.add(globalModel);
                            };
                            weekDatas.add(globalModels);
                        }
                        // Binds the middle list to match the segment preselected in onCreate.
                        globalAdapter.bindData(weekDatas.get(1));
                    } else {
                        showToast(R.string.oa_fail_request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.oa_fail_request);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissLoadImg();
                showToast(R.string.oa_fail_request);
            }
        });
    }

    /**
     * Cached views for one grid segment, stored as the view tag by newView and read back by
     * bindView.
     */
    private class ViewHolder {
        CircleWidget imgView;
        TextView titleView;
        ImageView arrorView;
    }

    /**
     * Grid adapter for the segment items; EnhancedAdapter calls newView to build a cell and
     * bindView to fill it.
     */
    private class ItemAdapter extends EnhancedAdapter<BaseItem> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            BaseItem item = getItem(position);
            holder.titleView.setText(item.getTitle());
            // The arrow marks the selected segment; the click listener keeps exactly one item
            // selected.
            if (item.isSelected()) {
                holder.arrorView.setVisibility(View.VISIBLE);
            } else {
                holder.arrorView.setVisibility(View.GONE);
            }
            holder.imgView.setColor(item.getColor());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewGroup) {
            View rootView = inflater.inflate(R.layout.oa_global_segment, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.imgView = (CircleWidget) rootView.findViewById(R.id.image);
            holder.titleView = (TextView) rootView.findViewById(R.id.title);
            holder.arrorView = (ImageView) rootView.findViewById(R.id.arror);
            rootView.setTag(holder);
            return rootView;
        }
    }

    /**
     * One department group, holding its name and the schedule entries shown as its children; an
     * empty bmdata list is displayed with a fixed suffix instead of a count.
     */
    private class GlobalModel {
        private String bmname;
        private List<GlobalItem> bmdata;

        public String getBmname() {
            return bmname;
        }

        public void setBmname(String bmname) {
            this.bmname = bmname;
        }

        public List<GlobalItem> getBmdata() {
            return bmdata;
        }

        public void setBmdata(List<GlobalItem> bmdata) {
            this.bmdata = bmdata;
        }
    }

    /**
     * One schedule entry parsed from the response; every field stays a string, and level is turned
     * into a number only when the row is drawn.
     */
    private class GlobalItem {
        private String content;
        private String level;
        private String scheduleType;
        private String time;
        private String status;
        private String name;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(String scheduleType) {
            this.scheduleType = scheduleType;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Cached views for a child row; imgView is a TextView that shows the weekday and date over a
     * level color.
     */
    private class ItemViewHolder {
        TextView contentView;
        TextView imgView;
        TextView personView;
    }

    /**
     * Expandable list adapter over one segment's department groups; data stays null until bindData
     * is called, and getGroupCount reports zero until then.
     */
    private class GlobalAdapter extends BaseExpandableListAdapter {
        private List<GlobalModel> data;

        public void bindData(List<GlobalModel> data) {
            this.data = data;
            // Collapses every group of the new list before refreshing, so expansion state from the
            // previous segment does not carry over by position.
            for (int i = 0; i < data.size(); i++) {
                listView.collapseGroup(i);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Unlike getGroupCount, this has no null check; the list only asks for groups counted
            // from non-null data.
            return data.get(groupPosition).bmdata.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).bmdata.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ItemHeaderHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.oa_global_item_header, parent, false);
                holder = new ItemHeaderHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.image);
                holder.convertView = convertView.findViewById(R.id.main);
                convertView.setTag(holder);
            } else {
                holder = (ItemHeaderHolder) convertView.getTag();
            }
            GlobalModel item = data.get(groupPosition);
            String subFix;
            // An empty group gets a fixed suffix; otherwise the suffix is formatted with the entry
            // count, so three entries put 3 into it.
            if (item.bmdata.size() == 0) {
                subFix = " (全部出勤)";
            } else {
                subFix = String.format(" (有%s个日程)", item.bmdata.size());
            }
            SpannableString ss = new SpannableString(item.bmname + subFix);
            // Shrinks only the suffix to 80 percent, because the span starts right after the
            // department name and runs to the end.
            ss.setSpan(new RelativeSizeSpan(0.8f), item.bmname.length(), ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleView.setText(ss);
            // Expanded headers get white text, a down arrow and the darker background, and
            // collapsed ones get the other set; both branches are needed because recycled header
            // views keep their last style.
            if (isExpanded) {
                holder.titleView.setTextColor(getResources().getColor(R.color.oa_white));
                holder.arrowView.setImageResource(R.drawable.oa_white_arror_down);
                holder.convertView.setBackgroundColor(Color.parseColor("#73ADE5"));
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.oa_text_dark));
                holder.arrowView.setImageResource(R.drawable.oa_right);
                holder.convertView.setBackgroundColor(Color.parseColor("#DBEBFA"));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                        ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.oa_global_item, parent, false);
                holder = new ItemViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.imgView = (TextView) convertView.findViewById(R.id.image);
                holder.personView = (TextView) convertView.findViewById(R.id.person_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            GlobalItem item = data.get(groupPosition).bmdata.get(childPosition);
            holder.personView.setText(item.name);
            holder.contentView.setText(item.getContent());
            // Any exception in date or color formatting is caught here, and the name and content
            // set above stay in place.
            try {
                String time = item.getTime();
                String week = Utils.getWeek(time);
                // The first ten characters of time form the date line; a shorter time string
                // throws and lands in the catch below.
                String date = time.substring(0, 10);
                SpannableString ss = new SpannableString(week + "\n" + date);
                // The span skips the week text and the newline, so only the date line is drawn at
                // 80 percent.
                ss.setSpan(new RelativeSizeSpan(0.8f), week.length() + 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.imgView.setText(ss);
                int level;
                // An empty level counts as level 1.
                if (TextUtils.isEmpty(item.getLevel())) {
                    level = 1;
                } else {
                    level = Integer.parseInt(item.getLevel());
                }
                // Maps level to a 1-based color index: "1" gives levelColors[0], "3" gives
                // levelColors[2], and "0" becomes levelColors.length, which selects the last
                // color, levelColors[3].
                int colorIndex = level == 0 ? levelColors.length : level;
                holder.imgView.setBackgroundColor(getResources().getColor(levelColors[colorIndex - 1]));
            } catch (Exception e) {

            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows do not take clicks.
            return false;
        }
    }

    /**
     * Cached views for a department header; convertView is the inner main view whose background
     * marks the expanded state.
     */
    private class ItemHeaderHolder {
        TextView titleView;
        ImageView arrowView;
        View convertView;
    }
}
