/*
 * Integer ids of the bindable variables that bindings use to say which variable or property
 * changed. _all, 0, stands for every property at once. The values are not consecutive.
 */
package ru.dordedor.domofon.prodomofon;

public class BR {
  public static final int _all = 0;

  public static final int calc = 4;

  public static final int contract = 7;

  public static final int contractKeys = 8;

  public static final int contractPhone = 9;

  public static final int costVM = 10;

  public static final int data = 11;

  public static final int device = 12;

  public static final int enableToEdit = 13;

  public static final int item = 14;

  public static final int key = 18;

  public static final int message = 19;

  public static final int model = 20;

  public static final int number = 21;

  public static final int phone = 24;

  public static final int request = 27;

  public static final int shop = 28;
}
