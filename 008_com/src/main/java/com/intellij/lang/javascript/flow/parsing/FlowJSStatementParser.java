package com.intellij.lang.javascript.flow.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Flow's declarations: "type A = T", "opaque type A = T", "interface A {...}", and the declarations of
 * library definitions ("declare var", "declare function", "declare class", "declare module", "declare
 * type", "declare export ...").
 */
public class FlowJSStatementParser extends ES6StatementParser<FlowJSParser> {
  public FlowJSStatementParser(@NotNull FlowJSParser parser) {
    super(parser);
  }

  @Override
  protected boolean parseDialectSpecificSourceElements() {
    // Flow's own declarations are tried before "declare" and before the ES6 statements.
    if (isFlowDeclarationStart()) {
      parseDeclarationAfterModifiers(builder.mark());
      return true;
    }
    if (builder.getTokenType() == JSTokenTypes.DECLARE_KEYWORD && isContextualDeclarationStart()) {
      PsiBuilder.Marker declaration = builder.mark();
      // The attribute list covers "declare", plus "export" and "default" when present. For
      // example, "declare export default class A {}" gets the list "declare export default".
      PsiBuilder.Marker list = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.DEFAULT_KEYWORD) builder.advanceLexer();
      }
      list.done(JSStubElementTypes.ATTRIBUTE_LIST);
      parseDeclaredElement(declaration);
      return true;
    }
    return super.parseDialectSpecificSourceElements();
  }

  private boolean isFlowDeclarationStart() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.TYPE_KEYWORD || type == JSTokenTypes.INTERFACE_KEYWORD) {
      // "type" and "interface" start a declaration only when a name follows, e.g. "type A = T" but
      // not "type = 1".
      return isContextualDeclarationStart() && isIdentifierToken(builder.lookAhead(1));
    }
    // "opaque" counts only when directly followed by "type".
    return type == JSTokenTypes.OPAQUE_KEYWORD && builder.lookAhead(1) == JSTokenTypes.TYPE_KEYWORD;
  }

  @Override
  protected void parseDeclarationAfterModifiers(@NotNull PsiBuilder.Marker declaration) {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.OPAQUE_KEYWORD) {
      builder.advanceLexer();
      parseTypeAliasDeclaration(declaration);
    }
    else if (type == JSTokenTypes.TYPE_KEYWORD && builder.lookAhead(1) != JSTokenTypes.LBRACE) {
      parseTypeAliasDeclaration(declaration);
    }
    else if (type == JSTokenTypes.INTERFACE_KEYWORD) {
      parseInterfaceDeclaration(declaration);
    }
    else {
      super.parseDeclarationAfterModifiers(declaration);
    }
  }

  /** What follows "declare": a variable, function signature, class, module, type or interface. */
  private void parseDeclaredElement(PsiBuilder.Marker declaration) {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.FUNCTION_KEYWORD) {
      builder.advanceLexer();
      // A missing name is reported, but parsing goes on with the type parameters and parameters.
      if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
      else builder.error(JSBundle.message("javascript.parser.message.expected.function.name"));
      myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
      myJavaScriptParser.getFunctionParser().parseParameterList(false);
      myJavaScriptParser.getTypeParser().tryParseType();
      forceCheckForSemicolon();
      declaration.done(FlowJSElementTypes.FUNCTION_SIGNATURE);
    }
    else if (type == JSTokenTypes.CLASS_KEYWORD) {
      builder.advanceLexer();
      // The class name is optional here, and no error is reported when it is missing.
      if (isIdentifierToken(builder.getTokenType())) builder.advanceLexer();
      myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
      // Takes any run of "extends", "implements" and "," in any order, each followed by a type,
      // e.g. "extends A implements B, C".
      while (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD || builder.getTokenType() == JSTokenTypes.IMPLEMENTS_KEYWORD ||
             builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
        myJavaScriptParser.getTypeParser().parseType();
      }
      // The class body is parsed as an object type.
      myJavaScriptParser.getTypeParser().parseObjectType();
      declaration.done(JSStubElementTypes.CLASS);
    }
    else if (type == JSTokenTypes.MODULE_KEYWORD) {
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.DOT) { // declare module.exports: T
        builder.advanceLexer();
        if (isIdentifierName(builder.getTokenType())) builder.advanceLexer();
        myJavaScriptParser.getTypeParser().tryParseType();
        forceCheckForSemicolon();
      }
      else {
        // The module name may be a string, e.g. declare module "m" {...}, or an identifier. When
        // it is missing, the error is reported and the block is still parsed.
        if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType()) || isIdentifierToken(builder.getTokenType())) {
          builder.advanceLexer();
        }
        else {
          builder.error(JSBundle.message("javascript.parser.message.expected.name"));
        }
        parseBlock();
      }
      declaration.done(FlowJSElementTypes.MODULE);
    }
    else if (type == JSTokenTypes.VAR_KEYWORD || type == JSTokenTypes.LET_KEYWORD || type == JSTokenTypes.CONST_KEYWORD) {
      // var, let and const get the whole declaration marker, attribute list included.
      parseVarStatement(declaration, false);
    }
    else {
      // type, interface and opaque type go through the override above, and anything else falls to
      // ES6.
      parseDeclarationAfterModifiers(declaration);
    }
  }
}
