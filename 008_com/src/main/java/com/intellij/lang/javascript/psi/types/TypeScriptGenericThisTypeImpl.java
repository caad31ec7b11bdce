/*
 * Models the TypeScript `this` type, optionally bound to an owner type that stands in for it. When
 * an owner is present, substitution, assignability, hashing and equivalence all defer to it. An
 * unbound instance substitutes to itself and is identified by its source element. Every instance
 * shares one generic id keyed by "this".
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptGenericThisTypeImpl extends JSTypeBaseImpl {

  public static final JSTypeSubstitutor.StringGenericId THIS_TYPE_GENERIC_ID = new JSTypeSubstitutor.StringGenericId("this");

  private final @Nullable JSType myOwnerType;

  /**
   * The qualifier is ignored, so every qualifier yields the same shared id.
   */
  public static @NotNull JSTypeSubstitutor.JSTypeGenericId createThisTypeGenericId(@NotNull JSType qualifierType) {
    return THIS_TYPE_GENERIC_ID;
  }

  public TypeScriptGenericThisTypeImpl(@NotNull JSTypeSource source, @Nullable JSType ownerType) {
    super(source);
    myOwnerType = ownerType;
  }

  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitTypeScriptThisGenericType(this);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    final JSType newType = JSTypeUtils.transformTypeHierarchySafe(myOwnerType, childTransform);
    // The identity check returns this instance when the transform leaves the owner unchanged, so
    // nothing new is allocated.
    return myOwnerType == newType ? this : new TypeScriptGenericThisTypeImpl(getSource(), newType);
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull JSType.TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    builder.append("this");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // A bound type hashes by its owner's resolved hash, so it hashes like any other instance with
    // an equal owner hash; an unbound one falls back to its source.
    final int contextHashCode = (myOwnerType == null) ? getSourceHashCode() : myOwnerType.resolvedHashCode();
    return Objects.hash(getClass(), contextHashCode);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    // When bound, assignability is decided by the owner type; unbound, it falls back to the base
    // check.
    final JSType substitute = this.substitute();
    return substitute != this ? substitute.isDirectlyAssignableType(elementType, processingContext) :
           super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast requires the caller to pass an instance of this same class.
    final JSType typeOwnerType = ((TypeScriptGenericThisTypeImpl) type).myOwnerType;
    // Covers the same owner instance.
    if (myOwnerType != null && myOwnerType == typeOwnerType) return true;
    // If exactly one side has an owner, the result is false; if both do, the owners are compared.
    if (myOwnerType != null || typeOwnerType != null) {
      return myOwnerType != null && myOwnerType.isEquivalentTo(typeOwnerType, processingContext, allowResolve);
    }
    final PsiElement sourceElement = getSource().getSourceElement();
    final PsiElement typeSourceElement = type.getSource().getSourceElement();
    // Unbound types match by source element, and two missing source elements count as equivalent.
    return sourceElement == null ? typeSourceElement == null : sourceElement.isEquivalentTo(typeSourceElement);
  }

  @Override
  public @NotNull JSType substitute() {
    return (myOwnerType != null) ? myOwnerType : this;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptGenericThisTypeImpl(source, myOwnerType);
  }

  public JSTypeSubstitutor.StringGenericId getGenericId() {
    return THIS_TYPE_GENERIC_ID;
  }
}
