package com.brinedor.WordVillas;

/** Fields from the colliding AndroidManifest.xml files, listed by
  * originating library project. */
public final class Manifest {
  /**
   * Permission names for this app; the name carries the package prefix so it is unique to this
   * app.
   */
  public static final class permission {
    /** Permission for cloud to device messaging. */
    public static final String C2D_MESSAGE = "com.brinedor.WordVillas.permission.C2D_MESSAGE";
  }
}
