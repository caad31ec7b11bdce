/*
 * Maps a PSI element to a named-element kind, and each kind carries a message key from the
 * JavaScript resource bundle that names it for display. `kind` runs a fixed chain of type checks
 * and returns on the first match, so the order of the checks decides which kind an element gets.
 * Anything that matches no check falls back to UNKNOWN. Invalid elements get a default kind for
 * their type, without the modifier, parent or resolve lookups that valid elements go through. A
 * caller uses `kind` to get the constant and then `humanReadableKey` to get the bundle key for its
 * text.
 */
package com.intellij.lang.javascript.presentable;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamespaceExportImpl;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSPackageWrapper;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.resolve.ActionScriptResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Each constant holds one bundle key. The key for UNKNOWN uses the `javascript.kind` prefix
 * instead of `javascript.language.term` like the others.
 */
enum JSNamedElementKind {
    PARAMETER("javascript.language.term.parameter"),
    LOCAL_VAR("javascript.language.term.local.variable"),
    VAR("javascript.language.term.variable"),
    FIELD("javascript.language.term.field"),
    CONSTANT("javascript.language.term.const"),
    CONSTANT_FIELD("javascript.language.term.const.field"),
    READONLY_FIELD("javascript.language.term.readonly.field"),
    METHOD("javascript.language.term.method"),
    CONSTRUCTOR("javascript.language.term.constructor"),
    CLASS("javascript.language.term.class"),
    AS_INNER_CLASS("javascript.language.term.inner.class"),
    INTERFACE("javascript.language.term.interface"),
    AS_INNER_INTERFACE("javascript.language.term.inner.interface"),
    ENUM("javascript.language.term.enum"),
    TYPE_ALIAS("javascript.language.term.type.alias"),
    DEFINITION("javascript.language.term.definition"),
    PROPERTY("javascript.language.term.property"),
    DESTRUCTURING_PROPERTY("javascript.language.term.destructuring.property"),
    NAMESPACE("javascript.language.term.namespace"),
    FUNCTION("javascript.language.term.function"),
    AS_INNER_FUNCTION("javascript.language.term.inner.function"),
    MODULE_REFERENCE("javascript.language.term.external.module.reference"),
  ES6_IMPORT("javascript.language.term.import.specifier"),
  ES6_DEFAULT_IMPORT("javascript.language.term.imported.default.binding"),
  ES6_EXPORT_SPECIFIER("javascript.language.term.export.specifier"),
  ES6_DEFAULT_EXPORT("javascript.language.term.default.export"),
  ES6_EXPORT_BINDING("javascript.language.term.exported.default.binding"),
  XML_ATTRIBUTE_VALUE("javascript.language.term.attribute.value"),
  XML_TAG("javascript.language.term.tag"),
  LABEL("javascript.language.term.label"),
  PACKAGE("javascript.language.term.package"),
  JSDOC_TAG("javascript.language.term.jsdoc.tag"),
  TS_IMPORT("javascript.language.term.import.statement"),
  TYPE_PARAMETER("javascript.language.term.type.parameter"),
  TYPE_NAME("javascript.language.term.entity.name"),
  ES6_NAMESPACE_EXPORT("javascript.language.term.namespace.export"),
  FILE("javascript.language.term.file"),
  JS_ATTRIBUTE("javascript.language.term.attribute"),
  DECORATOR("javascript.language.term.decorator"),
  UNKNOWN("javascript.kind.unknown");

  /**
   * Holds the key that the constructor was given; it is never changed after construction.
   */
  private final String myHumanReadableKey;

  /**
   * The annotation checks each key against the `messages.JavaScriptBundle` resource bundle, so a
   * new constant needs a matching entry there.
   */
  JSNamedElementKind(@PropertyKey(resourceBundle = "messages.JavaScriptBundle") String humanReadableKey) {
    myHumanReadableKey = humanReadableKey;
  }

  /**
   * Returns the raw bundle key, not the localized text; a caller has to resolve it against the
   * bundle.
   */
  @NotNull
  @NonNls
  public String humanReadableKey() {return myHumanReadableKey;}

