// Stand-in for the host IDE's platform: a web browser the IDE knows: its id, family, name and executable (null when not found).
package com.intellij.ide.browsers;

public final class WebBrowser {
  private final String myId;
  private final BrowserFamily myFamily;
  private final String myName;
  private final String myPath;

  public WebBrowser(String id, BrowserFamily family, String name, String path) {
    myId = id;
    myFamily = family;
    myName = name;
    myPath = path;
  }

  public String getId() { return myId; }

  public BrowserFamily getFamily() { return myFamily; }

  public String getName() { return myName; }

  public String getPath() { return myPath; }

  @Override
  public String toString() { return myName + (myPath == null ? "" : " (" + myPath + ")"); }
}
