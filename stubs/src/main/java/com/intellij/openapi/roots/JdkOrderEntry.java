// Stand-in for the host IDE's platform: the SDK among a module's dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.projectRoots.Sdk;

public interface JdkOrderEntry extends OrderEntry {
  Sdk getJdk();
  String getJdkName();
}
