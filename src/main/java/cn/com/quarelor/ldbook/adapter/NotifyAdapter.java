/*
 * Binds notification items into list rows that show a title, sender name, time, an optional image
 * and a content text; the text collapses to about two lines with an arrow toggle. Tapping the
 * content or the arrow flips the item's show-all flag and redraws the list. A delete mode,
 * switched by setChecked, shows a delete icon on rows whose delChecked flag is set. setDelType and
 * addAllMsg set that flag from a user id, and the delete icon hands its item to the listener given
 * to setDelListener.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ImageViewActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表适配器
 */
public class NotifyAdapter extends EnhancedAdapter<NotifyItem> implements
		View.OnClickListener {
	/**
	 * Pixel width budget for the collapsed content text, fixed at construction.
	 */
	private int textLength;
	private LayoutInflater inflater;
	/**
	 * Must be set before rows are first inflated, because newView attaches it to each delete icon
	 * once and bindView never attaches it again.
	 */
	private View.OnClickListener delListener;

	public View.OnClickListener getDelListener() {
		return delListener;
	}

	public void setDelListener(View.OnClickListener delListener) {
		this.delListener = delListener;
	}

	public NotifyAdapter(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Screen width minus DisplayUtil.dip2px(20.0F), doubled, so the ellipsized text can fill
		// about two lines; for a 1080 px screen and a result of 60, the budget is (1080 - 60) * 2
		// = 2040 px.
		textLength = (MyApplication.getDispalyMetrics().widthPixels - DisplayUtil
				.dip2px(20.0F)) * 2;
	}

	public void addAllMsg(List<NotifyItem> pojos) {
		// In delete mode, incoming items are marked by the same rule as setDelType before they
		// join the list, so newly loaded pages match the current selection.
		if (isChecked()) {
			for (NotifyItem item : pojos) {
				if ("-1".equals(currentUserID)) {
					// 清空
					item.setDelChecked(true);
				} else {
					if (this.currentUserID.equals(item.getiSrcUserID()))
						item.setDelChecked(true);
					else
						item.setDelChecked(false);
				}
			}
		}
		dataList.addAll(pojos);
	}

	/**
	 * User id last passed to setDelType; "-1" marks every item, and any other value marks only
	 * items whose source user id equals it.
	 */
	private String currentUserID = "";

	/** 删除模式：打开后条目显示删除勾选 */
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		notifyDataSetChanged();
	}

	// 设置删除类型
	public void setDelType(boolean type, String currentUserID) {
		// The id is stored so later addAllMsg calls apply the same marking; with type false every
		// flag is cleared, but the id is still kept.
		this.currentUserID = currentUserID;
		if (type) {
			for (NotifyItem item : dataList) {
				if ("-1".equals(currentUserID)) {
					// 清空
					item.setDelChecked(true);
				} else {
					if (currentUserID.equals(item.getiSrcUserID()))
						item.setDelChecked(true);
					else
						item.setDelChecked(false);
				}
			}
		} else {
			for (NotifyItem item : dataList) {
				item.setDelChecked(false);
			}
		}
		notifyDataSetChanged();
	}

	public void delItem(NotifyItem item) {
		this.dataList.remove(item);
	}

	ArrayList<String> bigUrl = new ArrayList<String>();

	@Override
	protected void bindView(View view, Context context, final int position) {
		ViewTag tag = (ViewTag) view.getTag();

		NotifyItem notifyItem = getItem(position);

		tag.title.setText(notifyItem.getTitle());
		tag.name.setText(notifyItem.getName());
		tag.time.setText(notifyItem.getSzMsgTime());

		// An empty image field hides the image view; otherwise the part before the first "||" is
		// loaded under the file base URL's postdata/ folder.
		if (TextUtils.isEmpty(notifyItem.getSzImgUrl())) {
			tag.img.setVisibility(View.GONE);
		} else {
			tag.img.setVisibility(View.VISIBLE);
			AvatarUtil.getImageLoader().displayImage(
					String.format(MyApp.getInstance().getFileBaseUrl(0)
							+ "postdata/%s",
							notifyItem.getSzImgUrl().split("\\|\\|")[0]),
					tag.img);
		}

		// Measures with the view's own paint at its current text size, so the cut matches what the
		// TextView will draw.
		Paint paint = tag.content.getPaint();
		paint.setTextSize(tag.content.getTextSize());
		String msg = TextUtils.ellipsize(notifyItem.getContent(),
				(TextPaint) paint, textLength, TextUtils.TruncateAt.END).toString();
		if (notifyItem.isShowAllcontent()) {
			tag.content.setText(notifyItem.getContent());
			tag.accord.setImageResource(R.drawable.accord_open);
			tag.accord.setVisibility(View.VISIBLE);
			tag.content.setOnClickListener(this);
		} else {
			tag.content.setText(msg);
			// A trailing ellipsis means the text was cut, so only then does a collapsed row show
			// the closed arrow and accept taps to expand.
			if (msg.endsWith("…") || msg.endsWith("...")) {
				tag.accord.setImageResource(R.drawable.accord_close);
				tag.accord.setVisibility(View.VISIBLE);
				tag.content.setOnClickListener(this);
			} else {
				tag.accord.setVisibility(View.GONE);
				tag.content.setOnClickListener(null);
			}
		}

		if (!isChecked()) {
			tag.delImg.setVisibility(View.GONE);
		} else {

			// The item is stored on the delete icon only while the icon is shown, and the delete
			// listener reads it back from the tag.
			if (notifyItem.isDelChecked()) {
				tag.delImg.setVisibility(View.VISIBLE);
				tag.delImg.setTag(notifyItem);
			} else {
				tag.delImg.setVisibility(View.GONE);
			}
		}

		// Every tappable child carries its item in its tag, because all rows share one onClick,
		// which finds the item through the tag.
		tag.accord.setTag(notifyItem);
		tag.content.setTag(notifyItem);
		tag.img.setTag(notifyItem);

		tag.accord.setOnClickListener(this);
		tag.img.setOnClickListener(this);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = inflater.inflate(R.layout.notify_item, null);
		ViewTag tag = new ViewTag();

		tag.title = (TextView) view.findViewById(R.id.textView1);
		tag.name = (TextView) view.findViewById(R.id.textView2);
		tag.time = (TextView) view.findViewById(R.id.textView3);
		tag.content = (TextView) view.findViewById(R.id.textView4);
		tag.img = (ImageView) view.findViewById(R.id.imageView1);

		tag.accord = (ImageView) view.findViewById(R.id.imageView3);
		tag.delImg = (ImageView) view.findViewById(R.id.img);
		tag.delImg.setOnClickListener(delListener);
		view.setTag(tag);

		return view;
	}

	private static class ViewTag {
		public TextView title;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView img;

		public ImageView accord;
		public ImageView delImg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			NotifyItem notifyItem = (NotifyItem) v.getTag();
			Intent intent = new Intent(mContext, ImageViewActivity.class);
			// Opens the viewer with the part after the first "||", while the row itself shows the
			// part before it.
			intent.putExtra("current",
					notifyItem.getSzImgUrl().split("\\|\\|")[1]);
			mContext.startActivity(intent);
			break;
		case R.id.textView4:
		case R.id.imageView3:
			notifyItem = (NotifyItem) v.getTag();
			// Toggles the full-text flag; the redraw then makes bindView choose between the full
			// and the ellipsized text.
			if (notifyItem.isShowAllcontent()) {
				notifyItem.setShowAllcontent(false);
			} else {
				notifyItem.setShowAllcontent(true);
			}
			notifyDataSetChanged();
			break;
		}

	}
}
