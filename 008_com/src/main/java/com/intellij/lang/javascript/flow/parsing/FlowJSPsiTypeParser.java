package com.intellij.lang.javascript.flow.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptPsiTypeParser;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Flow's types: those TypeScript writes the same way, and the maybe type "?T", exact object types
 * "{| a: T |}" and the existential type "*".
 */
public class FlowJSPsiTypeParser extends TypeScriptPsiTypeParser<FlowJSParser> {
  protected FlowJSPsiTypeParser(@NotNull FlowJSParser parser) {
    super(parser);
  }

  @Override
  protected boolean parseUnionOrIntersectionComponent(boolean functionTypeAllowed) {
    // "?T" wraps what follows in NULLABLE_TYPE, e.g. "?string". The recursion lets "??T" nest two
    // of them.
    if (builder.getTokenType() == JSTokenTypes.QUEST) {
      PsiBuilder.Marker maybe = builder.mark();
      builder.advanceLexer();
      boolean result = parseUnionOrIntersectionComponent(functionTypeAllowed);
      maybe.done(FlowJSElementTypes.NULLABLE_TYPE);
      return result;
    }
    if (builder.getTokenType() == JSTokenTypes.LBRACE_OR) {
      // "{|" opens an exact object type, which must end with "|}".
      return parseObjectType(JSTokenTypes.OR_RBRACE, "javascript.parser.message.missing.rbrace");
    }
    if (builder.getTokenType() == JSTokenTypes.MULT) {
      // "*" alone makes one SINGLE_TYPE element.
      PsiBuilder.Marker existential = builder.mark();
      builder.advanceLexer();
      existential.done(TypeScriptElementTypes.SINGLE_TYPE);
      return true;
    }
    return super.parseUnionOrIntersectionComponent(functionTypeAllowed);
  }

  @Override
  protected boolean allowLastCommaInTupleType() {
    // Tuple types may end with a comma, e.g. "[number, string,]".
    return true;
  }
}
