/*
 * Maps short text tags (a prefix character '#', '$', '/' or '*' followed by two characters) to
 * drawable resources, lays them out as pages for an emoji picker, and turns tags found in text
 * into image spans. The static block and updateImojiList both fill the shared static maps and
 * build emojiList as five EmojiGroup objects in a fixed order: '#' GIF tags, '$' static tags,
 * small '/' tags with delete cells, blue '*' tags, then the current account's stored favorites.
 * Each group's position is the running sum of the earlier groups' getTotal values, so getEmojis
 * and getEmojisPages can address every page with one global page number. toSpannable renders text
 * through the merged map from tempSmiliesMap, and delEditText removes a trailing '/' tag as one
 * unit.
 */
package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.word.util.DisplayUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 表情处理类
 */
public abstract class Smilies {

    /**
     * Tags starting with '#' mapped to drawable ids; they fill the first picker group and, because
     * toSpannable treats every non-'$' tag that way, are rendered as GifDrawable.
     */
    private static final HashMap<String, Integer> gif_maps = new HashMap<String, Integer>();

    /**
     * 特定表情
     */
    private static final HashMap<String, Integer> mappings_nor = new HashMap<String, Integer>();

    /**
     * 静态表情
     */
    private static final HashMap<String, Integer> mappings_true = new HashMap<String, Integer>();


    /**
     * 渐变蓝色字体
     */
    private static final HashMap<String, Integer> blueMap = new HashMap<>();
    /**
     * Lazily built union of the four tag maps, cached after the first tempSmiliesMap call;
     * updateImojiList never resets it.
     */
    private static HashMap<String, Integer> mappings_temp;


    // 表情List
    private static List<EmojiGroup> emojiList = new ArrayList<EmojiGroup>();

