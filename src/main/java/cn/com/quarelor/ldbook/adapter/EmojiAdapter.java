/*
 * Backs a grid of emoji cells. Each cell inflates emoji_item, and bindImage fills its image view
 * from the emoji; subclasses override bindImage to load images another way. A null list counts as
 * empty.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.spbook.R;

import java.util.List;

/**
 * 表情页的网格：每格显示表情的图片（value 为图片资源）
 */
public class EmojiAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Emoji> emojis;
	protected int page;

	public EmojiAdapter(Context context, List<Emoji> emojis, int page) {
		this.mContext = context;
		this.emojis = emojis;
		this.page = page;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so the grid shows nothing.
		return emojis == null ? 0 : emojis.size();
	}

	@Override
	public Emoji getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.emoji_item, parent, false);
		}
		bindImage((ImageView) convertView.findViewById(R.id.emoji_img), getItem(position));
		return convertView;
	}

	/**
	 * By default value is taken as a drawable resource id; FavEmojiAdapter overrides this for
	 * emoji stored as files.
	 */
	protected void bindImage(ImageView imageView, Emoji emoji) {
		imageView.setImageResource(emoji.value);
	}
}
