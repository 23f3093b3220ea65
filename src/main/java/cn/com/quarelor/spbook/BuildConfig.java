package cn.com.quarelor.spbook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.quarelor.spbook_hw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hw_teacher";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.9.6";
}
