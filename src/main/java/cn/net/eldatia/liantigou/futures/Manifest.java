/*
 * Holds the JPush message permission name as a string constant.
 */
package cn.net.eldatia.liantigou.futures;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.net.tiku.shikaobang.chongqing.permission.JPUSH_MESSAGE";
  }
}
