// Stand-in for the host IDE's platform: the IDE background image painting, with only the members the parts call.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.util.Key;

public final class IdeBackgroundUtil {
  /** Client property marking a component the background image is not drawn behind. */
  public static final Key<Boolean> NO_BACKGROUND = Key.create("SKIP_BACKGROUND");

  private IdeBackgroundUtil() {
  }
}
