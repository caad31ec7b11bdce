/*
 * Stub contract for a JSDoc comment that exposes which tags it carries, its context, browser
 * family, generic parameter names and an optional alias.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocCommentStub extends JSImplicitElementProviderStub<JSDocComment> {
  boolean hasInterfaceTag();

  boolean hasConstructsTag();

  @NotNull
  JSContext getJSContext();

  @NotNull
  JSDocComment.BrowserFamily getBrowserFamily();

  /**
   * Declared non-null, so callers get a list that may be empty but is never null.
   */
  @NotNull
  List<String> getGenericParameters();

  boolean hasNamespaceTag();

  boolean isClassExplicitly();

  boolean hasAbstractTag();

  boolean hasConstTag();

  @Nullable
  String getAlias();
}
