package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The element of a namespace (a database, a schema) of a data source's model.
 */
public class DbNamespaceImpl extends DbElementImpl<DasObject, DbElement> {
  public DbNamespaceImpl(@NotNull DbElement parent, @NotNull DasObject delegate) {
    super(parent, delegate);
  }

  /**
   * A processor of this namespace's elements that hands each to the scope processor with the
   * state (the name filter, when given, skips elements of other names).
   */
  public @NotNull Processor<DbElement> createDeclarationProcessor(@NotNull PsiScopeProcessor processor,
                                                                  @NotNull ResolveState state,
                                                                  @Nullable String name,
                                                                  @Nullable PsiElement place) {
    // An element whose name differs gives true, so processing goes on without calling the
    // processor. Otherwise the processor's own answer is returned, and false stops processing.
    // Names match ignoring case, so "users" finds "USERS".
    return element -> name != null && !name.equalsIgnoreCase(element.getName()) || processor.execute(element, state);
  }
}