    static {
        // 初始化 特定的表情
        mappings_nor.put("/龇牙", R.drawable.f_1);
        // The static block runs once, when the class is first used. It reads the display metrics
        // and the current account's user id, so both must be available before any member of this
        // class is touched. These '/' tags point at the drawables used to render text, while the
        // picker pages use mappings_nor1 below.
        mappings_nor.put("/微笑", R.drawable.f_2);
        mappings_nor.put("/流汗", R.drawable.f_27);
        mappings_nor.put("/偷笑", R.drawable.f_3);
        mappings_nor.put("/拜拜", R.drawable.f_4);
        mappings_nor.put("/敲打", R.drawable.f_5);
        mappings_nor.put("/擦汗", R.drawable.f_6);
        mappings_nor.put("/猪头", R.drawable.f_7);
        mappings_nor.put("/大哭", R.drawable.f_9);
        mappings_nor.put("/快哭", R.drawable.f_10);
        mappings_nor.put("/嘘嘘", R.drawable.f_11);
        mappings_nor.put("/酷酷", R.drawable.f_12);
        mappings_nor.put("/抓狂", R.drawable.f_13);
        mappings_nor.put("/委屈", R.drawable.f_14);
        mappings_nor.put("/便便", R.drawable.f_15);
        mappings_nor.put("/可爱", R.drawable.f_18);
        mappings_nor.put("/色色", R.drawable.f_19);
        mappings_nor.put("/害羞", R.drawable.f_20);
        mappings_nor.put("/吐吐", R.drawable.f_22);
        mappings_nor.put("/发怒", R.drawable.f_24);
        mappings_nor.put("/尴尬", R.drawable.f_25);
        mappings_nor.put("/冷汗", R.drawable.f_27);
        mappings_nor.put("/白眼", R.drawable.f_30);
        mappings_nor.put("/傲慢", R.drawable.f_31);
        mappings_nor.put("/难过", R.drawable.f_32);
        mappings_nor.put("/惊讶", R.drawable.f_33);
        mappings_nor.put("/疑问", R.drawable.f_34);
        mappings_nor.put("/亲亲", R.drawable.f_36);
        mappings_nor.put("/憨笑", R.drawable.f_37);
        mappings_nor.put("/奋斗", R.drawable.f_42);
        mappings_nor.put("/流鼻", R.drawable.f_43);
        mappings_nor.put("/拥抱", R.drawable.f_45);
        mappings_nor.put("/调皮", R.drawable.f_90);
        mappings_nor.put("/可怜", R.drawable.f_51);
        mappings_nor.put("/晕晕", R.drawable.f_49);
        mappings_nor.put("/鄙视", R.drawable.f_48);
        mappings_nor.put("/大兵", R.drawable.f_50);
        mappings_nor.put("/困困", R.drawable.f_82);
        mappings_nor.put("/鼓掌", R.drawable.f_86);
        mappings_nor.put("/打瞌", R.drawable.f_89);

        // 静态表情
        mappings_true.put("$调皮", R.drawable.f_static_090);
        mappings_true.put("$微笑", R.drawable.f_static_091);
        mappings_true.put("$难过", R.drawable.f_static_092);
        mappings_true.put("$惊讶", R.drawable.f_static_093);
        mappings_true.put("$可爱", R.drawable.f_static_094);
        mappings_true.put("$头晕", R.drawable.f_static_095);
        mappings_true.put("$开心", R.drawable.f_static_096);
        mappings_true.put("$大哭", R.drawable.f_static_097);
        mappings_true.put("$白眼", R.drawable.f_static_098);
        mappings_true.put("$可怜", R.drawable.f_static_099);
        mappings_true.put("$装酷", R.drawable.f_static_100);
        mappings_true.put("$流汗", R.drawable.f_static_101);
        mappings_true.put("$疑问", R.drawable.f_static_102);
        mappings_true.put("$睡觉", R.drawable.f_static_103);
        mappings_true.put("$再见", R.drawable.f_static_104);
        mappings_true.put("$胜利", R.drawable.f_static_105);
        mappings_true.put("$闭嘴", R.drawable.f_static_106);
        mappings_true.put("$支持", R.drawable.f_static_107);


        // 渐变蓝色emoji
        blueMap.put("*点赞", R.drawable.blue1);
        blueMap.put("*羡慕", R.drawable.blue2);
        blueMap.put("*爱钱", R.drawable.blue3);
        blueMap.put("*庆贺", R.drawable.blue4);
        blueMap.put("*喜悦", R.drawable.blue5);
        blueMap.put("*亲亲", R.drawable.blue6);
        blueMap.put("*好的", R.drawable.blue7);
        blueMap.put("*惊呆", R.drawable.blue8);
        blueMap.put("*开会", R.drawable.blue9);
        blueMap.put("*询问", R.drawable.blue10);
        blueMap.put("*公告", R.drawable.blue11);
        blueMap.put("*通知", R.drawable.blue12);
        blueMap.put("*加油", R.drawable.blue13);
        blueMap.put("*谢谢", R.drawable.blue14);
        blueMap.put("*抓狂", R.drawable.blue15);
        blueMap.put("*发钱", R.drawable.blue16);


        // 初始化 gif表情
        gif_maps.put("#拜拜", R.drawable.gif_1);
        gif_maps.put("#拜年", R.drawable.gif_2);
        gif_maps.put("#大哭", R.drawable.gif_4);
        gif_maps.put("#大笑", R.drawable.gif_12);
        gif_maps.put("#饿了", R.drawable.gif_6);
        gif_maps.put("#工作", R.drawable.gif_7);
        gif_maps.put("#好冷", R.drawable.gif_8);
        gif_maps.put("#可怜", R.drawable.gif_9);
        gif_maps.put("#呕吐", R.drawable.gif_10);
        gif_maps.put("#拍手", R.drawable.gif_11);
        gif_maps.put("#思考", R.drawable.gif_17);
        gif_maps.put("#调皮", R.drawable.gif_13);
        gif_maps.put("#通知", R.drawable.gif_15);
        gif_maps.put("#无聊", R.drawable.gif_16);
        gif_maps.put("#疑问", R.drawable.gif_18);
        gif_maps.put("#迎春", R.drawable.gif_19);
        gif_maps.put("#抓狂", R.drawable.gif_20);

        // --------------------------------
        // 特定的静态表情
        HashMap<String, Integer> mappings_nor1 = new HashMap<String, Integer>();
        // Same 40 '/' keys as mappings_nor but mapped to f_static drawables; this local map only
        // feeds the small-emoji picker pages and is not part of tempSmiliesMap, so picked tags are
        // still drawn from mappings_nor.
        mappings_nor1.put("/微笑", R.drawable.f_static_023);
        mappings_nor1.put("/龇牙", R.drawable.f_static_000);
        mappings_nor1.put("/流汗", R.drawable.f_static_002);
        mappings_nor1.put("/偷笑", R.drawable.f_static_003);
        mappings_nor1.put("/拜拜", R.drawable.f_static_004);
        mappings_nor1.put("/敲打", R.drawable.f_static_005);
        mappings_nor1.put("/擦汗", R.drawable.f_static_006);
        mappings_nor1.put("/猪头", R.drawable.f_static_007);
        mappings_nor1.put("/大哭", R.drawable.f_static_009);
        mappings_nor1.put("/快哭", R.drawable.f_static_010);
        mappings_nor1.put("/嘘嘘", R.drawable.f_static_011);
        mappings_nor1.put("/酷酷", R.drawable.f_static_012);
        mappings_nor1.put("/抓狂", R.drawable.f_static_013);
        mappings_nor1.put("/委屈", R.drawable.f_static_014);
        mappings_nor1.put("/便便", R.drawable.f_static_015);
        mappings_nor1.put("/可爱", R.drawable.f_static_018);
        mappings_nor1.put("/色色", R.drawable.f_static_019);
        mappings_nor1.put("/害羞", R.drawable.f_static_020);
        mappings_nor1.put("/吐吐", R.drawable.f_static_022);
        mappings_nor1.put("/发怒", R.drawable.f_static_024);
        mappings_nor1.put("/尴尬", R.drawable.f_static_025);
        mappings_nor1.put("/冷汗", R.drawable.f_static_027);
        mappings_nor1.put("/白眼", R.drawable.f_static_030);
        mappings_nor1.put("/傲慢", R.drawable.f_static_031);
        mappings_nor1.put("/难过", R.drawable.f_static_032);
        mappings_nor1.put("/惊讶", R.drawable.f_static_033);
        mappings_nor1.put("/疑问", R.drawable.f_static_034);
        mappings_nor1.put("/亲亲", R.drawable.f_static_036);
        mappings_nor1.put("/憨笑", R.drawable.f_static_037);
        mappings_nor1.put("/奋斗", R.drawable.f_static_042);
        mappings_nor1.put("/流鼻", R.drawable.f_static_043);
        mappings_nor1.put("/拥抱", R.drawable.f_static_045);
        mappings_nor1.put("/调皮", R.drawable.f_static_001);
        mappings_nor1.put("/可怜", R.drawable.f_static_051);
        mappings_nor1.put("/晕晕", R.drawable.f_static_049);
        mappings_nor1.put("/鄙视", R.drawable.f_static_048);
        mappings_nor1.put("/大兵", R.drawable.f_static_050);
        mappings_nor1.put("/困困", R.drawable.f_static_082);
        mappings_nor1.put("/鼓掌", R.drawable.f_static_086);
        mappings_nor1.put("/打瞌", R.drawable.f_static_089);
        // --------------------------------


        // ------------------表情集合-----------------------//
        // 默认表情
        List<Emoji> mList = new ArrayList<Emoji>();
        // Groups are appended to emojiList in this order, and getEmojiGroup indexes them by that
        // order: 0 GIF, 1 '$' static, 2 small '/', 3 blue, 4 favorites.
        EmojiGroup eGroup = new EmojiGroup();
        // Cells per page, derived from screen width. Example: a 1080 px wide screen with
        // convertDIP2PX(70) returning 210 gives 1080 / 210 = 5.14, Math.rint gives 5, then
        // doubling gives row = 10.
        int row = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels
                / DisplayUtil.convertDIP2PX(70));
        row *= 2;
        int size = 1;
        // HashMap iteration order is not insertion order, so the cell order follows hashing. The
        // counter is compared once per entry: with 17 GIF tags and row = 10, the list is handed to
        // the group when size hits 10, and the remaining 7 form the list added after the loop. If
        // row is 0 or above the entry count, the test never matches and one list holds everything.
        for (Map.Entry<String, Integer> m : gif_maps.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList.add(emoji);
            if (size == row) {
                eGroup.addEmojiList(mList);
                mList = new ArrayList<Emoji>();
            }
            size++;
        }
        // Adds whatever the loop left over as the group's last list.
        eGroup.addEmojiList(mList);
        // The first group starts at global page 0.
        eGroup.setPosition(0);
        // **初始化默认表情页面
        emojiList.add(eGroup);
        // Running page offset; each later group's setPosition receives the sum of getTotal for all
        // groups before it.
        int lastTotal = eGroup.getTotal();


