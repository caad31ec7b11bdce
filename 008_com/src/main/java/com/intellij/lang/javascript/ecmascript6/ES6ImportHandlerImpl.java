/*
 * Resolves a type or object name for ES6 code by handing it to an ES6QualifiedNameResolver, and
 * serves one shared instance through getInstance.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class ES6ImportHandlerImpl extends JSImportHandler {
  private static final ES6ImportHandlerImpl INSTANCE = new ES6ImportHandlerImpl();

  /**
   * Protected rather than private, so subclasses can exist while callers normally go through
   * getInstance.
   */
  protected ES6ImportHandlerImpl() {
  }

  public static ES6ImportHandlerImpl getInstance() {
    return INSTANCE;
  }

  @Override
  @NotNull
  public Collection<? extends PsiElement> resolveObjectOrTypeName(@NotNull String typeName, @NotNull PsiElement context) {
    // A new resolver is built for each call, bound to the given context, with the flag true as
    // ES6QualifiedNameResolver defines it.
    return new ES6QualifiedNameResolver(context, true).resolveQualifiedName(typeName);
  }
}
