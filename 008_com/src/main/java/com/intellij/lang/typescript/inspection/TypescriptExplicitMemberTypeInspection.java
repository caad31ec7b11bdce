/*
 * Reports TypeScript variables, destructuring targets, function declarations and function
 * expressions for having a type annotation or for lacking one, with one boolean option per kind
 * choosing which style is preferred. Each visited node must be in the TypeScript dialect and free
 * of parse errors. An existing annotation is greyed out as redundant when explicit types are not
 * preferred and the declared type matches the inferred one; otherwise its removal is offered only
 * as an editor hint. A missing annotation with an inferable type gets an add-type fix. The fix
 * classes reuse getTypeDeclarationElement and getInferredType.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.impl.ErrorUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSExoticStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypescriptExplicitMemberTypeInspection extends JSInspection implements CleanupLocalInspectionTool {
  public static final String SHORT_NAME = "TypescriptExplicitMemberType";

  /**
   * Defaults: annotations on variables and function expressions are not preferred, return types on
   * function declarations are.
   */
  public static final boolean PREFER_EXPLICIT_VAR_TYPES_DEFAULT = false;
  public static final boolean PREFER_EXPLICIT_RETURN_TYPES_DEFAULT = true;
  public static final boolean PREFER_EXPLICIT_RETURN_TYPES_EXPRESSIONS_DEFAULT = false;
  /**
   * These fields are public because MultipleCheckboxOptionsPanel binds each checkbox to a field by
   * the name string given in createOptionsPanel, so renaming a field means changing that string
   * too.
   */
  public boolean myPreferExplicitLocalVariableTypes;
  public boolean myPreferExplicitReturnTypes;
  public boolean myPreferExplicitReturnTypesForFunctionExpressions;

  public TypescriptExplicitMemberTypeInspection() {
    this(PREFER_EXPLICIT_VAR_TYPES_DEFAULT, PREFER_EXPLICIT_RETURN_TYPES_DEFAULT, PREFER_EXPLICIT_RETURN_TYPES_EXPRESSIONS_DEFAULT);
  }

  public TypescriptExplicitMemberTypeInspection(boolean explicitVariableTypes,
                                                boolean explicitReturnTypes,
                                                boolean explicitReturnTypesExpressions) {
    myPreferExplicitLocalVariableTypes = explicitVariableTypes;
    myPreferExplicitReturnTypes = explicitReturnTypes;
    myPreferExplicitReturnTypesForFunctionExpressions = explicitReturnTypesExpressions;
  }

  @Override
  public JComponent createOptionsPanel() {
    // The second argument of each addCheckbox call must match a field name exactly.
    final MultipleCheckboxOptionsPanel optionsPanel = new MultipleCheckboxOptionsPanel(this);
    optionsPanel.addCheckbox(JSBundle.message("typescript.explicit.member.type.variables.option"),
                             "myPreferExplicitLocalVariableTypes");
    optionsPanel.addCheckbox(JSBundle.message("typescript.explicit.member.type.functions.option"), "myPreferExplicitReturnTypes");
    optionsPanel.addCheckbox(JSBundle.message("typescript.explicit.member.type.function.expressions.option"),
                             "myPreferExplicitReturnTypesForFunctionExpressions");
    return optionsPanel;
  }

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(@NotNull final ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSDestructuringElement(JSDestructuringElement destructuringElement) {
        // A destructuring pattern is reported at its target and follows the variable option.
        visitNode(destructuringElement, destructuringElement.getTarget(), myPreferExplicitLocalVariableTypes);
      }

      @Override
      public void visitJSVariable(@NotNull JSVariable node) {
        // Enum members are variables in the PSI but are excluded here, so they get neither kind of
        // report.
        if (!(node instanceof TypeScriptEnumField)) {
          visitNode(node, node.getNameIdentifier(), myPreferExplicitLocalVariableTypes);
        }
      }

      @Override
      public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
        visitNode(node, node.getNameIdentifier(), myPreferExplicitReturnTypes);
      }

      @Override
      public void visitJSFunctionExpression(JSFunctionExpression node) {
        // The name counts only if it lies strictly inside the expression; otherwise the arrow
        // token is used, then the function keyword. If both are absent, toHighlight stays null and
        // only the redundancy check can report.
        PsiElement toHighlight = node.getNameIdentifier();
        if (toHighlight == null || !PsiTreeUtil.isAncestor(node, toHighlight, true)) {
          ASTNode arrowNode = JSPsiImplUtils.getFunctionArrowNode(node);
          if (arrowNode != null) {
            toHighlight = arrowNode.getPsi();
          }
          else {
            ASTNode keyword = node.getNode().findChildByType(JSTokenTypes.FUNCTION_KEYWORD);
            toHighlight = keyword == null ? null : keyword.getPsi();
          }
        }
        visitNode(node, toHighlight, myPreferExplicitReturnTypesForFunctionExpressions);
      }

      // The redundancy check runs first and the missing check second; one needs an annotation and
      // the other needs none, so at most one of them reports per node.
      private void visitNode(@NotNull JSElement node, PsiElement elementToHighlight, boolean preferExplicitTypes) {
        if (!isSupportedDialect(node)) return;
        if (ErrorUtil.containsError(node)) return;
        inspectForRedundantTypeDeclaration(node, preferExplicitTypes);
        inspectForMissingDeclaration(node, elementToHighlight, preferExplicitTypes);
      }

      private void inspectForMissingDeclaration(@NotNull JSElement node,
                                                @Nullable PsiElement elementToHighlight,
                                                boolean preferExplicitTypes) {
        if (elementToHighlight == null) return;
        // Where TypeScriptPsiUtil says a return type annotation is forbidden, no annotation is
        // suggested.
        if (TypeScriptPsiUtil.returnTypeAnnotationForbidden(node)) return;
        if (getTypeDeclarationElement(node) == null) {
          final JSType inferredType = getInferredType(node);
          // Unique symbol types are skipped here, and the quick fix has its own path for writing
          // them.
          if (inferredType == null || inferredType instanceof JSUniqueSymbolTypeImpl) return;
          ProblemHighlightType highlightType = preferExplicitTypes ? ProblemHighlightType.WEAK_WARNING : ProblemHighlightType.INFORMATION;
          // When not preferred, the hint is INFORMATION and is shown only in the editor, so batch
          // runs report a missing type only when the option is on.
          if (holder.isOnTheFly() || preferExplicitTypes) {
            holder.registerProblem(
              elementToHighlight,
              JSBundle.message("typescript.specify.type.explicitly"),
              highlightType,
              new TypescriptSpecifyTypeExplicitlyQuickFix());
          }
        }
      }

      private void inspectForRedundantTypeDeclaration(@NotNull JSElement declarationOwner, boolean preferExplicitTypes) {
        final JSElement declarationElement = getTypeDeclarationElement(declarationOwner);
        if (declarationElement == null) {
          return;
        }
        // With preferExplicitTypes true, isRedundant is always false, so an existing annotation is
        // offered for removal only as an on-the-fly INFORMATION hint with the remove-type message.
        final boolean isRedundant = !preferExplicitTypes && isRedundantDeclaration(declarationOwner);
        LocalQuickFix[] quickFixes = new LocalQuickFix[]{new TypescriptRemoveTypeDeclarationQuickFix()};
        String message = JSBundle.message(isRedundant ? "typescript.redundant.declaration" : "typescript.remove.type.declaration");
        ProblemHighlightType highlightType = isRedundant ? ProblemHighlightType.LIKE_UNUSED_SYMBOL : ProblemHighlightType.INFORMATION;
        if (isRedundant || holder.isOnTheFly()) {
          holder.registerProblem(declarationElement, message, highlightType, quickFixes);
        }
      }
    };
  }

  private static boolean isSupportedDialect(@NotNull JSElement node) {
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(node);
    // A null dialect counts as unsupported.
    return dialect != null && dialect.isTypeScript;
  }

  private static boolean isRedundantDeclaration(@NotNull JSElement declarationOwner) {
    JSType typeFromDeclaration = JSPsiImplUtils.getTypeFromDeclaration(declarationOwner);
    // A declared unique symbol type is never reported as redundant.
    if (typeFromDeclaration instanceof JSUniqueSymbolTypeImpl) return false;
    return isRedundantDeclaration(getInferredType(declarationOwner), typeFromDeclaration);
  }

  private static boolean isRedundantDeclaration(@Nullable JSType inferredType, @Nullable JSType declaredType) {
    // Both types are normalised first; if either is null, or either is one that JSTypeCastUtil
    // treats as always assignable, the annotation is not called redundant.
    inferredType = JSTypeUtils.getValuableType(inferredType);
    declaredType = JSTypeUtils.getValuableType(declaredType);
    return
      declaredType != null && inferredType != null &&
      !JSTypeCastUtil.isAlwaysAssignableType(declaredType, null) &&
      !JSTypeCastUtil.isAlwaysAssignableType(inferredType, null) &&
      isEquivalent(inferredType, declaredType);
  }

  private static boolean isEquivalent(@NotNull JSType inferredType, @NotNull JSType declaredType) {
    if (declaredType instanceof JSExoticStringLiteralType) {
      // compare exotic string literals by their simple literal form
      declaredType = ((JSExoticStringLiteralType)declaredType).asSimpleLiteralType();
    }

    // A new ProcessingContext is made for each comparison, so no state carries over between
    // checks.
    return inferredType.isEquivalentTo(declaredType, new ProcessingContext());
  }

  @Nullable
  public static JSElement getTypeDeclarationElement(@NotNull JSElement element) {
    if (element instanceof JSTypeDeclarationOwner) {
      return (JSElement)((JSTypeDeclarationOwner)element).getTypeElement();
    }
    else if (element instanceof JSFunction) {
      return (JSElement)((JSFunction)element).getReturnTypeElement();
    }
    return null;
  }

  @Nullable
  public static JSType getInferredType(@NotNull PsiElement element) {
    return TypeFromUsageDetector.detectTypeFromUsage(element);
  }
}
