/*
 * Bindable property ids 0 to 5, in the mapper's name table order.
 */
package ashy.earl.common;

public class BR {
  public static final int _all = 0;

  public static final int common = 1;

  public static final int info = 2;

  public static final int jingqu = 3;

  public static final int map = 4;

  public static final int video = 5;
}
