/*
 * Shows a contact tree of departments and people, holding rows in the inherited dataList, with
 * newView building a row and bindView filling it. Each notifyDataSetChanged re-sorts the rows
 * first. Without the letter index it sorts by type then user index; with it, by type then Chinese
 * collation of names, and then rebuilds the letter-to-first-row map that scrollToString reads.
 * Avatars depend on the IM name map, the online cache and the app version type, and department
 * counts come from the "data_dept" preferences. In check mode, rows show a selectable mark driven
 * by each row's checked flag.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: EmpsAdapter
 * @Description: 联系人组织结构的Adapter
 * 
 */
public class EmpsAdapter extends EnhancedAdapter<EmpRow> {

	/**
	 * Fetched from IMCache once, in the constructor. Rows without a non-empty entry here take the
	 * version-type branch when bindView chooses their avatar.
	 */
	private Map<String, String> uNameMap;

	SharedPreferences deptCountShare;
	// 是否显示右边的字母索引
	private boolean showAlpha;
	// 是否显示选择按钮
	private boolean isChecked;

	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母

	private Map<String, Integer> deptCountMap;

	public EmpsAdapter(Context context, boolean showAlpha, boolean isChecked) {
		super(context);
		this.showAlpha = showAlpha;
		this.isChecked = isChecked;
		alphaIndexer = new HashMap<String, Integer>();
		// If reading preferences through the given context throws, the application instance is
		// used to open the same "data_dept" file.
		try {
			deptCountShare = context.getSharedPreferences(
					"data_dept", Context.MODE_PRIVATE);
		} catch (Exception e) {
			deptCountShare = MyApp.getInstance().getSharedPreferences(
					"data_dept", Context.MODE_PRIVATE);
		}
		uNameMap = IMCache.getInstance().getUNameMap();
	}

	public void showAlpha(boolean showAlpha) {
		this.showAlpha = showAlpha;
	}

	public boolean isShowAlpha() {
		return showAlpha;
	}

	@Override
	public void addAll(List<EmpRow> models) {
		this.dataList.clear();
		this.dataList.addAll(models);
	}

	public void allCheck() {
		for (EmpRow emp : dataList) {

			emp.setCheckd(true);

		}
		// Notifying here also re-sorts the rows and, in letter mode, rebuilds the letter index.
		notifyDataSetChanged();
	}

