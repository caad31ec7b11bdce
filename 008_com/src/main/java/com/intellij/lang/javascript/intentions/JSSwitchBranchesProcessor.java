package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values the cases of a switch may take (the literal types of its expression's type) and those its case clauses
 * cover already.
 */
public final class JSSwitchBranchesProcessor {
  private JSSwitchBranchesProcessor() {
  }

  /** The type of the switch's expression, or null. */
  public static @Nullable JSType findTypeForCases(@NotNull JSSwitchStatement switchStatement) {
    JSExpression expression = switchStatement.getSwitchExpression();
    return expression == null ? null : JSResolveUtil.getExpressionJSType(expression);
  }

  /** The values the case clauses name, by their text (strings as their value), each with its clause's index. */
  public static @NotNull Map<String, Integer> getExistingVariants(@NotNull JSSwitchStatement switchStatement) {
    Map<String, Integer> result = new LinkedHashMap<>();
    JSCaseClause[] clauses = switchStatement.getCaseClauses();
    for (int i = 0; i < clauses.length; i++) {
      JSExpression expression = clauses[i].getCaseExpression();
      // Clauses without an expression, as default, are skipped; for a value named twice,
      // putIfAbsent keeps the first clause's index.
      if (expression != null) result.putIfAbsent(variantKey(expression), i);
    }
    return result;
  }

  /**
   * Every literal value of the type as a case's text (strings in the quote given), paired with the index of the clause
   * that covers it, -1 where none does.
   */
  public static @NotNull List<Pair<Integer, String>> getAllCaseVariants(@Nullable JSType type,
                                                                       @NotNull Map<String, Integer> existing,
                                                                       @NotNull String quote) {
    List<Pair<Integer, String>> result = new ArrayList<>();
    List<JSType> literals = new ArrayList<>();
    collectLiterals(type, literals);
    for (JSType literal : literals) {
      // collectLiterals adds nothing but primitive literal types, so the cast holds.
      Object value = ((JSPrimitiveLiteralType<?>)literal).getLiteral();
      // Keys are made as variantKey makes them: "s:" marks strings, so the string "1" and the
      // number 1 never share a key; 'a' in a case and the type's "a" both give s:a.
      String key = literal instanceof JSStringLiteralTypeImpl ? "s:" + value : String.valueOf(value);
      String text = literal instanceof JSStringLiteralTypeImpl ? quote + value + quote : String.valueOf(value);
      Integer index = existing.get(key);
      // A union may name the same literal twice; only its first pair is kept, by text.
      if (result.stream().noneMatch(p -> p.second.equals(text))) result.add(Pair.create(index == null ? -1 : index, text));
    }
    return result;
  }

  private static void collectLiterals(@Nullable JSType type, @NotNull List<JSType> result) {
    // Unions and intersections are flattened, nested ones too; other types add nothing, so a null
    // or non-literal type gives an empty list.
    if (type instanceof JSUnionOrIntersectionType) {
      for (JSType part : ((JSUnionOrIntersectionType)type).getTypes()) collectLiterals(part, result);
    }
    else if (type instanceof JSPrimitiveLiteralType) {
      result.add(type);
    }
  }

  private static @NotNull String variantKey(@NotNull JSExpression expression) {
    if (expression instanceof JSLiteralExpression && ((JSLiteralExpression)expression).isQuotedLiteral()) {
      // Quoted literals are keyed by their value, so 'a' and "a" count as one case.
      return "s:" + StringUtil.unquoteString(expression.getText());
    }
    // Other cases match only when their text equals String.valueOf of the type's literal.
    return expression.getText();
  }
}
