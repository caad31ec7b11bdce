// Stand-in for the host IDE's platform: opens a link in the system's browser (where there is a desktop).
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.net.URI;

public final class BrowserUtil {
  private BrowserUtil() { }

  public static void browse(String url) {
    try {
      if (!java.awt.GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
    }
    catch (Exception e) {
      Logger.getInstance(BrowserUtil.class).warn("Cannot open " + url + ": " + e);
      return;
    }
    Logger.getInstance(BrowserUtil.class).info("No browser to open " + url);
  }
}
