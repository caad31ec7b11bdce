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
 * A type argument given by the name of the type parameter it is for ("T=string"); the generic type puts the real type at
 * that parameter's position.
 */
public final class JSNamedTypeSubstitutorType extends JSTypeBaseImpl {
  @NotNull private final String myGenericName;
  @NotNull private final JSType myRealType;

  public JSNamedTypeSubstitutorType(@NotNull JSTypeSource source, @NotNull String genericName, @NotNull JSType realType) {
    super(source);
    myGenericName = genericName;
    myRealType = realType;
  }

  public JSNamedTypeSubstitutorType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The name is read first, then the type, the same order serialize writes them. Changing one
    // side breaks stored data.
    myGenericName = JSTypeSerializer.readString(inputStream);
    myRealType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myGenericName, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myRealType, outputStream);
  }

  @NotNull
  public String getGenericName() {
    return myGenericName;
  }

  @NotNull
  public JSType getRealType() {
    return myRealType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Example: generic name "T" with real type string prints "T=string".
    builder.append(myGenericName).append("=");
    myRealType.buildTypeText(format, builder);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // Only the real type is visited, because the generic name is plain text and not a type.
    myRealType.accept(visitor);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> funRecursive) {
    JSType newType = myRealType.transformTypeHierarchy(funRecursive);
    // An unchanged real type gives back this, so an untouched hierarchy is not copied.
    return newType == myRealType ? this : new JSNamedTypeSubstitutorType(getSource(), myGenericName, newType);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNamedTypeSubstitutorType(source, myGenericName, myRealType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    JSNamedTypeSubstitutorType other = (JSNamedTypeSubstitutorType)that;
    // Both the name and the type must match: "T=string" and "U=string" are not equivalent.
    return myGenericName.equals(other.myGenericName) && myRealType.isEquivalentTo(other.myRealType, context, strictFunction);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Hashes the same two parts that equivalence compares.
    return Objects.hash(myGenericName, myRealType.resolvedHashCode());
  }
}
