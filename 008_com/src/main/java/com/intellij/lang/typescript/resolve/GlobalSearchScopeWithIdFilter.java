package com.intellij.lang.typescript.resolve;

import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;

/**
 * A search scope with the filter of file ids that index lookups in it use.
 */
public class GlobalSearchScopeWithIdFilter extends DelegatingGlobalSearchScope {
  @NotNull private final IdFilter myIdFilter;

  public GlobalSearchScopeWithIdFilter(@NotNull GlobalSearchScope baseScope, @NotNull IdFilter idFilter) {
    super(baseScope);
    // The filter narrows index lookups only; the scope checks themselves go to the base scope.
    myIdFilter = idFilter;
  }

  @NotNull
  public IdFilter getIdFilter() {
    return myIdFilter;
  }
}
