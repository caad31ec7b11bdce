package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the declarations of a name in a module or namespace (and, walking up, in the scopes around): in a type
 * context only those that declare types or hold them.
 */
public class TypeScriptModuleDeclarationsProcessor extends JSResolveProcessorBase {
  private final boolean myStrictTypeContext;
  private final boolean myCollectAll;
  private final List<PsiElement> myResults = new ArrayList<>();

  /**
   * @param collectAll every declaration of the name (merged namespaces and interfaces); else only the nearest
   */
  public TypeScriptModuleDeclarationsProcessor(@NotNull String name, boolean strictTypeContext, boolean collectAll) {
    super(name);
    myStrictTypeContext = strictTypeContext;
    myCollectAll = collectAll;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // A specifier is matched by its declared name, other named elements by getName; anything else
    // has no name and is passed over.
    String name = element instanceof ES6ImportExportSpecifier ? ((ES6ImportExportSpecifier)element).getDeclaredName()
                  : element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    if (name == null || !name.equals(getName())) return true;
    // In a strict type context, elements that neither define a type nor contain types are passed
    // over; specifiers are kept without looking at what they point to.
    if (myStrictTypeContext && !(element instanceof ES6ImportExportSpecifier) &&
        !TypeScriptPsiUtil.isNamedTypeDefinition(element) && !TypeScriptPsiUtil.isNamedTypeContainerDefinition(element)) {
      return true;
    }
    // Each element is kept once. Returning false ends the walk at the first match; mismatches
    // return true so the walk goes on.
    if (!myResults.contains(element)) myResults.add(element);
    return myCollectAll;
  }

  @NotNull
  public List<PsiElement> getResults() {
    // The internal list itself, in the order found.
    return myResults;
  }
}
