/*
 * Holds the int id, 16, that the binding code here uses for imgUrl.
 */
package dev.zero.sippanel;

public class BR {
  public static final int imgUrl = 16;
}
