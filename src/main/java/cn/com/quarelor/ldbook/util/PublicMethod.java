package cn.com.quarelor.ldbook.util;

/**
 * 拼音检索的辅助方法
 */
public class PublicMethod {

    /**
     * 把输入的每个字符用 split 连起来，供 sort_key 的 like 检索用，
     * 例如 ("zs", "%") 得到 "z%s"，可匹配 "ZHANG 张 SAN 三"
     */
    public static String getPYSearchRegExp(String input, String split) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            if (i > 0) {
                sb.append(split);
            }
            sb.append(input.charAt(i));
        }
        return sb.toString();
    }
}
