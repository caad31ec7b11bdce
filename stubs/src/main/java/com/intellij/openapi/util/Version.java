// Stand-in for the host IDE's platform: a major.minor.bugfix version.
package com.intellij.openapi.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version {
  private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** The first version number in the text (missing parts 0), or null when it holds none. */
  public static Version parseVersion(String text) {
    if (text == null) return null;
    Matcher m = VERSION.matcher(text);
    if (!m.find()) return null;
    return new Version(Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                       m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
  }

  @Override
  public String toString() { return major + "." + minor + "." + bugfix; }
}
