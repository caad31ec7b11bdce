package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The texts documentation shows of a symbol.
 */
public final class JSDocumentationBuilder {
  private JSDocumentationBuilder() {
  }

  /** The name documentation shows: the element's name, else its computed name in brackets ("[key]"); empty when it has neither. */
  @NotNull
  public static String getNameForDocumentation(@NotNull JSNamedElement element) {
    // The true flag asks for the computed name as well. A null result becomes the empty string.
    return StringUtil.notNullize(JSPsiImplUtils.getNameOrComputedPropertyName(element, true));
  }
}
