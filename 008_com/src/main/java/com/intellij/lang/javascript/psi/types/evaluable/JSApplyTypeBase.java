/*
 * Abstract base for deferred types that wrap one base type and no arguments. Subclasses supply
 * create, which both copy paths use so that copies keep their concrete class. The serialized form
 * is the parent's data followed by the base type, read back in that order by the stream
 * constructor.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

abstract class JSApplyTypeBase extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType, JSType.CompositeStructure {
  @NotNull protected final JSType myType;

  public JSApplyTypeBase(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    super(source);
    myType = baseType;
  }

  protected JSApplyTypeBase(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Must come after the parent's data, matching the write order in serialize.
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  @Override
  public void acceptChildren(final JSRecursiveTypeVisitor visitor) {
    // The visitor reaches only the base type, since it is the sole child.
    myType.accept(visitor);
  }

  public @NotNull JSType getBaseType() {
    return myType;
  }

  /**
   * Should return an instance of the subclass's own kind; copyWithNewSource and copyTypeHierarchy
   * both depend on it.
   */
  protected abstract @NotNull JSApplyTypeBase create(@NotNull JSType baseType, @NotNull JSTypeSource source);

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return create(myType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType newBaseType = childTransform.fun(myType);
    // The identity check returns this when the transform leaves the child untouched; if the
    // transform maps T to T, no new object is created, and a different result yields create(newT,
    // sameSource).
    return newBaseType == myType ? this : create(newBaseType, getSource());
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Only the class and base type are part of the hash, matching what equivalence compares.
    return Objects.hash(getClass(), myType.resolvedHashCode());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // Only the base type is compared; the source element is not checked here.
    return myType.isEquivalentTo(((JSApplyTypeBase)type).myType, context, allowResolve);
  }
}
