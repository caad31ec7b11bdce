/*
 * Declares the SCSS node types as shared singletons, which the SASS interface aliases so that one
 * instance stands for a node in both syntaxes. Plain nodes are SCSSElementType instances named by
 * their debug string. Function, placeholder, variable, mixin and parameter declarations use stub
 * element types so they can be stored in stubs and indexes. The function body is a reparseable
 * declaration-block type that builds SassScssFunctionBodyImpl nodes, and the stylesheet comes as a
 * lazy and a stub type.
 */
package org.jetbrains.plugins.scss;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.stubs.CssStylesheetStubElementType;
import com.intellij.psi.css.impl.util.CssStylesheetLazyElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IReparseableElementType;

import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;
import org.jetbrains.plugins.scss.psi.stubs.types.SassScssMixinDeclarationStubElementType;
import org.jetbrains.plugins.scss.psi.stubs.types.SassScssParameterListStubElementType;
import org.jetbrains.plugins.scss.psi.stubs.types.SassScssParameterStubElementType;
import org.jetbrains.plugins.scss.psi.stubs.types.ScssFunctionDeclarationStubElementType;
import org.jetbrains.plugins.scss.psi.stubs.types.ScssMixinDeclarationStubElementType;
import org.jetbrains.plugins.scss.psi.stubs.types.ScssPlaceholderSelectorStubElementType;
import org.jetbrains.plugins.scss.psi.stubs.types.ScssVariableDeclarationStubElementType;

public interface SCSSElementTypes {
  /**
   * Each constant is created once when the interface initialises; element types compare by
   * identity, so a second instance with the same debug name would not match these.
   */
  IElementType SCSS_VARIABLE = new SCSSElementType("SCSS_VARIABLE");
  IElementType SCSS_IF_STATEMENT = new SCSSElementType("SCSS_IF_STATEMENT");
  IElementType SCSS_WHILE_STATEMENT = new SCSSElementType("SCSS_WHILE_STATEMENT");  
  IElementType SCSS_FOR_STATEMENT = new SCSSElementType("SCSS_FOR_STATEMENT");
  IElementType SCSS_EACH_STATEMENT = new SCSSElementType("SCSS_EACH_STATEMENT");  
  IElementType SCSS_EXTEND_STATEMENT = new SCSSElementType("SCSS_EXTEND_STATEMENT");

  IElementType SCSS_ERROR_STATEMENT = new SCSSElementType("SCSS_ERROR_STATEMENT");
  IElementType SCSS_WARN_STATEMENT = new SCSSElementType("SCSS_WARN_STATEMENT");
  IElementType SCSS_DEBUG_STATEMENT = new SCSSElementType("SCSS_DEBUG_STATEMENT");  
  
  IElementType SCSS_INCLUDE = new SCSSElementType("SCSS_INCLUDE");
  
  IElementType SCSS_OPERATION = new SCSSElementType("SCSS_OPERATION");
  IElementType SCSS_PARENTHESIS_EXPRESSION = new SCSSElementType("SCSS_PARENTHESIS_EXPRESSION");
  IElementType SCSS_PROPERTY_RULESET = new SCSSElementType("SCSS_PROPERTY_RULESET");
  
  IElementType SCSS_INTERPOLATION = new SCSSElementType("SCSS_INTERPOLATION");
  IElementType SCSS_CONTENT_STATEMENT = new SCSSElementType("SCSS_CONTENT_STATEMENT");

  IElementType SCSS_RETURN_STATEMENT = new SCSSElementType("SCSS_RETURN_STATEMENT");

  IElementType SCSS_AT_ROOT = new SCSSElementType("SCSS_AT_ROOT");
  IElementType SCSS_AT_ROOT_QUERY = new SCSSElementType("SCSS_AT_ROOT_QUERY");
  IElementType SCSS_AT_ROOT_QUERY_VALUE = new SCSSElementType("SCSS_AT_ROOT_QUERY_VALUE");
  
  /**
   * Here the Java names drop the prefix that the debug names "SCSS_MAP_ENTRY" and "SCSS_MAP" keep,
   * and toString shows the debug name.
   */
  IElementType MAP_ENTRY = new SCSSElementType("SCSS_MAP_ENTRY");
  IElementType MAP = new SCSSElementType("SCSS_MAP");
  ScssFunctionDeclarationStubElementType SCSS_FUNCTION_DECLARATION = new ScssFunctionDeclarationStubElementType();
  ScssPlaceholderSelectorStubElementType SCSS_PLACEHOLDER_SELECTOR = new ScssPlaceholderSelectorStubElementType();
  ScssVariableDeclarationStubElementType SCSS_VARIABLE_DECLARATION = new ScssVariableDeclarationStubElementType();
  /**
   * Typed as the shared mixin stub type so it and SASSElementTypes.MIXIN have the same static type
   * while staying separate instances.
   */
  SassScssMixinDeclarationStubElementType SCSS_MIXIN_DECLARATION = new ScssMixinDeclarationStubElementType();
  SassScssParameterListStubElementType PARAMETER_LIST = new SassScssParameterListStubElementType();
  SassScssParameterStubElementType PARAMETER = new SassScssParameterStubElementType();
  
  /**
   * Being reparseable, an edit inside a function body can be reparsed for that body alone; the
   * anonymous subclass only decides which node class is built.
   */
  IReparseableElementType SCSS_FUNCTION_BODY = new CssElementTypes.CssDeclarationBlockElementType("SCSS_FUNCTION_BODY", SCSSLanguage.INSTANCE) {
    @Override
    public ASTNode createNode(CharSequence text) {
      // The node starts from the unparsed text, and its children are built from it when first
      // needed.
      return new SassScssFunctionBodyImpl(this, text);
    }
  };
  
  /**
   * Both stylesheet types use SCSSLanguage, matching the SASS pair that use SASSLanguage.
   */
  CssStylesheetLazyElementType SCSS_LAZY_STYLESHEET = new CssStylesheetLazyElementType("SCSS_LAZY_STYLESHEET", SCSSLanguage.INSTANCE);
  CssStylesheetStubElementType SCSS_STYLESHEET = new CssStylesheetStubElementType("SCSS_STYLESHEET", SCSSLanguage.INSTANCE);
}
