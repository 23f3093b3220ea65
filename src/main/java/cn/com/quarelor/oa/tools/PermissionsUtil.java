/*
 * Int request codes with distinct values, one per permission kind (phone, camera, storage,
 * contacts, audio, video, keyboard, location), so permission requests can be told apart by value.
 */
package cn.com.quarelor.oa.tools;

public class PermissionsUtil {
    //电话
    public static final int PERMISSION_CALL_PHONE = 0x01;

    //相机
    public static final int PERMISSION_CAMERA = 0x03E9;

    //写入数据SDcard
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE=0x03EA;
    //写入数据到通讯录
    public static final int PERMISSION_WRITE_CONTACTS=0x03EB;
    //音频权限
    public static final int PERMISSION_RECORD_AUDIO=0x03EC;
    //视频权限
    public static final int PERMISSION_VIDEO=0x03ED;
    //键盘权限
    public static final int PERMISSION_KEYBOARD=0x03EE;

    //定位权限
    public static final int ACCESS_FINE_LOCATION=0x03F1;

}
