/*
 * Models a TypeScript `unique symbol` type tied to the const field variable that declares it. That
 * variable is found either directly from the source element or through the single-type node whose
 * parent is the variable. With a strict source, assignability and equivalence hold only for the
 * same instance. Otherwise both are decided by the plain symbol type. Widening always gives a
 * plain symbol type, and the widening flag is serialized after the base fields.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSUniqueSymbolTypeImpl extends JSSymbolType implements JSEvaluableType, JSLiteralType {

  private final boolean myCanBeWidened;

  public JSUniqueSymbolTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance, boolean canBeWidened) {
    super(true, source, staticOrInstance);
    myCanBeWidened = canBeWidened;
  }

  JSUniqueSymbolTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    myCanBeWidened = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myCanBeWidened, outputStream);
  }

  /**
   * Accepts a const field variable given as the source, or a single-type node whose parent is a
   * field variable. The parent case does not check for const. Any other source gives null.
   */
  public @Nullable JSFieldVariable getElement() {
    PsiElement element = getSource().getSourceElement();
    if (element instanceof JSFieldVariable && ((JSFieldVariable)element).isConst()) return (JSFieldVariable)element;
    if (!(element instanceof TypeScriptSingleType)) return null;
    PsiElement context = element.getParent();
    if (!(context instanceof JSFieldVariable)) return null;
    return (JSFieldVariable)context;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // With no variable the text falls back to plain "symbol". The presentable form adds the
    // qualified name and file name, and any other format prints "typeof " with the variable name.
    JSFieldVariable var = getElement();
    if (var == null) {
      builder.append("symbol");
      return;
    }
    if (format == TypeTextFormat.PRESENTABLE) {
      builder.append("unique symbol (for '" + var.getQualifiedName() + "' in " + var.getContainingFile().getName() + ")");
    } else {
      builder.append("typeof " + var.getName());
    }
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // With a strict source, only this exact instance is assignable, so two unique symbols never
    // mix even when they look alike.
    if (getSource().isStrict()) return elementType == this;
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType jsType, ProcessingContext processingContext, boolean allowResolve) {
    if (getSource().isStrict()) return jsType == this;
    return super.isEquivalentToWithSameClass(jsType, processingContext, allowResolve);
  }

  @Override
  public @NotNull JSType widen(boolean allowResolve) {
    return asPrimitiveType();
  }

  @Override
  public boolean allowWidening() {
    return myCanBeWidened;
  }

  @Override
  public boolean isWidened() {
    return false;
  }

  @Override
  public @NotNull JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    if (allowWidening == myCanBeWidened) return this;
    return new JSUniqueSymbolTypeImpl(getSource(), getTypeContext(), allowWidening);
  }

  @Override
  public @NotNull JSType asPrimitiveType() {
    return new JSSymbolType(true, getSource(), getTypeContext());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // With a strict source, this same instance is returned unchanged, which keeps the identity
    // that strict comparison depends on. A non-strict source gets a new instance with the same
    // context and flag.
    return source.isStrict() ? this : new JSUniqueSymbolTypeImpl(source, getTypeContext(), allowWidening());
  }
}
