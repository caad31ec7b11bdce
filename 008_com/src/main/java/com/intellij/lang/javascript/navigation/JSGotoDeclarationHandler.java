/*
 * Supplies "go to declaration" targets for JavaScript and TypeScript identifiers, excluding
 * ActionScript. Candidates are tried in a fixed order: imported bindings, TypeScript constructor
 * or call signatures, shorthand object properties, and finally the declaration whose own name is
 * under the caret. The first rule that yields elements wins. Those elements are then passed
 * through JSTargetElementEvaluator.adjustTargetElement. A null result means this handler offers no
 * targets.
 */
package com.intellij.lang.javascript.navigation;

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTargetElementEvaluator;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSGotoDeclarationHandler implements GotoDeclarationHandler {
  @Override
  @Nullable
  public PsiElement[] getGotoDeclarationTargets(@Nullable PsiElement sourceElement, int offset, Editor editor) {
    // ActionScript elements are left to other handlers by returning null.
    if (sourceElement == null || DialectDetector.isActionScript(sourceElement)) return null;

    PsiElement [] elements = getGotoDeclarationTargetsImpl(sourceElement);
    // Only a non-empty array is adjusted; null or an empty array is returned unchanged.
    if (elements != null && elements.length > 0) {
      return Arrays.stream(elements)
        .map(el -> JSTargetElementEvaluator.adjustTargetElement(el, sourceElement))
        .toArray(PsiElement[]::new);
    }
    return elements;
  }

  @Nullable
  public static PsiElement[] getGotoDeclarationTargetsImpl(@NotNull PsiElement sourceElement) {
    final ASTNode node = sourceElement.getNode();
    // Only leaf tokens in the TypeScript identifier token set are handled, so keywords,
    // punctuation and composite elements yield null.
    if (node == null || !JSKeywordSets.TS_IDENTIFIERS_TOKENS_SET.contains(node.getElementType())) return null;

    final PsiElement parent = sourceElement.getParent();
    if (parent instanceof ES6ImportedBinding) {
      final ES6ImportedBinding importedBinding = (ES6ImportedBinding) parent;
      // A namespace import such as import * as ns yields no targets here.
      if (importedBinding.isNamespaceImport()) return null;

      final Collection<PsiElement> elements = importedBinding.findReferencedElements();
      // An imported binding with no referenced elements falls through to the checks below.
      if (elements.size() > 0) return elements.toArray(PsiElement.EMPTY_ARRAY);
    }

    // Each resolved signature contributes its myFunctionItem, so several overloads can produce
    // several targets.
    final Collection<JSFunctionWithSubstitutor> result = TypeScriptSignatureChooser.resolveConstructorOrCallSignature(parent);
    if (result.size() > 0)
      return result.stream().map(el -> el.myFunctionItem).toArray(PsiElement[]::new);

    final JSReferenceExpression referenceExpression = parent instanceof JSReferenceExpression ? (JSReferenceExpression)parent : null;
    final PsiElement grandParent = parent.getParent();
    // For a shorthand property like {a}, the reference is resolved to the variable it names.
    // referenceExpression is non-null here because of the same instanceof test, and an unresolved
    // reference falls through.
    if (parent instanceof JSReferenceExpression &&
        grandParent instanceof ES6Property &&
        ((ES6Property)grandParent).isShorthanded())
    {
        final PsiElement resolved = referenceExpression.resolve();
        if (resolved != null) return new PsiElement[] {resolved};
    }

    // With the caret on the name of its own declaration, the declaration itself is the target.
    if ((parent instanceof JSFieldVariable && useVariableAsDeclaration((JSFieldVariable)parent, sourceElement)) ||
        (parent instanceof TypeScriptFunction && useFunctionAsDeclaration((TypeScriptFunction)parent, sourceElement))) {
      return new PsiElement[] {parent};
    }

    return null;
  }

  /**
   * The caret must be on the variable's name. A parameter qualifies only when getReferences
   * returns none, and a variable whose parent is a destructuring is never used.
   */
  private static boolean useVariableAsDeclaration(@NotNull JSFieldVariable variable, @NotNull PsiElement sourceElement) {
    return isIdentifier(sourceElement, variable.getNameIdentifier()) &&
           (!(variable instanceof JSParameter) || variable.getReferences().length == 0) &&
           !JSDestructuringUtil.isDestructuring(variable.getParent());
  }

  /**
   * A TypeScript function qualifies only when the caret is on its name and it has a block, so a
   * function without a body is not returned.
   */
  private static boolean useFunctionAsDeclaration(@NotNull TypeScriptFunction function, @NotNull PsiElement sourceElement) {
    return isIdentifier(sourceElement, function.getNameIdentifier()) &&
           function.getBlock() != null;
  }

  /**
   * The name may be null; equivalence is decided by PsiElement.isEquivalentTo.
   */
  private static boolean isIdentifier(@NotNull PsiElement sourceElement, @Nullable PsiElement name) {
    return sourceElement.isEquivalentTo(name);
  }
}
