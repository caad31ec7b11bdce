// Stand-in for the host IDE's platform: the type of a node the builder keeps as text (a collapsed marker) and that is parsed when its
// children are first asked for: the language's parser is called with this type as the root.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) { super(debugName, language); }

  /** The first of the children parsed from the node's text. */
  public ASTNode parseContents(ASTNode chameleon) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    if (definition == null) throw new IllegalStateException("No parser definition registered for " + getLanguage());
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), chameleon.getChars());
    return definition.createParser(null).parse(this, builder).getFirstChildNode();
  }

  /** The node of a collapsed marker of this type holding the text; null for the plain lazy node. */
  public ASTNode createNode(CharSequence text) { return null; }
}