	public void allUnCheck() {
		for (EmpRow emp : dataList) {
			if (emp.isCheckd()) {
				emp.setCheckd(false);
			} else {
				emp.setCheckd(true);
			}
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView name;
		TextView subTitle;
		ImageView image;
		TextView alpha;
		ImageView checkImgView;
		private View rightView;
	}

	private Locale mLocale;
	Comparator<EmpRow> levelComparator = new Comparator<EmpRow>() {
		@Override
		public int compare(EmpRow lhs, EmpRow rhs) {
			// Lower type values sort first, and ties fall back to each row's user index.
			int flag = lhs.getType() - rhs.getType();
			if (flag == 0) {
				flag = lhs.getUserIndex() - rhs.getUserIndex();
			}
			return flag;
		}
	};

	Comparator<EmpRow> worldComparator = new Comparator<EmpRow>() {
		@Override
		public int compare(EmpRow lhs, EmpRow rhs) {
			int flag = lhs.getType() - rhs.getType();
			if (flag == 0) {
				// Rows of the same type are ordered by name using a Chinese-locale Collator.
				flag = Collator.getInstance(Locale.CHINA).compare(lhs.getName(),
						rhs.getName());
			}
			return flag;
		}
	};

	@Override
	protected void bindView(View view, Context context, int position) {
		// The locale is read on first bind because the first letter is uppercased with it.
		if (mLocale == null) {
			mLocale = mContext.getResources().getConfiguration().locale;
		}

		final EmpRow emp = getItem(position);

		final ViewHolder holder = (ViewHolder) view.getTag();

		holder.name.setText(emp.getName());
		// For rows without a subtitle, non-person rows (type not 0) show the count stored under
		// their depart id, e.g. "(12)", or "(0)" when none is stored. Person rows show an empty
		// subtitle.
		if (!TextUtils.isEmpty(emp.getSubtitle())) {
			holder.subTitle.setText(emp.getSubtitle());
		} else {
			if (emp.getType() != 0 && deptCountShare.contains(emp.getDepartId())) {
				int count = deptCountShare.getInt(emp.getDepartId(), 0);
				holder.subTitle.setText("(" + count + ")");
			} else if (emp.getType() != 0 && !deptCountShare.contains(emp.getDepartId())) {
				holder.subTitle.setText("(0)");
			} else {
				holder.subTitle.setText("");
			}
		}

		// Person rows (type 0) show the avatar for their icon id when one exists; otherwise they
		// show a text bitmap of the name at size 250.
		if (emp.getType() == 0) {
			String uName = uNameMap.get(emp.getUname());
			if (!TextUtils.isEmpty(uName)) {
				String iconID = IMCache.getInstance().getIcon(emp.getUname());
				Method.TerminalType cache = OnlineCache.getInstance().getCache(uName);
				// Online users get a coloured avatar, offline users a grey one
				if (cache != null) {
					if (!TextUtils.isEmpty(iconID)) {
						AvatarUtil.displayAvatar(iconID, holder.image);
					} else {
						holder.image.setImageBitmap(BitmapUtils
								.textAsBitmap(mContext,
										R.color.title_bg,
										emp.getName(), 250));
					}
				} else {
					if (!TextUtils.isEmpty(iconID)) {
						AvatarUtil.displayGreyAvatar(iconID, holder.image);
					} else {
						holder.image.setImageBitmap(BitmapUtils
								.textAsBitmap(mContext, R.color.gray_2,
										emp.getName(), 250));
					}
				}
			} else {
				String iconID = IMCache.getInstance().getIcon(emp.getUname());
				// Without an IM user name, the colour depends on the app version type: 5 gets the
				// coloured avatar and any other value gets the grey one.
				if (MyApp.getInstance().getVersionType() == 5) {
					if (!TextUtils.isEmpty(iconID)) {
						AvatarUtil.displayAvatar(iconID, holder.image);
					} else {
						holder.image.setImageBitmap(BitmapUtils
								.textAsBitmap(mContext, R.color.title_bg,
										emp.getName(), 250));
					}
				} else {
					if (!TextUtils.isEmpty(iconID)) {
						AvatarUtil.displayGreyAvatar(iconID, holder.image);
					} else {
						holder.image.setImageBitmap(BitmapUtils
								.textAsBitmap(mContext, R.color.gray_2,
										emp.getName(), 250));
					}

				}
			}

		} else {
			// Every row whose type is not 0 shows the company icon.
			AvatarUtil.displayLoaclAvatar(R.drawable.company_icon, holder.image);
		}

		if (!showAlpha) {
			holder.alpha.setVisibility(View.GONE);
		} else {// 对于A-Z的检索区域
			final String currentStr = emp.getFirstLetter() != null ? emp
					.getFirstLetter().toUpperCase(mLocale) : "";
			// A header shows when this row's first letter differs from the previous row's. The
			// first row compares against " ". A null or empty letter gets the department label.
			// Example with uppercase letters B, B, C: headers appear on rows 0 and 2.
			String previewStr = (position - 1) >= 0 ? getItem(position - 1)
					.getFirstLetter() : " ";
			if (previewStr == null) {
				previewStr = "";
			}
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(currentStr)) {
					holder.alpha.setText(R.string.department);
				} else {
					holder.alpha.setText(currentStr);
				}
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

		}
		if (isChecked) {
			// In check mode, rows of type 1 hide the mark. The selected state is set both ways, so
			// a recycled view never keeps another row's state.
			if (emp.getType() == 1) {
				holder.checkImgView.setVisibility(View.GONE);

			} else {
				holder.checkImgView.setVisibility(View.VISIBLE);

			}
			if (emp.isCheckd()) {
				holder.checkImgView.setSelected(true);
			}

			else {
				holder.checkImgView.setSelected(false);
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View newView = null;
		newView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_depart_item, parent, false);
		holder.name = (TextView) newView
				.findViewById(R.id.contact_index_item_text_name);
		holder.image = (ImageView) newView.findViewById(cn.com.quarelor.word.R.id.image);
		holder.subTitle = (TextView) newView
				.findViewById(R.id.contact_index_item_text_number);
		holder.alpha = (TextView) newView
				.findViewById(R.id.cit_alpha_list_alpha);
		holder.checkImgView = (ImageView) newView.findViewById(R.id.check_load);
		holder.rightView = newView.findViewById(cn.com.quarelor.oa.R.id.right);
		// In check mode the check mark is shown and the right-hand view is made INVISIBLE, which
		// keeps its layout space. bindView then sets the mark's visibility per row.
		if (isChecked) {
			holder.checkImgView.setVisibility(View.VISIBLE);
			holder.rightView.setVisibility(View.INVISIBLE);
		} else {
			holder.checkImgView.setVisibility(View.GONE);
		}
		newView.setTag(holder);
		return newView;
	}

	public int scrollToString(String result) {
		// Returns the first row position of the given letter, or -1 if the letter is absent. The
		// map is only rebuilt when notifyDataSetChanged runs with showAlpha on.
		if (alphaIndexer.containsKey(result)) {
			// alphaIndexer的数据类型是HashMap<String,Integer>，可根据key查询value
			return alphaIndexer.get(result);
		} else {
			return -1;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		if (!showAlpha) {
			// When getShowOrder is true, the rows keep the order they were added in.
			if (!MyApp.getInstance().getShowOrder()) {
				Collections.sort(dataList, levelComparator);
			}

			super.notifyDataSetChanged();
		} else {
			Collections.sort(dataList, worldComparator);
			int counter = 0;
			alphaIndexer.clear();
			// counter always equals i, so each letter maps to the first sorted row carrying it;
			// e.g. letters A, A, B give A→0 and B→2. Sorting is by type and name rather than by
			// letter, so a letter that recurs later keeps its first position.
			for (int i = 0; i < dataList.size(); i++) {
				String pinyin = dataList.get(i).getFirstLetter();
				if (!alphaIndexer.containsKey(pinyin)) {
					alphaIndexer.put(pinyin, counter);
				}
				counter++;
			}
			Set<String> default_index = alphaIndexer.keySet();
			ArrayList<String> indexArray = new ArrayList<String>(default_index);
			// A null letter is dropped before sorting, because String's natural ordering cannot
			// compare null. sections then holds the letters in ascending order.
			indexArray.remove(null);
			Collections.sort(indexArray);
			sections = new String[indexArray.size()];
			indexArray.toArray(sections);
			super.notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged1() {
		// Notifies the view without re-sorting or rebuilding the letter index.
		super.notifyDataSetChanged();
	}
	
	public int getCheckedContacts() {
		// Counts every row whose checked flag is set, including rows whose mark is hidden.
		int counter = 0;
		for (EmpRow emp : dataList) {
			if (emp.isCheckd()) {
				counter++;
			}
		}

		return counter;
	}
}
