package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.DialectOptionHolder;

import org.jetbrains.annotations.NotNull;

/**
 * The parser of TypeScript (and of TypeScript with JSX): ECMAScript 6 with types, interfaces, enums,
 * namespaces, declarations and the members' modifiers.
 */
public class TypeScriptParser
  extends ES6Parser<TypeScriptExpressionParser, TypeScriptStatementParser, TypeScriptFunctionParser, TypeScriptPsiTypeParser<TypeScriptParser>> {

  public TypeScriptParser(@NotNull DialectOptionHolder dialect, @NotNull PsiBuilder builder) {
    // Each sub-parser is bound to this parser and reaches the others through it, as the expression
    // parser does with getTypeParser.
    super(dialect, builder);
    myExpressionParser = new TypeScriptExpressionParser(this);
    myStatementParser = new TypeScriptStatementParser(this);
    myFunctionParser = new TypeScriptFunctionParser(this);
    myTypeParser = new TypeScriptPsiTypeParser<>(this);
  }
}
