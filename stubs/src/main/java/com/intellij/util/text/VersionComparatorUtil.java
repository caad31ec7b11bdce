// Stand-in for the host IDE's platform: compares version strings part by part ("42.2.10" after "42.2.9"; numbers as numbers,
// other parts as text; a missing part counts as less, so "1.2" comes before "1.2.1").
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionComparatorUtil {
  private static final Pattern PART = Pattern.compile("\\d+|[^\\d.\\-_+ ]+");

  private VersionComparatorUtil() { }

  public static int compare(String v1, String v2) {
    List<String> p1 = parts(v1), p2 = parts(v2);
    for (int i = 0; i < Math.max(p1.size(), p2.size()); i++) {
      if (i >= p1.size()) return -1;
      if (i >= p2.size()) return 1;
      String a = p1.get(i), b = p2.get(i);
      boolean na = Character.isDigit(a.charAt(0)), nb = Character.isDigit(b.charAt(0));
      int c;
      if (na && nb) c = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
      else if (na != nb) c = na ? 1 : -1;
      else c = a.compareToIgnoreCase(b);
      if (c != 0) return c < 0 ? -1 : 1;
    }
    return 0;
  }

  private static List<String> parts(String version) {
    List<String> result = new ArrayList<>();
    if (version == null) return result;
    Matcher m = PART.matcher(version);
    while (m.find()) result.add(m.group());
    return result;
  }
}