  /**
   * Every branch returns at once, so an element that fits several checks gets the kind of the
   * earliest one.
   */
  @NotNull
  static JSNamedElementKind kind(@NotNull final PsiElement element) {
    // Implicit elements are classified only by their declared type, before any of the PSI type
    // checks below.
    if (element instanceof JSImplicitElement) {
      final JSImplicitElement.Type type = ((JSImplicitElement)element).getType();
      switch (type) {
        case Function:
          return FUNCTION;
        case Class:
          return CLASS;
        case Interface:
          return INTERFACE;
        case Namespace:
          return NAMESPACE;
        case Property:
          return PROPERTY;
        case Variable:
          return VAR;
        case Tag:
          return XML_ATTRIBUTE_VALUE;
        default:
          // When assertions are disabled, an unlisted implicit type does not stop here; it falls
          // through to the type checks below.
          assert false : "find usages type is not provided for implicit element with type " + type;
      }
    }
    // A parameter with the readonly modifier counts as a readonly field, and one with an explicit
    // access type counts as a plain field. The readonly check comes first, so a parameter that has
    // both gets READONLY_FIELD.
    if (element instanceof JSParameter) {
      // An invalid parameter is not asked for its modifiers and is reported as a plain parameter.
      if (!element.isValid()) return PARAMETER;
      return JSPsiImplUtils.hasModifier((JSParameter)element, JSAttributeList.ModifierType.READONLY) ? READONLY_FIELD :
             JSPsiImplUtils.getExplicitAccessType((JSParameter) element) != null ? FIELD :
             PARAMETER;
    }
    // Array rest elements are caught before the general variable branch and are always reported as
    // VAR.
    if (element instanceof JSDestructuringArrayRestElement) return VAR;
    if (element instanceof JSVariable) {
      if (!element.isValid()) return VAR;
      // The logical parent decides scope: a class parent makes the variable a member.
      final PsiElement parent = JSResolveUtil.findParent(element);
      boolean isClassMember = parent instanceof JSClass;

      if (((JSVariable)element).isConst()) {
        // For a const, a class member in ActionScript gives CONSTANT_FIELD and a member in other
        // dialects gives READONLY_FIELD. Outside a class it is CONSTANT. So a const field of a
        // TypeScript class comes out as READONLY_FIELD.
        return isClassMember ? (DialectDetector.isActionScript(element) ? CONSTANT_FIELD : READONLY_FIELD) : CONSTANT;
      }
      else if (isClassMember) {
        return FIELD;
      }
      // A non-const variable outside a class is VAR if any of these holds: it sits in a package
      // statement, it is file-local in ActionScript, it is exported by name or as default, or its
      // parent is a file whose module status is NONE. Any other case is LOCAL_VAR. For example, a
      // `let x` at the top of a module file that is neither exported nor file-local comes out as
      // LOCAL_VAR.
      boolean isVar = parent instanceof JSPackageStatement ||
                ActionScriptResolveUtil.isFileLocalSymbol(element) ||
                ES6ImportHandler.isExportedWithNameOrDefault(element);
      isVar = isVar || (parent instanceof JSFile) && ( ((JSFile)parent).getModuleStatus() == JSFile.ModuleStatus.NONE);
      return isVar ? VAR : LOCAL_VAR;
    }

    if (element instanceof JSFunction) {
      if (!element.isValid()) return FUNCTION;
      // Getters and setters are tested before constructors and before the parent lookup, so an
      // accessor is PROPERTY even inside a class.
      if (((JSFunction)element).isGetProperty() || ((JSFunction)element).isSetProperty()) return PROPERTY;
      if (((JSFunction)element).isConstructor()) return CONSTRUCTOR;
      final PsiElement parent = JSResolveUtil.findParent(element);
      boolean isClassMember = parent instanceof JSClass;

      // The class-member test comes before the ActionScript file-local test, so only functions
      // outside a class can become AS_INNER_FUNCTION.
      return isClassMember
             ? METHOD
             : ActionScriptResolveUtil.isFileLocalSymbol(element) ? AS_INNER_FUNCTION :
             FUNCTION;
    }

    // Enums and type aliases are checked before the class branch, so they keep their own kinds.
    if (element instanceof TypeScriptEnum) return ENUM;
    if (element instanceof TypeScriptTypeAlias) return TYPE_ALIAS;

    if (element instanceof JSClass) {
      if (!element.isValid()) return CLASS;
      // A file-local ActionScript class or interface gets an inner kind; otherwise the interface
      // flag alone chooses between INTERFACE and CLASS.
      if (ActionScriptResolveUtil.isFileLocalSymbol(element)) {
        return ((JSClass)element).isInterface() ? AS_INNER_INTERFACE : AS_INNER_CLASS;
      }
      return ((JSClass)element).isInterface() ? INTERFACE : CLASS;
    }

    // Namespace declarations, TypeScript modules and global module export declarations all share
    // the NAMESPACE kind.
    if (element instanceof JSNamespaceDeclaration || element instanceof TypeScriptModule || element instanceof TypeScriptGlobalModuleExportDeclaration) return NAMESPACE;

    if (element instanceof JSProperty || element instanceof TypeScriptPropertySignature) return PROPERTY;
    if (element instanceof JSDestructuringProperty) return DESTRUCTURING_PROPERTY;


    if (element instanceof JSDefinitionExpression) return DEFINITION;

    // This test looks at the parent as well as the element, so any element placed directly under a
    // default export assignment is reported as ES6_DEFAULT_EXPORT before the XML, import and
    // export checks below run.
    if (element.getParent() instanceof ES6ExportDefaultAssignment || element instanceof ES6ExportDefaultAssignment) return ES6_DEFAULT_EXPORT;

    if (element instanceof XmlTag) return XML_TAG;
    // XML tokens share XML_ATTRIBUTE_VALUE with implicit elements of type Tag.
    if (element instanceof XmlToken) return XML_ATTRIBUTE_VALUE;

    if (element instanceof TypeScriptExternalModuleReference) return MODULE_REFERENCE;

    if (element instanceof ES6ImportSpecifier || element instanceof ES6ImportSpecifierAlias || element instanceof ES6ImportedBinding) {
      // An invalid import element skips the namespace-import lookup and is reported as ES6_IMPORT.
      if (!element.isValid()) return ES6_IMPORT;
      // A non-namespace imported binding is reported with the default import kind; every other import
      // specifier, alias or namespace binding is ES6_IMPORT.
      return element instanceof ES6ImportedBinding && !((ES6ImportedBinding)element).isNamespaceImport()
             ? ES6_DEFAULT_IMPORT
             : ES6_IMPORT;
    }

    // Export specifiers and their aliases are reported together under one kind.
    if (element instanceof ES6ExportSpecifier || element instanceof ES6ExportSpecifierAlias) return ES6_EXPORT_SPECIFIER;

    // A JSDoc tag and its value both report as JSDOC_TAG.
    if (element instanceof JSDocTag || element instanceof JSDocTagValue)  return JSDOC_TAG;
    if (element instanceof TypeScriptImportStatement)  return TS_IMPORT;
    if (element instanceof TypeScriptGenericOrMappedTypeParameter)  return TYPE_PARAMETER;
    if (element instanceof ES6NamespaceExportImpl) return ES6_NAMESPACE_EXPORT;

    // The remaining checks each test one set of types; they are placed after the more specific
    // branches above, so they only see elements that no earlier check claimed.
    if (element instanceof TypeScriptEntityName) {
      return TYPE_NAME;
    }
    if (element instanceof ES6ExportedDefaultBinding) {
      return ES6_EXPORT_BINDING;
    }
    if (element instanceof JSFile) {
      return FILE;
    }
    if (element instanceof JSPackageWrapper || element instanceof JSPackageStatement) {
      return PACKAGE;
    }
    if (element instanceof JSAttribute || element instanceof JSAttributeNameValuePair) {
      return JS_ATTRIBUTE;
    }
    if (element instanceof ES6Decorator) {
      return DECORATOR;
    }
    // Fallback for every element that no check above matched, including ones that are not
    // JavaScript elements at all.
    return UNKNOWN;
  }
}
