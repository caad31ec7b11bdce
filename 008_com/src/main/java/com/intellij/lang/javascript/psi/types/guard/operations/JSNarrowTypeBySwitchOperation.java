package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Narrows a union by a switch over one of its properties ("switch (x.kind)"): in a case body, only the members whose
 * property can have one of the case values remain; in the default body, the members whose property is a value some
 * case takes go.
 */
public final class JSNarrowTypeBySwitchOperation extends JSNarrowTypeBySwitchOperationBase {
  @NotNull private final String myPropertyName;

  public JSNarrowTypeBySwitchOperation(@NotNull JSTypeOperation prev,
                                       @NotNull JSSwitchStatement statement,
                                       @NotNull JSReferenceExpression discriminant,
                                       int clauseStart,
                                       int clauseEnd) {
    super(prev, statement, getClauseTypes(statement), clauseStart, clauseEnd);
    String name = discriminant.getReferenceName();
    // A discriminant without a name becomes "", which makes applyForPrevType leave the type
    // unchanged.
    myPropertyName = name != null ? name : "";
  }

  @NotNull
  private static List<JSType> getClauseTypes(@NotNull JSSwitchStatement statement) {
    return ContainerUtil.map(statement.getCaseClauses(), (JSCaseClause clause) -> {
      // The default clause stands as never. This keeps the list aligned with the clause indexes,
      // and never is filtered out of the case values.
      if (clause.isDefault()) return new TypeScriptNeverJSTypeImpl(JSTypeSourceFactory.createTypeSource(statement, true));
      JSExpression expression = clause.getCaseExpression();
      // A case without an expression is typed any, which is not a unit type, so the whole switch
      // narrows nothing.
      return expression == null ? JSAnyType.get(statement, false) : JSTypeGuardUtil.getOperationType(expression);
    });
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (myAllClauseTypes.isEmpty() || myPropertyName.isEmpty()) return type;
    List<JSType> clauseTypes = ContainerUtil.map(myAllClauseTypes, el -> context.expandOperationType(el));
    for (JSType clauseType : clauseTypes) {
      // One case value that is not a single value (e.g. a variable of type string) turns off
      // narrowing for every clause.
      if (!(JSTypeGuardUtil.isUnitType(clauseType) || clauseType instanceof TypeScriptNeverJSTypeImpl)) return type;
    }
    // The end index is inclusive, hence + 1. A synthetic default has no cases of its own.
    List<JSType> ownTypes = myIsSyntheticDefault ? List.of() : clauseTypes.subList(myClauseStart, myClauseEnd + 1);
    List<JSType> caseValues = ContainerUtil.filter(ownTypes, t -> !(t instanceof TypeScriptNeverJSTypeImpl));
    List<JSType> allCaseValues = ContainerUtil.filter(clauseTypes, t -> !(t instanceof TypeScriptNeverJSTypeImpl));
    return context.narrowTypeByDiscriminant(type, myPropertyName, propertyType -> {
      // No case values of its own: only the default part below can keep members.
      JSType inCases = caseValues.isEmpty()
                       ? new TypeScriptNeverJSTypeImpl(context.getDefaultTypeSource())
                       : TypeScriptTypeRelations.filterType(
                         propertyType, t -> caseValues.stream().anyMatch(
                           v -> TypeScriptTypeRelations.areTypesComparable(t, v, context.getProcessingContext())),
                         context.getContextReference());
      if (!myHasDefaultClause) return inCases;
      // The default path keeps property types that are not unit types, and unit types no case
      // takes. With kind 'a' | 'b' | 'c' and clauses "case 'a': ... case 'b': default:", the
      // shared body gets 'b' from its case and 'c' from default, so 'b' | 'c'.
      JSType notInCases = TypeScriptTypeRelations.filterType(
        propertyType, t -> !JSTypeGuardUtil.isUnitType(t) || allCaseValues.stream().noneMatch(
          v -> TypeScriptTypeRelations.getRegularTypeOfLiteralType(v)
            .isEquivalentTo(TypeScriptTypeRelations.getRegularTypeOfLiteralType(t), context.getProcessingContext())),
        context.getContextReference());
      // A union with never is avoided when no case of its own matched.
      return inCases instanceof TypeScriptNeverJSTypeImpl
             ? notInCases
             : JSTypeGuardUtil.getUnionType(ContainerUtil.immutableList(inCases, notInCases), context.getDefaultTypeSource());
    });
  }
}
