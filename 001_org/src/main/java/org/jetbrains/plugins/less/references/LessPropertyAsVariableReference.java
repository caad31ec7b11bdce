/*
 * Resolves a LESS property used as a variable to the property declaration with the same name that
 * the scan meets first. Starting at the CSS declaration that holds the usage, it scans the
 * declarations of each enclosing block from last to first, then moves to the next outer block. The
 * first name match stops the scan. This multiResolve replaces the inherited one, so neither the
 * resolve cache nor the variable index is used.
 */
package org.jetbrains.plugins.less.references;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;

public class LessPropertyAsVariableReference extends LESSVariableReference {

  public LessPropertyAsVariableReference(LESSVariableImpl lessVariable) {
    super(lessVariable);
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    String name = getElement().getName();
    final Ref<CssDeclaration> result = new Ref<CssDeclaration>();

    final CssDeclaration contextDeclaration = PsiTreeUtil.getParentOfType(getElement(), CssDeclaration.class);
    // A usage outside any declaration has nothing to resolve against.
    if (contextDeclaration == null) {
      return ResolveResult.EMPTY_ARRAY;
    }

    processPropertyDeclarationsInEnclosingBlocks(contextDeclaration, new Processor<CssDeclaration>() {
      @Override
      public boolean process(CssDeclaration declaration ) {
        if (name.equals(declaration.getPropertyName())) {
          // the declaration holding the reference stops the search but is not a target itself
          if (declaration != contextDeclaration) {
            result.set(declaration);
          }
          return false;
        }
        return true;
      }
    });

    // The result is empty when the first match was the context itself or had no property name
    // element.
    if (!result.isNull()) {
      PsiElement propertyNameElement = result.get().getPropertyNameElement();
      if (propertyNameElement != null) {
        return new ResolveResult[]{new PsiElementResolveResult(propertyNameElement)};
      }
    }
    return ResolveResult.EMPTY_ARRAY;
  }

  public static void processPropertyDeclarationsInEnclosingBlocks(@NotNull CssDeclaration context, @NotNull Processor<? super CssDeclaration> processor) {
    CssBlock enclosingBlock = PsiTreeUtil.getParentOfType(context, CssBlock.class);
    while (enclosingBlock != null) {
      // The scan runs from the end of the block, not from the usage; in a block holding a:1, the
      // usage, then a:2, it meets a:2 first and resolves there.
      for (int i = enclosingBlock.getDeclarations().length - 1; i >= 0; i--) {
        CssDeclaration declaration = enclosingBlock.getDeclarations()[i];
        if (!processor.process(declaration)) {
          return;
        }
      }

      // When a block yields no stop, the search continues in the next enclosing block until the
      // processor returns false or no block remains.
      enclosingBlock = PsiTreeUtil.getParentOfType(enclosingBlock, CssBlock.class);
    }
  }
}
