/*
 * Serializable data for one mail list row or menu entry: public strings for the other party,
 * flags, title, summary and date, plus an optional database model, a message id, an icon resource,
 * a count and a selection flag.
 */
package cn.com.quarelor.oa.mail;

import cn.com.quarelor.oa.models.MailDBModel;

import java.io.Serializable;

public class MailItem implements Serializable{
    public String otherId;
    public String otherName;
    public String type;
    public String isHaveAttach;
    public String isRead;
    public String title;
    public String desc;
    public String date;

    /**
     * Because MailItem is Serializable, a non-null dbModel must itself be serializable, or writing
     * the object fails.
     */
    public MailDBModel dbModel;

    public String messageId;
    public int drawable;
    public int count;
    public boolean selected;

    public MailItem(){

    }

    /**
     * Sets only the icon and title; every other field keeps its default of null, 0 or false.
     */
    public MailItem(int drawable, String title) {
        this.title = title;
        this.drawable = drawable;
    }
}
