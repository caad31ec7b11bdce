// Stand-in for the host IDE's platform: a search scope that asks another scope (subclasses narrow it).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(GlobalSearchScope baseScope) {
    super(baseScope.getProject());
    myBaseScope = baseScope;
  }

  @Override public boolean contains(VirtualFile file) { return myBaseScope.contains(file); }
  @Override public boolean isSearchInLibraries() { return myBaseScope.isSearchInLibraries(); }
  @Override public boolean isSearchInModuleContent(com.intellij.openapi.module.Module aModule) { return myBaseScope.isSearchInModuleContent(aModule); }
  @Override public String getDisplayName() { return myBaseScope.getDisplayName(); }
}
