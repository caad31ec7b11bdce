// Stand-in for the host IDE's platform: the extension areas; here one area holds every point.
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

public final class Extensions {
  private Extensions() { }

  /** The area of a project, module or the application (null); all are the one area here. */
  public static ExtensionsAreaImpl getArea(Object areaInstance) {
    // One area serves every instance; the platform gives each project its own.
    return ExtensionsAreaImpl.getInstance();
  }
}
