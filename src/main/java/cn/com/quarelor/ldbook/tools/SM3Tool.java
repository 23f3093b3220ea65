/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.quarelor.ldbook.tools;

public class SM3Tool {
}
