/*
 * Reads app settings from properties files in the assets config folder and answers lookups by key.
 * The constructor reads config/app_config only for its CONFIG_FILE entry, then loads config/<that
 * name> into mapKv, which every getByKey overload reads. dealFile parses a file as UTF-8
 * properties and expands ${name} references to other keys of the same file, with get resolving one
 * further level inside the referenced value.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置文件读取加载辅助类
 */
public class ConfigProperties implements IConfig {
	
	private Map<String,String> mapKv;
	
	private static final Pattern PATTERN = Pattern
			.compile("\\$\\{([^\\}]+)\\}");
	
	private static final Pattern PATTERN1  = Pattern.compile("\\$\\{([^\\}]+)\\}.*");
	
	public ConfigProperties(Context context) {
		// 加载两次文件，读取配置文件在加载一次
		Map<String,String> appConfig = dealFile("config/app_config", context);
		// Example: CONFIG_FILE=prod.properties makes the second load read config/prod.properties;
		// an absent or empty entry skips the second load.
		String configFile = appConfig.get("CONFIG_FILE");
		if (!TextUtils.isEmpty(configFile)) {
			mapKv = dealFile("config/" + configFile, context);
		}
	}
	
	/**
	 * 根据key获取配置文件中相对应的信息
	 * @param key
	 * @return
	 */
	public String getByKey(String key) {
		if(mapKv.containsKey(key))
			return mapKv.get(key);
		// A missing key gives the empty string rather than null.
		return "";
	}
	
	/**
	 * 根据key获取配置文件中相对应的信息(默认值是临时赋予)
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getByKey(String key,int defaultValue) {
		int value = defaultValue;
		if(mapKv.containsKey(key)) {
			String temp = mapKv.get(key);
			// A missing key or an empty value keeps the default; a non-numeric value lets parseInt
			// throw NumberFormatException to the caller.
			if(!TextUtils.isEmpty(temp)) {
				value = Integer.parseInt(temp);
			}
		}
		
	    return value;
	}

	/**
	 * 根据key获取配置文件中相对应的信息(默认值是临时赋予)
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public float getByKey(String key,float defaultValue) {
		float value = defaultValue;
		if(mapKv.containsKey(key)) {
			String temp = mapKv.get(key);
			if(!TextUtils.isEmpty(temp)) {
				value = Float.parseFloat(temp);
			}
		}
		
	    return value;
	}
	
	
	/**
	 * Expands only the first ${name} in this key's value, and only if name is defined; any later
	 * placeholders stay as written.
	 */
	private static String get(Properties properties,String key) {
		String preValue  = properties.getProperty(key);
		Matcher matcher = PATTERN.matcher(preValue);
		StringBuffer buffer = new StringBuffer();
		if (matcher.find()) {
			final String k = matcher.group(1);
			final String v = properties.getProperty(k);
			if (v != null) {
				matcher.appendReplacement(buffer, v);
			}
		}
		matcher.appendTail(buffer);
		preValue = buffer.toString();
		return preValue;
	}

	/**
	 * 读取配置文件
	 * @param fileStr
	 * @param ctx
	 * @return
	 */
	public static Map<String,String> dealFile(String fileStr, Context ctx) {
		
		Properties properties= new Properties();
		Map<String,String> m= new HashMap<String,String>();
		InputStream in = null;
		Matcher matcher;
		try{
			in = ctx.getResources().getAssets().open(fileStr);
			BufferedReader bf = new BufferedReader(new InputStreamReader(in,"UTF-8"));  
			properties.load(bf);
			for (Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Object, Object> entry = it.next();
				String k = entry.getKey().toString();
				String v = entry.getValue().toString();
				matcher = PATTERN1.matcher(v);
				while(matcher.find())
				{
					final String key = matcher.group(1);
					// The first undefined reference ends expansion, leaving that placeholder in
					// the stored value.
					if (properties.getProperty(key) == null)
						break;
					v = v.replace(String.format("${%s}", key), get(properties, key));
					matcher = PATTERN.matcher(v);
				}
				m.put(k, v);
			}
			return m;
		}catch(Exception e){ 
			e.printStackTrace(); 
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After a failure, whatever entries were collected before it are returned, possibly none.
		return m;
    }
}
