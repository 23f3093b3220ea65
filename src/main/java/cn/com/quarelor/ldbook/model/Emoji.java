/*
 * Plain holder for one emoji entry; the constructors preset the key and drawable for delete and
 * add cells.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.spbook.R;

public class Emoji {
     public Emoji(){   }
     public Emoji(  boolean isDEL){
         if(isDEL){
             key="delete";
             value=R.drawable.emoji_del;
         }else{
             key="add##add";
             value= R.drawable.add110;
         }
     }

    /**
     * Both flags are ignored: the key is always "add##add" with the add200 drawable.
     */
    public Emoji(  boolean isDEL,boolean isADD){
        key="add##add";
        value= R.drawable.add200;
    }

    public String key; // 关键字
    public int value ;
    public String value2;
    public boolean isGif;
    public String oneid;
    public String thumbPath ;
    public int w;
    public int h;
    public boolean isSelected;
}
