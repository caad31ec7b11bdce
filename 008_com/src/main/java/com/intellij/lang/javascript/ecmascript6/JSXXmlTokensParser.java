/*
 * Parser for XML-like tokens in JSX that reuses JSXmlTokensParser and changes only the element
 * type given to XML literal expressions; the second constructor also passes an embedded JSX
 * element type to the base parser.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.parsing.JSXmlTokensParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class JSXXmlTokensParser extends JSXmlTokensParser {

  public JSXXmlTokensParser(@NotNull PsiBuilder builder) {
    super(builder);
  }

  public JSXXmlTokensParser(PsiBuilder builder,
                            @NotNull IElementType embeddedJsxElementType) {
    super(builder, embeddedJsxElementType);
  }

  @Override
  @NotNull
  protected IElementType getXmlLiteralExpression() {
    return JSElementTypes.JSX_XML_LITERAL_EXPRESSION;
  }
}
