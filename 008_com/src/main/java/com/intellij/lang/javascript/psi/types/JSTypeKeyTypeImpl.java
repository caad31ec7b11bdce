package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A key of a record type ("keyof T" expanded): the string literal of the key, which remembers the members it names, so
 * a use of the key leads to the member's declarations.
 */
public final class JSTypeKeyTypeImpl extends JSStringLiteralTypeImpl implements JSExoticStringLiteralType {
  @Nullable private final JSRecordType myKeyBase;
  /**
   * Exactly one of the two is set: the record to look the key up in, or the declarations given
   * directly.
   */
  @Nullable private final Collection<PsiElement> mySourceElements;

  public JSTypeKeyTypeImpl(@NotNull String literal, @NotNull JSRecordType keyBase, @NotNull JSTypeSource source) {
    super(literal, false, source);
    myKeyBase = keyBase;
    mySourceElements = null;
  }

  public JSTypeKeyTypeImpl(@NotNull String literal, @NotNull Collection<? extends PsiElement> sourceElements, @NotNull JSTypeSource source) {
    super(literal, false, source);
    myKeyBase = null;
    // An immutable copy; List.copyOf rejects null elements.
    mySourceElements = List.copyOf(sourceElements);
  }

  /**
   * The declarations of the members this key names.
   */
  @NotNull
  public Collection<PsiElement> getKeySourceElements() {
    if (mySourceElements != null) return mySourceElements;
    // Looked up on each call, with the literal as the property name; empty when the record has no
    // such property.
    JSRecordType.PropertySignature property = myKeyBase == null ? null : myKeyBase.findPropertySignature(getLiteral());
    return property == null ? Collections.emptyList() : property.getMemberSource().getAllSourceElements();
  }

  @NotNull
  @Override
  public JSStringLiteralTypeImpl asSimpleLiteralType() {
    return new JSStringLiteralTypeImpl(getLiteral(), allowWidening(), getSource());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Keeps the record form when there is one; otherwise the stored declarations are reused.
    return myKeyBase != null ? new JSTypeKeyTypeImpl(getLiteral(), myKeyBase, source) : new JSTypeKeyTypeImpl(getLiteral(), getKeySourceElements(), source);
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // With changed widening the key becomes a plain literal type and the member link is lost.
    return allowWidening == allowWidening() ? this : asSimpleLiteralType().copyWithAllowWidening(allowWidening);
  }
}
