// Stand-in for the host IDE's platform: makes the matcher a file name pattern says ("name", "*.ext", "*.a.b", wildcards).
package org.jetbrains.jps.model.fileTypes;

import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.WildcardFileNameMatcher;

public class FileNameMatcherFactory {
  private static final FileNameMatcherFactory INSTANCE = new FileNameMatcherFactory();

  public static FileNameMatcherFactory getInstance() { return INSTANCE; }

  public FileNameMatcher createMatcher(String pattern) {
    if (pattern.startsWith("*.") && pattern.indexOf('.', 2) < 0 && !pattern.substring(2).contains("*") && !pattern.contains("?")) {
      return new ExtensionFileNameMatcher(pattern.substring(2));
    }
    if (!pattern.contains("*") && !pattern.contains("?")) return new ExactFileNameMatcher(pattern);
    return new WildcardFileNameMatcher(pattern);
  }
}
