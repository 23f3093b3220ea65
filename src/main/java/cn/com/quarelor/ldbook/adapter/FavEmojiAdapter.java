/*
 * Favourite-emoji grid that loads some cells from image files instead of drawable resources,
 * keeping EmojiAdapter's cells.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.model.Emoji;

import java.util.List;

/**
 * 收藏表情页的网格：收藏的表情（value 为 2）显示本地缩略图，其余（添加键）显示图片资源
 */
public class FavEmojiAdapter extends EmojiAdapter {

	public FavEmojiAdapter(Context context, List<Emoji> emojis, int page) {
		super(context, emojis, page);
	}

	@Override
	protected void bindImage(ImageView imageView, Emoji emoji) {
		// When value is 2, the bitmap is decoded from thumbPath, or from value2 when no thumbnail
		// path is set.
		if (emoji.value == 2) {
			String path = emoji.thumbPath != null ? emoji.thumbPath : emoji.value2;
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			imageView.setImageResource(emoji.value);
		}
	}
}
