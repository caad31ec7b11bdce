/*
 * Builds shared TokenSet constants once, when the class is initialized, grouping element and token
 * types of the JavaScript family: plain JavaScript, ECMAScript 6, TypeScript, Flow, Nashorn and
 * ActionScript. Private builder methods either pick types by their Java class through
 * TokenSet.forAllMatching or list fixed types. The public fields combine these with orSet, and
 * several fields reuse fields declared earlier. Because the fields are static and read one
 * another, their declaration order is their initialization order, so each field must stay below
 * every field it reads.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.actionscript.ActionScriptElementTypes;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.nashorn.NashornJSElementTypes;
import com.intellij.lang.javascript.types.JSCaseClauseElementType;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.lang.javascript.types.JSCompositeBlockStatementElementType;
import com.intellij.lang.javascript.types.JSDestructuringElementElementType;
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.lang.javascript.types.JSFunctionPropertyElementType;
import com.intellij.lang.javascript.types.JSParameterElementType;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class JSExtendedLanguagesTokenSetProvider {

  /**
   * Selects destructuring elements and destructuring parameters by their element-type class.
   * TokenSet.forAllMatching tests only the types registered when it runs, so a matching type
   * created later is not in the set.
   */
  private static TokenSet getDestructuringElementsTokenSet() {
    return TokenSet
      .forAllMatching(t -> t instanceof JSDestructuringElementElementType || t instanceof JSDestructuringParameterElementType);
  }

  private static TokenSet getExpressionsTokenSet() {
    // Unites the types whose class is JSExpressionElementType with the fixed
    // JSElementTypes.EXPRESSIONS set, so expressions of either kind are included.
    return TokenSet.orSet(TokenSet.forAllMatching(t -> t instanceof JSExpressionElementType), JSElementTypes.EXPRESSIONS);
  }


  private static TokenSet getPropertyTokenSet() {
    // Plain properties and function-valued properties both count as properties.
    return TokenSet.forAllMatching(type -> type instanceof JSPropertyElementType || type instanceof JSFunctionPropertyElementType);
  }

  private static TokenSet getClassTokenSet() {
    // TypeScript interfaces and enums are added by identity next to every type derived from
    // JSClassElementTypeBase, so they count as classes wherever CLASSES or OUR_STUBBED_FILTER is
    // used.
    return TokenSet.forAllMatching(
      type -> type instanceof JSClassElementTypeBase
              || type == JSStubElementTypes.TYPESCRIPT_INTERFACE
              || type == JSStubElementTypes.TYPESCRIPT_ENUM
    );
  }

  private static TokenSet getCaseClauseTokenSet() {
    return TokenSet.forAllMatching(type -> type instanceof JSCaseClauseElementType);
  }

  private static TokenSet getParametersTokenSet() {
    // Adds DESTRUCTURING_PARAMETER explicitly to the types found by class, so it belongs to
    // PARAMETERS whether or not its class matches.
    return TokenSet
      .orSet(TokenSet.forAllMatching(type -> type instanceof JSParameterElementType),
             TokenSet.create(JSStubElementTypes.DESTRUCTURING_PARAMETER)
      );
  }

  private static TokenSet getVariablesTokenSet() {
    // Reads the PARAMETERS field, so this must run only after PARAMETERS is assigned. VARIABLES is
    // declared right after it, and moving VARIABLES earlier would make this read null.
    TokenSet extendedVariables = TokenSet.forAllMatching(type -> type instanceof JSVariableElementType);
    return TokenSet
      .orSet(extendedVariables, JSElementTypes.BODY_VARIABLES, PARAMETERS);
  }

  private static TokenSet getEqualSignTokenSet() {
    return TokenSet.forAllMatching(type -> type instanceof JSEqualElementType);
  }

  private static TokenSet getArgumentListTokenSet() {
    return TokenSet.create(JSElementTypes.ARGUMENT_LIST, JSElementTypes.E4X_FILTER_QUERY_ARGUMENT_LIST,
                           NashornJSElementTypes.ARGUMENT_LIST
    );
  }

  /**
   * Groups class-like types, ActionScript function declarations, attribute lists, attributes,
   * include directives, package statements and variable statements. It calls getClassTokenSet
   * itself rather than reading CLASSES, which is assigned further down.
   */
  public static final TokenSet OUR_STUBBED_FILTER = TokenSet
    .orSet(TokenSet.create(JSStubElementTypes.CLASS,
                           ActionScriptElementTypes.FUNCTION_DECLARATION,
                           JSStubElementTypes.ATTRIBUTE_LIST,
                           JSStubElementTypes.ACTION_SCRIPT_ATTRIBUTE_LIST,
                           JSStubElementTypes.INCLUDE_DIRECTIVE,
                           JSStubElementTypes.ATTRIBUTE,
                           JSStubElementTypes.PACKAGE_STATEMENT
           ),
           getClassTokenSet(),
           JSElementTypes.VAR_STATEMENTS
    );

  private static TokenSet getBlockStatementsTokenSet() {
    return TokenSet.orSet(TokenSet.forAllMatching(type -> type instanceof JSCompositeBlockStatementElementType),
                          TokenSet.create(JSElementTypes.BLOCK_STATEMENT));
  }

  /**
   * Assigned before STATEMENTS, which reads it during its own initialization.
   */
  public static final TokenSet BLOCK_STATEMENTS = getBlockStatementsTokenSet();

  private static TokenSet getStatementsTokenSet() {
    // Unites every block statement, a fixed list of control-flow, import, package and namespace
    // statements, and the variable statements.
    return TokenSet
      .orSet(BLOCK_STATEMENTS,
             TokenSet.create(JSElementTypes.LABELED_STATEMENT,
                             JSElementTypes.EMPTY_STATEMENT,
                             JSElementTypes.IF_STATEMENT,
                             JSElementTypes.CONTINUE_STATEMENT,
                             JSElementTypes.BREAK_STATEMENT,
                             JSElementTypes.WITH_STATEMENT,
                             JSStubElementTypes.RETURN_STATEMENT,
                             JSElementTypes.THROW_STATEMENT,
                             JSElementTypes.TRY_STATEMENT,
                             JSElementTypes.SWITCH_STATEMENT,
                             JSElementTypes.FOR_IN_STATEMENT,
                             JSElementTypes.FOR_STATEMENT,
                             JSElementTypes.WHILE_STATEMENT,
                             JSElementTypes.DOWHILE_STATEMENT,
                             JSElementTypes.EXPRESSION_STATEMENT,
                             JSElementTypes.LET_STATEMENT,
                             JSStubElementTypes.IMPORT_STATEMENT,
                             JSStubElementTypes.PACKAGE_STATEMENT,
                             JSStubElementTypes.USE_NAMESPACE_DIRECTIVE,
                             TypeScriptElementTypes.IMPORT_STATEMENT

                ), JSElementTypes.VAR_STATEMENTS
      );
  }

  public static final TokenSet STATEMENTS = getStatementsTokenSet();
  public static final TokenSet CLASSES = getClassTokenSet();
  public static final TokenSet MODULES =
    TokenSet
      .create(JSStubElementTypes.TYPESCRIPT_MODULE, TypeScriptStubElementTypes.IMPLICIT_MODULE, FlowJSElementTypes.MODULE);

  /**
   * Unites statements, function declarations, classes, modules and a fixed list of namespace,
   * include, use-namespace, export, import and type-alias types. It relies on STATEMENTS, CLASSES
   * and MODULES being initialized above it.
   */
  public static final TokenSet SOURCE_ELEMENTS = TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.STATEMENTS,
                                                                JSElementTypes.FUNCTION_DECLARATIONS,
                                                                JSExtendedLanguagesTokenSetProvider.CLASSES,
                                                                JSExtendedLanguagesTokenSetProvider.MODULES,
                                                                TokenSet.create(
                                                                  JSStubElementTypes.NAMESPACE_DECLARATION,
                                                                  JSStubElementTypes.INCLUDE_DIRECTIVE,
                                                                  JSStubElementTypes.USE_NAMESPACE_DIRECTIVE,
                                                                  ES6ElementTypes.EXPORT_DECLARATION,
                                                                  ES6ElementTypes.IMPORT_DECLARATION,
                                                                  ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
                                                                  TypeScriptElementTypes.EXPORT_ASSIGNMENT,
                                                                  JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS)
  );
  /**
   * Functions, classes, modules and TypeScript object types. Like SOURCE_ELEMENTS, this depends on
   * CLASSES and MODULES being set first.
   */
  public static final TokenSet SCOPE_ELEMENTS =
    TokenSet.orSet(JSElementTypes.FUNCTIONS, JSExtendedLanguagesTokenSetProvider.CLASSES, JSExtendedLanguagesTokenSetProvider.MODULES,
                   TokenSet.create(TypeScriptElementTypes.OBJECT_TYPE)
    );

  /**
   * Both operator sets extend the platform JSTokenTypes sets with every token whose class is
   * JSEqualElementType, and each one calls getEqualSignTokenSet separately.
   */
  public static final TokenSet ASSIGNMENT_OPERATIONS = TokenSet.orSet(JSTokenTypes.ASSIGNMENT_OPERATIONS, getEqualSignTokenSet());
  public static final TokenSet OPERATIONS = TokenSet.orSet(JSTokenTypes.OPERATIONS, getEqualSignTokenSet());
  public static final TokenSet CASE_CLAUSES = getCaseClauseTokenSet();
  public static final TokenSet PROPERTIES = getPropertyTokenSet();
  public static final TokenSet PARAMETERS = getParametersTokenSet();
  public static final TokenSet VARIABLES = getVariablesTokenSet();
  public static final TokenSet ARGUMENT_LISTS = getArgumentListTokenSet();
  public static final TokenSet EXPRESSIONS = getExpressionsTokenSet();

  /**
   * Module variants of embedded content for each dialect. EMBEDDED_CONTENTS adds the non-module
   * variants on top, so every type here is also an embedded content.
   */
  public static final TokenSet MODULE_EMBEDDED_CONTENTS = TokenSet
    .create(JSElementTypes.EMBEDDED_CONTENT_MODULE,
            JSElementTypes.ES6_EMBEDDED_CONTENT_MODULE,
            JSElementTypes.JSX_EMBEDDED_CONTENT_MODULE,
            JSElementTypes.TS_EMBEDDED_CONTENT_MODULE,
            JSElementTypes.TSX_EMBEDDED_CONTENT_MODULE
    );

  public static final TokenSet EMBEDDED_CONTENTS = TokenSet
    .orSet(TokenSet.create(JSElementTypes.EMBEDDED_CONTENT,
                           JSElementTypes.ES6_EMBEDDED_CONTENT,
                           JSElementTypes.JSX_EMBEDDED_CONTENT,
                           JSElementTypes.TS_EMBEDDED_CONTENT,
                           JSElementTypes.TSX_EMBEDDED_CONTENT
           ), MODULE_EMBEDDED_CONTENTS
    );

  public static final TokenSet DESTRUCTURING_ELEMENTS = getDestructuringElementsTokenSet();
  /**
   * Variables, destructuring elements and EMPTY_EXPRESSION. It depends on VARIABLES and
   * DESTRUCTURING_ELEMENTS being assigned above.
   */
  public static final TokenSet INITIALIZER_OWNERS = TokenSet.orSet(VARIABLES, DESTRUCTURING_ELEMENTS, TokenSet.create(JSElementTypes.EMPTY_EXPRESSION));

  /**
   * Whitespace, punctuation, brackets and identifiers, plus all operations except the is, as and
   * in keywords. TokenSet.andNot removes those three from OPERATIONS before the union.
   */
  @SuppressWarnings("unused")
  public static final TokenSet SKIP_WORDS_SCAN_SET = TokenSet.orSet(
    TokenSet.create(
      JSTokenTypes.WHITE_SPACE,
      JSTokenTypes.DOT,
      JSTokenTypes.SEMICOLON,
      JSTokenTypes.LBRACE, JSTokenTypes.RBRACE, JSTokenTypes.LPAR, JSTokenTypes.RPAR, JSTokenTypes.COLON, JSTokenTypes.COLON_COLON,

      JSTokenTypes.ANY_IDENTIFIER,

      JSTokenTypes.LBRACKET, JSTokenTypes.RBRACKET,

      JSTokenTypes.DOT_DOT,
      JSTokenTypes.DOT_DOT_DOT
    ),
    TokenSet.andNot(JSTokenTypes.OPERATIONS, TokenSet.create(JSTokenTypes.IS_KEYWORD, JSTokenTypes.AS_KEYWORD, JSTokenTypes.IN_KEYWORD)
    )
  );
}
