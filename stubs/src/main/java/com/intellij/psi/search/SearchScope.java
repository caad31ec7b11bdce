// Stand-in for the host IDE's platform: a set of places to search in.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class SearchScope {
  public abstract boolean contains(VirtualFile file);
  public String getDisplayName() { return getClass().getSimpleName(); }

  /** The places both scopes hold (a local scope keeps its elements whose files the other holds). */
  public SearchScope intersectWith(SearchScope scope) {
    if (this instanceof GlobalSearchScope && scope instanceof GlobalSearchScope) {
      return ((GlobalSearchScope)this).intersectWith((GlobalSearchScope)scope);
    }
    LocalSearchScope local = (LocalSearchScope)(this instanceof LocalSearchScope ? this : scope);
    SearchScope other = local == this ? scope : this;
    return new LocalSearchScope(java.util.Arrays.stream(local.getScope())
                                  .filter(e -> other.contains(com.intellij.psi.util.PsiUtilCore.getVirtualFile(e)))
                                  .toArray(com.intellij.psi.PsiElement[]::new));
  }
}
