// Stand-in for the host IDE's platform: an SDK (here: a language interpreter), known by its home path.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  /** What the SDK's type keeps beside name and home (a remote interpreter's connection), or null. */
  default SdkAdditionalData getSdkAdditionalData() { return null; }

  default String getVersionString() { return null; }

  /** Changes the SDK once committed. */
  default SdkModificator getSdkModificator() { throw new UnsupportedOperationException("The SDK " + getName() + " cannot be changed"); }
}
