package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes named types: a built-in type for a built-in name (string, Array, null, ...), else a type that resolves the name;
 * and the namespaces that declarations provide.
 */
public final class JSNamedTypeFactory {
  private JSNamedTypeFactory() {
  }

  @NotNull
  public static JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSContext context) {
    return createType(name, source, JSTypeContext.fromJSContext(context));
  }

  @NotNull
  public static JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    return createType(name, source, context, false);
  }

  /**
   * @param isFromJSDoc whether the name was written in a JSDoc comment, where built-in names are not case sensitive
   */
  @NotNull
  public static JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context, boolean isFromJSDoc) {
    return createType(name, source, context, isFromJSDoc, false);
  }

  /**
   * @param inheritsFunction whether the named type is a function's or a class's (its values can be called)
   */
  @NotNull
  public static JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context, boolean isFromJSDoc,
                                  boolean inheritsFunction) {
    // Built-in names are checked first. Only a name that is not special becomes a JSTypeImpl, the
    // one kind of type here that resolves the name.
    JSType special = JSSpecialNamedTypeImpl.getSpecialType(name, source, context, isFromJSDoc);
    if (special != null) return special;
    return new JSTypeImpl(name, source, context, inheritsFunction, false);
  }

  /**
   * The type of a declared name, strict, with the element as its source.
   */
  @NotNull
  public static JSType createExplicitlyDeclaredType(@NotNull String name, @NotNull PsiElement element) {
    // The source is strict, and the type is always the instance side.
    return createType(name, JSTypeSourceFactory.createTypeSource(element, true), JSTypeContext.INSTANCE);
  }

  /**
   * The "Function" type.
   */
  @NotNull
  public static JSType createFunctionType(@NotNull JSTypeSource source, @NotNull JSTypeContext context, boolean isFromJSDoc) {
    // isFromJSDoc is passed on, so in JSDoc "function" is looked up by the same case-insensitive
    // rule as other built-in names.
    return createType("Function", source, context, isFromJSDoc);
  }

  /**
   * The type of one member of an enum: the enum's name qualified by the member's name.
   */
  @NotNull
  public static JSTypeImpl createEnumLiteralType(@NotNull String enumQualifiedName, @NotNull JSFieldVariable field, @NotNull JSTypeSource source) {
    // Built directly, with no special-name check. Example: enum "Color" and field "Red" give
    // "Color.Red", on the instance side, not a function.
    return new JSTypeImpl(enumQualifiedName + "." + field.getName(), source, JSTypeContext.INSTANCE, false, false);
  }

  @NotNull
  public static JSTypeImpl createEnumLiteralType(@NotNull JSResolvableType enumType, @NotNull JSFieldVariable field) {
    // Uses the name the enum type resolves to, not the text it was written as. The source is the
    // field, strict.
    return createEnumLiteralType(enumType.resolveType().getResolvedTypeText(), field, JSTypeSourceFactory.createTypeSource(field, true));
  }

  @NotNull
  public static JSNamespace createNamespace(@Nullable JSQualifiedName name, @NotNull JSContext context, @Nullable PsiElement sourceElement,
                                            boolean isStrict) {
    return createNamespace(name, context, sourceElement, isStrict, false, false);
  }

  /**
   * @param inheritsFunction whether the namespace is (the static side of) a function or a class
   * @param isLocal          whether the name belongs to a function's or a module's scope rather than the global one
   */
  @NotNull
  public static JSNamespace createNamespace(@Nullable JSQualifiedName name, @NotNull JSContext context, @Nullable PsiElement sourceElement,
                                            boolean isStrict, boolean inheritsFunction, boolean isLocal) {
    // With no element, strictness chooses between two fixed sources: EXPLICITLY_DECLARED or EMPTY.
    JSTypeSource source = sourceElement != null ? JSTypeSourceFactory.createTypeSource(sourceElement, isStrict)
                                                : isStrict ? JSTypeSource.EXPLICITLY_DECLARED : JSTypeSource.EMPTY;
    return createNamespace(name, source, JSTypeContext.fromJSContext(context), inheritsFunction, isLocal);
  }

  @NotNull
  public static JSNamespace createNamespace(@Nullable JSQualifiedName name, @NotNull JSTypeSource source, @NotNull JSTypeContext context,
                                            boolean inheritsFunction, boolean isLocal) {
    // A null or empty name gives the top-level namespace. It keeps the local flag and the context,
    // but inheritsFunction is not passed on.
    if (name == null || name.getQualifiedName().isEmpty()) {
      return new JSTopLevelNamespace(source, isLocal, context.toJSContext());
    }
    // Local names get their own type, which carries the name and the function flag.
    if (isLocal) {
      return new JSLocalNamedType(name, source, context, inheritsFunction);
    }
    // Unlike createType, there is no special-name check here, so even a built-in name gives a
    // JSTypeImpl.
    return new JSTypeImpl(name.getQualifiedName(), source, context, inheritsFunction, false);
  }

  @NotNull
  public static JSNamespace copyWithJSContext(@NotNull JSNamespace namespace, @NotNull JSContext context) {
    // The same context returns the namespace itself, not a copy.
    if (namespace.getJSContext() == context) return namespace;
    if (namespace instanceof JSNamedType) return ((JSNamedType)namespace).copyWithJSContext(context);
    if (namespace instanceof JSTopLevelNamespace) {
      return new JSTopLevelNamespace(namespace.getSource(), namespace.isLocal(), context);
    }
    // Any other kind of namespace is returned unchanged, so its context can differ from the one
    // asked for.
    return namespace;
  }

  @Nullable
  public static JSNamespace buildProvidedNamespace(@NotNull com.intellij.lang.javascript.psi.JSNamedElement element, boolean isStrict) {
    return buildProvidedNamespace(element, isStrict, null);
  }

  /**
   * The namespace a declaration provides: the static side of the declared name, local where the declaration is.
   *
   * @param sourceElement the source of the namespace's type; the element itself when null
   */
  @Nullable
  public static JSNamespace buildProvidedNamespace(@NotNull com.intellij.lang.javascript.psi.JSNamedElement element, boolean isStrict, @Nullable PsiElement sourceElement) {
    // Qualified elements give their full qualified name; other elements give their plain name.
    String name = element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : element.getName();
    // An element with no name, or an empty one, provides no namespace.
    if (name == null || name.isEmpty()) return null;
    // An element inside a lexical scope provides a local namespace; otherwise the namespace is
    // global.
    boolean isLocal = JSUseScopeProvider.getLexicalScope(element) != null;
    boolean inheritsFunction = element instanceof JSFunction || element instanceof JSClass;
    // A declaration always provides the static side of its name.
    return createNamespace(JSQualifiedNameImpl.fromQualifiedName(name), JSContext.STATIC, sourceElement != null ? sourceElement : element,
                           isStrict, inheritsFunction, isLocal);
  }
}
