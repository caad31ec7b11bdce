// Stand-in for the IDE's Python plug-in: the Python parser with a parsing context, which a subclass may make its own (a console's
// statements, say); the statements go through the context's statement parser.
package com.jetbrains.python.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.psi.LanguageLevel;

public class PyParser implements PsiParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    // Always the default level here; the plug-in's parser uses the level set on it.
    ParsingContext context = createParsingContext(builder, LanguageLevel.getDefault(), null);
    PythonParser parser = new PythonParser();
    parser.myContext = context;
    context.myParser = parser;
    return parser.parse(root, builder);
  }

  protected ParsingContext createParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag) {
    return new ParsingContext(builder, languageLevel, futureFlag);
  }
}
