package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that the code defines without writing it as a declaration, known by its qualified name.
 */
public interface JSImplicitElement extends com.intellij.lang.javascript.psi.JSPsiElementBase {
  /** Whether the implicit element stands for a constant (a value that may not be assigned again). */
  default boolean isConst() {
    return false;
  }

  /**
   * What kind of declaration the element stands for.
   */
  enum Type {
    Class, Function, Property, Variable, Namespace, Tag, Interface;

    /** Whether the element's name can qualify other names (a class or a namespace). */
    public boolean providesNamespace() {
      // Only Class and Namespace qualify names; Interface, Function and the rest return false.
      return this == Class || this == Namespace;
    }
  }

  /**
   * Properties an implicit element may have.
   */
  enum Property {
    /** A declaration that loses to any other declaration of the same name. */
    MinorImportance
  }

  String getQualifiedName();

  @NotNull
  default Type getType() {
    // Defaults to Variable. An implementation that stands for a class or namespace must override
    // this, or providesNamespace reports false for it.
    return Type.Variable;
  }

  /** The text of the element's type, when it was given one (a JSDoc type); null otherwise. */
  @Nullable
  default String getTypeString() {
    return null;
  }

  /** A string of the framework that made the element ("gcl" for Closure's provides); null for none. */
  @Nullable
  default String getUserString() {
    return null;
  }

  /** The namespace the element's name is under, or null. */
  @Nullable
  default com.intellij.lang.javascript.psi.JSQualifiedName getNamespace() {
    return null;
  }

  /** Whether the namespace was written at the declaration (not taken from its place). */
  default boolean isNamespaceExplicitlyDeclared() {
    return false;
  }

  /**
   * False by default; Property.MinorImportance has no effect here unless an implementation
   * overrides this.
   */
  default boolean hasMinorImportance() {
    return false;
  }
}
