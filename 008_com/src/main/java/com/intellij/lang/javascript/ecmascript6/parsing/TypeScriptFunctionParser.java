package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The functions of TypeScript: their own element types, overloads without a body, parameter
 * properties ("constructor(private x: T)").
 */
public class TypeScriptFunctionParser extends ES6FunctionParser<TypeScriptParser> {
  /**
   * All are accepted in parsing; isAllowVariableModifier later limits parameters to access
   * modifiers and "readonly" on constructors.
   */
  private static final JSModifiersStructure PARAMETER_MODIFIERS =
    new JSModifiersStructureLeaf(JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PROTECTED_KEYWORD,
                                 JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD);

  public TypeScriptFunctionParser(@NotNull TypeScriptParser parser) {
    super(parser);
  }

  @Override
  protected boolean isBodyOptional() {
    // Overload signatures end without a body.
    return true;
  }

  @Override
  protected void parseParameterModifiers() {
    // A keyword is a modifier only when a parameter start follows it (a name, "{", "[" or "..."),
    // so "(readonly)" is parsed as a parameter named readonly.
    myJavaScriptParser.parseModifiers(PARAMETER_MODIFIERS, false,
                                      b -> isIdentifierToken(b.getTokenType()) || b.getTokenType() == JSTokenTypes.LBRACE ||
                                           b.getTokenType() == JSTokenTypes.LBRACKET || b.getTokenType() == JSTokenTypes.DOT_DOT_DOT);
  }

  @NotNull
  @Override
  public IElementType getFunctionDeclarationElementType() {
    // These element types make the tree hold TypeScript functions, parameters and lists instead of
    // the ES6 ones.
    return JSStubElementTypes.TYPESCRIPT_FUNCTION;
  }

  @NotNull
  @Override
  public IElementType getFunctionExpressionElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION;
  }

  @NotNull
  @Override
  public IElementType getFunctionPropertyElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY;
  }

  @NotNull
  @Override
  protected IElementType getParameterElementType() {
    return TypeScriptElementTypes.TYPESCRIPT_PARAMETER;
  }

  @NotNull
  @Override
  protected IElementType getParameterListElementType() {
    return TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST;
  }
}
