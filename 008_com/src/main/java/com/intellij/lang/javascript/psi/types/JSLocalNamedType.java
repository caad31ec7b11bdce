/*
 * Named type for a locally declared name. Its identity is made of the qualified name, a
 * function-inheritance flag and a local scope that is looked up lazily from the type's source.
 * serialize writes the base data, then the name string, then the flag, and the stream constructor
 * reads them back in that order. Copies keep the name and flag while swapping the source or the
 * type context.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLocalNamedType extends JSNamedType {

  @NotNull
  private final JSQualifiedName myName;
  private final boolean myInheritsFunction;

  /**
   * Computed on the first getLocalScope call from this type's source, and may be null. Each copy
   * has its own field, so a copy with a new source looks its scope up again.
   */
  @NotNull private final NullableLazyValue<PsiElement> myLocalScope = NullableLazyValue.createValue(() -> JSTypeUtils.getLocalScopeFromSource(this));

  protected JSLocalNamedType(@NotNull JSQualifiedName name, @NotNull JSTypeSource source, @NotNull JSTypeContext typeContext, boolean isFunction) {
    super(source, typeContext);
    myName = name;
    myInheritsFunction = isFunction;
  }

  protected JSLocalNamedType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    // The order of these reads must match serialize: name string first, then the flag.
    myName = JSQualifiedNameImpl.fromQualifiedName(JSTypeSerializer.readString(inputStream));
    myInheritsFunction = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myName.getQualifiedName(), outputStream);
    JSTypeSerializer.writeBoolean(myInheritsFunction, outputStream);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext subst, boolean resolveLazyAndTypeDefs) {
    // Both scopes are evaluated here. Objects.equals treats two null scopes as the same, so two
    // types whose scopes cannot be found are still equivalent when the name and flag match.
    return myName.equals(((JSLocalNamedType)type).myName) &&
           Objects.equals(getLocalScope(), ((JSLocalNamedType)type).getLocalScope()) &&
           myInheritsFunction == ((JSLocalNamedType)type).myInheritsFunction;
  }

  @Override
  @NotNull
  public JSQualifiedName getQualifiedName() {
    return myName;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(myName.getQualifiedName());
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource typeSource) {
    // Builds a new instance rather than sharing state, so the local scope is looked up again from
    // the new source.
    return new JSLocalNamedType(myName, typeSource, getTypeContext(), myInheritsFunction);
  }

  @NotNull
  @Override
  public JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    return new JSLocalNamedType(myName, getSource(), typeContext, myInheritsFunction);
  }

  @Override
  public boolean inheritsFunction() {
    return myInheritsFunction;
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Adds the class to the base hash; the lazily found local scope is not evaluated here.
    return Objects.hash(super.resolvedHashCodeImpl(), getClass());
  }

  @Override
  public boolean isLocal() {
    // Instances of this class always report themselves as local.
    return true;
  }

  @Override
  @Nullable
  public PsiElement getLocalScope() {
    return myLocalScope.getValue();
  }
}
