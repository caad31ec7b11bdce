// Stand-in for the host IDE's platform: base of a language's file element.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;

public abstract class PsiFileBase extends PsiFileImpl {
  private final Language myLanguage;
  private final ParserDefinition myParserDefinition;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    super(viewProvider);
    myLanguage = language;
    myParserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (myParserDefinition == null) throw new IllegalStateException("No parser definition registered for " + language);
    init(myParserDefinition.getFileNodeType(), myParserDefinition.getFileNodeType());
  }

  @Override
  public final Language getLanguage() { return myLanguage; }
}
