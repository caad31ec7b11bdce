/*
 * Adds the inferred type as an explicit annotation. It climbs from the highlighted element to the
 * enclosing declaration owner or function, gives up if that already has an annotation or no type
 * can be inferred, and makes widening literal types non-widening throughout the type. It then
 * formats the type, or uses "unique symbol" when the type is the element's own unique symbol, and
 * writes it with JSRefactoringUtil.setType.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.inspections.JSVariablesWithInitializerPredicate;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypescriptSpecifyTypeExplicitlyQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("typescript.specify.type.explicitly");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The search begins at the parent of the highlighted name, arrow or keyword and stops at the
    // first enclosing owner or function.
    final JSElement element =
      PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), JSTypeDeclarationOwner.class, JSFunction.class);
    // Because an existing annotation stops the fix, it never adds a second annotation.
    if (element == null || TypescriptExplicitMemberTypeInspection.getTypeDeclarationElement(element) != null) return;
    final JSType inferredType = TypescriptExplicitMemberTypeInspection.getInferredType(element);
    if (inferredType == null) return;

    // The mapping runs over the whole type hierarchy, so literals nested inside compound types are
    // also made non-widening.
    final JSType typeWithDisabledStrictness = inferredType.transformTypeHierarchy(
      TypescriptSpecifyTypeExplicitlyQuickFix::getTypeWithEnforcedLiteralStrictness
    );
    // The expanded type is used only for the unique symbol test; the text written comes from the
    // unexpanded typeWithDisabledStrictness.
    final JSType expandedType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(typeWithDisabledStrictness);
    final String newTypeStr;
    if (expandedType instanceof JSUniqueSymbolTypeImpl && ((JSUniqueSymbolTypeImpl)expandedType).getElement() == element) {
      // special case here, we should not format unique symbol type
      newTypeStr = "unique symbol";
    }
    else {
      newTypeStr = JSVariablesWithInitializerPredicate.formatType(typeWithDisabledStrictness, element);
    }
    JSRefactoringUtil.setType(element, newTypeStr);
  }

  @Contract("null -> null")
  @Nullable
  private static JSType getTypeWithEnforcedLiteralStrictness(@Nullable JSType t) {
    if (t instanceof JSLiteralType && ((JSLiteralType)t).allowWidening()) {
      return ((JSLiteralType)t).copyWithAllowWidening(false);
    }
    else if (t instanceof JSResolvableType && ((JSResolvableType)t).allowWidening()) {
      final JSResolvedTypeInfo resolvedType = ((JSResolvableType)t).resolveType();
      if (resolvedType.isEnumLiteral()) {
        return ((JSResolvableType)t).copyWithAllowWidening(false);
      }
    }
    return t;
  }
}
