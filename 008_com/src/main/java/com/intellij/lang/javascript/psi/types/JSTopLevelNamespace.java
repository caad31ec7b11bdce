/*
 * Models a JavaScript top-level namespace as a type that carries a local flag and a `JSContext`.
 * It writes both to the serialized form and reads them back in the same order. It prints as the
 * any type and accepts any other top-level namespace as assignable. Equivalence compares the local
 * flag and the local scope.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTopLevelNamespace extends JSSimpleTypeBaseImpl implements JSNamespace {

  private final boolean myLocal;
  @NotNull private final JSContext myJSContext;

  public JSTopLevelNamespace(final JSTypeSource source, final boolean local, @NotNull JSContext context) {
    super(source);
    myLocal = local;
    myJSContext = context;
  }

  /**
   * Reads the local flag first and then the type context, the same order `serialize` writes them,
   * so the two methods must change together.
   */
  public JSTopLevelNamespace(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    myLocal = JSTypeSerializer.readBoolean(inputStream);
    myJSContext = JSTypeSerializer.readTypeContext(inputStream).toJSContext();
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myLocal, outputStream);
    JSTypeSerializer.writeTypeContext(JSTypeContext.fromJSContext(myJSContext), outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Builds its text from the any type for the same source, so a top-level namespace shows up in
    // type text as any.
    JSAnyType.get(getSource()).buildTypeText(format, builder);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Every instance shares one hash from its class, which stays consistent with any equivalence
    // rule below.
    return this.getClass().hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType type, @NotNull final ProcessingContext context) {
    // Any top-level namespace is accepted here whatever its local flag or context.
    if (type instanceof JSTopLevelNamespace) {
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast depends on callers passing only another top-level namespace; the context is not
    // compared.
    JSTopLevelNamespace topLevelNamespace = (JSTopLevelNamespace)type;

    return isLocal() == topLevelNamespace.isLocal() &&
            Objects.equals(getLocalScope(), topLevelNamespace.getLocalScope());
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTopLevelNamespace(source, myLocal, myJSContext);
  }

  @Override
  @Nullable
  public JSQualifiedName getQualifiedName() {
    return null;
  }

  @Override
  public boolean isLocal() {
    return myLocal;
  }

  @Nullable
  @Override
  public PsiElement getLocalScope() {
    // Only local namespaces have a scope; for non-local ones this is null.
    return isLocal() ? JSTypeUtils.getLocalScopeFromSource(this) : null;
  }

  @Override
  @NotNull
  public JSContext getJSContext() {
    return myJSContext;
  }
}
