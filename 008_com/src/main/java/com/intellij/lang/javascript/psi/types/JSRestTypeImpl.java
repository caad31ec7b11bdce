package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The type of a rest parameter ("...args: T[]"): the iterable type of all the remaining arguments.
 */
public final class JSRestTypeImpl extends JSTypeBaseImpl {
  @NotNull private final JSType myIterableType;

  public JSRestTypeImpl(@NotNull JSTypeSource source, @NotNull JSType iterableType) {
    super(source);
    myIterableType = iterableType;
  }

  public JSRestTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    // serialize writes only the iterable type, so this reads only that; the source comes from the
    // caller.
    myIterableType = JSTypeSerializer.TYPE_SERIALIZER.read(typeSource, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myIterableType, outputStream);
  }

  @NotNull
  public JSType getIterableType() {
    return myIterableType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is the iterable type after "...", e.g. "...number[]".
    builder.append("...");
    myIterableType.buildTypeText(format, builder);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Another rest type is compared by its iterable type, so "...T[]" accepts "...S[]" when T[]
    // accepts S[]; any other type is compared with the iterable type directly.
    JSType other = type instanceof JSRestTypeImpl ? ((JSRestTypeImpl)type).myIterableType : type;
    return myIterableType.isDirectlyAssignableType(other, context);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myIterableType.accept(visitor);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> funRecursive) {
    JSType newType = myIterableType.transformTypeHierarchy(funRecursive);
    // Returns this when the transform leaves the iterable type identical, so unchanged hierarchies
    // keep sharing instances.
    return newType == myIterableType ? this : new JSRestTypeImpl(getSource(), newType);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSRestTypeImpl(source, myIterableType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    return myIterableType.isEquivalentTo(((JSRestTypeImpl)that).myIterableType, context, strictFunction);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The class is mixed in so a rest type hashes apart from its bare iterable type.
    return Objects.hash(getClass(), myIterableType.resolvedHashCode());
  }
}
