package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocParser;
import com.intellij.lang.javascript.psi.jsdoc.impl._JSDocLexer;
import com.intellij.lexer.FlexAdapter;
import com.intellij.psi.tree.ILazyParseableElementType;

/**
 * The type of a doc comment: the JavaScript lexer gives it as one token, a comment, whose text is parsed into its tags when they
 * are first asked for.
 */
public class JSDocCommentElementType extends ILazyParseableElementType {
  public JSDocCommentElementType() {
    super("DOC_COMMENT", JavascriptLanguage.INSTANCE);
  }

  @Override
  public ASTNode createNode(CharSequence text) {
    return new JSDocCommentImpl(this, text);
  }

  @Override
  public ASTNode parseContents(ASTNode chameleon) {
    // The doc lexer, not the JavaScript one, splits the comment's text. The JavaScript parser
    // definition only serves to create the builder.
    PsiBuilder builder = PsiBuilderFactory.getInstance()
      .createBuilder(new JavascriptParserDefinition(), new FlexAdapter(new _JSDocLexer()), chameleon.getChars());
    // The parser wraps its result in a node of this type. Its first child is the parsed content
    // that takes the place of the chameleon's text.
    return new JSDocParser().parse(this, builder).getFirstChildNode();
  }
}
