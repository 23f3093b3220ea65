package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.ldbook.MyApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Masks sensitive words in a text message before it is sent. The words are read from the
 * app's assets file sensitive_words.txt (one a line); without it nothing is masked.
 * matchType 1 masks the shortest word found at a position, any other value the longest.
 */
public class SensitivewordFilter {

    private final Set<String> words = new HashSet<String>();
    private int maxLength;

    public SensitivewordFilter() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MyApp.getContext().getAssets().open("sensitive_words.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    words.add(line);
                    maxLength = Math.max(maxLength, line.length());
                }
            }
            reader.close();
        } catch (Exception noList) {
            // no word list: nothing is masked
        }
    }

    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < txt.length()) {
            int found = 0;
            for (int len = 1; len <= maxLength && i + len <= txt.length(); len++) {
                if (words.contains(txt.substring(i, i + len))) {
                    found = len;
                    if (matchType == 1) {
                        break;
                    }
                }
            }
            if (found > 0) {
                for (int k = 0; k < found; k++) {
                    out.append(replaceChar);
                }
                i += found;
            } else {
                out.append(txt.charAt(i));
                i++;
            }
        }
        return out.toString();
    }
}
