/*
 * Reports TypeScript `x instanceof C` guards, under strictNullChecks, whose outcome the types
 * already settle. The left operand's type is expanded, its generic parameters are replaced by
 * their constraints, and it is then compared with the instance type built from the right operand.
 * If the right type accepts the whole left type, the guard is reported on the `instanceof` keyword
 * as redundant, unless checkInherits finds distinct class declarations that isParentClass does not
 * link. If neither type accepts the other, and no member of a left union relates in either
 * direction, the whole expression is reported as suspicious.
 */
package com.intellij.lang.javascript.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class JSSuspiciousInstanceofCheck {

  static void checkInstanceOfGuard(@NotNull ProblemsHolder holder, @NotNull JSBinaryExpression expression, @NotNull ProblemHighlightType highlightType) {
    if (!DialectDetector.isTypeScript(expression) || !TypeScriptConfigUtil.strictNullChecks(expression)) return;
    JSExpression lOperand = expression.getLOperand();
    JSExpression rOperand = expression.getROperand();
    if (!(lOperand instanceof JSReferenceExpression) || rOperand == null) return;

    // The first non-whitespace sibling after the left operand is the operator token, and it is
    // where a redundant guard is highlighted.
    PsiElement instanceOf = JSRefactoringUtil.skipWhitespaces(lOperand.getNextSibling(), true);
    if (instanceOf == null) return;

    JSType lType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(lOperand));
    if (lType == null || JSTypeUtils.isAnyType(lType)) return;

    // Each type in the left hierarchy is mapped through getGenericConstraintSelfOrAny, and the
    // check stops if a foreign generic parameter is still left after that.
    lType = lType.transformTypeHierarchy(t -> JSSuspiciousTypeUtil.getGenericConstraintSelfOrAny(t));
    if (JSTypeUtils.hasForeignGenericParameter(lType)) return;

    JSType rType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(rOperand));
    // Only a right operand whose expanded type is a JSTypeImpl goes on, and the comparison then
    // uses the type that getConstructedType returns for it.
    if (!(rType instanceof JSTypeImpl)) return;
    rType = TypeScriptUtil.getConstructedType(rType, rOperand);

    ProcessingContext context = JSTypeComparingContextService.getSubtypingProcessingContext(expression);
    // The right type accepts the whole left type, so the guard may always pass; the left type as a
    // whole and then each composite part can still cancel the report.
    if (rType.isDirectlyAssignableType(lType, context)) {
      Ref<Boolean> inheritor = Ref.create(false);
      if (checkInherits(lType, rType, inheritor)) return;
      if (lType instanceof JSCompositeTypeImpl) {
        for (JSType part : ((JSCompositeTypeImpl)lType).getTypes()) {
          if (checkInherits(part, rType, inheritor)) return;
        }
      }
      // The shared inheritor flag picks the message: it is true when any checkInherits call saw
      // two resolvable types without returning true.
      holder.registerProblem(instanceOf, JSBundle.message(inheritor.get() == Boolean.TRUE
                                                          ? "typescript.redundant.instanceof.inheritor.guard"
                                                          : "typescript.redundant.instanceof.guard",
                                                          ((JSReferenceExpression)lOperand).getReferenceName(),
                                                          rType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)), highlightType);
      return;
    }
    else if (lType.isDirectlyAssignableType(rType, context)) {
      return;
    }
    else if (lType instanceof JSUnionType) {
      for (JSType part : ((JSUnionType)lType).getTypes()) {
        if (part.isDirectlyAssignableType(rType, context) || rType.isDirectlyAssignableType(part, context)) {
          return;
        }
      }
    }
    // No assignability holds in either direction, so the guard is flagged as suspicious across the
    // whole binary expression.
    holder.registerProblem(expression, JSBundle.message("typescript.suspicious.instanceof.guard",
                                                        ((JSReferenceExpression)lOperand).getReferenceName(),
                                                        rType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)), highlightType);
  }

  /**
   * Returns true, which cancels the redundant report, only when both types resolve to different
   * JSClass declarations and isParentClass(lClass, rClass) is false. When both types are
   * resolvable but that case does not hold, for example the same class or a class without a
   * declaration, it sets inheritor to true and returns false.
   */
  private static boolean checkInherits(@NotNull JSType lType, @NotNull JSType rType, @NotNull Ref<Boolean> inheritor) {
    final JSResolvableType rResolvable = ObjectUtils.tryCast(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(rType), JSResolvableType.class);
    final JSResolvableType lResolvable = ObjectUtils.tryCast(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(lType), JSResolvableType.class);
    if (lResolvable != null && rResolvable != null) {
      JSClass lClass = lResolvable.resolveType().getDeclarationOfType(JSClass.class);
      JSClass rClass = rResolvable.resolveType().getDeclarationOfType(JSClass.class);
      if (lClass != null && rClass != null && lClass != rClass &&
          !JSInheritanceUtil.isParentClass(lClass, rClass)) {
        return true;
      }
      inheritor.set(true);
    }
    return false;
  }
}
