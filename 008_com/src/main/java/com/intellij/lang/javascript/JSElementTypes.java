package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6DecoratorImpl;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSSuperExpressionImpl;
import com.intellij.lang.javascript.psi.impl.*;
import com.intellij.lang.javascript.types.JSCaseClauseElementType;
import com.intellij.lang.javascript.types.JSCompositeBlockStatementElementType;
import com.intellij.lang.javascript.types.JSDestructuringElementElementType;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.lang.javascript.types.JSXmlLiteralElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The node types of JavaScript's statements, expressions and other parts (the declarations with
 * stubs are in JSStubElementTypes), and the sets of them the code on the tree reads.
 */
public interface JSElementTypes extends JSStubElementTypes {
  /**
   * Each type builds its node with the Impl constructor given. Blocks, case clauses and
   * destructuring elements use element type subclasses of their own.
   */
  IElementType EXPRESSION_STATEMENT = new JSElementType("EXPRESSION_STATEMENT", JSExpressionStatementImpl::new);
  IElementType BLOCK_STATEMENT = new JSCompositeBlockStatementElementType("BLOCK_STATEMENT", JSBlockStatementImpl::new);
  IElementType IF_STATEMENT = new JSElementType("IF_STATEMENT", JSIfStatementImpl::new);
  IElementType FOR_STATEMENT = new JSElementType("FOR_STATEMENT", JSForStatementImpl::new);
  IElementType FOR_IN_STATEMENT = new JSElementType("FOR_IN_STATEMENT", JSForInStatementImpl::new);
  IElementType WHILE_STATEMENT = new JSElementType("WHILE_STATEMENT", JSWhileStatementImpl::new);
  IElementType DOWHILE_STATEMENT = new JSElementType("DOWHILE_STATEMENT", JSDoWhileStatementImpl::new);
  IElementType BREAK_STATEMENT = new JSElementType("BREAK_STATEMENT", JSBreakStatementImpl::new);
  IElementType CONTINUE_STATEMENT = new JSElementType("CONTINUE_STATEMENT", JSContinueStatementImpl::new);
  IElementType THROW_STATEMENT = new JSElementType("THROW_STATEMENT", JSThrowStatementImpl::new);
  IElementType TRY_STATEMENT = new JSElementType("TRY_STATEMENT", JSTryStatementImpl::new);
  IElementType CATCH_BLOCK = new JSElementType("CATCH_BLOCK", JSCatchBlockImpl::new);
  IElementType SWITCH_STATEMENT = new JSElementType("SWITCH_STATEMENT", JSSwitchStatementImpl::new);
  IElementType CASE_CLAUSE = new JSCaseClauseElementType("CASE_CLAUSE", JSCaseClauseImpl::new);
  IElementType LABELED_STATEMENT = new JSElementType("LABELED_STATEMENT", JSLabeledStatementImpl::new);
  IElementType EMPTY_STATEMENT = new JSElementType("EMPTY_STATEMENT", JSEmptyStatementImpl::new);
  IElementType WITH_STATEMENT = new JSElementType("WITH_STATEMENT", JSWithStatementImpl::new);
  IElementType DEBUGGER_STATEMENT = new JSElementType("DEBUGGER_STATEMENT", JSDebuggerStatementImpl::new);
  /**
   * A let statement gets the generic JSStatementImpl, so only this type tells it apart.
   */
  IElementType LET_STATEMENT = new JSElementType("LET_STATEMENT", JSStatementImpl::new);
  IElementType FIELD_STATEMENT = new JSElementType("FIELD_STATEMENT", com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl::new);
  IElementType DESTRUCTURING_ELEMENT = new JSDestructuringElementElementType("DESTRUCTURING_ELEMENT", JSDestructuringElementImpl::new);

