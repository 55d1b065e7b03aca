/*
 * Detects the running device model once, at class initialisation, by reading boolean static fields
 * of android.os.BuildExt through reflection and caching the answers in public static flags.
 * isFromDevice turns any exception into false, so a flag stays false when the field cannot be
 * read. Reading a null value or a value that is not a Boolean also throws and ends as false.
 */
package com.talrevik.vfb;

import com.meizu.sdkcommon.utils.ReflectHelper;

public class ApiHelper {
  public static boolean DEVICE_IS_MEIZU;
  public static boolean DEVICE_IS_MX2;
  public static boolean DEVICE_IS_MX3;
  public static boolean DEVICE_IS_M75;
  public static boolean DEVICE_IS_M76;
  public static boolean DEVICE_IS_M71;
  public static boolean DEVICE_IS_M71C;
  public static boolean DEVICE_IS_M85;
  public static boolean DEVICE_IS_MA01;
  public static boolean DEVICE_IS_MA01C;
  public static boolean DEVICE_IS_M79;
  public static boolean DEVICE_IS_M81;
  public static boolean DEVICE_IS_M81C;
  public static boolean DEVICE_IS_M88;
  public static boolean DEVICE_IS_M80;
  public static boolean DEVICE_IS_M88C;
  public static boolean DEVICE_IS_M86;
  public static boolean DEVICE_IS_CHINA_MOBILE;


  static {
    try {
      DEVICE_IS_MX2 = isFromDevice("IS_MX2");
      DEVICE_IS_MX3 = isFromDevice("IS_MX3");

      DEVICE_IS_M75 = isFromDevice("IS_MX4");
      DEVICE_IS_M76 = isFromDevice("IS_MX4_Pro");

      DEVICE_IS_M71 = isFromDevice("IS_M1_NOTE");
      DEVICE_IS_M71C = isFromDevice("IS_M71C");

      DEVICE_IS_M85 = isFromDevice("IS_MX5");
      DEVICE_IS_MA01 = isFromDevice("IS_MA01");
      DEVICE_IS_MA01C = isFromDevice("IS_MA01C");

      DEVICE_IS_M79 = isFromDevice("IS_M1");

      DEVICE_IS_M81 = isFromDevice("IS_M2_NOTE");
      DEVICE_IS_M81C = isFromDevice("IS_M2_NOTEC");
      DEVICE_IS_M88 = isFromDevice("IS_M2");
      DEVICE_IS_M80 = isFromDevice("IS_M80");
      DEVICE_IS_M88C = isFromDevice("IS_M2C");

      DEVICE_IS_M86 = isFromDevice("IS_MX5_PRO");

      // Only the MX2, MX3, M75, M76, M71 and M79 flags feed DEVICE_IS_MEIZU. The other models read
      // above do not set it.
      DEVICE_IS_MEIZU = DEVICE_IS_MX2 || DEVICE_IS_MX3|| DEVICE_IS_M75|| DEVICE_IS_M76 || DEVICE_IS_M71  || DEVICE_IS_M79;

    } catch (Exception e) { }

    // The China Mobile flag is read in its own try, so it is still read even if the block above
    // throws.
    try {
      DEVICE_IS_CHINA_MOBILE  = isFromDevice("CUSTOMIZE_CHINAMOBILE");
    } catch (Exception e) { }
  }

  public static boolean isFromDevice(String field) {
    try {
      Boolean is = (Boolean)ReflectHelper.getStaticField("android.os.BuildExt", field);
      return is.booleanValue();
    } catch (Exception e) { }
    return false;
  }
}
