package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class's type parameters cannot be used in its static members.
 */
public class TypeScriptClassTypeParametersChecker implements JSAccessibilityChecker {
  public static final TypeScriptClassTypeParametersChecker INSTANCE = new TypeScriptClassTypeParametersChecker();

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    return true;
  }

  @Nullable
  @Override
  public String check(@Nullable PsiElement place, @NotNull PsiElement element) {
    // Only type parameters are checked. Without a place, nothing is reported.
    if (place == null || !(element instanceof TypeScriptTypeParameter)) return null;
    JSClass<?> owner = PsiTreeUtil.getParentOfType(element, JSClass.class);
    // The parameter must belong to the class itself. A method's own type parameter has the method
    // as its nearest attribute-list owner, so it is left alone.
    if (owner == null || PsiTreeUtil.getParentOfType(element, JSAttributeListOwner.class) != owner) return null;
    // Walks up from the place to the class. The first member sitting directly in the class
    // decides.
    for (PsiElement e = place; e != null && e != owner; e = e.getParent()) {
      if (e instanceof JSAttributeListOwner && e.getParent() == owner) {
        JSAttributeList attributes = ((JSAttributeListOwner)e).getAttributeList();
        // Example: T used in "class A<T> { static x: T }".
        if (attributes != null && attributes.hasModifier(JSAttributeList.ModifierType.STATIC)) {
          return "typescript.static.members.cannot.reference.class.type.parameters.message";
        }
        return null;
      }
    }
    // The place is outside the class's members, so there is no problem.
    return null;
  }
}
