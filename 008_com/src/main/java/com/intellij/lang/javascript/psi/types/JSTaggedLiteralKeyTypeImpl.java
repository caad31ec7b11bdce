package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A string literal key tagged with the type it comes from (an enum member, or the type alias that lists the literal),
 * so a use of the key leads to that type.
 */
public final class JSTaggedLiteralKeyTypeImpl extends JSStringLiteralTypeImpl implements JSExoticStringLiteralType {
  @NotNull private final JSType myReferencedType;

  public JSTaggedLiteralKeyTypeImpl(@NotNull String literal, @NotNull JSType referencedType, @NotNull JSTypeSource source) {
    // Tagged keys are always non-widening; changing that through copyWithAllowWidening drops the
    // tag.
    super(literal, false, source);
    myReferencedType = referencedType;
  }

  /**
   * A key tagged with the type alias whose declaration holds the literal type; null when the literal type is not part of
   * an alias.
   */
  @Nullable
  public static JSType tryCreate(@NotNull PsiElement context, @NotNull TypeScriptType literalType, @NotNull String literal) {
    // The nearest alias enclosing the literal type at any depth, e.g. the alias in type Kind = "a"
    // | "b".
    TypeScriptTypeAlias alias = PsiTreeUtil.getParentOfType(literalType, TypeScriptTypeAlias.class);
    if (alias == null) return null;
    String name = alias.getQualifiedName();
    if (name == null) return null;
    // The referenced type is named by the alias's qualified name and has the alias as its source;
    // the key's own source is the context element.
    JSType aliasType = JSNamedTypeFactory.createType(name, JSTypeSourceFactory.createTypeSource(alias, true), JSTypeContext.INSTANCE);
    return new JSTaggedLiteralKeyTypeImpl(literal, aliasType, JSTypeSourceFactory.createTypeSource(context, true));
  }

  @NotNull
  public JSType getReferencedType() {
    return myReferencedType;
  }

  @NotNull
  @Override
  public JSStringLiteralTypeImpl asSimpleLiteralType() {
    // Drops the tag, keeping the literal, the widening flag and the source.
    return new JSStringLiteralTypeImpl(getLiteral(), allowWidening(), getSource());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTaggedLiteralKeyTypeImpl(getLiteral(), myReferencedType, source);
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // With changed widening the key becomes a plain literal type and the tag is lost.
    return allowWidening == allowWidening() ? this : asSimpleLiteralType().copyWithAllowWidening(allowWidening);
  }
}
