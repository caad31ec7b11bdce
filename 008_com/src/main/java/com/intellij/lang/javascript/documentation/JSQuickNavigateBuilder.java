/*
 * Builds the one-line HTML text shown when navigating to a JavaScript or TypeScript symbol: a kind
 * label such as "(property) ", then modifiers, qualified name, parameters, type and initializer,
 * and a styled file-name suffix when the declaration sits in a different file from the place the
 * info was requested. getQuickNavigateInfo is the public entry: it unwraps offset-based implicit
 * elements, returns nothing during indexing, and dispatches on the navigation element's PSI type
 * to one of the createQuickNavigateFor... builders. Each builder fills a StringBuilder through
 * shared append helpers and finishes in buildResult, which adds the label and the file suffix.
 * Type text goes through getTypeTextForQuickNavigate with the substitutor from getTypeSubstitutor,
 * and many protected methods are hooks with minimal defaults. Type and initializer text are
 * XML-escaped before appending because the result carries HTML markup.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTagContextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.settings.JSSymbolPresentationProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlToken;
import com.intellij.ui.ColorUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSQuickNavigateBuilder {

  /**
   * Category of the described symbol; buildResult puts its toPrefix label in front of the
   * declaration text.
   */
  protected enum ObjectKind {
    SIMPLE_DECLARATION {
      @Override
      @NotNull
      public String toPrefix() {
        return "";
      }
    },
    PROPERTY {
      @Override
      @NotNull
      public String toPrefix() {
        return "(property) ";
      }
    },
    PARAMETER {
      @Override
      @NotNull
      public String toPrefix() {
        return "(parameter) ";
      }
    },
    FUNCTION {
      @Override
      @NotNull
      public String toPrefix() {
        return "(function) ";
      }
    },
    IMPORT_SPECIFIER {
      @Override
      @NotNull
      public String toPrefix() {
        return "(named import) ";
      }
    },
    IMPORT_DEFAULT {
      @Override
      @NotNull
      public String toPrefix() {
        return "(default import) ";
      }
    },
    IMPORT_ALL {
      @Override
      @NotNull
      public String toPrefix() {
        return "(namespace import) ";
      }
    },
    EXPORT {
      @Override
      @NotNull
      public String toPrefix() {
        return "(export element) ";
      }
    };

    /**
     * Each label ends with a space so it can be concatenated directly before the declaration text;
     * SIMPLE_DECLARATION returns an empty label.
     */
    @NotNull
    public abstract String toPrefix();
  }


  /**
   * Generate quick navigate information for navigation element.
   */
  @Nullable
  protected String getQuickNavigateInfoForNavigationElement(@NotNull PsiElement element,
                                                            @NotNull PsiElement originalElement) {
    // Dispatch on the PSI type of the navigation element; any type not matched below yields null,
    // meaning no quick info.
    if (element instanceof JSFunction) {
      return createQuickNavigateForFunction((JSFunction)element, originalElement);
    }
    else if (element instanceof JSClass) {
      return createQuickNavigateForJSClass((JSClass)element, originalElement);
    }
    else if (element instanceof JSFieldVariable) {
      return createQuickNavigateForVariableOrField((JSFieldVariable)element, originalElement);
    }
    else if (element instanceof JSProperty) {
      return createQuickNavigateForProperty((JSProperty)element, originalElement);
    }
    else if (element instanceof XmlToken) {
      // A token inside an XML attribute is described as "name value"; any other token falls
      // through to the tag-context description.
      final String xmlAttributeDoc = checkAndGetXmlAttributeQuickNavigate(element);
      if (xmlAttributeDoc != null) {
        return xmlAttributeDoc;
      }
      final JSTagContextBuilder builder = new JSTagContextBuilder(element, "XmlTag");
      // The token text is unquoted and followed by ":" and the type name found by
      // JSTagContextBuilder, e.g. a token "\"foo\"" gives "foo:" plus that type name.
      return StringUtil.unquoteString(element.getText()) + ":" + builder.typeName;
    }
    return null;
  }

  @Nullable
  public final String getQuickNavigateInfo(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    // The original element is needed to decide whether a file name is shown, so without it no info
    // is produced.
    if (originalElement == null) return null;

    if (element instanceof JSOffsetBasedImplicitElement) {
      // The element at the offset may be null, which the next statement turns into a null result.
      element = ((JSOffsetBasedImplicitElement)element).getElementAtOffset();
    }

    // In dumb mode indexes are unavailable, so no info is built; otherwise the navigation element,
    // which may differ from the element itself, is described.
    return element != null && !DumbService.isDumb(element.getProject()) ? getQuickNavigateInfoForNavigationElement(element.getNavigationElement(), originalElement) : null;
  }

  @Nullable
  protected final String createQuickNavigateForProperty(final @NotNull JSProperty element, @NotNull PsiElement originalElement) {
    String name = JSPsiImplUtils.getNameOrComputedPropertyName(element, true);
    // A property whose name cannot be determined, even as a computed name, gets no info.
    if (name == null) return null;
    // When the request came from the property's own name token, getOriginalElementOrParentIfLeaf
    // maps it to this property and the qualifier is dropped; otherwise a property of a literal
    // assigned to a variable is qualified, e.g. { port: 80 } assigned to cfg shows "cfg.port".
    JSQualifiedNamedElement parentNamedElement = element == getOriginalElementOrParentIfLeaf(originalElement) ? null : getPropertyParent(element);

    StringBuilder text = new StringBuilder();

    if (parentNamedElement != null) {
      text.append(parentNamedElement.getQualifiedName()).append(".");
    }

    text.append(name);

    JSTypeSubstitutor substitutor = getTypeSubstitutor(element, originalElement);
    String typeText = getTypeTextForQuickNavigate(getPropertyTypeText(element), substitutor);
    appendEscapedType(element, typeText, text);

    JSExpression value = element.getValue();
    // A property whose value is a function expression gets the "(function) " label; any other
    // value, or no value, gets "(property) ".
    ObjectKind objectKind = value instanceof JSFunctionExpression ? ObjectKind.FUNCTION : ObjectKind.PROPERTY;
    return buildResult(objectKind, text.toString(), element, originalElement);
  }

  @Nullable
  protected JSType getPropertyTypeText(@NotNull final JSProperty element) {
    JSType jsType = element.getJSType();
    // Literal types are widened before display, so the shown type is the general type rather than
    // the type of the exact literal.
    return JSTypeUtils.widenLiteralTypes(jsType);
  }

  @Nullable
  private static JSQualifiedNamedElement getPropertyParent(@NotNull final JSProperty property) {
    final PsiElement propertyParent = property.getParent();
    // Only the direct pattern of an object literal whose parent is a variable yields a qualifier;
    // literals passed as arguments or nested in other literals give null.
    if (propertyParent instanceof JSObjectLiteralExpression) {
      final PsiElement literalContainer = propertyParent.getParent();

      if (literalContainer instanceof JSVariable) {
        return (JSVariable)literalContainer;
      }
    }

    return null;
  }

  protected static boolean isFileNameRequired(@NotNull PsiElement element,
                                              @NotNull PsiElement originalElement) {
    //Is the same file?
    final VirtualFile elementFile = PsiUtilCore.getVirtualFile(element);
    // The result is true only when the element has a file and it differs from the original's file;
    // if only the original lacks a file, equals(null) is false and the name is required.
    final VirtualFile originalFile = PsiUtilCore.getVirtualFile(originalElement);
    // An element without a virtual file never requires a file name.
    return elementFile != null && !elementFile.equals(originalFile);
  }

  @Nullable
  protected String createQuickNavigateForFunction(@NotNull JSFunction function, PsiElement originalElement) {
    // The found parent supplies the qualifier through getParentInfo and decides whether the
    // "function" keyword is written.
    final PsiElement parent = JSResolveUtil.findParent(function);
    final StringBuilder result = new StringBuilder();

    final JSTypeSubstitutor substitutor = getTypeSubstitutor(function, originalElement);

    // The keyword decision affects both the text and the kind: with the keyword written, no
    // "(function) " label is added, since the keyword already names the kind.
    final boolean appendFunctionKeyword = shouldAppendFunctionKeyword(function, parent);
    appendFunctionAttributesAndName(function, parent, result, appendFunctionKeyword, substitutor);

    final boolean get = function.isGetProperty();
    final boolean set = function.isSetProperty();

    final boolean isGetterOrSetter = get || set;
    // Accessors are shown like properties, without a parameter list; their type comes from
    // getReturnTypeTextForQuickNavigate.
    if (!isGetterOrSetter) {
      appendParameterList(function, result, substitutor);
    }

    String varType = getReturnTypeTextForQuickNavigate(function, get, set, substitutor);
    appendEscapedType(function, varType, result);

    final ObjectKind objectKind = getFunctionKind(function, isGetterOrSetter, appendFunctionKeyword);

    return buildResult(objectKind, result.toString(), function, originalElement);
  }

  @NotNull
  protected ObjectKind getFunctionKind(@NotNull JSFunction function,
                                       final boolean isGetterOrSetter,
                                       final boolean appendFunctionKeyword) {
    ObjectKind objectKind;
    // Order matters: accessors are checked first, so they always get "(property) "; constructors
    // get no label; other functions get "(function) " only when no keyword was written, e.g. a
    // method inside a class.
    if (isGetterOrSetter) {
      objectKind = ObjectKind.PROPERTY;
    }
    else if (function.isConstructor()) {
      objectKind = ObjectKind.SIMPLE_DECLARATION;
    }
    else {
      objectKind = appendFunctionKeyword ? ObjectKind.SIMPLE_DECLARATION : ObjectKind.FUNCTION;
    }
    return objectKind;
  }

  private void appendParameterList(@NotNull final JSFunction function,
                                   @NotNull final StringBuilder result,
                                   @NotNull JSTypeSubstitutor substitutor) {

    result.append('(');
    final JSParameterList jsParameterList = function.getParameterList();
    if (jsParameterList != null) {
      // start marks the length right after "(", so a separator is written before every parameter
      // except the first.
      final int start = result.length();
      for (JSParameterListElement p : jsParameterList.getParameters()) {
        if (start != result.length()) {
          result.append(", ");
        }
        // A rest parameter is written as "..." plus its name, then the type, then "[]" unless its
        // type counts as a non-array rest type, e.g. "...args", separator, "number", "[]".
        if (p.isRest()) {
          result.append("...");
        }
        result.append(p.getName());
        if (p.isOptional()) result.append("?");

        JSType t = p.getJSType();

        String typeText = getTypeTextForQuickNavigate(t, substitutor);
        // A parameter with no type text gets no separator or type, just its name and optional
        // marker.
        if (typeText != null) {
          appendEscapedType(p, typeText, result);
        }

        if (p.isRest() && !JSTypeUtils.isNonArrayRestType(t)) {
          result.append("[]");
        }
      }
    }
    result.append(')');
  }

  protected static String buildResult(@NotNull ObjectKind objectKind,
                                      @NotNull String objectText,
                                      @NotNull PsiElement element,
                                      @NotNull PsiElement originalElement
  ) {
    // Without a file name the result is just the label plus the text, e.g. "(function) foo(a)".
    final boolean fileNameRequired = isFileNameRequired(element, originalElement);
    if (!fileNameRequired) return objectKind.toPrefix() + objectText;

    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    // isFileNameRequired returns false when the element has no virtual file, so it is present here.
    assert virtualFile != null;

    // Here the file name is wrapped in parentheses and rendered as a styled span, e.g. a
    // declaration in util.js requested from main.js ends with a span containing "(util.js)".
    final String fileNameText = (fileNameRequired ? "(" + virtualFile.getName() + ")" : "");
    final String prefixPart = objectKind.toPrefix();
    return prefixPart + objectText + buildAdditionalInformationText(fileNameText, false);
  }

  /**
   * Pieces are appended in a fixed order: modifiers, var keyword, parent qualifier, name, type,
   * initializer; buildResult then adds the label and file suffix.
   */
  protected final String createQuickNavigateForVariableOrField(@NotNull JSFieldVariable variableOrField, PsiElement originalElement) {
    PsiElement parent = JSResolveUtil.findParent(variableOrField);
    StringBuilder result = new StringBuilder();

    final JSTypeSubstitutor substitutor = getTypeSubstitutor(variableOrField, originalElement);

    appendAttrList(variableOrField, result);

    if (variableOrField instanceof JSVariable) {
      result.append(getVarPrefix((JSVariable)variableOrField));
    }

    String parentInfo;
    // A non-empty qualifier is joined with "." unless the documentation name starts with "[", e.g.
    // "C" and "x" give "C.x" but "C" and "[key]" give "C[key]"; a null or empty qualifier adds
    // nothing.
    result.append(((parentInfo = getParentInfo(parent, variableOrField, substitutor)) != null && parentInfo.length() > 0) ? parentInfo + (StringUtil.startsWithChar(JSDocumentationBuilder.getNameForDocumentation(variableOrField), '[') ? "" : ".") : "");
    String name = JSDocumentationBuilder.getNameForDocumentation(variableOrField);

    result.append(name);
    String variableOrFieldTypeText = getVariableOrFieldTypeText(variableOrField, substitutor);
    // The inferred type, null in this class, replaces the declared type text, but a type is shown
    // only when the declared type text is non-null.
    String inferredType = getVariableOrFieldInferredTypeText(variableOrField, originalElement, substitutor);
    if (variableOrFieldTypeText != null) {
      appendEscapedType(variableOrField, inferredType != null ? inferredType :variableOrFieldTypeText, result);
    }

    // Only variables, not other field kinds, can show an initializer, and only when they have one.
    if (variableOrField instanceof JSVariable && variableOrField.hasInitializer()) {
      appendVariableInitializer((JSVariable)variableOrField, result);
    }

    final ObjectKind objectKind = getFieldOrVariableKind(variableOrField);
    return buildResult(objectKind, result.toString(), variableOrField, originalElement);
  }

  @Nullable
  protected String getVariableOrFieldTypeText(@NotNull JSFieldVariable variableOrField, @NotNull JSTypeSubstitutor substitutor) {
    JSType resultType = getVariableOrFieldType(variableOrField);
    return getTypeTextForQuickNavigate(resultType, substitutor);
  }

  @NotNull
  protected ObjectKind getFieldOrVariableKind(@NotNull JSFieldVariable variableOrField) {
    // Parameters get the "(parameter) " label; every other variable or field gets none.
    return variableOrField instanceof JSParameter ? ObjectKind.PARAMETER : ObjectKind.SIMPLE_DECLARATION;
  }

  private static String buildAdditionalInformationText(@NotNull String text, boolean useItalicStyle) {
    // Empty text yields an empty string, so no span is emitted.
    if (StringUtil.isEmpty(text)) return "";
    // The span uses the label font size and the default foreground of the unused-element style,
    // giving the file name a muted look.
    Color color = CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES.getDefaultAttributes().getForegroundColor();
    StringBuilder builder = new StringBuilder();
    builder.append(" <span");
    builder.append(" style=\"");
    Font font = UIUtil.getLabelFont();
    // In unit-test mode neither font nor color is written, so the output has an empty style
    // attribute whatever the UI settings.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      if (font != null) {
        builder.append("font-size:").append(font.getSize()).append("pt").append(";");
      }
      if (color != null) {
        builder.append("color:").append(ColorUtil.toHex(color)).append(";");
      }
    }
    builder.append("\">");
    if (useItalicStyle) {
      builder.append("<i>");
    }
    builder.append(text);
    if (useItalicStyle) {
      builder.append("</i>");
    }
    builder.append(
      "</span>"
    );
    return builder.toString();
  }

  @Nullable
  protected String createQuickNavigateForJSClass(@NotNull JSClass jsClass, PsiElement originalElement) {
    final String qName = jsClass.getQualifiedName();
    // A class with no qualified name gets no info.
    if (qName == null) return null;
    StringBuilder buf = new StringBuilder();

    // The package part is the text before the last dot, e.g. "a.b.Foo" gives "a.b" and "Foo" gives
    // "".
    final String packageOrModule = StringUtil.getPackageName(qName);
    appendClassAttributesAndName(jsClass, originalElement, packageOrModule, buf);
    // The same package string lets super types from the class's own package be shown by short
    // name.
    appendClassExtendsAndImplements(jsClass, packageOrModule, buf);

    return buildResult(ObjectKind.SIMPLE_DECLARATION, buf.toString(), jsClass, originalElement);
  }

  @Nullable
  protected String getParentInfo(@Nullable PsiElement parent, @NotNull PsiNamedElement jsNamedElement, @NotNull JSTypeSubstitutor substitutor) {
    // A class parent qualifies the member by its qualified name, or "default" when it has none;
    // any other parent gives "", meaning no qualifier.
    if (parent instanceof JSClass) {
      return StringUtil.notNullize(((JSClass)parent).getQualifiedName(), "default");
    }
    return "";
  }

  @Nullable
  private static String checkAndGetXmlAttributeQuickNavigate(@NotNull PsiElement element) {
    String result = null;
    // The attribute is the token's parent, such as for the name token, or its grandparent through
    // an XmlAttributeValue, such as for a value token; any other token gives null.
    PsiElement xmlAttribute = (element.getParent() instanceof XmlAttribute)
                              ? element.getParent()
                              : ((element.getParent() instanceof XmlAttributeValue &&
                                  (element.getParent().getParent() instanceof XmlAttribute))
                                 ? element.getParent().getParent()
                                 : null);

    if (xmlAttribute != null) {
      // A missing value becomes an empty string before quotes are stripped, so the result is the
      // name followed by a space.
      String value = StringUtil.unquoteString(StringUtil.notNullize(((XmlAttribute)xmlAttribute).getValue()));
      result = ((XmlAttribute)xmlAttribute).getName() + " " + value;
    }
    return result;
  }

  @Nullable
  protected String getReturnTypeTextForQuickNavigate(@NotNull JSFunction function,
                                                     boolean get,
                                                     boolean set,
                                                     @NotNull JSTypeSubstitutor substitutor) {
    // This branch covers getters and ordinary functions; only a setter that is not also a getter
    // takes the else branch.
    if (get || !set) {
      JSType returnType = JSFunctionImpl.getReturnTypeInContext(function, null);
      // A return type judged not presentable gives null, so no type is appended after the
      // parameters.
      if (JSSymbolPresentationUtils.isPossiblyPresentableType(returnType, function, true)) {
        return getTypeTextForQuickNavigate(returnType, substitutor);
      }
      return null;
    }
    else {
      // A setter's type is the type of its first parameter; with no parameter list or no
      // parameters no type is shown.
      JSParameterList jsParameterList = function.getParameterList();
      if (jsParameterList != null) {
        JSParameterListElement[] jsParameters = jsParameterList.getParameters();
        if (jsParameters.length > 0) {
          return getTypeTextForQuickNavigate(jsParameters[0].getJSType(), substitutor);
        }
      }
      return null;
    }
  }

  @Nullable
  protected String getTypeTextForQuickNavigate(@Nullable JSType rawType, @NotNull JSTypeSubstitutor substitutor) {
    // Generic arguments are substituted first, then rendered in the presentable format; a null
    // type yields null, meaning no type text.
    JSType type = JSTypeUtils.applyGenericArguments(rawType, substitutor);
    return type != null ? type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) : null;
  }

  protected void appendFunctionAttributesAndName(@NotNull JSFunction function,
                                                 @Nullable PsiElement parent,
                                                 @NotNull StringBuilder result,
                                                 boolean shouldAppendKeyword,
                                                 @NotNull JSTypeSubstitutor substitutor) {
    // Order in the output: modifiers, optional keyword, qualifier with ".", then the name, or
    // "<unknown>" when the function has none.
    appendAttrList(function, result);
    if (shouldAppendKeyword) {
      result.append("function ");
    }
    String parentInfo = getParentInfo(parent, function, substitutor);

    if (!StringUtil.isEmpty(parentInfo)) {
      result.append(parentInfo).append(".");
    }
    result.append(StringUtil.notNullize(function.getName(), "<unknown>"));
  }

  protected boolean shouldAppendFunctionKeyword(@NotNull JSFunction function, @Nullable PsiElement parent) {
    // Getters and setters never get the keyword, nor do function properties, TypeScript signatures
    // and function types, nor any function whose parent is a class; a top-level function
    // declaration does.
    if (JSPsiImplUtils.isGetterOrSetter(function)) return false;

    if (function instanceof JSFunctionProperty ||
        function instanceof TypeScriptFunctionSignature ||
        function instanceof TypeScriptFunctionType
      ) {
      return false;
    }
    return !(parent instanceof JSClass);
  }

  protected void appendAttrList(@NotNull JSAttributeListOwner attributeListOwner, @NotNull StringBuilder result) {
    final JSAttributeList attributeList = attributeListOwner.getAttributeList();
    if (attributeList == null) return;

    final JSAttributeList.AccessType accessType = attributeList.getAccessType();
    String visibilityOrExportPart = null;

    // Class members get visibility text from JSFormatUtil; other elements can only get an export
    // marker.
    PsiElement memberContainingClass = JSUtils.getMemberContainingClass(attributeListOwner);

    if (memberContainingClass != null) {
      visibilityOrExportPart = JSFormatUtil.formatVisibility(accessType, attributeListOwner);
    } 
    else if (attributeListOwner instanceof JSQualifiedNamedElement) {
      final JSElement exportScope = ES6PsiUtil.getExportScope(attributeListOwner);
      // The export marker is considered only when the export scope is a TypeScript module or an
      // external module, e.g. an exported async function in an ES module reads "export async
      // function f".
      if (exportScope instanceof TypeScriptModule || ES6PsiUtil.isExternalModule(exportScope)) {
        // A plain export is checked first, so "export" wins over "export default" when both apply.
        if (((JSQualifiedNamedElement)attributeListOwner).isExported()) {
          visibilityOrExportPart = "export";
        }
        else if (ES6ImportHandler.isExportedWithDefault(attributeListOwner)) {
          visibilityOrExportPart = "export default";
        }
      }
    }
    if (visibilityOrExportPart != null) {
      result.append(visibilityOrExportPart);
      result.append(" ");
    }
    // Modifiers follow the visibility or export part, each with its own trailing space.
    appendPlainModifierList(attributeList, result);
  }

  protected void appendPlainModifierList(@NotNull JSAttributeList attributeList, @NotNull StringBuilder result) {
    // Modifiers are written in the fixed order async, static, generator, whatever their order in
    // the source.
    appendModifierWithSpace(result, attributeList, JSAttributeList.ModifierType.ASYNC);
    appendModifierWithSpace(result, attributeList, JSAttributeList.ModifierType.STATIC);
    appendModifierWithSpace(result, attributeList, JSAttributeList.ModifierType.GENERATOR);
  }

  @Nullable
  protected String getVariableOrFieldInferredTypeText(@NotNull JSFieldVariable resolved,
                                                       @NotNull PsiElement originalElement,
                                                       @NotNull JSTypeSubstitutor substitutor) {
    // Hook returning null here, so the declared type text is used unchanged.
    return null;
  }

  protected JSType getVariableOrFieldType(@NotNull JSTypeDeclarationOwner jsTypeDeclarationOwner) {
    return jsTypeDeclarationOwner.getJSType();
  }

  @NotNull
  protected JSTypeSubstitutor getTypeSubstitutor(@NotNull JSElement el, @NotNull PsiElement originalElement) {
    // The empty substitutor leaves generic types as declared; overrides can substitute arguments
    // from the use site.
    return JSTypeSubstitutor.EMPTY;
  }

  protected void appendEscapedType(@NotNull PsiElement context, @Nullable String varType, @NotNull StringBuilder builder) {
    // Null or empty type text appends nothing, not even the separator; the separator itself comes
    // from the presentation settings for the context element.
    if (!StringUtil.isEmpty(varType)) {
      builder.append(JSSymbolPresentationProvider.getDefaultTypeSeparator(context)).append(StringUtil.escapeXmlEntities(varType));
    }
  }

  protected void appendClassAttributesAndName(@NotNull JSClass jsClass,
                                              @NotNull PsiElement originalElement,
                                              @Nullable String packageOrModule,
                                              @NotNull StringBuilder result) {
    appendAttrList(jsClass, result);
    result.append(jsClass.isInterface() ?  "interface " : "class ");
    appendClassNameWithPackage(jsClass, packageOrModule, result);
  }

  protected void appendClassNameWithPackage(@NotNull JSClass jsClass, @Nullable String packageOrModule, @NotNull StringBuilder result) {
    // An empty or null package leaves just the class name.
    if (!StringUtil.isEmpty(packageOrModule)) {
      result.append(packageOrModule).append(".");
    }
    result.append(jsClass.getName());
  }

  protected void appendClassExtendsAndImplements(@NotNull JSClass jsClass,
                                                 @NotNull String packageNameOrEmptyString,
                                                 @NotNull StringBuilder result) {
    // An extends list with no references, like a missing one, gives null here.
    String extendsList = generateReferenceTargetList(jsClass.getExtendsList(), packageNameOrEmptyString);
    // When the hook asks for it, a class with no extends list is shown extending "Object", except
    // a class named Object itself.
    if (extendsList == null && isIncludeObjectInExtendsList() && !"Object".equals(jsClass.getName())) {
      extendsList = "Object";
    }
    if (extendsList != null) {
      result.append(" extends ").append(extendsList);
    }
    final String implementsList = generateReferenceTargetList(jsClass.getImplementsList(), packageNameOrEmptyString);

    if (implementsList != null) {
      // The implements part starts on a new line after the extends part.
      result.append("\nimplements ").append(implementsList);
    }
  }

  protected boolean isIncludeObjectInExtendsList() {
    return false;
  }

  @Nullable
  private static String generateReferenceTargetList(@Nullable JSReferenceList implementsList, @NotNull String packageName) {
    if (implementsList == null) return null;

    StringBuilder result = null;
    final String[] referenceExpressionTexts = implementsList.getReferenceTexts();
    for (String refExprText : referenceExpressionTexts) {
      // Each reference is resolved through imports to its full name before shortening.
      refExprText = JSImportHandlingUtil.resolveTypeName(refExprText, implementsList);

      if (result == null) result = new StringBuilder();
      else result.append(",");

      refExprText = StringUtil.notNullize(refExprText);

      final String referencedPackageName = StringUtil.getPackageName(refExprText);
      // References in the class's own package are shortened to the text after the last dot, e.g.
      // class package "a.b" turns "a.b.Base" into "Base" while "c.Other" stays full; entries are
      // joined by "," without a space.
      result.append(referencedPackageName.equals(packageName) ? refExprText.substring(refExprText.lastIndexOf('.') + 1) : refExprText);
    }
    return result != null ? result.toString() : null;
  }

  @NotNull
  protected String getVarPrefix(@NotNull JSVariable variable) {
    // The declaring statement's keyword, such as const, is written with a trailing space; without
    // a statement or keyword nothing is written.
    JSVarStatement statement = variable.getStatement();
    JSVarStatement.VarKeyword varKeyword = statement != null ? statement.getVarKeyword() : null;
    return varKeyword != null ? varKeyword.getText() + " "  : "";
  }

  protected void appendVariableInitializer(@NotNull JSVariable variable, @NotNull StringBuilder result) {
    // Literal or reference text is preferred, falling back to the full source text of the
    // initializer expression.
    String literalOrReferenceInitializerText = variable.getLiteralOrReferenceInitializerText();
    if (literalOrReferenceInitializerText == null) {
      JSExpression jsExpression = variable.getInitializer();
      if (jsExpression != null) {
        literalOrReferenceInitializerText = jsExpression.getText();
      }
    }
    if (literalOrReferenceInitializerText != null) {
      int maxInitStringLengthToShow = 50;
      // Text longer than 50 characters is cut to its first 50 plus "...", e.g. 80 characters
      // become 53; escaping happens after the cut.
      if (literalOrReferenceInitializerText.length() > maxInitStringLengthToShow) {
        literalOrReferenceInitializerText = literalOrReferenceInitializerText.substring(0,
                                                                                        maxInitStringLengthToShow) +
                                            "...";
      }
      result.append(" = ").append(StringUtil.escapeXmlEntities(literalOrReferenceInitializerText));
    }
  }

  protected static void appendModifierWithSpace(@NotNull StringBuilder result,
                                                @NotNull JSAttributeList attributeList,
                                                @NotNull JSAttributeList.ModifierType modifier) {
    // The modifier's keyword is written with a trailing space only when the list has that
    // modifier.
    if (attributeList.hasModifier(modifier)) {
      result.append(modifier.keyword).append(" ");
    }
  }

  @Nullable
  protected String createQuickNavigateForJSElement(@NotNull JSElement element, @NotNull PsiElement originalElement, @NotNull String declaration, @NotNull ObjectKind kind) {
    // Uses the qualified name when the element has one, otherwise the plain name; an empty or null
    // name gives null.
    String qName = element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : element.getName();
    if (StringUtil.isEmpty(qName)) return null;
    StringBuilder buf = new StringBuilder();
    if (element instanceof JSAttributeListOwner) appendAttrList((JSAttributeListOwner)element, buf);
    // An empty declaration word is skipped along with its space, e.g. "enum" and "a.E" give "enum
    // a.E" but "" gives just "a.E".
    if (!declaration.isEmpty()) {
      buf.append(declaration);
      buf.append(" ");
    }
    buf.append(qName);

    return buildResult(kind, buf.toString(), element, originalElement) ;
  }

  @Contract("!null->!null")
  protected static PsiElement getOriginalElementOrParentIfLeaf(@Nullable PsiElement originalElement) {
    // An identifier-name leaf is replaced by its parent, the element that owns the name, so it can
    // be compared with a declaration; any other element, including null, is returned unchanged.
    if (originalElement instanceof LeafPsiElement) {
      LeafPsiElement lpe = (LeafPsiElement)originalElement;
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(lpe.getNode().getElementType())) {
        originalElement = originalElement.getParent();
      }
    }
    return originalElement;
  }
}
