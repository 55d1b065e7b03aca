package com.meizu.media.ebook;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.meizu.media.ebook";
  public static final String BUILD_TYPE = "release";
  public static final String CARRIER = null;
  public static final boolean isInternational = CARRIER != null
          && CARRIER.contains("international");
  public static final boolean isChinaMobile = CARRIER != null
          && CARRIER.contains("mobile");
  public static final boolean isChinaUnicom = CARRIER != null
          && CARRIER.contains("unicom");
  public static final boolean isChinaTelecom = CARRIER != null
          && CARRIER.contains("telecom");

  // Fields from product flavor: none
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2040008;
  public static final String VERSION_NAME = "2.4.008";
}
