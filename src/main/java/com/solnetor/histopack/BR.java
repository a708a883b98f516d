/*
 * Holds binding-variable ids; its only id, _all, is zero.
 */
package com.solnetor.histopack;

public class BR {
  public static final int _all = 0;
}
