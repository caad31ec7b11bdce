package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type that stands for a namespace: a qualified name together with its source, scope and side.
 */
public interface JSNamespace extends JSType {
  /** The namespace's dotted name (empty for the top level). */
  @NotNull
  JSQualifiedName getQualifiedName();

  /** Whether the namespace comes from a source that fixes it (written code, a doc comment), not from a guess. */
  default boolean isSourceStrict() {
    // The strictness is taken from the type's source.
    return getSource().isStrict();
  }

  /** Whether the name is local to a scope (a function's or a module's) rather than global. */
  default boolean isLocal() {
    // The defaults describe a global name on the instance side that is not a declaration. A local
    // kind overrides isLocal and getLocalScope together.
    return false;
  }

  /** The scope a local name belongs to; null for a global one. */
  @Nullable
  default PsiElement getLocalScope() {
    return null;
  }

  /** Whether the namespace stands for the static side (the class or function itself) or for instances. */
  @NotNull
  default JSContext getJSContext() {
    return JSContext.INSTANCE;
  }

  /** Whether the type is the declaration of its name (an explicit type, not a namespace made up from code). */
  default boolean isDeclaration() {
    return false;
  }

  /** Whether the namespace's values are functions (a class's or a function's static side). */
  default boolean inheritsFunction() {
    return false;
  }
}
