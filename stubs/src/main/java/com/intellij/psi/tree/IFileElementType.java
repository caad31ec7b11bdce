// Stand-in for the host IDE's platform: the type of a file's root node: parsing the whole text with the language's parser definition.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;

public class IFileElementType extends IElementType {
  public IFileElementType(Language language) { this("FILE", language); }

  public IFileElementType(String debugName, Language language) { super(debugName, language); }

  /** Parses the file's text (the type may look at the file, say for its dialect); by default as parseContents(project, text). */
  public ASTNode parseContents(com.intellij.psi.PsiFile file, CharSequence text) {
    return parseContents(file.getManager() == null ? null : file.getProject(), text);
  }

  /** Lexes and parses the text through the builder; the result is the file's root node. */
  public ASTNode parseContents(Project project, CharSequence text) {
    Language language = getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition registered for " + language);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(project), text);
    return definition.createParser(project).parse(this, builder);
  }
}
