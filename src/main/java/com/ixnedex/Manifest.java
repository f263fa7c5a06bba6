package com.ixnedex;

/**
 * The permission name must carry the app package as its prefix, as GCM requires.
 */
public final class Manifest {

  public static final class permission {

    /**
     * Permission to register the device for GCM.
     */
    public static final String C2D_MESSAGE = "com.ixnedex.permission.C2D_MESSAGE";
  }
}
