// Stand-in for the IDE's Python plug-in: versions of the skeleton generator ("major.minor", kept as major * 1000 + minor).
package com.jetbrains.python.sdk.skeletons;

public final class SkeletonVersionChecker {
  private SkeletonVersionChecker() { }

  public static int fromVersionString(String version) {
    String[] parts = version.trim().split("\\.");
    try {
      return Integer.parseInt(parts[0]) * 1000 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }
}
