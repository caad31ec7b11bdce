// Stand-in for the host IDE's CSS plug-in: the type of a style sheet parsed on its own inside another text (a style attribute, an
// injected fragment); each style sheet language has one. This stand-in keeps only its name and language.
package com.intellij.psi.css.impl.util;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public class CssStylesheetLazyElementType extends IElementType {
  public CssStylesheetLazyElementType(String debugName, Language language) { super(debugName, language); }
}
