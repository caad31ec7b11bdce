/*
 * Pairs a type with the type it extends. Only the first type drives text output and assignability,
 * while the hash, equivalence, serialization, visiting and hierarchy copies use both types. The
 * stream constructor reads the two types in the order serialize writes them.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A composition of two types T1, T2 (such that T1 'extends' T2), where T2 is considered to be a parent type. Structurally, this
 * implementation represents just T1.
 */
public class JSExtendingTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure {
  private final @NotNull JSType myType;
  private final @NotNull JSType myParentType;

  public JSExtendingTypeImpl(@NotNull JSType type, @NotNull JSType parentType, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
    myParentType = parentType;
  }

  protected JSExtendingTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The read order, type first and then parent type, must mirror serialize.
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myParentType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myParentType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The parent type is left out of the text, so the output is the same as for the extending type
    // alone.
    myType.buildTypeText(format, builder);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The class is part of the hash, so this composite does not hash like its inner type alone.
    return Objects.hash(this.getClass(), myType.resolvedHashCode(), myParentType.resolvedHashCode());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Assignability ignores the parent type and depends only on the extending type.
    return myType.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(
    @NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    final JSExtendingTypeImpl other = (JSExtendingTypeImpl)type;
    // Both parts must be equivalent; a shared extending type with different parents does not count
    // as equivalent.
    return myType.isEquivalentTo(other.myType, processingContext, allowResolve) &&
           myParentType.isEquivalentTo(other.myParentType, processingContext, allowResolve);
  }

  public @NotNull JSType getType() {
    return myType;
  }

  public @NotNull JSType getParentType() {
    return myParentType;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType type = JSTypeUtils.transformTypeHierarchySafe(getType(), childTransform);
    JSType parentType = JSTypeUtils.transformTypeHierarchySafe(getParentType(), childTransform);

    // When neither child changes under the transform, the same instance is returned and no copy is
    // made.
    if (type == getType() && parentType == getParentType()) {
      return this;
    }

    return new JSExtendingTypeImpl(
      type, parentType, getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Both child types are reused as they are; only the source is replaced.
    return new JSExtendingTypeImpl(getType(), getParentType(), source);
  }

  @Override
  public void acceptChildren(final JSRecursiveTypeVisitor visitor) {
    // Visits the extending type first, then the parent type.
    myType.accept(visitor);
    myParentType.accept(visitor);
  }
}
