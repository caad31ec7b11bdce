package com.intellij.lang.javascript.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.tree.IElementType;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports "typeof x === 'kind'" guards that can never hold (or, negated, always hold) because the static type of x never has that
 * kind, and comparisons with a string that typeof never gives.
 */
final class JSSuspiciousTypeOfCheck {
  /**
   * The eight strings typeof can give. A comparison with any other string never holds.
   */
  private static final Set<String> TYPEOF_RESULTS =
    Set.of("string", "number", "bigint", "boolean", "symbol", "undefined", "object", "function");

  private JSSuspiciousTypeOfCheck() { }

  static void checkTypeofGuard(@NotNull ProblemsHolder holder,
                               @NotNull JSBinaryExpression expression,
                               @NotNull JSPrefixExpression typeOf,
                               @NotNull JSLiteralExpression kindLiteral,
                               @NotNull IElementType sign,
                               @NotNull ProblemHighlightType highlightType) {
    String kind = kindLiteral.getStringValue();
    // A literal that is not a string, a number say, is left alone.
    if (kind == null) return;
    if (!TYPEOF_RESULTS.contains(kind)) {
      // Reported whatever the operand's type is. The return keeps the guard from being reported a
      // second time.
      holder.registerProblem(kindLiteral, JSBundle.message("javascript.unknown.typeof.result", kind), highlightType);
      return;
    }
    // without strict null checks any value may be null or undefined, whatever its type says
    if ((kind.equals("undefined") || kind.equals("object")) && !TypeScriptConfigUtil.strictNullChecks(expression)) return;
    JSExpression operand = typeOf.getExpression();
    // Only references that narrowing can apply to are checked.
    if (!JSTypeGuardChecker.isNarrowableReference(operand)) return;
    JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(operand));
    // No claim is made for a missing type, a type from a non-strict source, or any.
    if (type == null || !type.getSource().isStrict() || JSTypeUtils.isAnyType(type)) return;
    Set<String> kinds = typeofKinds(type);
    // A null result means the type does not tell, so nothing is reported. If the kind is possible,
    // the guard can hold.
    if (kinds == null || kinds.contains(kind)) return;
    // the guard never holds: "===" and "==" are always false, "!==" and "!=" always true
    boolean value = sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ;
    holder.registerProblem(expression, JSBundle.message(value ? "javascript.true.typeof.guard" : "javascript.false.typeof.guard",
                                                        operand.getText(), type.getTypeText(JSType.TypeTextFormat.PRESENTABLE), kind),
                           highlightType, JSSuspiciousTypeUtil.getSimplifyFixes(expression, value));
  }

  /** What typeof gives for values of the type; null where the type does not tell. */
  @Nullable
  private static Set<String> typeofKinds(@NotNull JSType type) {
    // An unconstrained generic becomes any, which falls through to null below, so no report
    // follows.
    type = JSSuspiciousTypeUtil.getGenericConstraintSelfOrAny(type);
    // One unknown part makes the whole union unknown. For example, string | number gives
    // {"string", "number"}.
    if (type instanceof JSUnionType) {
      Set<String> result = new HashSet<>();
      for (JSType part : ((JSUnionType)type).getTypes()) {
        Set<String> kinds = typeofKinds(part);
        if (kinds == null) return null;
        result.addAll(kinds);
      }
      return result;
    }
    if (type instanceof JSStringType) return Set.of("string");
    if (type instanceof JSNumberType) return Set.of("number");
    if (type instanceof JSBigIntType) return Set.of("bigint");
    if (type instanceof JSBooleanType) return Set.of("boolean");
    if (type instanceof JSSymbolType) return Set.of("symbol");
    if (type instanceof JSUndefinedType || type instanceof JSVoidType) return Set.of("undefined");
    // typeof gives "object" for null and for arrays.
    if (type instanceof JSNullType || type instanceof JSArrayType) return Set.of("object");
    if (type instanceof JSFunctionType) return Set.of("function");
    // an object type may have call signatures
    if (type instanceof JSRecordType) return Set.of("object", "function");
    // Any other type makes no claim.
    return null;
  }
}
