package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The type of a qualified name ("q.name"), recorded while indexing: evaluated as the type of the property name on the
 * qualifier's type.
 */
public final class JSQualifiedReferenceType extends JSEvaluableOnlyTypeBase implements JSType.CompositeStructure {
  @NotNull private final String myReferenceName;
  @NotNull private final JSType myQualifierType;

  public JSQualifiedReferenceType(@NotNull String referenceName, @NotNull JSType qualifierType, @NotNull JSTypeSource source) {
    super(source);
    myReferenceName = referenceName;
    myQualifierType = qualifierType;
  }

  public JSQualifiedReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The order matches serialize: the name first, then the qualifier. The qualifier is read with
    // this type's source.
    myReferenceName = JSTypeSerializer.readString(inputStream);
    myQualifierType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myReferenceName, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myQualifierType, outputStream);
  }

  @NotNull
  public String getReferenceName() {
    return myReferenceName;
  }

  @NotNull
  public JSType getQualifierType() {
    return myQualifierType;
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // Only the qualifier is visited. The name is plain text, not a type.
    myQualifierType.accept(visitor);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType newQualifier = childTransform.fun(myQualifierType);
    // When the transform returns the same qualifier reference, this instance is kept, so an
    // unchanged hierarchy is not copied.
    return newQualifier == myQualifierType ? this : new JSQualifiedReferenceType(myReferenceName, newQualifier, getSource());
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSQualifiedReferenceType(myReferenceName, myQualifierType, source);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Uses the qualifier's resolved hash, in line with equivalence below, which compares
    // qualifiers by equivalence rather than by identity.
    return Objects.hash(getClass(), myReferenceName, myQualifierType.resolvedHashCode());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    JSQualifiedReferenceType other = (JSQualifiedReferenceType)that;
    return myReferenceName.equals(other.myReferenceName) && myQualifierType.isEquivalentTo(other.myQualifierType, context, strictFunction);
  }
}
