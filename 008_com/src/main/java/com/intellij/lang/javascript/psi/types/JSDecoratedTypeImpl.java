/*
 * Wraps another JS type with JSDoc nullability marks, "?" for nullable and "!" for not-null, and
 * hands most work to the wrapped type. The constructor unwraps one level of decoration and merges
 * its marks, so the wrapped type is that type's original type. serialize writes the wrapped type
 * and then a mark string, which the stream constructor reads back in the same order. Assignability
 * applies the null rules first, then falls back to the base class and the wrapped type. Hierarchy
 * transforms and distribution build a new instance only when the wrapped type changes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSDecoratedTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure, JSDecoratedType {
  @NotNull private final JSType myType;
  @NotNull private final Set<JSDecoratedType.TypeDecoration> myDecorations;

  /**
   * When the given type is already decorated, its original type is kept and the marks are unioned.
   * For example, wrapping a "?"-decorated T with {JSDOC_NOTNULL} gives T with both marks. Without
   * a merge, the caller's set is wrapped as a read-only view rather than copied.
   */
  public JSDecoratedTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull Set<TypeDecoration> decorations) {
    super(source);
    JSType finalOwner = type;
    Set<TypeDecoration> finalDecorators = decorations;
    if (type instanceof JSDecoratedType) {
      finalOwner = ((JSDecoratedType)type).getOriginalType();
      Set<TypeDecoration> merged = EnumSet.copyOf(((JSDecoratedType)type).getDecorations());
      merged.addAll(decorations);
      finalDecorators = merged;
    }
    myType = finalOwner;
    myDecorations = Collections.unmodifiableSet(finalDecorators);
  }

  /**
   * Reads in the order serialize writes: the wrapped type, then the mark string. Only the presence
   * of "?" and "!" counts, so any other characters are ignored.
   */
  protected JSDecoratedTypeImpl(@NotNull JSTypeSource source, @NotNull final CharacterIterator stream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, stream);
    String s = JSTypeSerializer.readString(stream);
    EnumSet<TypeDecoration> decorations = EnumSet.noneOf(TypeDecoration.class);
    if (s.contains("?")) decorations.add(TypeDecoration.JSDOC_NULLABLE);
    if (s.contains("!")) decorations.add(TypeDecoration.JSDOC_NOTNULL);
    myDecorations = decorations;
  }

  @Override
  public void serialize(@NotNull final StringBuilder out) {
    super.serialize(out);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, out);
    String s = "";
    // With both marks the string is "?!". The reader only tests whether each character is present,
    // so their order has no effect.
    if (myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) s += "?";
    if (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL)) s += "!";
    JSTypeSerializer.writeString(s, out);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull final JSTypeTextBuilder builder) {
    // Code text for non-JavaScript dialects leaves out the marks and emits only the wrapped type's
    // text.
    if (format == TypeTextFormat.CODE && !isJavaScript()) {
      builder.append(myType.getTypeText(format));
      return;
    }
    // "!" comes before "?" here, the reverse of serialize. With both marks the text starts "!?".
    if (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL)) {
      builder.append("!");
    }
    if (myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) {
      builder.append("?");
    }
    // Parentheses go in only when a mark was written and JSTypeUtils says the wrapped type needs
    // wrapping. For a nullable T of that kind the text is "?(T)".
    boolean wrapInBrackets = (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL) ||
                              myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) && JSTypeUtils.isNeedWrapTypeForSerialization(myType);
    if (wrapInBrackets) builder.append("(");
    myType.buildTypeText(format, builder);
    if (wrapInBrackets) builder.append(")");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The class is part of the hash, so a decorated type hashes differently from its bare wrapped
    // type.
    return Objects.hash(getClass(), myType.resolvedHashCode(), myDecorations.hashCode());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // JSDOC_NOTNULL is checked first, so a type with both marks rejects null and
    // nullable-decorated values.
    if (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL)) {
      if (elementType instanceof JSNullType ||
          elementType instanceof JSDecoratedTypeImpl && ((JSDecoratedTypeImpl)elementType).myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) {
        return false;
      }
    }
    else if (myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) {
      // A nullable type accepts JSNullType at once, without asking the base class.
      if (elementType instanceof JSNullType) {
        return true;
      }
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType,
                                                                                    @NotNull ProcessingContext processingContext) {
    // A strict result from the base class is kept as it is. Otherwise the wrapped type's answer is
    // promoted to strict.
    JSTypeCastUtil.AssignableResult assignableResult = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (assignableResult.isStrict()) return assignableResult;

    return JSTypeCastUtil.toStrictAssignable(myType.isDirectlyAssignableType(elementType, processingContext));
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, final ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on the caller passing an instance of this same class. Two instances match
    // when their mark sets are equal and their wrapped types are equivalent.
    final JSDecoratedTypeImpl decoratedType = (JSDecoratedTypeImpl) type;
    return myDecorations.equals(decoratedType.getDecorations()) && myType.isEquivalentTo(decoratedType.getType(), processingContext, allowResolve);
  }

  @Override
  public @NotNull Set<TypeDecoration> getDecorations() {
    return myDecorations;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  public void accept(final JSRecursiveTypeVisitor recursiveTypeVisitor) {
    recursiveTypeVisitor.visitJSDecoratedType(this);
  }

  @Override
  public void acceptChildren(final JSRecursiveTypeVisitor recursiveTypeVisitor) {
    myType.accept(recursiveTypeVisitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(final @NotNull Function<JSType, JSType> typeVisitor) {
    JSType oldType = getType();
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldType, typeVisitor);
    // Returns this when the transform gives back the identical wrapped type, so unchanged
    // hierarchies keep their identity.
    return oldType == newType ? this : new JSDecoratedTypeImpl(getSource(), newType, getDecorations());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSDecoratedTypeImpl(source, getType(), getDecorations());
  }

  @Override
  public @NotNull JSType getOriginalType() {
    return myType;
  }

  public @NotNull JSType distributeType() {
    // Only distributed wrapped types are distributed. The result is rewrapped with the same source
    // and marks.
    if (myType instanceof JSDistributedType) {
      JSType distributeType = ((JSDistributedType)myType).distributeType();
      return distributeType == this ? this : new JSDecoratedTypeImpl(getSource(), distributeType, getDecorations());
    }
    return this;
  }

  @Override
  public @NotNull JSType substitute() {
    // Substitution drops the marks and yields the wrapped type.
    return getOriginalType();
  }

  public boolean hasDecorator(@NotNull TypeDecoration decoration) {
    return myDecorations.contains(decoration);
  }
}
