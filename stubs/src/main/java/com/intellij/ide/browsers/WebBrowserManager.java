// Stand-in for the host IDE's platform: the web browsers the IDE knows: Chrome, its executable the one the system property
// host.browser.chrome names, else the first of chromium, chromium-browser, google-chrome found on the PATH.
package com.intellij.ide.browsers;

import java.io.File;
import java.util.List;

public final class WebBrowserManager {
  private static final WebBrowserManager ourInstance = new WebBrowserManager();
  private final List<WebBrowser> myBrowsers;

  private WebBrowserManager() {
    // Only Chrome is listed, unlike the platform's manager, which also lists Firefox, Safari and
    // others.
    myBrowsers = List.of(new WebBrowser("chrome", BrowserFamily.CHROME, "Chrome", findChrome()));
  }

  public static WebBrowserManager getInstance() { return ourInstance; }

  private static String findChrome() {
    String configured = System.getProperty("host.browser.chrome");
    if (configured != null) return configured;
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String name : new String[]{"chromium", "chromium-browser", "google-chrome"}) {
      for (String folder : path.split(File.pathSeparator)) {
        File file = new File(folder, name);
        if (file.canExecute()) return file.getPath();
      }
    }
    return null;
  }

  public List<WebBrowser> getBrowsers() { return myBrowsers; }

  /** The browser of the id (or of the family's name), null when none. */
  public WebBrowser findBrowserById(String id) {
    if (id == null) return null;
    for (WebBrowser browser : myBrowsers) if (browser.getId().equals(id) || browser.getFamily().getName().equalsIgnoreCase(id)) return browser;
    return null;
  }

  public WebBrowser getFirstBrowser(BrowserFamily family) {
    for (WebBrowser browser : myBrowsers) if (browser.getFamily() == family) return browser;
    return null;
  }
}
