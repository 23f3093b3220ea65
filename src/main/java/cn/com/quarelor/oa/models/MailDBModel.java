/*
 * Maps one row of the ActiveAndroid table t_mail to a serializable bean holding a mail's user id,
 * title, description, body, attachment string, two integer flags and a time string. Each getter
 * and setter only reads or writes its own field, and ActiveAndroid fills and saves the annotated
 * fields.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "t_mail")
public class MailDBModel extends Model implements Serializable
{

    /**
     * Column user_id. It is set only through setUserId, because the class reads no account by
     * itself.
     */
    @Column(name = "user_id")
    private String userId;
    /** 邮件主题 */
    @Column(name = "mail_title")
    private String mail_title;
    /** 邮件描述 */
    @Column(name = "mail_desc")
    private String mail_desc;
    /** 邮件正文内容 */
    @Column(name = "mail_body")
    private String mail_body;
    /** 邮件附件 */
    @Column(name = "mail_attach")
    private String mail_attach;

    /** 发送状态 */
    @Column(name = "send_flag")
    private int send_flag;

    /**
     * Column mode_flag. Like send_flag it is an int, so a new object that was never set holds 0.
     */
    @Column(name = "mode_flag")
    private int mode_flag;

    /**
     * The field time is stored in the column mail_time, so queries must use the column name, not
     * the field name.
     */
    @Column(name = "mail_time")
    private String time;

    
    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMail_body()
    {
        return mail_body;
    }

    public void setMail_body(String mail_body)
    {
        this.mail_body = mail_body;
    }

    public String getMail_attach()
    {
        return mail_attach;
    }

    public void setMail_attach(String mail_attach)
    {
        this.mail_attach = mail_attach;
    }

    public int getSend_flag()
    {
        return send_flag;
    }

    public void setSend_flag(int send_flag)
    {
        this.send_flag = send_flag;
    }

    public int getMode_flag()
    {
        return mode_flag;
    }

    public void setMode_flag(int mode_flag)
    {
        this.mode_flag = mode_flag;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setMail_desc(String mail_desc)
    {
        this.mail_desc = mail_desc;
    }

    public String getMail_desc()
    {
        return mail_desc;
    }

    public String getMail_title()
    {
        return mail_title;
    }

    public void setMail_title(String mail_title)
    {
        this.mail_title = mail_title;
    }

}
