// Stand-in for the host IDE's platform: a rule telling which file names belong to a file type.
package com.intellij.openapi.fileTypes;

public interface FileNameMatcher {
  boolean acceptsCharSequence(CharSequence fileName);
}
