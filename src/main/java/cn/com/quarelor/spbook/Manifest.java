/*
 * Holds the custom permission name strings for incoming calls, push message receipt and message
 * receipt as constants, each built on the application id.
 */
package cn.com.quarelor.spbook;

/**
 * Each permission name starts with the application id cn.com.quarelor.spbook_hw.
 */
public final class Manifest {
  public static final class permission {
    public static final String INCOMING_CALL = "cn.com.quarelor.spbook_hw.permission.INCOMING_CALL";
    public static final String MIPUSH_RECEIVE = "cn.com.quarelor.spbook_hw.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE_MSG = "cn.com.quarelor.spbook_hw.permission.RECEIVE_MSG";
  }
}
