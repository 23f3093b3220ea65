package cn.com.quarelor.oa.models;

import cn.com.quarelor.oa.tools.Md5;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * 缓存 url 对应的内容，以 url 的 MD5 作为键
 */
@Table(name = "t_cache_url")
public class CacheUrlModel extends Model {

    //url 的 MD5
    @Column(name = "key_url")
    private String keyUrl;

    //缓存内容
    @Column(name = "content")
    private String content;

    /**
     * get url 的 MD5
     */
    public String getKeyUrl() {
        return keyUrl;
    }

    /**
     * set url 的 MD5
     * @param keyUrl
     */
    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    /**
     * get 缓存内容
     */
    public String getContent() {
        return content;
    }

    /**
     * set 缓存内容
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 缓存 url 对应的内容
     * @param url
     * @param json
     */
    public static void addUrlCache(String url, String json) {
        url = Md5.encode(url);
        // Look up an existing row first, so a repeated url overwrites its content instead of
        // adding a second row with the same key.
        CacheUrlModel cacheUrlModel = new Select()
                .from(CacheUrlModel.class)
                .where("key_url=?", url)
                .executeSingle();
        if (cacheUrlModel == null) {
            cacheUrlModel = new CacheUrlModel();
            cacheUrlModel.setKeyUrl(url);
        }
        cacheUrlModel.setContent(json);
        cacheUrlModel.save();
    }

    /**
     * 得到 url 对应的缓存，没有则返回空字符串
     * @param url
     */
    public static String getUrlCache(String url) {
        // The key must be encoded the same way as in addUrlCache or no row will match.
        url = Md5.encode(url);
        CacheUrlModel cache = new Select()
                .from(CacheUrlModel.class)
                .where("key_url=?", url)
                .executeSingle();
        // A missing row gives an empty string, but a row saved with null content still returns
        // null.
        return cache != null ? cache.getContent() : "";
    }

}
