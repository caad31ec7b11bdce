package com.intellij.lang.javascript.names;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets a framework name the file of a renamed element its own way (the first suggester that gives a name wins; else the code
 * style's file name style applies).
 */
public interface JSNamesSuggester {
  /**
   * Implementations register under this id; the id in a plugin's declaration must match it
   * exactly.
   */
  ExtensionPointName<JSNamesSuggester> EP_NAME = ExtensionPointName.create("JavaScript.namesSuggester");

  /** The file name (without extension) for the element renamed to the new name, or null to leave it to the others. */
  @Nullable
  String suggestFileName(@NotNull JSNamedElement element, @NotNull String newElementName);
}