        // 静态表情
        EmojiGroup eGroup1 = new EmojiGroup();
        size = 1;
        List<Emoji> mList1 = new ArrayList<Emoji>();
        // Reuses row from the GIF group, so '$' pages follow the same 2 x (width / 70dp) layout.
        for (Map.Entry<String, Integer> m : mappings_true.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList1.add(emoji);
            if (size == row) {
                eGroup1.addEmojiList(mList1);
                mList1 = new ArrayList<Emoji>();
            }
            size++;
        }
        eGroup1.addEmojiList(mList1);
        // Positions this group right after the GIF group's pages.
        eGroup1.setPosition(lastTotal);
        emojiList.add(eGroup1);
        lastTotal += eGroup1.getTotal();


        // 小表情，每页最后一个为删除键
        EmojiGroup eGroup2 = new EmojiGroup();
        size = 1;
        // Cells per small page: three rows of 45dp cells. Example: 1080 px with convertDIP2PX(45)
        // returning 135 gives 8 per row, so total = 24.
        int total = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels
                / DisplayUtil.convertDIP2PX(45)) * 3;
        List<Emoji> mList2 = new ArrayList<Emoji>();
        // Trace with 40 tags and total = 24: tags 1 to 23 fill page one, at size 24 the delete
        // cell makes it 24 cells and tag 24 opens page two, and tags 25 to 40 leave 17 cells in
        // mList2.
        for (Map.Entry<String, Integer> m : mappings_nor1.entrySet()) {
            // When the counter reaches total, a delete cell (new Emoji(true)) closes the page and
            // the current entry starts the next page.
            if (size == total) {
                mList2.add(new Emoji(true));
                eGroup2.addEmojiList(mList2);
                mList2 = new ArrayList<Emoji>();
                Emoji emoji = new Emoji();
                emoji.key = m.getKey();
                emoji.value = m.getValue();
                mList2.add(emoji);
            } else {
                Emoji emoji = new Emoji();
                emoji.key = m.getKey();
                emoji.value = m.getValue();
                mList2.add(emoji);
            }
            size++;
        }
        // 防止一页不够的情况
        if (eGroup2.getTotal() > 0) {
            // Pads the last page to total cells: with 17 cells, tempSize = 7, so 6 blank Emoji
            // cells plus one delete cell give 24. getTotal is read before the last list is added,
            // so padding only happens when the loop already closed a page; a single short page
            // gets neither blanks nor a delete cell.
            int tempSize = total - mList2.size();
            for (int j = 0; j < tempSize - 1; j++) {
                mList2.add(new Emoji());
            }
            mList2.add(new Emoji(true));
        }
        // The padded remainder becomes the final small page.
        eGroup2.addEmojiList(mList2);
        eGroup2.setPosition(lastTotal);
        emojiList.add(eGroup2);

        lastTotal += eGroup2.getTotal();




        // 蓝色字体emoji表情
        EmojiGroup eGroup3 = new EmojiGroup();
        size = 1;
        // Same width formula as for row above, recomputed for the blue group.
        row = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels
                / DisplayUtil.convertDIP2PX(70)) * 2;
        List<Emoji> mList3 = new ArrayList<Emoji>();
        for (Map.Entry<String, Integer> m : blueMap.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList3.add(emoji);
            if (size == row) {
                eGroup3.addEmojiList(mList3);
                mList3 = new ArrayList<Emoji>();
            }
            size++;
        }
        eGroup3.addEmojiList(mList3);
        eGroup3.setPosition(lastTotal);
        emojiList.add(eGroup3);


        // 用户收藏的表情
        List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
                .where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();

        // emojiDatas holds the ActiveAndroid rows whose userid column equals the current account's
        // id; the favorites group starts after the blue group's pages.
        lastTotal += eGroup3.getTotal();
        EmojiGroup eGroup4 = new EmojiGroup();
        size = 0;
        List<Emoji> mList4 = new ArrayList<Emoji>();
        // Every favorites layout begins with this Emoji(false) cell, so the first page carries one
        // cell fewer than later pages.
        mList4.add(new Emoji(false));
        for (EmojiFavPojo ef : emojiDatas) {
            // The page check runs before each favorite is added: 10 present favorites give page
            // one = the leading cell + 7, and page two = 3. It also runs before the file check, so
            // a skipped favorite can still close a full page.
            if (mList4.size() == 8) {
                eGroup4.addEmojiList(mList4);
                mList4 = new ArrayList<Emoji>();
            }

            File fff = new File(ef.getPath());
            // A favorite whose file is gone is removed from the database and left out of the
            // picker, so the next build no longer sees it.
            if (!fff.exists()) {// 如果本地文件已被删除
                if (ef != null)
                    ef.delete();
                continue;
            }

            Emoji emoji = new Emoji();
            emoji.key = ef.getKey();
            // Favorites store the constant 2 in value instead of a drawable id; the file path goes
            // in value2 and the thumbnail data alongside it.
            emoji.value = 2;
            emoji.value2 = ef.getPath();
            emoji.w = ef.getThumbwidth();
            emoji.h = ef.getThumbheight();
            emoji.thumbPath = ef.getThumbPath();
            emoji.oneid = ef.getOneid();
            emoji.isGif = ef.isGif();
            mList4.add(emoji);
        }
        eGroup4.addEmojiList(mList4);
        // Favorites are the last group, so its position plus its getTotal equals getEmojisPages.
        eGroup4.setPosition(lastTotal);
        emojiList.add(eGroup4);

    }

    /**
     * 更新emojilist
     */
    public static void updateImojiList() {
        // Rebuilds the picker from scratch with a new list; page numbers computed from the old
        // layout, such as favorites positions, may shift when the favorites count changes.
        emojiList = new ArrayList<EmojiGroup>();
        // 初始化 特定的表情
        mappings_nor.put("/龇牙", R.drawable.f_1);
        // These puts write the same keys and values as the static block, so the maps and the
        // cached mappings_temp stay consistent.
        mappings_nor.put("/微笑", R.drawable.f_2);
        mappings_nor.put("/流汗", R.drawable.f_27);
        mappings_nor.put("/偷笑", R.drawable.f_3);
        mappings_nor.put("/拜拜", R.drawable.f_4);
        mappings_nor.put("/敲打", R.drawable.f_5);
        mappings_nor.put("/擦汗", R.drawable.f_6);
        mappings_nor.put("/猪头", R.drawable.f_7);
        mappings_nor.put("/大哭", R.drawable.f_9);
        mappings_nor.put("/快哭", R.drawable.f_10);
        mappings_nor.put("/嘘嘘", R.drawable.f_11);
        mappings_nor.put("/酷酷", R.drawable.f_12);
        mappings_nor.put("/抓狂", R.drawable.f_13);
        mappings_nor.put("/委屈", R.drawable.f_14);
        mappings_nor.put("/便便", R.drawable.f_15);
        mappings_nor.put("/可爱", R.drawable.f_18);
        mappings_nor.put("/色色", R.drawable.f_19);
        mappings_nor.put("/害羞", R.drawable.f_20);
        mappings_nor.put("/吐吐", R.drawable.f_22);
        mappings_nor.put("/发怒", R.drawable.f_24);
        mappings_nor.put("/尴尬", R.drawable.f_25);
        mappings_nor.put("/冷汗", R.drawable.f_27);
        mappings_nor.put("/白眼", R.drawable.f_30);
        mappings_nor.put("/傲慢", R.drawable.f_31);
        mappings_nor.put("/难过", R.drawable.f_32);
        mappings_nor.put("/惊讶", R.drawable.f_33);
        mappings_nor.put("/疑问", R.drawable.f_34);
        mappings_nor.put("/亲亲", R.drawable.f_36);
        mappings_nor.put("/憨笑", R.drawable.f_37);
        mappings_nor.put("/奋斗", R.drawable.f_42);
        mappings_nor.put("/流鼻", R.drawable.f_43);
        mappings_nor.put("/拥抱", R.drawable.f_45);
        mappings_nor.put("/调皮", R.drawable.f_90);
        mappings_nor.put("/可怜", R.drawable.f_51);
        mappings_nor.put("/晕晕", R.drawable.f_49);
        mappings_nor.put("/鄙视", R.drawable.f_48);
        mappings_nor.put("/大兵", R.drawable.f_50);
        mappings_nor.put("/困困", R.drawable.f_82);
        mappings_nor.put("/鼓掌", R.drawable.f_86);
        mappings_nor.put("/打瞌", R.drawable.f_89);

        // 静态表情
        mappings_true.put("$调皮", R.drawable.f_static_090);
        mappings_true.put("$微笑", R.drawable.f_static_091);
        mappings_true.put("$难过", R.drawable.f_static_092);
        mappings_true.put("$惊讶", R.drawable.f_static_093);
        mappings_true.put("$可爱", R.drawable.f_static_094);
        mappings_true.put("$头晕", R.drawable.f_static_095);
        mappings_true.put("$开心", R.drawable.f_static_096);
        mappings_true.put("$大哭", R.drawable.f_static_097);
        mappings_true.put("$白眼", R.drawable.f_static_098);
        mappings_true.put("$可怜", R.drawable.f_static_099);
        mappings_true.put("$装酷", R.drawable.f_static_100);
        mappings_true.put("$流汗", R.drawable.f_static_101);
        mappings_true.put("$疑问", R.drawable.f_static_102);
        mappings_true.put("$睡觉", R.drawable.f_static_103);
        mappings_true.put("$再见", R.drawable.f_static_104);
        mappings_true.put("$胜利", R.drawable.f_static_105);
        mappings_true.put("$闭嘴", R.drawable.f_static_106);
        mappings_true.put("$支持", R.drawable.f_static_107);


        // 初始化 gif表情
        gif_maps.put("#拜拜", R.drawable.gif_1);
        gif_maps.put("#拜年", R.drawable.gif_2);
        gif_maps.put("#大哭", R.drawable.gif_4);
        gif_maps.put("#大笑", R.drawable.gif_12);
        gif_maps.put("#饿了", R.drawable.gif_6);
        gif_maps.put("#工作", R.drawable.gif_7);
        gif_maps.put("#好冷", R.drawable.gif_8);
        gif_maps.put("#可怜", R.drawable.gif_9);
        gif_maps.put("#呕吐", R.drawable.gif_10);
        gif_maps.put("#拍手", R.drawable.gif_11);
        gif_maps.put("#思考", R.drawable.gif_17);
        gif_maps.put("#调皮", R.drawable.gif_13);
        gif_maps.put("#通知", R.drawable.gif_15);
        gif_maps.put("#无聊", R.drawable.gif_16);
        gif_maps.put("#疑问", R.drawable.gif_18);
        gif_maps.put("#迎春", R.drawable.gif_19);
        gif_maps.put("#抓狂", R.drawable.gif_20);

        // --------------------------------
        // 特定的静态表情
        HashMap<String, Integer> mappings_nor1 = new HashMap<String, Integer>();
        // Rebuilt locally on every call, as in the static block, and used only for the small-emoji
        // pages.
        mappings_nor1.put("/微笑", R.drawable.f_static_023);
        mappings_nor1.put("/龇牙", R.drawable.f_static_000);
        mappings_nor1.put("/流汗", R.drawable.f_static_002);
        mappings_nor1.put("/偷笑", R.drawable.f_static_003);
        mappings_nor1.put("/拜拜", R.drawable.f_static_004);
        mappings_nor1.put("/敲打", R.drawable.f_static_005);
        mappings_nor1.put("/擦汗", R.drawable.f_static_006);
        mappings_nor1.put("/猪头", R.drawable.f_static_007);
        mappings_nor1.put("/大哭", R.drawable.f_static_009);
        mappings_nor1.put("/快哭", R.drawable.f_static_010);
        mappings_nor1.put("/嘘嘘", R.drawable.f_static_011);
        mappings_nor1.put("/酷酷", R.drawable.f_static_012);
        mappings_nor1.put("/抓狂", R.drawable.f_static_013);
        mappings_nor1.put("/委屈", R.drawable.f_static_014);
        mappings_nor1.put("/便便", R.drawable.f_static_015);
        mappings_nor1.put("/可爱", R.drawable.f_static_018);
        mappings_nor1.put("/色色", R.drawable.f_static_019);
        mappings_nor1.put("/害羞", R.drawable.f_static_020);
        mappings_nor1.put("/吐吐", R.drawable.f_static_022);
        mappings_nor1.put("/发怒", R.drawable.f_static_024);
        mappings_nor1.put("/尴尬", R.drawable.f_static_025);
        mappings_nor1.put("/冷汗", R.drawable.f_static_027);
        mappings_nor1.put("/白眼", R.drawable.f_static_030);
        mappings_nor1.put("/傲慢", R.drawable.f_static_031);
        mappings_nor1.put("/难过", R.drawable.f_static_032);
        mappings_nor1.put("/惊讶", R.drawable.f_static_033);
        mappings_nor1.put("/疑问", R.drawable.f_static_034);
        mappings_nor1.put("/亲亲", R.drawable.f_static_036);
        mappings_nor1.put("/憨笑", R.drawable.f_static_037);
        mappings_nor1.put("/奋斗", R.drawable.f_static_042);
        mappings_nor1.put("/流鼻", R.drawable.f_static_043);
        mappings_nor1.put("/拥抱", R.drawable.f_static_045);
        mappings_nor1.put("/调皮", R.drawable.f_static_001);
        mappings_nor1.put("/可怜", R.drawable.f_static_051);
        mappings_nor1.put("/晕晕", R.drawable.f_static_049);
        mappings_nor1.put("/鄙视", R.drawable.f_static_048);
        mappings_nor1.put("/大兵", R.drawable.f_static_050);
        mappings_nor1.put("/困困", R.drawable.f_static_082);
        mappings_nor1.put("/鼓掌", R.drawable.f_static_086);
        mappings_nor1.put("/打瞌", R.drawable.f_static_089);
        // --------------------------------


        // ------------------表情集合-----------------------//
        // 默认表情
        List<Emoji> mList = new ArrayList<Emoji>();
        EmojiGroup eGroup = new EmojiGroup();
        // Same width-based cells-per-page formula as in the static block; it is recomputed in case
        // the display metrics have changed.
        int row = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels
                / DisplayUtil.convertDIP2PX(70));
        row *= 2;
        int size = 1;
        for (Map.Entry<String, Integer> m : gif_maps.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList.add(emoji);
            if (size == row) {
                eGroup.addEmojiList(mList);
                mList = new ArrayList<Emoji>();
            }
            size++;
        }
        eGroup.addEmojiList(mList);
        eGroup.setPosition(0);
        // **初始化默认表情页面
        emojiList.add(eGroup);
        int lastTotal = eGroup.getTotal();


        // 静态表情
        EmojiGroup eGroup1 = new EmojiGroup();
        size = 1;
        List<Emoji> mList1 = new ArrayList<Emoji>();
        for (Map.Entry<String, Integer> m : mappings_true.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList1.add(emoji);
            if (size == row) {
                eGroup1.addEmojiList(mList1);
                mList1 = new ArrayList<Emoji>();
            }
            size++;
        }
        eGroup1.addEmojiList(mList1);
        eGroup1.setPosition(lastTotal);
        emojiList.add(eGroup1);
        lastTotal += eGroup1.getTotal();

        // 小表情，每页最后一个为删除键
        EmojiGroup eGroup2 = new EmojiGroup();
        size = 1;
        int total = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels
                / DisplayUtil.convertDIP2PX(45)) * 3;
        List<Emoji> mList2 = new ArrayList<Emoji>();
        for (Map.Entry<String, Integer> m : mappings_nor1.entrySet()) {
            // Identical delete-cell paging to the static block: a page holds total - 1 tags plus
            // one delete cell.
            if (size == total) {
                mList2.add(new Emoji(true));
                eGroup2.addEmojiList(mList2);
                mList2 = new ArrayList<Emoji>();
                Emoji emoji = new Emoji();
                emoji.key = m.getKey();
                emoji.value = m.getValue();
                mList2.add(emoji);
            } else {
                Emoji emoji = new Emoji();
                emoji.key = m.getKey();
                emoji.value = m.getValue();
                mList2.add(emoji);
            }
            size++;
        }
        // 防止一页不够的情况
        if (eGroup2.getTotal() > 0) {
            // Pads the last small page with blanks and a delete cell, only when an earlier page
            // was already closed.
            int tempSize = total - mList2.size();
            for (int j = 0; j < tempSize - 1; j++) {
                mList2.add(new Emoji());
            }
            mList2.add(new Emoji(true));
        }
        eGroup2.addEmojiList(mList2);
        eGroup2.setPosition(lastTotal);
        emojiList.add(eGroup2);


        // 蓝色字体emoji表情
        blueMap.put("*点赞", R.drawable.blue1);
        // Refilling blueMap after the small group is built does not affect it; it only has to
        // happen before the blue pages are built below.
        blueMap.put("*羡慕", R.drawable.blue2);
        blueMap.put("*爱钱", R.drawable.blue3);
        blueMap.put("*庆贺", R.drawable.blue4);
        blueMap.put("*喜悦", R.drawable.blue5);
        blueMap.put("*亲亲", R.drawable.blue6);
        blueMap.put("*好的", R.drawable.blue7);
        blueMap.put("*惊呆", R.drawable.blue8);
        blueMap.put("*开会", R.drawable.blue9);
        blueMap.put("*询问", R.drawable.blue10);
        blueMap.put("*公告", R.drawable.blue11);
        blueMap.put("*通知", R.drawable.blue12);
        blueMap.put("*加油", R.drawable.blue13);
        blueMap.put("*谢谢", R.drawable.blue14);
        blueMap.put("*抓狂", R.drawable.blue15);
        blueMap.put("*发钱", R.drawable.blue16);

        // Offset for the blue group: the sum of the GIF, '$' and small groups' getTotal values.
        lastTotal += eGroup2.getTotal();
        EmojiGroup eGroup3 = new EmojiGroup();
        size = 1;
        row = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels
                / DisplayUtil.convertDIP2PX(70)) * 2;
        List<Emoji> mList3 = new ArrayList<Emoji>();
        for (Map.Entry<String, Integer> m : blueMap.entrySet()) {
            Emoji emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList3.add(emoji);
            if (size == row) {
                eGroup3.addEmojiList(mList3);
                mList3 = new ArrayList<Emoji>();
            }
            size++;
        }
        eGroup3.addEmojiList(mList3);
        eGroup3.setPosition(lastTotal);
        emojiList.add(eGroup3);



        // 用户收藏的表情
        List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
                .where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();

        lastTotal += eGroup3.getTotal();
        EmojiGroup eGroup4 = new EmojiGroup();
        size = 0;
        List<Emoji> mList4 = new ArrayList<Emoji>();
        mList4.add(new Emoji(false));
        // Same paging as the static block, with 8 cells per page and the leading Emoji(false)
        // cell, iterated by index here.
        for (int i = 0; i < emojiDatas.size(); i++) {
            EmojiFavPojo ef = emojiDatas.get(i);
            if (mList4.size() == 8) {
                eGroup4.addEmojiList(mList4);
                mList4 = new ArrayList<Emoji>();
            }

            File fff = new File(ef.getPath());
            // Missing files again delete their favorite row, so the stored list shrinks as files
            // disappear.
            if (!fff.exists()) {// 如果本地文件已被删除
                if (ef != null)
                    ef.delete();
                continue;
            }

            Emoji emoji = new Emoji();
            emoji.key = ef.getKey();
            emoji.value = 2;
            emoji.value2 = ef.getPath();
            emoji.w = ef.getThumbwidth();
            emoji.h = ef.getThumbheight();
            emoji.thumbPath = ef.getThumbPath();
            emoji.oneid = ef.getOneid();
            emoji.isGif = ef.isGif();
            mList4.add(emoji);
        }
        eGroup4.addEmojiList(mList4);
        eGroup4.setPosition(lastTotal);
        // emojiList again holds exactly five groups, in the same order as after class load.
        emojiList.add(eGroup4);
    }

    /**
     * 根据页码获取表情分组
     * 
     * @param page
     * @return
     */
    public static EmojiGroup getEmojiGroup(int page) {
        // Indexes emojiList directly, so the argument selects a group (0 to 4 as built here), not
        // a global page; values outside that range throw IndexOutOfBoundsException.
        return emojiList.get(page);
    }

    /**
     * 根据页码获取emojis
     * 
     * @param page
     * @return 找不到时返回null
     */
    public static List<Emoji> getEmojis(int page) {
        // Stays null when no group claims the page, which callers must handle.
        List<Emoji> emojis = null;
        for (EmojiGroup group : emojiList) {
            if (group.isIn(page)) {
                // Converts the global page to a group-local index. Example: if the GIF group
                // reports 2 pages, the '$' group's position is 2, and page 3 asks it for local
                // page 1.
                emojis = group.getEmojis(page - group.getPosition());
                break;
            }
        }
        return emojis;
    }

    /**
     * 获取emoji总共页数
     * 
     * @return
     */
    public static int getEmojisPages() {
        // Total pages across all five groups; the valid global page numbers for getEmojis are 0 up
        // to this value minus one, given the running positions.
        int size = 0;
        for (EmojiGroup group : emojiList) {
            size = size + group.getTotal();
        }
        return size;
    }

    /**
     * 获取表情HashMap
     * @return
     */
    public static HashMap<String, Integer> tempSmiliesMap() {
        // The cache is built once. The four key sets start with different characters, so putAll
        // never overwrites one set with another. The cached instance itself is returned, so a
        // caller that edits it changes rendering for every later call.
        if (mappings_temp == null) {
            mappings_temp = new HashMap<String, Integer>();
            mappings_temp.putAll(mappings_true);
            mappings_temp.putAll(gif_maps);
            mappings_temp.putAll(mappings_nor);
            mappings_temp.putAll(blueMap);
        }
        return mappings_temp;
    }


    /**
     * 将带有表情的内容显示成表情
     * 
     * @param context
     * @param text
     * @return
     */
    public static SpannableString toSpannable(TextViewEx gifTextView, SpannableString text, Context context, int size) {
        // Marks every known tag in the given SpannableString in place and returns that same
        // object.
        HashMap<String, Integer> mappings_temp = tempSmiliesMap();

        // Builds one alternation of all keys, each passed through Pattern.quote so characters such
        // as '$' and '*' match literally.
        StringBuilder regex = new StringBuilder("(");

        String[] smilies = mappings_temp.keySet().toArray(new String[mappings_temp.size()]);
        for (int j = 0; j < smilies.length; j++) {
            regex.append(Pattern.quote(smilies[j]));
            regex.append("|");
        }

        // Removes the trailing '|' left by the loop; the key set is never empty here, so a '|' is
        // always there to remove.
        regex.deleteCharAt(regex.length() - 1);
        regex.append(")");

        // The pattern is recompiled on every call from the current map contents.
        Pattern smiliematcher = Pattern.compile(regex.toString());

        Matcher m = smiliematcher.matcher(text);
        // Every key is three characters long (prefix plus two), so one key can never be a prefix
        // of another and matches never overlap. Example: in "你好/微笑" the match covers indexes 2 to
        // 5.
        while (m.find()) {
            // Only '$' tags load a plain Drawable; '#', '/' and '*' tags all go to the GifDrawable
            // branch below.
            if (m.group(1).startsWith("$")) {
                // Bounds come from the drawable's intrinsic size; ALIGN_BOTTOM lines the image up
                // with the bottom of the line, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at
                // either edge outside the image.
                Drawable smilie = context.getResources().getDrawable(mappings_temp.get(m.group(1)));
                smilie.setBounds(0, 0, smilie.getIntrinsicWidth(), smilie.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(smilie, ImageSpan.ALIGN_BOTTOM);
                text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                try {
                    // GifDrawable decodes the resource; if decoding throws, the exception is
                    // logged below and that tag stays as plain text while matching goes on.
                    GifDrawable smilie = new GifDrawable(context.getResources(), mappings_temp.get(m.group(1)));
                    smilie.setBounds(0, 0, smilie.getIntrinsicWidth(), smilie.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(smilie, ImageSpan.ALIGN_BOTTOM);
                    text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
        }
        // Unmatched text is left as is; an input with no tags comes back without spans.
        return text;
    }


    /**
     * 切换到TextView
     *
     * @param text
     * @param mContext
     * @param tvChat
     * 
     * @return
     */
    public static SpannableString toSpannable(String text, Context mContext, TextViewEx tvChat) {

        // Wraps the raw string in a new SpannableString and passes size 2 to the main overload.
        SpannableString spannableString = new SpannableString(text);
        return toSpannable(tvChat, spannableString, mContext, 2);
    }

    /**
     * 切换到TextView
     *
     * @param text
     * @param mContext
     * @param tvChat
     * 
     * @return
     */
    public static SpannableString toSmallSpannable(String text, Context mContext, TextViewEx tvChat) {

        // Same as the overload above but passes size 1.
        SpannableString spannableString = new SpannableString(text);
        return toSpannable(tvChat, spannableString, mContext, 1);
    }

    /**
     * Backspace helper for the input box: removes a whole '/' tag when the text ends with one,
     * otherwise only the last character. A null or empty msg is returned unchanged.
     */
    public static String delEditText(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Only the last '/' is considered, and the substring runs to the end, so the tag must
            // close the text: "a/微笑b" gives "/微笑b", which is no key, and only "b" is removed.
            int start = msg.lastIndexOf("/");
            if (start >= 0) {
                String emojiMsg = msg.substring(start, msg.length());
                // Example: "hi/微笑" gives "/微笑", a key, so the result is "hi"; "hi/微" gives "/微",
                // not a key, so the result is "hi/".
                if (mappings_nor.containsKey(emojiMsg)) {
                    msg = msg.substring(0, start);
                } else {
                    // Tags with other prefixes, such as "$微笑", are not in mappings_nor and so lose
                    // one character per call.
                    msg = msg.substring(0, msg.length() - 1);
                }

            } else {
                // With no '/' at all, e.g. "abc", only the last character goes, giving "ab".
                msg = msg.substring(0, msg.length() - 1);
            }
        }
        return msg;
    }
}
