/*
 * Declares an empty type with no fields or methods, so only its class can carry meaning.
 */
package cn.com.quarelor.ldbook.workgroup.utils;

public class RedEvent {
}
