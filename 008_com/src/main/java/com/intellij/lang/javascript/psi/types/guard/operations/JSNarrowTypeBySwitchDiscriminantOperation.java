/*
 * Narrows a value's type for the code under one or more switch case clauses by comparing the value
 * with the types of the case expressions. The constructor computes one type per clause and passes
 * that list, with the clause range, to the base class. applyForPrevType expands those types and
 * gives up unless each one is a unit type or never. Otherwise it takes the union of the clauses in
 * range, keeps the members of the incoming type that are comparable with it and, when the base
 * class reports a default clause, adds the members that no case matches.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A narrowing operation where the discriminant of a switch-case statement narrows the type of some specific value.
 */
public class JSNarrowTypeBySwitchDiscriminantOperation extends JSNarrowTypeBySwitchOperationBase {

  public JSNarrowTypeBySwitchDiscriminantOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull JSSwitchStatement statement,
                                                   int clauseStart,
                                                   int clauseEnd) {
    super(prev, statement, getClauseTypes(statement), clauseStart, clauseEnd);
  }

  @NotNull
  private static List<JSType> getClauseTypes(@NotNull JSSwitchStatement statement) {
    JSCaseClause[] caseClauses = statement.getCaseClauses();
    // The list keeps one entry per clause in source order, so the clause indices held by the base
    // class index straight into it.
    List<JSType> clauseTypes = ContainerUtil.map(caseClauses, el -> {
      if (el.isDefault()) {
        // A default clause contributes never, so it adds nothing to a union of case types yet
        // still passes the unit-or-never filter in applyForPrevType.
        return new TypeScriptNeverJSTypeImpl(JSTypeSourceFactory.createTypeSource(statement, true));
      }
      JSExpression expression = el.getCaseExpression();
      return expression == null ? JSAnyType.get(statement, false) : JSTypeGuardUtil.getOperationType(expression);
    });

    //noinspection ConstantConditions
    return clauseTypes;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (myAllClauseTypes.isEmpty()) return type;

    List<JSType> allClauseTypes = ContainerUtil.map(myAllClauseTypes, el ->  context.expandOperationType(el));

    List<JSType> allComparableClauseTypes = ContainerUtil.filter(allClauseTypes,
                                                                (el) -> JSTypeGuardUtil.isUnitType(el) || el instanceof TypeScriptNeverJSTypeImpl);

    // If any clause type is neither a unit type nor never, for example a case on a variable of
    // type string, no narrowing is done and the incoming type is returned as is.
    if (allComparableClauseTypes.size() != myAllClauseTypes.size()) return type;

    // subList treats its end as exclusive, so the +1 makes myClauseEnd inclusive: a range of 1 to
    // 2 takes entries 1 and 2.
    List<JSType> clauseTypes = myIsSyntheticDefault ? Collections.emptyList() : allComparableClauseTypes.subList(myClauseStart, myClauseEnd + 1);

    JSType mergedClauseType = JSTypeGuardUtil.getUnionType(clauseTypes, context.getDefaultTypeSource());
    JSType caseType = getEffectiveCaseType(context, type, mergedClauseType);

    // Without a default clause, the result is only what the cases in range admit.
    if (!myHasDefaultClause) return caseType;

    // The default part keeps every non-unit member and each unit member equal to no case type,
    // including cases outside the range. For example, 'a'|'b'|number with a single case 'a' gives
    // 'b'|number.
    JSType defaultType = TypeScriptTypeRelations.filterType(type,
                                                            (t) -> !JSTypeGuardUtil.isUnitType(t) ||
                                                                    !containsType(context, allComparableClauseTypes, t),
                                                            context.getContextReference());

    // When the case part is never, the default part is returned alone rather than unioned with
    // never.
    return caseType instanceof TypeScriptNeverJSTypeImpl
           ? defaultType
           : JSTypeGuardUtil.getUnionType(ContainerUtil.immutableList(caseType, defaultType), context.getDefaultTypeSource());
  }

  /**
   * Both sides are mapped to their regular type before comparison, so literal types that differ
   * only in that form still count as equal.
   */
  private static boolean containsType(@NotNull JSApplyTypeOperationContext context, @NotNull List<JSType> types, @Nullable JSType type) {
    JSType canonicalType = TypeScriptTypeRelations.getRegularTypeOfLiteralType(type);
   return types.stream().anyMatch(typeInSet -> TypeScriptTypeRelations.getRegularTypeOfLiteralType(typeInSet)
            .isEquivalentTo(canonicalType, context.getProcessingContext()));
  }

  /**
   * Keeps the members of type that are comparable with the discriminant, then replaces primitive
   * members with the literals the discriminant contains.
   */
  @NotNull
  private static JSType getEffectiveCaseType(@NotNull JSApplyTypeOperationContext context,
                                             @NotNull JSType type,
                                             @NotNull JSType discriminantType) {
    // Never is passed straight through, so a range that holds only the default clause yields never
    // for its case part.
    if (discriminantType instanceof TypeScriptNeverJSTypeImpl) return discriminantType;

    // For a union, each member is mapped to its regular type before the comparability test.
    JSType typeToProcess = discriminantType instanceof JSUnionType
                           ? ((JSUnionType) discriminantType).transformTypes(TypeScriptTypeRelations::getRegularTypeOfLiteralType)
                           : discriminantType;
    JSExpression reference = context.getContextReference();
    JSType rawType = TypeScriptTypeRelations.filterType(type,
                                                        (t) -> TypeScriptTypeRelations.areTypesComparable(typeToProcess, t, context.getProcessingContext()),
                                                        reference);
    return JSTypeGuardUtil.replacePrimitivesWithLiterals(rawType, discriminantType, reference);
  }
}
