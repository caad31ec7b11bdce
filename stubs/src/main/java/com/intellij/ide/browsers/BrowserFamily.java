// Stand-in for the host IDE's platform: the kinds of web browsers.
package com.intellij.ide.browsers;

public enum BrowserFamily {
  CHROME("Chrome"), FIREFOX("Firefox"), SAFARI("Safari"), EXPLORER("Internet Explorer");

  private final String myName;

  BrowserFamily(String name) { myName = name; }

  public String getName() { return myName; }
}
