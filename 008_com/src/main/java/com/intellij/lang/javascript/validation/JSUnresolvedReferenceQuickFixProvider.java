package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds fixes for an unresolved reference (frameworks register one; their fixes come after the built-in ones).
 */
public abstract class JSUnresolvedReferenceQuickFixProvider {
  /**
   * Providers register under this name in a plugin descriptor.
   */
  public static final ExtensionPointName<JSUnresolvedReferenceQuickFixProvider> EP_NAME =
    ExtensionPointName.create("JavaScript.unresolvedReferenceQuickFixProvider");

  /**
   * Appends to the given list in place; the fixes already in it stay ahead of the ones added.
   */
  public abstract void addFixes(@NotNull JSReferenceExpression referenceExpression, @NotNull List<LocalQuickFix> fixes);
}
