/*
 * Defines the shared node and token type constants that the LESS lexer, parser and PSI layer use
 * to tag LESS-specific syntax on top of the CSS element types. Interface fields are implicitly
 * static and final, so each type is created once when the interface is initialized and is compared
 * by identity afterwards. The stub element types mark the nodes whose data is indexed and can be
 * read without parsing the file: variable declarations, both mixin kinds, parameters and parameter
 * lists.
 */
package org.jetbrains.plugins.less;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.stubs.CssStylesheetStubElementType;
import com.intellij.psi.css.impl.util.CssStylesheetLazyElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.less.lexer.LESSTokenTypes;
import org.jetbrains.plugins.less.psi.stubs.types.LessParameterListStubElementType;
import org.jetbrains.plugins.less.psi.stubs.types.LessParameterStubElementType;
import org.jetbrains.plugins.less.psi.stubs.types.LessPrimitiveMixinStubElementType;
import org.jetbrains.plugins.less.psi.stubs.types.LessRegularMixinStubElementType;
import org.jetbrains.plugins.less.psi.stubs.types.LessVariableDeclarationStubElementType;

public interface LESSElementTypes {
  /**
   * Comment filter that accepts both ordinary CSS comments and the LESS-specific comment token.
   */
  TokenSet LESS_COMMENTS = TokenSet.orSet(CssElementTypes.COMMENTS, TokenSet.create(LESSTokenTypes.COMMENT));
  IElementType LESS_VARIABLE = new LESSElementType("LESS_VARIABLE");
  LessVariableDeclarationStubElementType LESS_VARIABLE_DECLARATION = new LessVariableDeclarationStubElementType();
  IElementType LESS_INDEX = new LESSElementType("LESS_INDEX");
  IElementType LESS_OPERATION = new LESSElementType("LESS_OPERATION");
  IElementType LESS_GUARD = new LESSTokenType("LESS_GUARD");

  /**
   * Regular and primitive mixins get separate stub types, and the goto-symbol lookup keeps only
   * matches of the regular mixin PSI class.
   */
  LessRegularMixinStubElementType LESS_MIXIN = new LessRegularMixinStubElementType();
  LessPrimitiveMixinStubElementType LESS_PRIMITIVE_MIXIN = new LessPrimitiveMixinStubElementType();
  IElementType LESS_GT_MIXIN_INVOCATION = new LESSTokenType("LESS_GT_MIXIN_INVOCATION");
  IElementType LESS_MIXIN_INVOCATION = new LESSElementType("LESS_MIXIN_INVOCATION");
  IElementType LESS_MIXIN_NAME = new LESSElementType("LESS_MIXIN_NAME");
  IElementType LESS_NAMESPACE = new LESSElementType("LESS_NAMESPACE");
  LessParameterListStubElementType LESS_PARAMETER_LIST = new LessParameterListStubElementType();
  IElementType LESS_VARIABLE_INTERPOLATION = new LESSElementType("LESS_VARIABLE_INTERPOLATION");
  LessParameterStubElementType LESS_PARAMETER = new LessParameterStubElementType();

  IElementType LESS_NAMED_ARGUMENT = new LESSElementType("LESS_NAMED_ARGUMENT");

  IElementType LESS_IMPORT_TYPE = new LESSElementType("LESS_IMPORT_TYPE");
  IElementType LESS_EXTEND_STATEMENT = new LESSElementType("LESS_EXTEND_STATEMENT");
  IElementType LESS_VARIABLE_RULESET_INCLUDE = new LESSElementType("LESS_VARIABLE_RULESET_INCLUDE");

  IElementType LESS_PLUGIN = new LESSElementType("LESS_PLUGIN");

  /**
   * Both stylesheet types are bound to the LESS language; the lazy type parses its content only
   * when it is accessed, and the stub type lets a whole file be represented by stubs for indexing.
   */
  CssStylesheetLazyElementType LESS_LAZY_STYLESHEET = new CssStylesheetLazyElementType("LESS_LAZY_STYLESHEET", LESSLanguage.INSTANCE);
  CssStylesheetStubElementType LESS_STYLESHEET = new CssStylesheetStubElementType("LESS_STYLESHEET", LESSLanguage.INSTANCE);
}
