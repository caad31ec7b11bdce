/*
 * Models a TypeScript `keyof` operator applied to one referenced type and evaluates it into the
 * union of that type's property keys. Text rendering puts "keyof " before the referenced type. The
 * key set is computed by substituteInternal and cached, and both substitution entry points share
 * that cache. substitute() leaves the operator unevaluated while the referenced type holds foreign
 * generic parameters, whereas substituteCompletely always evaluates it. Assignability checks try
 * the evaluated key set first, and copies and visitors only reach the referenced type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptTypeOperatorJSTypeImpl extends JSTypeBaseImpl
  implements JSType.CompositeStructure, JSTypeWithIncompleteSubstitution, JSKeyofType, JSEvaluableType {

  @NotNull
  private final JSType myReferencedType;
  /**
   * Evaluated lazily and at most once per instance, so the foreign-generic scan of the referenced
   * type is not repeated on every substitute() call.
   */
  private final AtomicNotNullLazyValue<Boolean> myHasForeignParameters = AtomicNotNullLazyValue.createValue(this::hasForeignGenericParameters);

  public TypeScriptTypeOperatorJSTypeImpl(@NotNull JSType referencedType, @NotNull JSTypeSource source) {
    super(source);
    myReferencedType = referencedType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("keyof ");
    myReferencedType.buildTypeText(format, builder);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Combining the class with the referenced type's resolved hash makes two keyof types over
    // equivalent referenced types hash alike.
    return Objects.hash(getClass(), getReferencedType().resolvedHashCode());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                 @NotNull ProcessingContext processingContext) {
    // The evaluated key set is tried first; for example, keyof {a, b} is checked as the composite
    // of keys "a" and "b". The identity check stops this method from calling itself when
    // evaluation returns this same object.
    JSType substitute = substituteCompletely();
    if (substitute != this &&
        substitute.isDirectlyAssignableType(elementType, processingContext)) {
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(myReferencedType, childTransform);
    // Returning this when the transform leaves the child unchanged avoids a new allocation and
    // keeps identity-based checks such as the one in isDirectlyAssignableTypeImpl meaningful.
    if (myReferencedType == newType) return this;
    return new TypeScriptTypeOperatorJSTypeImpl(newType, this.getSource());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypeOperatorJSTypeImpl(myReferencedType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                                ProcessingContext context,
                                                boolean allowResolve) {
    // The cast relies on the caller having already matched classes; equivalence then reduces to
    // equivalence of the referenced types.
    return myReferencedType.isEquivalentTo(((TypeScriptTypeOperatorJSTypeImpl)type).getReferencedType(), context, allowResolve);
  }

  @Override
  public @NotNull JSType substitute() {
    // With foreign generic parameters, the keys are not yet known, so the operator itself is
    // returned unevaluated.
    if (myHasForeignParameters.getValue() == Boolean.TRUE) return this;
    return substituteWithCache();
  }

  @NotNull
  @Override
  public JSType substituteCompletely() {
    return substituteWithCache();
  }

  private boolean hasForeignGenericParameters() {
    return JSTypeUtils.hasForeignGenericParameter(getReferencedType());
  }

  private @NotNull JSType substituteWithCache() {
    // Cached under COMPLETENESS_TRUE, so repeated calls from substitute and substituteCompletely
    // build the key set only once.
    final JSType substitutedType = getLocalCachedType(this::substituteInternal, COMPLETENESS_TRUE);
    assert substitutedType != null;
    return substitutedType;
  }

  private @NotNull JSType substituteInternal() {
    final JSType referencedType = getReferencedType();
    // keyof applied to the TypeScript unknown instance evaluates to never.
    if (referencedType == JSUnknownType.TS_INSTANCE) return new TypeScriptNeverJSTypeImpl(getSource());

    final List<JSType> resultTypes = ContainerUtil.newArrayList();
    final JSTypeSource typeSource = getSource();
    // Type parameter may resolve to any, which is not a JSRecordType.
    // Other types will not have JS properties as well.
    final JSType referencedTypeValuable = JSTypeUtils.getValuableType(referencedType);
    if (referencedTypeValuable instanceof JSAnyType) {
      // The any type has no record members, so the result is instead the key constraint derived
      // from this type's source element.
      JSType constraintType = TypeScriptTypeRelations.getKeyOfConstraintType(getSourceElement());
      assert constraintType != null;
      return constraintType;
    }
    final JSRecordType jsRecordType = referencedTypeValuable.asRecordType();
    for (final JSRecordType.TypeMember typeMember : jsRecordType.getTypeMembers()) {
      // Only property signatures contribute keys; every other member kind is skipped.
      if (typeMember instanceof JSRecordType.PropertySignature) {
        JSRecordType.MemberSource memberSource = typeMember.getMemberSource();
        // Each key gets a source from its single declaring element when one exists, keeping the
        // operator's strictness, or otherwise reuses the operator's source.
        final JSTypeSource memberTypeSource = memberSource.isEmpty()
                                              ? typeSource
                                              : JSTypeSourceFactory.createTypeSource(
          memberSource.getSingleElement(), typeSource.isStrict());

        final JSTypeKeyTypeImpl keyType = new JSTypeKeyTypeImpl(
          ((JSRecordType.PropertySignature)typeMember).getMemberName(), jsRecordType, memberTypeSource);
        resultTypes.add(keyType);
      }
    }
    // One key is returned alone, while zero or several keys are wrapped in a composite. For
    // example, {a} yields key "a", and {} yields an empty composite.
    final JSType result = resultTypes.size() == 1
                          ? resultTypes.get(0)
                          : new JSCompositeTypeImpl(typeSource, resultTypes);
    assert result != null;
    return result;
  }

  @Override
  public @NotNull JSType getReferencedType() {
    assert myReferencedType != null;
    return myReferencedType;
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor processor) {
    // Visitors descend only into the referenced type, matching what copyTypeHierarchy transforms.
    myReferencedType.accept(processor);
  }
}
