// Stand-in for the host IDE's platform: the AST factories registered per language (lang.ast.factory): they make the nodes of that
// language's trees.
package com.intellij.lang;

public final class LanguageASTFactory extends LanguageExtension<ASTFactory> {
  public static final LanguageASTFactory INSTANCE = new LanguageASTFactory();

  private LanguageASTFactory() { super("com.intellij.lang.ast.factory"); }
}
