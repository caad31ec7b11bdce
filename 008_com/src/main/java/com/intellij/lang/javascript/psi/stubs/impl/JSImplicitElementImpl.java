package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implicit element made with a builder: a name under an optional namespace, a kind, a type text, properties and
 * the framework's user string, living under the element that provides it.
 */
public class JSImplicitElementImpl extends FakePsiElement implements JSImplicitElement {
  @NotNull protected final String myName;
  @Nullable protected final JSQualifiedName myNamespace;
  @NotNull protected final Type myType;
  @Nullable protected final String myTypeString;
  @Nullable protected final String myUserString;
  @NotNull protected final Set<Property> myProperties;
  protected final boolean myNamespaceExplicitlyDeclared;
  @Nullable protected final PsiElement myProvider;
  @Nullable protected final com.intellij.lang.javascript.psi.types.JSContext myContext;

  public JSImplicitElementImpl(@NotNull Builder builder) {
    myName = builder.myName;
    myNamespace = builder.myNamespace;
    myType = builder.myType;
    myTypeString = builder.myTypeString;
    myUserString = builder.myUserString;
    // The builder's set is taken without copying. setProperties always assigns a fresh set, so
    // reusing a builder after toImplicitElement leaves the properties of elements already built
    // unchanged.
    myProperties = builder.myProperties;
    myNamespaceExplicitlyDeclared = builder.myNamespaceExplicitlyDeclared;
    myProvider = builder.myProvider;
    myContext = builder.myContext;
  }

  /** The side (static or instance) the builder gave, else the implicit elements' own. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.types.JSContext getJSContext() {
    // A null context from the builder means the interface's own default side applies.
    return myContext != null ? myContext : JSImplicitElement.super.getJSContext();
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getQualifiedName() {
    // An empty namespace counts as none. Namespace "" with name "x" gives "x", not ".x"; namespace
    // "a.b" gives "a.b.x".
    return myNamespace == null || myNamespace.getQualifiedName().isEmpty() ? myName : myNamespace.getQualifiedName() + "." + myName;
  }

  @Override
  public JSQualifiedName getNamespace() {
    return myNamespace;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return myNamespaceExplicitlyDeclared;
  }

  @NotNull
  @Override
  public Type getType() {
    return myType;
  }

  @Nullable
  @Override
  public String getTypeString() {
    return myTypeString;
  }

  @Nullable
  @Override
  public String getUserString() {
    return myUserString;
  }

  @Override
  public boolean hasMinorImportance() {
    return myProperties.contains(Property.MinorImportance);
  }

  @Override
  public PsiElement getParent() {
    return myProvider;
  }

  @Override
  public TextRange getTextRange() {
    // Without a provider there is no range, and getTextOffset below gives 0.
    return myProvider != null ? myProvider.getTextRange() : null;
  }

  @Override
  public int getTextOffset() {
    return myProvider != null ? myProvider.getTextOffset() : 0;
  }

  @Override
  public Language getLanguage() {
    // Falls back to JavaScript when there is no provider or it reports no language.
    return myProvider != null && myProvider.getLanguage() != null ? myProvider.getLanguage() : JavascriptLanguage.INSTANCE;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // The element has no source text of its own, so there is nothing to rename in place.
    return null;
  }

  /** The namespace of the qualified name's parent part, static side. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.getJSNamespace(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSImplicitElementImpl that = (JSImplicitElementImpl)o;
    // Compares the qualified name rather than the namespace object, so a null namespace and an
    // empty one are equal when the names match. Properties, type string, context and the
    // explicit-namespace flag take no part.
    return myName.equals(that.myName) && Objects.equals(getQualifiedName(), that.getQualifiedName()) && myType == that.myType &&
           Objects.equals(myProvider, that.myProvider) && Objects.equals(myUserString, that.myUserString);
  }

  @Override
  public int hashCode() {
    // Uses only fields that equals also compares, so equal elements hash alike. Any field added
    // here must also be compared in equals.
    return Objects.hash(getQualifiedName(), myType, myProvider);
  }

  @Override
  public String toString() {
    return "JSImplicitElementImpl:" + getQualifiedName();
  }

  /**
   * Collects the parts of an implicit element.
   */
  public static class Builder {
    @NotNull private final String myName;
    @Nullable private final PsiElement myProvider;
    @Nullable private JSQualifiedName myNamespace;
    /**
     * Defaults when a setter is not called: a Variable with no properties, no namespace and no
     * context.
     */
    @NotNull private Type myType = Type.Variable;
    @Nullable private String myTypeString;
    @Nullable private String myUserString;
    @NotNull private Set<Property> myProperties = EnumSet.noneOf(Property.class);
    private boolean myNamespaceExplicitlyDeclared;
    @Nullable private com.intellij.lang.javascript.psi.types.JSContext myContext;

    public Builder(@NotNull String name, @Nullable PsiElement provider) {
      myName = name;
      myProvider = provider;
    }

    /** The element named by the qualified name: its last component, in the namespace of the rest. */
    public Builder(@NotNull JSQualifiedName qualifiedName, @Nullable PsiElement provider) {
      // The last component becomes the name.
      this(qualifiedName.getName(), provider);
      // The rest of the name becomes the namespace; a later setNamespace call replaces it.
      myNamespace = qualifiedName.getParent();
    }

    public Builder setNamespace(@Nullable JSQualifiedName namespace) {
      myNamespace = namespace;
      return this;
    }

    public Builder setContext(@Nullable com.intellij.lang.javascript.psi.types.JSContext context) {
      myContext = context;
      return this;
    }

    public Builder setType(@NotNull Type type) {
      myType = type;
      return this;
    }

    public Builder setTypeString(@Nullable String typeString) {
      myTypeString = typeString;
      return this;
    }

    public Builder setUserString(@Nullable String userString) {
      myUserString = userString;
      return this;
    }

    public Builder setProperties(Property... properties) {
      // EnumSet.copyOf throws on an empty list, hence the separate empty case. Repeated properties
      // collapse into one.
      myProperties = properties.length == 0 ? EnumSet.noneOf(Property.class) : EnumSet.copyOf(Arrays.asList(properties));
      return this;
    }

    public Builder setNamespaceExplicitlyDeclared(boolean namespaceExplicitlyDeclared) {
      myNamespaceExplicitlyDeclared = namespaceExplicitlyDeclared;
      return this;
    }

    @NotNull
    public JSImplicitElementImpl toImplicitElement() {
      return new JSImplicitElementImpl(this);
    }
  }
}
