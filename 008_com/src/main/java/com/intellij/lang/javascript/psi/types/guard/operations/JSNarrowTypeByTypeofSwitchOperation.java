/*
 * Narrows a value's type inside a switch over a typeof result, reading each string-literal case
 * label as a type name. create turns each case into a type (the never type for default, a named
 * type for a non-empty string label). It returns the previous operation unchanged when any case
 * fits neither. applyForPrevType expands those types and derives type facts from which clauses
 * reach the range [clauseStart, clauseEnd]. With a default clause the input type is only filtered
 * by those facts; otherwise each constituent is narrowed toward the union of the range's case
 * types and filtered by the same facts.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByTypeofSwitchOperation extends JSNarrowTypeBySwitchOperationBase {
  public static @NotNull JSTypeOperation create(@NotNull JSTypeOperation prev, @NotNull JSSwitchStatement statement, int clauseStart, int clauseEnd) {
    JSCaseClause[] clauses = statement.getCaseClauses();
    List<JSType> types = getLiteralTypes(clauses);
    // mapNotNull drops any clause that is neither default nor a non-empty string literal, so a
    // size mismatch means some case cannot be read as a typeof name. clauseStart and clauseEnd
    // index this list by clause position, so no narrowing is attempted.
    if (types.size() != clauses.length) {
      return prev;
    }
    return new JSNarrowTypeByTypeofSwitchOperation(prev, statement, types, clauseStart, clauseEnd);
  }

  private static @NotNull List<JSType> getLiteralTypes(JSCaseClause @NotNull [] clauses) {
    return ContainerUtil.mapNotNull(clauses, el -> {
      if (el.isDefault()) {
        // The default clause keeps its slot with the never type so positions stay aligned;
        // getFactsFromTypeofSwitch skips that type when adding facts.
        return new TypeScriptNeverJSTypeImpl(el);
      }
      JSExpression expression = el.getCaseExpression();
      if (expression instanceof JSLiteralExpression && ((JSLiteralExpression)expression).isStringLiteral()) {
        String value = ((JSLiteralExpression)expression).getStringValue();
        // An empty label such as case '' gives null here, which makes create return prev.
        if (!StringUtil.isEmpty(value)) {
          return JSNamedTypeFactory.createType(value, JSTypeSourceFactory.createTypeSource(el, true), JSTypeContext.INSTANCE);
        }
      }
      return null;
    });
  }

  private JSNarrowTypeByTypeofSwitchOperation(@NotNull JSTypeOperation prev, @NotNull JSSwitchStatement statement,
                                              @NotNull List<JSType> clauseTypes, int clauseStart, int clauseEnd) {
    super(prev, statement, clauseTypes, clauseStart, clauseEnd);
  }

  private static @NotNull JSType getImpliedTypeFromTypeofCase(@NotNull JSType originalType, @NotNull JSType caseType, 
                                                              @NotNull JSApplyTypeOperationContext context) {
    // 'function' keeps 'any' as is; 'object' on an unknown type also admits null
    if (caseType instanceof JSPrimitiveFunctionType && JSTypeUtils.isAnyType(originalType)) {
      return originalType;
    }
    if (caseType instanceof JSObjectType && originalType instanceof JSUnknownType) {
      JSTypeSource source = context.getDefaultTypeSource();
      return JSTypeGuardUtil.getUnionType(ContainerUtil.immutableList(caseType, new JSNullType(source)), source);
    }
    return caseType;
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Positions must still match myClauseStart and myClauseEnd, so if any clause type fails to
    // expand the input type is returned as is.
    List<JSType> types = ContainerUtil.mapNotNull(myAllClauseTypes, el -> context.expandOperationType(el));
    if (types.size() != myAllClauseTypes.size()) {
      return type;
    }

    EnumSet<JSTypeFacts.SimpleFact> switchFacts = getFactsFromTypeofSwitch(types);

    JSExpression reference = context.getContextReference();
    if (myHasDefaultClause) {
      return TypeScriptTypeRelations.filterType(type, el -> {
        Set<JSTypeFacts.SimpleFact> simpleFacts = JSTypeFacts.TYPE_FACTS.getFacts(el, reference, context.strictNullChecks());
        return simpleFacts.containsAll(switchFacts);
      }, reference);
    }

    // subList excludes its end index, hence the +1 that makes myClauseEnd inclusive; with start 1
    // and end 2 this takes the second and third cases.
    List<JSType> ownCases = types.subList(myClauseStart, myClauseEnd + 1);

    List<JSType> resultTypes = ContainerUtil.map(ownCases, el -> getImpliedTypeFromTypeofCase(type, el, context));

    // The union of the cases' implied types is cut down to the parts consistent with the switch
    // facts before it is used as the candidate.
    JSType impliedType = JSTypeFacts.TYPE_FACTS.getTypeWithFacts(
      JSTypeGuardUtil.getUnionType(resultTypes, context.getDefaultTypeSource()), switchFacts, reference, context.strictNullChecks());

    // Each constituent of the input is narrowed against that same candidate, and the facts are
    // applied once more to the mapped result on return.
    JSType mappedType =
      TypeScriptTypeRelations.mapType(type, el -> narrowTypeForTypeofSwitch(impliedType, el, context));

    return JSTypeFacts.TYPE_FACTS.getTypeWithFacts(mappedType, switchFacts, reference, context.strictNullChecks());
  }

  private static JSType narrowTypeForTypeofSwitch(@NotNull JSType candidate, @NotNull JSType type,
                                                  @NotNull JSApplyTypeOperationContext context) {
    // Prefer the candidate when it is a subtype; instantiable types are intersected with it
    ProcessingContext subtyping = context.getSubtypingProcessingContext();
    if (TypeScriptTypeRelations.isTypeSubtypeOf(candidate, type, subtyping)) {
      return candidate;
    }
    if (TypeScriptTypeRelations.isInstantiable(type)) {
      JSType constraint = JSTypeGuardUtil.getBaseConstraintOfType(type, context.getContextReference());
      // With no base constraint the intersection is built without a subtype check.
      if (constraint == null || TypeScriptTypeRelations.isTypeSubtypeOf(candidate, constraint, subtyping)) {
        return JSIntersectionTypeImpl.getIntersectionType(ContainerUtil.immutableList(type, candidate), context.getDefaultTypeSource());
      }
    }
    return type;
  }

  /**
   * With a default, negative facts come from non-default cases after the range, facts of cases up
   * to the range end are removed, then negative facts of cases before the range are added back.
   * For cases "string", "number", default, "boolean" and range [1,2], the set ends with the false
   * facts for "boolean" and "string". Without a default, cases "string", "number", "object" and
   * range [1,2] give the true facts for "number" and "object", minus the true fact for "string".
   */
  private @NotNull EnumSet<JSTypeFacts.SimpleFact> getFactsFromTypeofSwitch(@NotNull List<JSType> types) {
    EnumSet<JSTypeFacts.SimpleFact> result = EnumSet.noneOf(JSTypeFacts.SimpleFact.class);
    if (myHasDefaultClause) {
      for (int i = myClauseEnd + 1; i < types.size(); ++i) {
        JSType type = types.get(i);
        if (type instanceof TypeScriptNeverJSTypeImpl) continue;
        result.add(getFactsForTypeofVariant(getTypeofVariantTypeText(type), false));
      }
      for (int i = 0; i < myClauseEnd + 1; ++i) {
        String simpleType = getTypeofVariantTypeText(types.get(i));
        if (hasTypeOfFact(simpleType)) {
          result.remove(getFactsForTypeofVariant(simpleType, false));
        }
      }
      for (int i = 0; i < myClauseStart; ++i) {
        JSType type = types.get(i);
        if (type instanceof TypeScriptNeverJSTypeImpl) continue;
        result.add(getFactsForTypeofVariant(getTypeofVariantTypeText(type), false));
      }
    }
    else {
      for (int i = myClauseStart; i < myClauseEnd + 1; ++i) {
        result.add(getFactsForTypeofVariant(getTypeofVariantTypeText(types.get(i)), true));
      }
      for (int i = 0; i < myClauseStart; ++i) {
        JSType type = types.get(i);
        String simpleType = getTypeofVariantTypeText(type);
        if (hasTypeOfFact(simpleType)) {
          result.remove(getFactsForTypeofVariant(simpleType, true));
        }
      }
    }
    return result;
  }

  private static @NotNull String getTypeofVariantTypeText(@NotNull JSType type) {
    // Lower-casing lets a label such as 'String' produce the same fact lookup text as 'string'.
    return StringUtil.toLowerCase(type.getTypeText());
  }

  private static @NotNull JSTypeFacts.SimpleFact getFactsForTypeofVariant(@NotNull String literalTypeText, boolean assumeTrue) {
    return JSTypeFacts.getFactsForPrimitiveType(literalTypeText, assumeTrue);
  }

  /**
   * Removal loops check this first, so labels without a typeof fact, such as the default clause's
   * type text, leave the set untouched.
   */
  private static boolean hasTypeOfFact(@NotNull String simpleType) {
    return JSTypeFacts.SimpleFact.hasTypeOfFact(simpleType);
  }
}
