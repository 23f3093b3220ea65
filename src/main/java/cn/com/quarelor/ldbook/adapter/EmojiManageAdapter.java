/*
 * Reuses the favourite-emoji cells for a manage screen: every cell is forced square at a quarter
 * of the screen width. In edit mode, selected emoji show the emoji_check mark. The flag is read
 * only in getView, so the caller refreshes the grid after setIsEditMode.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.spbook.R;

import java.util.List;

/**
 * 收藏表情管理的网格：每行4格，编辑模式下收藏的表情显示选中标记
 */
public class EmojiManageAdapter extends FavEmojiAdapter {

	private boolean editMode;
	private int cellSize;

	public EmojiManageAdapter(Context context, List<Emoji> emojis, Handler handler, int screenWidth) {
		super(context, emojis, 0);
		// For example, 1080 px gives 270 px cells; integer division drops any remainder.
		this.cellSize = screenWidth / 4;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setIsEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		Emoji emoji = getItem(position);
		// The mark is never shown at position 0, even when that emoji is selected.
		view.findViewById(R.id.emoji_check).setVisibility(
				editMode && position > 0 && emoji.isSelected ? View.VISIBLE : View.GONE);
		return view;
	}
}
