package com.intellij.lang.javascript.nashorn.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;

import org.jetbrains.annotations.NotNull;

/**
 * The parser of Nashorn's JavaScript: ECMAScript 6 with Nashorn's expressions (here-documents,
 * backquoted names, an object literal after a call's arguments).
 */
public class NashornJSParser
  extends ES6Parser<NashornJSExpressionParser, ES6StatementParser<NashornJSParser>, ES6FunctionParser<NashornJSParser>, JSPsiTypeParser<NashornJSParser>> {
  /**
   * Each sub-parser takes this parser, so they are built only after super returns. Only the
   * expression parser differs from ES6's.
   */
  public NashornJSParser(@NotNull DialectOptionHolder dialect, @NotNull PsiBuilder builder) {
    super(dialect, builder);
    myExpressionParser = new NashornJSExpressionParser(this);
    myStatementParser = new ES6StatementParser<>(this);
    myFunctionParser = new ES6FunctionParser<>(this);
    myTypeParser = new JSPsiTypeParser<>(this);
  }
}
