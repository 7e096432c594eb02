/*
 * Declares the permission string that the app defines for MIPUSH_RECEIVE.
 */
package com.privezo.ticket;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.privezo.quank.permission.MIPUSH_RECEIVE";
  }
}
