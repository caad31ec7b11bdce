// Stand-in for the coverage plug-in: where a suite's data file is.
package com.intellij.coverage;

public interface CoverageFileProvider {
  String getCoverageDataFilePath();

  boolean ensureFileExists();

  boolean isValid();
}