  /**
   * Expressions use JSExpressionElementType, except the XML literal types, which have their own.
   */
  IElementType REFERENCE_EXPRESSION = new JSExpressionElementType("REFERENCE_EXPRESSION", JSReferenceExpressionImpl::new);
  IElementType REFERENCE_LIST_MEMBER = new JSElementType("REFERENCE_LIST_MEMBER", com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListMemberImpl::new);
  IElementType INDEXED_PROPERTY_ACCESS_EXPRESSION =
    new JSExpressionElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION", JSIndexedPropertyAccessExpressionImpl::new);
  IElementType NEW_EXPRESSION = new JSExpressionElementType("NEW_EXPRESSION", JSNewExpressionImpl::new);
  IElementType ARGUMENT_LIST = new JSElementType("ARGUMENT_LIST", JSArgumentListImpl::new);
  IElementType ARRAY_LITERAL_EXPRESSION = new JSExpressionElementType("ARRAY_LITERAL_EXPRESSION", JSArrayLiteralExpressionImpl::new);
  IElementType PARENTHESIZED_EXPRESSION = new JSExpressionElementType("PARENTHESIZED_EXPRESSION", JSParenthesizedExpressionImpl::new);
  IElementType BINARY_EXPRESSION = new JSExpressionElementType("BINARY_EXPRESSION", JSBinaryExpressionImpl::new);
  IElementType CONDITIONAL_EXPRESSION = new JSExpressionElementType("CONDITIONAL_EXPRESSION", JSConditionalExpressionImpl::new);
  IElementType PREFIX_EXPRESSION = new JSExpressionElementType("PREFIX_EXPRESSION", JSPrefixExpressionImpl::new);
  IElementType POSTFIX_EXPRESSION = new JSExpressionElementType("POSTFIX_EXPRESSION", JSPostfixExpressionImpl::new);
  IElementType COMMA_EXPRESSION = new JSExpressionElementType("COMMA_EXPRESSION", JSCommaExpressionImpl::new);
  IElementType THIS_EXPRESSION = new JSExpressionElementType("THIS_EXPRESSION", com.intellij.lang.javascript.psi.impl.JSThisExpressionImpl::new);
  IElementType SUPER_EXPRESSION = new JSExpressionElementType("SUPER_EXPRESSION", JSSuperExpressionImpl::new);
  IElementType YIELD_EXPRESSION = new JSExpressionElementType("YIELD_EXPRESSION", JSYieldExpressionImpl::new);
  IElementType SPREAD_EXPRESSION = new JSExpressionElementType("SPREAD_EXPRESSION", JSSpreadExpressionImpl::new);
  IElementType TAGGED_TEMPLATE_EXPRESSION = new JSExpressionElementType("TAGGED_TEMPLATE_EXPRESSION", com.intellij.lang.javascript.psi.ecma6.impl.ES6TaggedTemplateExpressionImpl::new);
  /**
   * TYPE_AS, EMPTY and THROW expressions share JSExpressionImpl, so only the element type tells
   * them apart.
   */
  IElementType TYPE_AS_EXPRESSION = new JSExpressionElementType("TYPE_AS_EXPRESSION", JSExpressionImpl::new);
  IElementType EMPTY_EXPRESSION = new JSExpressionElementType("EMPTY_EXPRESSION", JSExpressionImpl::new);
  IElementType THROW_EXPRESSION = new JSExpressionElementType("THROW_EXPRESSION", JSExpressionImpl::new);
  IElementType EMBEDDED_EXPRESSION = new JSExpressionElementType("EMBEDDED_EXPRESSION", JSEmbeddedExpressionImpl::new);
  IElementType XML_LITERAL_EXPRESSION = new JSXmlLiteralElementType("XML_LITERAL_EXPRESSION", JSXmlLiteralExpressionImpl::new);
  IElementType JSX_XML_LITERAL_EXPRESSION = new JSXmlLiteralElementType("JSX_XML_LITERAL_EXPRESSION", com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl::new);
  /**
   * This factory ignores the type it is given.
   */
  IElementType XML_ATTRIBUTE = new JSXmlLiteralElementType("XML_ATTRIBUTE", type -> new JSXmlAttributeImpl());
  /**
   * Shares JSArgumentListImpl with ARGUMENT_LIST, so only the element type tells a filter query
   * from a call.
   */
  IElementType E4X_FILTER_QUERY_ARGUMENT_LIST = new JSElementType("E4X_FILTER_QUERY_ARGUMENT_LIST", JSArgumentListImpl::new);
  IElementType ES6_DECORATOR = new JSElementType("ES6_DECORATOR", ES6DecoratorImpl::new);
  IElementType PARAMETER_LIST = new JSElementType("PARAMETER_LIST", JSParameterListImpl::new);
  IElementType DESTRUCTURING_OBJECT = new JSElementType("DESTRUCTURING_OBJECT", JSDestructuringObjectImpl::new);
  IElementType DESTRUCTURING_ARRAY = new JSElementType("DESTRUCTURING_ARRAY", JSDestructuringArrayImpl::new);
  /**
   * No factory, so these two become plain JSElementImpl nodes.
   */
  IElementType DOT_SHARP = new JSElementType("DOT_SHARP");
  IElementType GENERIC_SIGNATURE = new JSElementType("GENERIC_SIGNATURE");

