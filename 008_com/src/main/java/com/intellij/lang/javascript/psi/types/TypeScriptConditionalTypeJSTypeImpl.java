/*
 * Models a TypeScript conditional type of the form "checked extends test ? ifTrue : ifFalse" and
 * tries to resolve it to one of its two branches. Substitution first splits a union checked type
 * into a union of one conditional per member. It then rules out the true branch by a loose two-way
 * assignability check in which generic parameters become any. If the test type contains
 * conditional-type generic parameters (collected at construction), their arguments are inferred by
 * matching the checked type against it, then applied to the test type and the true branch. Results
 * are cached separately for partial and complete substitution and guarded against recursion on the
 * resolved type id. When no decision can be made yet, the conditional itself is returned.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptConditionalTypeJSTypeImpl extends JSTypeBaseImpl
  implements JSType.CompositeStructure, JSEvaluableType, JSTypeWithIncompleteSubstitution, JSDistributedType, JSTypeWithGenericParameters {
  @NotNull
  private final JSType myCheckedType;
  @NotNull
  private final JSType myTestType;
  @NotNull
  private final JSType myTypeIfTrue;
  @NotNull
  private final JSType myTypeIfFalse;
  @NotNull
  private final Set<JSTypeSubstitutor.JSTypeGenericId> myOwnGenericIds = ContainerUtil.newHashSet();
  /**
   * Computed once on first use; when the checked type holds a foreign generic parameter,
   * substitute() gives up and returns this, while substituteCompletely still tries to decide.
   */
  private final AtomicNotNullLazyValue<Boolean> myHasForeignParameters =
    AtomicNotNullLazyValue.createValue(() -> JSTypeUtils.hasForeignGenericParameter(getCheckedType()));

  @NotNull
  public JSType getCheckedType() {
    return myCheckedType;
  }

  @NotNull
  public JSType getTestType() {
    return myTestType;
  }

  @NotNull
  public JSType getTypeIfTrue() {
    return myTypeIfTrue;
  }

  @NotNull
  public JSType getTypeIfFalse() {
    return myTypeIfFalse;
  }

  public TypeScriptConditionalTypeJSTypeImpl(@NotNull JSTypeSource source,
                                             @NotNull JSType checkedType,
                                             @NotNull JSType testType,
                                             @NotNull JSType typeIfTrue,
                                             @NotNull JSType typeIfFalse) {
    super(source);
    myCheckedType = checkedType;
    myTestType = testType;
    myTypeIfTrue = typeIfTrue;
    myTypeIfFalse = typeIfFalse;
    // Must come after myTestType is assigned because it visits that field; without it
    // hasOwnGenericParameters would always be false and no arguments would ever be inferred.
    calcOwnGenericParameters();
  }

  @NotNull
  @Override
  public JSType substitute() {
    if (myHasForeignParameters.getValue() == Boolean.TRUE) {
      return this;
    }
    return substituteWithPreventingRecursion(false);
  }

  @NotNull
  @Override
  public JSType substituteCompletely() {
    return substituteWithPreventingRecursion(true);
  }

  /**
   * Partial and complete results are cached under different keys, so an undecided partial result
   * (this) is never served to a complete request. Any other result is expanded and optimized
   * before it is stored.
   */
  private JSType substituteWithCache(boolean complete) {
    return getLocalCachedType(() -> {
      JSType result = substituteInternal(complete);
      return result == this ? this : TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(result);
    }, complete ? COMPLETENESS_TRUE : COMPLETENESS_FALSE);
  }

  @NotNull
  private JSType substituteInternal(boolean complete) {
    // A union checked type is handled entirely by distribution, e.g. A | B becomes (A extends T ?
    // X : Y) | (B extends T ? X : Y), and each member is resolved on its own later.
    JSType type = distributeType();
    if (type != this) {
      return type;
    }

    JSType testType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(myTestType);
    final JSType checkedType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(myCheckedType);
    // generic parameters are replaced with any for the preliminary compatibility check
    final JSRecursiveTypeTransformer transformer = new JSCacheableTypeTransformerResolvedIdBase() {
      @NotNull
      @Override
      public JSType fun(@NotNull JSType t) {
        return t instanceof JSGenericParameterImpl ? JSAnyType.get(t.getSource()) : t;
      }
    };
    final JSType substitutedCheckedType = checkedType.transformTypeHierarchy(transformer);
    final JSType substitutedTestType = testType.transformTypeHierarchy(transformer);
    // The same context is passed to matchGenericTypes below, which may record
    // ourHadContravariantGenerics in it for intersectGenerics to read.
    final ProcessingContext processingContext = JSTypeComparingContextService.getProcessingContextWithCache(getSourceElement());
    // Only when neither direction is assignable, e.g. string against number, is the false branch
    // certain. If either direction holds, the decision is left to the exact check on the
    // unmodified types at the end.
    if (!substitutedTestType.isDirectlyAssignableType(substitutedCheckedType, processingContext) &&
        !substitutedCheckedType.isDirectlyAssignableType(substitutedTestType, processingContext)) {
      return myTypeIfFalse;
    }

    JSType typeIfTrue = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(this.myTypeIfTrue);

    // Inference runs only when the test type uses this conditional's own parameters. Candidates
    // are collected per id, merged by intersectGenerics, and applied to both the test type and the
    // true branch so that they agree.
    if (hasOwnGenericParameters(testType)) {
      final JSGenericMappings genericArguments = new JSGenericMappings();
      JSGenericTypesEvaluatorBase.matchGenericTypes(genericArguments, processingContext, checkedType, testType);
      JSTypeSubstitutor finalGenerics = intersectGenerics(genericArguments.getMapping(),
                                                          processingContext.get(JSGenericTypesEvaluator.ourHadContravariantGenerics) == Boolean.TRUE);

      testType = JSTypeUtils.applyGenericArguments(testType, finalGenerics);
      typeIfTrue = JSTypeUtils.applyGenericArguments(typeIfTrue, finalGenerics);
    }

    // In partial mode, a test type that still holds a foreign generic parameter after inference
    // keeps the conditional undecided. Complete mode always picks a branch by exact assignability
    // of the expanded checked type.
    return !complete && JSTypeUtils.hasForeignGenericParameter(testType)
           ? this
           : testType.isDirectlyAssignableType(checkedType, processingContext) ? typeIfTrue : myTypeIfFalse;
  }

  /**
   * Null candidates are dropped and a single remaining candidate is used directly. Any other count
   * is combined and optimized: as an intersection when contravariant positions were seen,
   * otherwise as a union-like composite. For example, candidates string and number give string |
   * number, or string & number in the contravariant case.
   */
  private JSTypeSubstitutor intersectGenerics(MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> arguments,
                                              boolean hadContravariantGenerics) {
    final JSTypeSubstitutor result = new JSTypeSubstitutor();
    for (Map.Entry<JSTypeSubstitutor.JSTypeGenericId, Collection<JSType>> entry : arguments.entrySet()) {
      final List<JSType> types = StreamEx.of(entry.getValue()).nonNull().toList();
      if (types.size() == 1) {
        result.put(entry.getKey(), types.get(0));
      }
      else {
        final JSType type = hadContravariantGenerics ? new JSIntersectionTypeImpl(getSource(), types)
                                                     : new JSCompositeTypeImpl(getSource(), types);
        result.put(entry.getKey(), JSCompositeTypeImpl.optimizeTypeIfComposite(type));
      }
    }
    return result;
  }

  @NotNull
  public JSType substituteWithPreventingRecursion(boolean complete) {
    // A re-entrant call for the same resolved type id gets null from RecursionManager, which is
    // mapped to this, leaving the conditional undecided instead of looping.
    JSType type = RecursionManager.doPreventingRecursion(getResolvedTypeId(), false, () -> substituteWithCache(complete));
    return type == null ? this : type;
  }

  /**
   * True when any nested type is a conditional-type generic parameter whose id was collected from
   * this conditional's own test type.
   */
  private boolean hasOwnGenericParameters(JSType type) {
    return JSTypeUtils.hasTypes(type, true, t -> t instanceof TypeScriptConditionalTypeGenericParameterImpl &&
                                                 myOwnGenericIds.contains(((TypeScriptConditionalTypeGenericParameterImpl)t).getGenericId()));
  }

  private void calcOwnGenericParameters() {
    final JSRecursiveTypeVisitor visitor = new JSRecursiveTypeVisitor() {
      @Override
      public void visitJSType(@NotNull JSType type) {
        if (type instanceof TypeScriptConditionalTypeGenericParameterImpl) {
          myOwnGenericIds.add(((TypeScriptConditionalTypeGenericParameterImpl)type).getGenericId());
        }
        else {
          super.visitJSType(type);
        }
      }
    };
    myTestType.accept(visitor);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // When substitution settles a branch, that branch decides. Otherwise the element is checked
    // against the test type to choose which branch it must fit.
    final JSType substitute = substitute();
    if (substitute != this) {
      return substitute.isDirectlyAssignableType(elementType, processingContext);
    }

    if (myTestType.isDirectlyAssignableType(elementType, processingContext)) {
      return myTypeIfTrue.isDirectlyAssignableType(elementType, processingContext);
    }
    return myTypeIfFalse.isDirectlyAssignableType(elementType, processingContext);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    // Each of the four parts is transformed independently; if all come back as the same instances,
    // this is returned and no new object is built.
    final JSType newChecked = JSTypeUtils.transformTypeHierarchySafe(myCheckedType, childTransform);
    final JSType newTest = JSTypeUtils.transformTypeHierarchySafe(myTestType, childTransform);
    final JSType newTrue = JSTypeUtils.transformTypeHierarchySafe(myTypeIfTrue, childTransform);
    final JSType newFalse = JSTypeUtils.transformTypeHierarchySafe(myTypeIfFalse, childTransform);
    if (newChecked == myCheckedType && newTest == myTestType && newTrue == myTypeIfTrue && newFalse == myTypeIfFalse) {
      return this;
    }

    // The new instance recollects its own generic ids from the transformed test type.
    return new TypeScriptConditionalTypeJSTypeImpl(getSource(), newChecked, newTest, newTrue, newFalse);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The four parts are shared with the new instance; only the source differs.
    return new TypeScriptConditionalTypeJSTypeImpl(source, myCheckedType, myTestType, myTypeIfTrue, myTypeIfFalse);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    final TypeScriptConditionalTypeJSTypeImpl otherConditional = (TypeScriptConditionalTypeJSTypeImpl)type;
    // Equivalence requires all four parts to match pairwise, in the same roles; it stops at the
    // first mismatch.
    return myCheckedType.isEquivalentTo(otherConditional.myCheckedType, context, allowResolve) &&
           myTestType.isEquivalentTo(otherConditional.myTestType, context, allowResolve) &&
           myTypeIfTrue.isEquivalentTo(otherConditional.myTypeIfTrue, context, allowResolve) &&
           myTypeIfFalse.isEquivalentTo(otherConditional.myTypeIfFalse, context, allowResolve);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myCheckedType.buildTypeText(format, builder);
    builder.append(" extends ");
    myTestType.buildTypeText(format, builder);
    builder.append(" ? ");
    myTypeIfTrue.buildTypeText(format, builder);
    builder.append(" : ");
    myTypeIfFalse.buildTypeText(format, builder);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Hashes exactly the four parts compared in isEquivalentToWithSameClass, plus the class, so
    // equivalent conditionals can share a hash.
    return Objects.hash(getClass(), myCheckedType.resolvedHashCode(), myTestType.resolvedHashCode(), myTypeIfTrue.resolvedHashCode(),
                        myTypeIfFalse.resolvedHashCode());
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myCheckedType.accept(visitor);
    myTestType.accept(visitor);
    myTypeIfTrue.accept(visitor);
    myTypeIfFalse.accept(visitor);
  }

  @NotNull
  @Override
  public JSType distributeType() {
    // The unexpanded checked type is kept because the branches refer to that instance, and
    // replaceCheckedType swaps it out by identity. For example, if T expands to string | number
    // and ifTrue is T[], the first member gets string[].
    final JSType originalChecked = getCheckedType();
    final JSType checkedType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(originalChecked);
    if (checkedType instanceof JSUnionType || checkedType instanceof JSContextualUnionTypeImpl) {
      // Both accepted classes are treated as JSUnionOrIntersectionType to read their members.
      final List<JSType> types = ((JSUnionOrIntersectionType)checkedType).getTypes();
      final List<JSType> newTypes = ContainerUtil.newArrayListWithCapacity(types.size());
      for (JSType type : types) {
        newTypes.add(new TypeScriptConditionalTypeJSTypeImpl(getSource(), type, getTestType(),
                                                             replaceCheckedType(originalChecked, type, getTypeIfTrue()),
                                                             replaceCheckedType(originalChecked, type, getTypeIfFalse())));
      }

      // The resulting composite takes its source from the expanded checked type, not from this
      // conditional.
      return new JSCompositeTypeImpl(checkedType.getSource(), newTypes);
    }
    // Returning this signals to substituteInternal that no distribution happened and resolution
    // should continue.
    return this;
  }

  @NotNull
  private static JSType replaceCheckedType(@NotNull JSType toReplace, @NotNull JSType newType, @NotNull JSType toProcess) {
    // Replacement is by reference identity, so an equivalent but distinct instance of the checked
    // type inside a branch is left unchanged.
    return toProcess.transformTypeHierarchy(el -> el == toReplace ? newType : el);
  }

  @Override
  public Set<JSTypeSubstitutor.JSTypeGenericId> getGenericIds() {
    // The live internal set is returned, so callers see the same instance this conditional uses
    // for inference.
    return myOwnGenericIds;
  }
}
