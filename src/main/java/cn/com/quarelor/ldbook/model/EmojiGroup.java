/*
 * Holds pages of emoji, each page a list, plus the index where this group starts in a larger page
 * sequence.
 */
package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;
import java.util.List;

public class EmojiGroup {
    private List<List<Emoji>> emojis = new ArrayList<List<Emoji>>();
    private int position; // 位置

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return emojis.size();
    }

    public void addEmojiList(List<Emoji> list) {
        emojis.add(list);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Half-open range: with position 5 and three pages, 5, 6 and 7 are in and 8 is not.
     */
    public boolean isIn(int position) {
        return position < this.position + getTotal() && position >= this.position;
    }

    /**
     * currentPage counts from this group's first page, not from position.
     */
    public List<Emoji> getEmojis(int currentPage) {
        return this.emojis.get(currentPage);
    }

}
