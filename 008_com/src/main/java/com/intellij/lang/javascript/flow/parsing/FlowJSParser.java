package com.intellij.lang.javascript.flow.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;
import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.DialectOptionHolder;

import org.jetbrains.annotations.NotNull;

/**
 * The parser of Flow: ECMAScript 6 with JSX and Flow's type annotations, type aliases, interfaces and
 * declarations.
 */
public class FlowJSParser extends ES6Parser<ES6ExpressionParser<FlowJSParser>, FlowJSStatementParser, ES6FunctionParser<FlowJSParser>, FlowJSPsiTypeParser> {
  public FlowJSParser(@NotNull DialectOptionHolder dialect, @NotNull PsiBuilder builder) {
    super(dialect, builder);
    // Each sub-parser gets this parser. The statement and type parsers are Flow's own; the
    // expression and function parsers are ES6's.
    myExpressionParser = new ES6ExpressionParser<>(this);
    myStatementParser = new FlowJSStatementParser(this);
    myFunctionParser = new ES6FunctionParser<>(this);
    myTypeParser = new FlowJSPsiTypeParser(this);
  }
}
