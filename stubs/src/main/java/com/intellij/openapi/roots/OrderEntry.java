// Stand-in for the host IDE's platform: an entry of a module's dependencies (a library, the SDK).
package com.intellij.openapi.roots;

public interface OrderEntry {
  String getPresentableName();
}
