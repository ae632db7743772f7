package life.myplus.life;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "life.myplus.life";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.2.053.5.20";
  public static final int VERSION_CODE = 64;
}
