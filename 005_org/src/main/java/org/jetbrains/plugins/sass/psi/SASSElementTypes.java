/*
 * Gathers the element types of the SASS parse tree under short names. Most are aliases of the SCSS
 * or CSS constants, so both syntaxes produce the very same node types, and code that checks a node
 * against one constant covers both. The declaration block, function body, mixin declaration and
 * the two stylesheet types are new instances made here instead.
 */
package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.stubs.CssStylesheetStubElementType;
import com.intellij.psi.css.impl.util.CssStylesheetLazyElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.sass.psi.stubs.types.SassMixinDeclarationStubElementType;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.psi.stubs.types.SassScssMixinDeclarationStubElementType;

public interface SASSElementTypes {
  IElementType RULESET = CssElementTypes.CSS_RULESET;
  IElementType PROPERTY_RULESET = SCSSElementTypes.SCSS_PROPERTY_RULESET;
  IElementType VARIABLE_DECLARATION = SCSSElementTypes.SCSS_VARIABLE_DECLARATION;
  IElementType DECLARATION = CssElementTypes.CSS_DECLARATION;
  IElementType TERM_LIST = CssElementTypes.CSS_TERM_LIST;
  IElementType EXPRESSION = SCSSElementTypes.SCSS_OPERATION;
  IElementType EXTEND = SCSSElementTypes.SCSS_EXTEND_STATEMENT;
  IElementType AT_ROOT = SCSSElementTypes.SCSS_AT_ROOT;
  IElementType AT_ROOT_QUERY = SCSSElementTypes.SCSS_AT_ROOT_QUERY;
  IElementType AT_ROOT_QUERY_VALUE = SCSSElementTypes.SCSS_AT_ROOT_QUERY_VALUE;
  IElementType INCLUDE = SCSSElementTypes.SCSS_INCLUDE;
  /**
   * A lazily parsed type of its own, distinct from SCSS_FUNCTION_BODY or any SCSS block type, so a
   * check against it matches only blocks built through this interface.
   */
  ILazyParseableElementType DECLARATION_BLOCK = new SassDeclarationBlockElementType("DECLARATION_BLOCK");
  IElementType STRING = CssElementTypes.CSS_STRING;
  
  IElementType FUNCTION_DECLARATION = SCSSElementTypes.SCSS_FUNCTION_DECLARATION;
  IElementType RETURN_STATEMENT = SCSSElementTypes.SCSS_RETURN_STATEMENT;
  /**
   * Like DECLARATION_BLOCK, a separate lazy type; its debug name "SASS_FUNCTION_BODY" is what
   * toString shows in tree dumps.
   */
  ILazyParseableElementType FUNCTION_BODY = new SassFunctionBodyElementType("SASS_FUNCTION_BODY");
  IElementType ERROR_STATEMENT = SCSSElementTypes.SCSS_ERROR_STATEMENT;
  IElementType WARN_STATEMENT = SCSSElementTypes.SCSS_WARN_STATEMENT;
  IElementType DEBUG_STATEMENT = SCSSElementTypes.SCSS_DEBUG_STATEMENT;

  IElementType IF_STATEMENT = SCSSElementTypes.SCSS_IF_STATEMENT;
  IElementType FOR_STATEMENT = SCSSElementTypes.SCSS_FOR_STATEMENT;
  IElementType EACH_STATEMENT = SCSSElementTypes.SCSS_EACH_STATEMENT;
  IElementType WHILE_STATEMENT = SCSSElementTypes.SCSS_WHILE_STATEMENT;  

  IElementType INTERPOLATION = SCSSElementTypes.SCSS_INTERPOLATION;
  IElementType VARIABLE = SCSSElementTypes.SCSS_VARIABLE;  
  IElementType CONTENT_STATEMENT = SCSSElementTypes.SCSS_CONTENT_STATEMENT;
  IElementType PLACEHOLDER_SELECTOR = SCSSElementTypes.SCSS_PLACEHOLDER_SELECTOR;
  /**
   * Element types compare by identity, and these are the same objects as the SCSS constants, so a
   * test such as type == SCSSElementTypes.MAP also matches maps parsed from SASS.
   */
  IElementType MAP = SCSSElementTypes.MAP;
  IElementType MAP_ENTRY = SCSSElementTypes.MAP_ENTRY;
  IElementType PARAMETER = SCSSElementTypes.PARAMETER;
  IElementType PARAMETER_LIST = SCSSElementTypes.PARAMETER_LIST; //reuse SCSS.PARAMETER_LIST
  /**
   * Typed as the shared SassScss mixin stub type so callers can handle mixins of both syntaxes
   * alike, yet it is a different instance from SCSS_MIXIN_DECLARATION and does not compare equal
   * to it.
   */
  SassScssMixinDeclarationStubElementType MIXIN = new SassMixinDeclarationStubElementType();
  
  /**
   * Both stylesheet types are bound to SASSLanguage, unlike the SCSS pair, so whole-file nodes
   * keep the language of the file they came from.
   */
  CssStylesheetLazyElementType SASS_LAZY_STYLESHEET = new CssStylesheetLazyElementType("SASS_LAZY_STYLESHEET", SASSLanguage.INSTANCE);
  CssStylesheetStubElementType SASS_STYLESHEET = new CssStylesheetStubElementType("SASS_STYLESHEET", SASSLanguage.INSTANCE);
}
