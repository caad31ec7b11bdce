/*
 * Scope helpers used when resolving LESS references: they find the nearest enclosing file, ruleset
 * or mixin, decide whether a declaration can be seen from a reference, and choose which of several
 * same-file declarations wins. Parent lookups walk the stub tree when the element has a loaded
 * stub and fall back to the AST otherwise. Scopes are mapped through
 * CompletionUtil.getOriginalElement, so a copy of the file made for completion compares against
 * the real file's elements.
 */
package org.jetbrains.plugins.less;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSMixin;

public class LessLangUtil {
  private LessLangUtil() {
  }

  public static boolean isVisibleDeclaration(@NotNull PsiElement declaration, @NotNull PsiElement reference) {
    // A reference inside a selector is judged from the ruleset that owns the selector; because
    // getOriginalScope searches strictly above its argument, the scope used is the one enclosing
    // that ruleset, not the ruleset itself.
    PsiElement stubParentOfType = getStubParentOfType(reference, false, CssSelectorList.class);
    if (stubParentOfType != null) {
      PsiElement stubParent = getStubParentOfType(reference, true, CssRuleset.class);
      if (stubParent != null) {
        reference = stubParent;
      }
    }

    PsiElement declarationScope = getOriginalScope(declaration);
    PsiElement originalScope = getOriginalScope(reference);

    // Declarations whose scope is the file are visible everywhere; otherwise the declaration's
    // scope must equal or contain the reference's scope, and a reference with no scope sees
    // nothing else.
    return declarationScope instanceof PsiFile ||
    (originalScope != null && PsiTreeUtil.isAncestor(declarationScope, originalScope, false));
  }

  /**
   * Returns original file, ruleset or mixin parent
   */
  @Nullable
  public static PsiElement getOriginalScope(PsiElement reference) {
    PsiElement myElementScope = LessLangUtil.getStubParentOfType(reference, true, PsiFile.class, CssRuleset.class, LESSMixin.class);
    PsiElement originalScope = myElementScope != null ? CompletionUtil.getOriginalElement(myElementScope) : null;
    // When a scope has no original element, the search moves one scope outward; each call starts
    // strictly above the previous scope, so the recursion ends at the root or at null.
    return originalScope == null && myElementScope != null ? getOriginalScope(myElementScope) : originalScope;
  }

  @Nullable
  public static ResolveResult filterOverridedResults(Collection<? extends ResolveResult> result, PsiElement reference) {
    ResolveResult resolveResult = null;
    PsiFile containingFile = reference.getContainingFile();
    // Results from other files and results without an element are skipped, so null is returned
    // when none remain.
    for (ResolveResult next : result) {
      PsiElement nextElement = next.getElement();
      if (nextElement != null) {
        if (containingFile != nextElement.getContainingFile()) {
          continue;
        }

        if (resolveResult == null) {
          resolveResult = next;
        } else {
          PsiElement resolveResultElement = resolveResult.getElement();
          if (resolveResultElement != null) {
            PsiElement resolveResultScope = getOriginalScope(resolveResultElement);
            PsiElement instanceOfOriginalScope = getOriginalScope(nextElement);

            // In the same scope the later declaration overrides, e.g. offsets 10 and 50 keep 50;
            // otherwise a candidate whose scope lies inside the current winner's scope replaces it
            // whatever its position.
            if (resolveResultScope == instanceOfOriginalScope) {
              if (nextElement.getTextOffset() > resolveResultElement.getTextOffset()) {
                resolveResult = next;
              }
            } else if (instanceOfOriginalScope != null &&
                PsiTreeUtil.isAncestor(resolveResultScope, instanceOfOriginalScope, false)
                ) {
              resolveResult = next;
            }
          }
        }
      }
    }
    return resolveResult;
  }

  /**
   * Analogue to getParentOfType, but uses ast tree only if stubs couldn't be used
   *
   * @param elementClass possible parent classes; the nearest parent matching any of them is returned
   */
  @Nullable
  public static PsiElement getStubParentOfType(@Nullable PsiElement element, boolean strict, Class<? extends PsiElement>... elementClass) {
    if (element instanceof StubBasedPsiElement) {
      StubElement stubBasedElement = ((StubBasedPsiElement)element).getStub();
      if (stubBasedElement != null) {
        // A non-strict search tests the element itself first; a strict one starts at its parent.
        StubElement stubElement = strict ? stubBasedElement.getParentStub() : stubBasedElement;
        while (stubElement != null) {
          PsiElement psi = stubElement.getPsi();
          for (Class clazz : elementClass) {
            if (clazz.isInstance(psi)) {
              return psi;
            }
          }
          stubElement = stubElement.getParentStub();
        }
        // With a stub present, reaching the top without a match returns null without consulting
        // the AST.
        return null;
      }
    }
    return strict ? PsiTreeUtil.getParentOfType(element, elementClass) : PsiTreeUtil.getNonStrictParentOfType(element, elementClass);
  }
}
