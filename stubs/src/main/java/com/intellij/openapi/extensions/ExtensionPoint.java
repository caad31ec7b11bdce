// Stand-in for the host IDE's platform: an extension point of the registry.
package com.intellij.openapi.extensions;

import java.util.List;

public interface ExtensionPoint<T> {
  List<T> getExtensionList();
  T[] getExtensions();
  void registerExtension(T extension);
  void unregisterExtension(T extension);
}
