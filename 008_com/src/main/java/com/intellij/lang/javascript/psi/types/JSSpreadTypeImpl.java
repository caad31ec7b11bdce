/*
 * Models a spread type "...T" that wraps one inner type and builds its serialization, equivalence,
 * hashing and text from that inner type. serialize writes only the inner type through the shared
 * type serializer, and the CharacterIterator constructor reads it back the same way, so the two
 * must stay paired. The component type is the inner type's indexable component, with the any type
 * as a fallback.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSSpreadTypeImpl extends JSSimpleTypeBaseImpl implements JSSpreadType {
  @NotNull private final JSType myInnerType;

  public JSSpreadTypeImpl(@NotNull JSTypeSource source, @NotNull JSType innerType) {
    super(source);
    myInnerType = innerType;
  }

  /**
   * Reads exactly one type from the stream, the counterpart of what serialize writes.
   */
  public JSSpreadTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    myInnerType = JSTypeSerializer.TYPE_SERIALIZER.read(typeSource, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myInnerType, outputStream);
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the same inner type object is reused.
    return new JSSpreadTypeImpl(source, myInnerType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean enforceEquality) {
    // Equivalence is delegated entirely to the inner types, so ...A and ...B are equivalent
    // exactly when A and B are under the same context and equality flag.
    return myInnerType.isEquivalentTo(((JSSpreadTypeImpl)type).myInnerType, context, enforceEquality);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Including the class in the hash keeps a spread's hash apart from a hash built on the inner
    // type alone.
    return Objects.hash(this.getClass(), myInnerType.resolvedHashCode());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is the inner type's text with a "..." prefix, so an inner type written as string[]
    // renders as ...string[].
    builder.append("...");
    myInnerType.buildTypeText(format, builder);
  }

  @NotNull
  @Override
  public JSType getComponentType() {
    JSType componentType = JSTypeUtils.getIndexableComponentType(myInnerType);
    // When the inner type has no indexable component, the any type with this spread's source is
    // returned, so the result is never null.
    return componentType == null ? JSAnyType.get(getSource()) : componentType;
  }

  @NotNull
  @Override
  public JSType getInnerType() {
    return myInnerType;
  }
}
