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
  /** The language a chameleon's text (and a builder parsing it) is in, when it is not the type's. */
  public static final com.intellij.openapi.util.Key<Language> LANGUAGE_KEY = com.intellij.openapi.util.Key.create("ILazyParseableElementType.language");

  public ILazyParseableElementType(String debugName, Language language) { super(debugName, language); }

  /** The first of the children parsed from the node's text. */
  public ASTNode parseContents(ASTNode chameleon) {
    return doParseContents(chameleon, chameleon.getPsi());
  }

  /** Parses the chameleon's text with the parser of the language for the element; the first node parsed. */
  protected ASTNode doParseContents(ASTNode chameleon, com.intellij.psi.PsiElement psi) {
    Language language = getLanguageForParser(psi);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition registered for " + language);
    com.intellij.openapi.project.Project project = psi == null || !psi.isValid() || psi.getContainingFile() == null ? null : psi.getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, definition.createLexer(project), language, chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }

  /** The language whose parser parses the chameleon: the one set on it, else the type's. */
  protected Language getLanguageForParser(com.intellij.psi.PsiElement psi) {
    Language language = psi == null ? null : LANGUAGE_KEY.get(psi);
    return language != null ? language : getLanguage();
  }

  /** The node of a collapsed marker of this type holding the text; null for the plain lazy node. */
  public ASTNode createNode(CharSequence text) { return null; }
}