  /**
   * Each language has a plain and a _MODULE embedded content type, and each pair carries its own
   * language.
   */
  IElementType EMBEDDED_CONTENT = new JSEmbeddedContentElementType("EMBEDDED_CONTENT", JavascriptLanguage.INSTANCE);
  IElementType EMBEDDED_CONTENT_MODULE = new JSEmbeddedContentElementType("EMBEDDED_CONTENT_MODULE", JavascriptLanguage.INSTANCE);
  IElementType ES6_EMBEDDED_CONTENT = new JSEmbeddedContentElementType("ES6_EMBEDDED_CONTENT", JavaScriptSupportLoader.ECMA_SCRIPT_6);
  IElementType ES6_EMBEDDED_CONTENT_MODULE = new JSEmbeddedContentElementType("ES6_EMBEDDED_CONTENT_MODULE", JavaScriptSupportLoader.ECMA_SCRIPT_6);
  IElementType JSX_EMBEDDED_CONTENT = new JSEmbeddedContentElementType("JSX_EMBEDDED_CONTENT", JavaScriptSupportLoader.JSX_HARMONY);
  IElementType JSX_EMBEDDED_CONTENT_MODULE = new JSEmbeddedContentElementType("JSX_EMBEDDED_CONTENT_MODULE", JavaScriptSupportLoader.JSX_HARMONY);
  IElementType TS_EMBEDDED_CONTENT = new JSEmbeddedContentElementType("TS_EMBEDDED_CONTENT", JavaScriptSupportLoader.TYPESCRIPT);
  IElementType TS_EMBEDDED_CONTENT_MODULE = new JSEmbeddedContentElementType("TS_EMBEDDED_CONTENT_MODULE", JavaScriptSupportLoader.TYPESCRIPT);
  IElementType TSX_EMBEDDED_CONTENT = new JSEmbeddedContentElementType("TSX_EMBEDDED_CONTENT", JavaScriptSupportLoader.TYPESCRIPT_JSX);
  IElementType TSX_EMBEDDED_CONTENT_MODULE = new JSEmbeddedContentElementType("TSX_EMBEDDED_CONTENT_MODULE", JavaScriptSupportLoader.TYPESCRIPT_JSX);

  /**
   * Each set pairs the JavaScript and TypeScript types, so a check on the set covers both
   * dialects.
   */
  TokenSet FUNCTION_DECLARATIONS = TokenSet.create(FUNCTION_DECLARATION, TYPESCRIPT_FUNCTION);
  TokenSet FUNCTION_EXPRESSIONS = TokenSet.create(FUNCTION_EXPRESSION, TYPESCRIPT_FUNCTION_EXPRESSION);
  /**
   * Interface fields are initialised in text order, so the sets combined here must be declared
   * above it.
   */
  TokenSet FUNCTIONS = TokenSet.orSet(FUNCTION_DECLARATIONS, FUNCTION_EXPRESSIONS, TokenSet.create(FUNCTION_PROPERTY, TYPESCRIPT_FUNCTION_PROPERTY));
  /** The expressions whose types are not expression types (functions, classes, element literals). */
  TokenSet EXPRESSIONS = TokenSet.orSet(FUNCTION_EXPRESSIONS, TokenSet.create(CLASS_EXPRESSION, TYPESCRIPT_CLASS_EXPRESSION, XML_LITERAL_EXPRESSION,
                                                                             JSX_XML_LITERAL_EXPRESSION, ASSIGNMENT_EXPRESSION, TypeScriptElementTypes.CAST_EXPRESSION,
                                                                             TypeScriptElementTypes.NOT_NULL_EXPRESSION,
                                                                             JSStubElementTypes.OBJECT_LITERAL_EXPRESSION));
  /**
   * Class field statements count as var statements.
   */
  TokenSet VAR_STATEMENTS = TokenSet.create(VAR_STATEMENT, FIELD_STATEMENT);
  TokenSet BODY_VARIABLES = TokenSet.create(VARIABLE, TYPESCRIPT_VARIABLE, FIELD, TYPESCRIPT_FIELD);
  TokenSet PARAMETER_LISTS = TokenSet.create(PARAMETER_LIST, TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST);
  TokenSet DESTRUCTURING_CONTAINERS = TokenSet.create(DESTRUCTURING_OBJECT, DESTRUCTURING_ARRAY);
  TokenSet EXTENDS_LISTS = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST);
  /**
   * This is EXTENDS_LISTS plus IMPLEMENTS_LIST. When an extends list type is added to one, add it
   * to the other too.
   */
  TokenSet EXTENDS_IMPLEMENTS_LISTS = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST, IMPLEMENTS_LIST);
}
