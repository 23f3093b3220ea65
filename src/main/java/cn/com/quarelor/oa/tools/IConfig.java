package cn.com.quarelor.oa.tools;

/**
 * Read-only lookup by key; Constant reads all settings through the ConfigProperties
 * implementation.
 */
public interface  IConfig{
	/**
	 * 根据key获取配置文件中相对应的信息
	 * @param key
	 * @return
	 */
    String getByKey(String key);
	/**
	 * 根据key获取配置文件中相对应的信息(默认值是临时赋予)
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	int getByKey(String key,int defaultValue);
	/**
	 * 根据key获取配置文件中相对应的信息(默认值是临时赋予)
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	float getByKey(String key,float defaultValue);
}
