package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.psi.impl.*;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

/**
 * The node types of ECMAScript 6 modules (import and export declarations) and computed property names.
 */
public interface ES6ElementTypes extends ES6StubElementTypes {
  /**
   * The export declaration type comes from ES6StubElementTypes, which this interface extends, so
   * both sets can be reached through this interface.
   */
  IElementType IMPORT_DECLARATION = new JSElementType("ES6_IMPORT_DECLARATION", ES6ImportDeclarationImpl::new);
  IElementType IMPORTED_BINDING = new JSElementType("ES6_IMPORTED_BINDING", ES6ImportedBindingImpl::new);
  IElementType NAMED_IMPORTS = new JSElementType("ES6_NAMED_IMPORTS", ES6NamedImportsImpl::new);
  IElementType IMPORT_SPECIFIER = new JSElementType("ES6_IMPORT_SPECIFIER", ES6ImportSpecifierImpl::new);
  IElementType IMPORT_SPECIFIER_ALIAS = new JSElementType("ES6_IMPORT_SPECIFIER_ALIAS", ES6ImportSpecifierAliasImpl::new);
  IElementType NAMED_EXPORTS = new JSElementType("ES6_NAMED_EXPORTS", ES6NamedExportsImpl::new);
  IElementType EXPORT_SPECIFIER = new JSElementType("ES6_EXPORT_SPECIFIER", ES6ExportSpecifierImpl::new);
  IElementType EXPORT_SPECIFIER_ALIAS = new JSElementType("ES6_EXPORT_SPECIFIER_ALIAS", ES6ExportSpecifierAliasImpl::new);
  IElementType EXPORT_DEFAULT_ASSIGNMENT = new JSElementType("ES6_EXPORT_DEFAULT_ASSIGNMENT", ES6ExportDefaultAssignmentImpl::new);
  /**
   * A default export's binding is built as ES6ImportedBindingImpl, the same class as an imported
   * binding.
   */
  IElementType EXPORTED_DEFAULT_BINDING = new JSElementType("ES6_EXPORTED_DEFAULT_BINDING", ES6ImportedBindingImpl::new);
  IElementType FROM_CLAUSE = new JSElementType("ES6_FROM_CLAUSE", ES6FromClauseImpl::new);
  /**
   * Not specific to modules: this is the type of a computed property name such as [key].
   */
  IElementType COMPUTED_NAME = new JSElementType("COMPUTED_NAME", ES6ComputedNameImpl::new);
}
