/*
 * Converts between JSON and objects with one shared Jackson ObjectMapper. Runtime exceptions
 * propagate, while checked failures give null, or an empty list for person lists.
 */
package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.tools.Logger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static String jsonFromObject(Object object) {
		StringWriter sw = new StringWriter();
		String string = null;
		try {
			mapper.writeValue(sw, object);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// A checked failure while writing, such as an I/O or mapping error, returns null.
			return string;
		}
		string = sw.toString();
		return string;
	}

	public static <T> T objectFromJson(String json, Class<T> klass) {
		T object = null;
		try {
			object = mapper.readValue(json, klass);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		// null when reading fails with a checked exception.
		return object;
	}
	
	public static List<PersonModel> getListPerson(String json){
	    List<PersonModel> students = null;  
        try {
        	// Every exception is swallowed here, runtime ones included. A null result is replaced
        	// with a new empty list, so callers never receive null.
        	students = mapper.readValue(json, new TypeReference<List<PersonModel>>(){});  
        } catch (Exception e) {
        }
        if(students == null || students.size() == 0){
        	students = new ArrayList<PersonModel>();
        }
        return students;
	}
}
