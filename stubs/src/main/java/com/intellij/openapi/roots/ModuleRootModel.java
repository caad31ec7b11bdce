// Stand-in for the host IDE's platform: the roots of a module (its content and what it depends on).
package com.intellij.openapi.roots;

public interface ModuleRootModel {
  com.intellij.openapi.module.Module getModule();
}
