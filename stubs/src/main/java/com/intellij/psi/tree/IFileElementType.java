// Stand-in for the host IDE's platform: the type of a file's root node: parsing the whole text with the language's parser definition.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(Language language) { this("FILE", language); }

  public IFileElementType(String debugName, Language language) { super(debugName, language); }

  /** Parses the file's text (the type may look at the file, say for its dialect): the root node holding the file's tree. */
  public ASTNode parseContents(com.intellij.psi.PsiFile file, CharSequence text) {
    com.intellij.psi.impl.source.tree.FileElement chameleon = new com.intellij.psi.impl.source.tree.FileElement(this, text) {
      @Override public CharSequence getChars() { return getFirstChildNode() == null ? text : super.getChars(); }
    };
    chameleon.setPsi(file);
    ASTNode parsed = doParseContents(chameleon, file);
    if (parsed instanceof com.intellij.psi.impl.source.tree.FileElement || parsed == null) return parsed;
    com.intellij.psi.impl.source.tree.FileElement root = new com.intellij.psi.impl.source.tree.FileElement(this, null);
    for (ASTNode child = parsed; child != null; ) {
      ASTNode next = child.getTreeNext();
      root.rawAddChild((com.intellij.psi.impl.source.tree.TreeElement)child, null);
      child = next;
    }
    return root;
  }

  /** By default the whole text is parsed as parseContents(project, text) does; the root node. */
  @Override
  protected ASTNode doParseContents(ASTNode chameleon, com.intellij.psi.PsiElement psi) {
    com.intellij.psi.PsiFile file = psi instanceof com.intellij.psi.PsiFile ? (com.intellij.psi.PsiFile)psi : null;
    return parseContents(file == null || file.getManager() == null ? null : file.getProject(), chameleon.getChars());
  }

  /** A builder holding the chameleon's text parsed by the language's parser (the root marker done). */
  public PsiBuilder parseLight(ASTNode chameleon) {
    throw new UnsupportedOperationException(getClass().getName() + " does not parse light");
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
