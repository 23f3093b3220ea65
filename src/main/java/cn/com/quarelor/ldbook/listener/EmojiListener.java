/*
 * One-method callback; the chosen item arrives as an Emoji model object.
 */
package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.model.Emoji;

/**
 * 表情面板中点选了一个表情
 */
public interface EmojiListener {
    void addEmoji(Emoji emoji);
}
