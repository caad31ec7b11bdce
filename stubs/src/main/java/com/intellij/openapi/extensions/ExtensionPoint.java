// Stand-in for the host IDE's platform: an extension point of the registry.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;

import java.util.List;

public interface ExtensionPoint<T> {
  String getName();
  List<T> getExtensionList();
  T[] getExtensions();
  void registerExtension(T extension);
  void registerExtension(T extension, Disposable parentDisposable);
  void unregisterExtension(T extension);
}
