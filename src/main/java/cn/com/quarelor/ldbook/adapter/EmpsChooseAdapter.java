/*
 * Backs a checkable list of people and departments, where each row's subtitle, avatar and check
 * icon are chosen from the row's type, the search mode and cached IM data. The user-name map and
 * the department-count map are fetched from IMCache once in the constructor, and bindView reads
 * them for every row. Clicks on a row's check icon go to the supplied MyCheckListener, which gets
 * the row position that bindView stored in the icon's tag. Each notifyDataSetChanged may first
 * re-sort the backing list by type and then user index, so tagged positions always refer to the
 * sorted order.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DeptCount;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmpsChooseAdapter extends EnhancedAdapter<EmpRow> {

    /**
     * Maps an index string to a list position; scrollToString reads it.
     */
    private HashMap<String, Integer> alphaIndexer;
    private Context context;
    private Locale mLocale;

    /**
     * Maps a row's uname to a pid; a non-empty pid sends type 0 rows down the online/offline
     * avatar path.
     */
    private Map<String, String> uNameMap;
    /**
     * Keyed by department id; rows whose type is not 0 show a count from this map, or "(0)" when
     * their id is absent.
     */
    private Map<String, DeptCount> choosedeptMap;

    private MyCheckListener mListener;

    /**
     * 0 for normal browsing, 1 after setSearch(true); in mode 1 subtitles show department names
     * looked up in the database instead of the row's own subtitle.
     */
    private int search_type = 0;// 用来显示是否是从搜索那边进来

    /**
     * When 1, department rows show the result of IMCache.ChoosefindSubDeparts instead of the count
     * from choosedeptMap.
     */
    private int tab = 0;

    public EmpsChooseAdapter(Context context, MyCheckListener mListener) {
        super(context);
        this.context = context;
        alphaIndexer = new HashMap<String, Integer>();
        // Both maps are fetched once here and reused by every bindView call.
        uNameMap = IMCache.getInstance().getUNameMap();
        choosedeptMap = IMCache.getInstance().ChoosecalDeptCount();
        this.mListener = mListener;
    }

    @Override
    public void addAll(List<EmpRow> pojos) {
        // Replaces the contents but does not refresh; callers must call notifyDataSetChanged,
        // which also applies the sort.
        dataList.clear();
        dataList.addAll(pojos);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {

        // The locale is read lazily on the first bind and then kept.
        if (mLocale == null) {
            mLocale = mContext.getResources().getConfiguration().locale;
        }

        EmpRow empRow = getItem(position);
        ViewHolder vHolder = (ViewHolder) convertView.getTag();

        vHolder.name.setText(empRow.getName());

        // An empty subtitle means the text is computed: a count for rows whose type is not 0,
        // otherwise blank or a group or department name in search mode.
        if (TextUtils.isEmpty(empRow.getSubtitle())) {
            vHolder.subTitle.setGravity(Gravity.RIGHT);
            // Example with tab 0: a row of type 1 whose departId maps to a DeptCount with count()
            // 5 shows "(5)".
            if (empRow.getType() != 0 && choosedeptMap.containsKey(empRow.getDepartId())) {
                if (tab == 1) {
                    vHolder.subTitle.setText("(" + IMCache.ChoosefindSubDeparts(empRow.getDepartId()) + ")");
                } else {
                    vHolder.subTitle.setText("(" + choosedeptMap.get(empRow.getDepartId()).count() + ")");
                }

            } else if (empRow.getType() != 0 && !choosedeptMap.containsKey(empRow.getDepartId())) {
                vHolder.subTitle.setGravity(Gravity.RIGHT);
                vHolder.subTitle.setText("(0)");
            } else {
                // Rows of type 0 with no subtitle: blank in normal mode; in search mode the
                // groupId is shown as raw text, otherwise the department name for departId.
                vHolder.subTitle.setGravity(Gravity.LEFT);
                if (search_type == 0) {
                    vHolder.subTitle.setText("");
                } else {
                    if (!TextUtils.isEmpty(empRow.getGroupId())) {
                        vHolder.subTitle.setText(empRow.getGroupId());
                    } else {
                        // ActiveAndroid runs this lookup every time the row is bound;
                        // executeSingle gives null when no department matches, which leaves the
                        // text blank.
                        DepartPojo pojo = new Select().from(DepartPojo.class).where("did=?", empRow.getDepartId()).executeSingle();
                        if (pojo != null) {
                            vHolder.subTitle.setText(pojo.getDepartName());
                        } else {
                            vHolder.subTitle.setText("");
                        }
                    }

                }
            }
        } else {
            // A row with its own subtitle shows it unchanged in normal mode; in search mode it is
            // replaced by a department name, resolved from groupId when present, otherwise from
            // departId.
            vHolder.subTitle.setGravity(Gravity.LEFT);
            if (search_type == 0) {
                vHolder.subTitle.setText(empRow.getSubtitle());
            } else {
                try {
                    if (!TextUtils.isEmpty(empRow.getGroupId())) {
                        DepartPojo pojo_groupId = new Select().from(DepartPojo.class).where("did=?", empRow.getGroupId()).executeSingle();
                        if (pojo_groupId != null) {
                            vHolder.subTitle.setText(pojo_groupId.getDepartName());
                        } else {
                            vHolder.subTitle.setText("");
                        }
                    } else {
                        DepartPojo pojo = new Select().from(DepartPojo.class).where("did=?", empRow.getDepartId()).executeSingle();
                        if (pojo != null) {
                            vHolder.subTitle.setText(pojo.getDepartName());
                        } else {
                            vHolder.subTitle.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.e("EmpsChooseAdapter", "将列表中的职位换成部门失败");
                }
            }
        }
        // Type 0 rows get a person avatar: an icon URL is preferred, then a bitmap drawn from the
        // name when IMG_WORDS is 1, then a bundled drawable; the online or grey variant is chosen
        // below.
        if (empRow.getType() == 0) {

            String pid = uNameMap.get(empRow.getUname());
            if (!TextUtils.isEmpty(pid)) {

                String iconUrl = IMCache.getInstance().getIcon(empRow.getUname());
                System.out.println("iconUrl===" + iconUrl);
                Method.TerminalType terminalType = OnlineCache.getInstance().getCache(pid);
                // A pid with a terminal entry in OnlineCache counts as online and gets the
                // coloured avatar; with no entry it gets the grey one.
                if (terminalType != null) {
                    if (!TextUtils.isEmpty(iconUrl)) {
                        AvatarUtil.displayAvatar(iconUrl, vHolder.image);
                    } else {
                        if (Constant.getValue("IMG_WORDS", 0) == 1) {
                            vHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, empRow.getName(), 250));
                        } else {
                            AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, vHolder.image);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(iconUrl)) {
                        AvatarUtil.displayGreyAvatar(iconUrl, vHolder.image);
                    } else {
                        if (Constant.getValue("IMG_WORDS", 0) == 1) {
                            vHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, empRow.getName(), 250));
                        } else {
                            AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, vHolder.image);
                        }
                    }
                }
            } else {
                String iconUrl = IMCache.getInstance().getIcon(empRow.getUname());
                System.out.println("iconUrl===" + iconUrl);
                // Without a pid the online state is unknown, so the colour depends only on the
                // app's version type being 5.
                if (MyApp.getInstance().getVersionType() == 5) {
                    if (!TextUtils.isEmpty(iconUrl)) {
                        AvatarUtil.displayAvatar(iconUrl, vHolder.image);
                    } else {
                        if (Constant.getValue("IMG_WORDS", 0) == 1) {
                            vHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, empRow.getName(), 250));
                        } else {
                            AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, vHolder.image);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(iconUrl)) {
                        AvatarUtil.displayGreyAvatar(iconUrl, vHolder.image);
                    } else {
                        if (Constant.getValue("IMG_WORDS", 0) == 1) {
                            vHolder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, empRow.getName(), 250));
                        } else {
                            AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, vHolder.image);
                        }
                    }
                }
            }
        } else {
            // Every row whose type is not 0 shows the company icon.
            AvatarUtil.displayLoaclAvatar(R.drawable.company_icon, vHolder.image);
        }

        vHolder.alpha.setVisibility(View.GONE);

        // The position must be re-tagged on every bind because recycled views move between
        // positions; MyCheckListener reads it back.
        vHolder.checkImgView.setOnClickListener(mListener);
        vHolder.checkImgView.setTag(position);

        // Checked rows show btn_selected. Unchecked rows end up showing btn_check, or btn_selected
        // when a second choice is recorded, while their selected state stays false.
        if (empRow.isCheckd()) {
            vHolder.checkImgView.setSelected(true);
            vHolder.checkImgView.setImageResource(R.drawable.btn_selected);
        } else {
            vHolder.checkImgView.setSelected(false);
            vHolder.checkImgView.setImageResource(R.drawable.btn_unselected);

            if (TextUtils.isEmpty(empRow.getSecond_choose())) {
                vHolder.checkImgView.setImageResource(R.drawable.btn_check);
            } else {
                vHolder.checkImgView.setImageResource(R.drawable.btn_selected);
            }

        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        ViewHolder vHolder = new ViewHolder();

        // Inflating against the parent without attaching it lets the parent's layout params apply;
        // the holder is stored in the tag for bindView to cast back.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_choosedt_item, parent, false);

        vHolder.name = (TextView) convertView.findViewById(R.id.contact_index_item_text_name);
        vHolder.image = (ImageView) convertView.findViewById(R.id.image);
        vHolder.subTitle = (TextView) convertView.findViewById(R.id.contact_index_item_text_number);
        vHolder.alpha = (TextView) convertView.findViewById(R.id.cit_alpha_list_alpha);
        vHolder.checkImgView = (ImageView) convertView.findViewById(R.id.check_load);
        vHolder.rightView = convertView.findViewById(R.id.right);

        vHolder.checkImgView.setVisibility(View.VISIBLE);
        vHolder.rightView.setVisibility(View.VISIBLE);
        convertView.setTag(vHolder);

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        ImageView image;
        TextView subTitle;
        TextView alpha;
        ImageView checkImgView;
        View rightView;
    }

    /**
     * 获取首字母在集合中的位置
     */
    public int scrollToString(String string) {
        // Returns -1 when the key has no entry.
        int position = -1;
        if (alphaIndexer.containsKey(string)) {
            position = alphaIndexer.get(string);
        }
        return position;
    }

    /**
     * Orders rows by type ascending, then user index ascending: (type 0, index 3) comes before
     * (type 1, index 0), and (0, 2) before (0, 5).
     */
    Comparator<EmpRow> levelComparator = new Comparator<EmpRow>() {
        @Override
        public int compare(EmpRow e1, EmpRow e2) {

            int flag = e1.getType() - e2.getType();
            if (flag == 0) {
                flag = e1.getUserIndex() - e2.getUserIndex();
            }
            return flag;
        }
    };

    @Override
    public void notifyDataSetChanged() {
        // The list is sorted in place only when the app's show-order flag is false; otherwise rows
        // keep the order given to addAll.
        if (!MyApp.getInstance().getShowOrder()) {
            Collections.sort(dataList, levelComparator);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Maps the flag to search_type 1 or 0 and rebinds the rows so the subtitles switch mode.
     */
    public void setSearch(boolean isSearch) {
        if (isSearch) {
            search_type = 1;
        } else {
            search_type = 0;
        }
        notifyDataSetChanged();
    }

    public static abstract class MyCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be an Integer position, as bindView sets on the check
            // icon; any other tag fails the cast.
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

}
