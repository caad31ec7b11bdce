// Stand-in for the host IDE's platform: matches file names by their extension (case-insensitive).
package com.intellij.openapi.fileTypes;

public class ExtensionFileNameMatcher implements FileNameMatcher {
  private final String myExtension;

  public ExtensionFileNameMatcher(String extension) { myExtension = extension.toLowerCase(); }

  public String getExtension() { return myExtension; }
  @Override
  public boolean acceptsCharSequence(CharSequence fileName) { return fileName.toString().toLowerCase().endsWith("." + myExtension); }
}
