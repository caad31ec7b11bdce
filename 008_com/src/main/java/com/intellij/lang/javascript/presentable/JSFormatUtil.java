/*
 * Builds display strings for JavaScript, ActionScript and TypeScript fields, functions, type
 * members, parameters, visibilities and packages, driven by option bit masks inherited from
 * PsiFormatUtilBase, and picks icons for accessor properties. Each formatter appends pieces to a
 * StringBuilder in a fixed order: the type first when TYPE_AFTER is unset, an optional "Class."
 * prefix, the name, a parameter list, and then ":type" when TYPE_AFTER is set. All type text goes
 * through formatType, which picks the text format from the element's dialect and fills in a
 * placeholder when the type is unknown. The long-description methods pass formatMethod or
 * formatField output to JSNamedElementPresenter as its short name and can add the enclosing class.
 */
package com.intellij.lang.javascript.presentable;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSPackageWrapper;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiFormatUtilBase;
import com.intellij.util.BitUtil;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFormatUtil extends PsiFormatUtilBase {
  /**
   * Localized name used by the public formatMethod overloads for a function whose name is null;
   * getAnonymousName also returns it.
   */
  public static final String ANONYMOUS_ELEMENT_PRESENTATION = JSBundle.message("element.name.anonymous");
  /**
   * Returned by getAnonymousName for any element whose parent is an export default assignment.
   */
  public static final String DEFAULT_MEMBER_NAME = JSBundle.message("element.name.default");
  /**
   * Used for a null or empty package name, and by getAnonymousName for package wrappers and
   * package statements.
   */
  public static final String TOP_LEVEL_PACKAGE_NAME = JSBundle.message("top.level.package");

  @NotNull
  public static String formatField(@NotNull JSTypeDeclarationOwner field, int options) {
    return formatField(field, options, null);
  }

  @NotNull
  private static String formatField(@NotNull JSTypeDeclarationOwner field,
                                int options,
                                @Nullable JSClass parentClassOverride) {
    StringBuilder text = new StringBuilder();
    if (BitUtil.isSet(options, SHOW_TYPE) && !BitUtil.isSet(options, TYPE_AFTER)) {
      text.append(getType(field, options));
    }
    appendContainingClassIfNeeded(options, parentClassOverride, text, field);
    if (BitUtil.isSet(options, SHOW_NAME)) {
      // with the containing class prefix the name follows the '.' directly
      if (!BitUtil.isSet(options, 4096)) {
        appendSpaceIfNeeded(text);
      }
      text.append(field.getName());
    }
    if (BitUtil.isSet(options, SHOW_TYPE) && BitUtil.isSet(options, TYPE_AFTER)) {
      appendTypeAfter(field, options, text, field.getJSType());
    }
    return text.toString();
  }

  private static void appendContainingClassIfNeeded(int options,
                                                    @Nullable JSClass parentClassOverride,
                                                    @NotNull StringBuilder text,
                                                    @Nullable PsiElement context) {
    // No prefix is produced unless bit 4096 is set, and a non-null parentClassOverride takes
    // precedence over the class resolved from the context element.
    if (BitUtil.isSet(options, 4096)) {
      JSClass clazz = parentClassOverride != null ? parentClassOverride : JSResolveUtil.getClassOfContext(context);
      // SHOW_NAME selects the short class name, otherwise bit 2048 selects the qualified name, and
      // with neither bit set no prefix is written. For example, method foo in class C with
      // SHOW_NAME and 4096 set renders as "C.foo".
      if (clazz != null && (BitUtil.isSet(options, SHOW_NAME) || BitUtil.isSet(options, 2048))) {
        JSNamedElementPresenter presenter = new JSNamedElementPresenter(clazz);
        final String s = BitUtil.isSet(options, SHOW_NAME) ? presenter.getShortName() : presenter.getQualifiedName();
        // An empty class name skips the prefix entirely, so the output never gains a lone '.'.
        if (s.length() > 0) {
          appendSpaceIfNeeded(text);
          text.append(s).append('.');
        }
      }
    }
  }

  @NotNull
  public static String formatMethod(@NotNull JSFunction method, int options, int parametersOptions) {
    return formatMethod(method, options, parametersOptions, 7, null);
  }

  @NotNull
  public static String formatTypeMember(@NotNull TypeScriptTypeMember member, int options, int parameterOptions) {
    if (member instanceof TypeScriptCallSignature) {
      // Call signatures pass an empty anonymous name, so an unnamed signature renders as "(…)"
      // with no placeholder in front.
      return formatMethod((JSFunction)member, options, parameterOptions, 7, null, "");
    }
    else if (member instanceof TypeScriptIndexSignature) {
      return formatIndexSignature((TypeScriptIndexSignature)member, options, parameterOptions);
    }
    else if (member instanceof JSFunction) {
      return formatMethod((JSFunction)member, options, parameterOptions);
    }
    else if (member instanceof TypeScriptPropertySignature) {
      return formatField((JSTypeDeclarationOwner)member, options);
    }
    // Members of any other kind show only their name, or "" when the name is null.
    return StringUtil.notNullize(member.getName());
  }

  @NotNull
  public static String formatMethod(@NotNull JSFunction method,
                                    int options, int parametersOptions, int maxParameters,
                                    @Nullable JSClass parentClassOverride) {
    return formatMethod(method, options, parametersOptions, maxParameters, parentClassOverride, ANONYMOUS_ELEMENT_PRESENTATION);
  }

  @NotNull
  private static String formatMethod(@NotNull JSFunction method,
                                     int options,
                                     int parametersOptions,
                                     int maxParameters,
                                     @Nullable JSClass parentClassOverride,
                                     final String anonymousPresentation) {
    StringBuilder text = new StringBuilder();
    if (BitUtil.isSet(options, SHOW_TYPE) && !BitUtil.isSet(options, TYPE_AFTER)) {
      final String returnType = getReturnType(method, options);
      if (returnType != null) {
        appendSpaceIfNeeded(text);
        text.append(returnType);
      }
    }
    appendContainingClassIfNeeded(options, parentClassOverride, text, method);
    if (BitUtil.isSet(options, SHOW_NAME)) {
      if (!BitUtil.isSet(options, 4096)) {
        appendSpaceIfNeeded(text);
      }
      // coalesce falls back to anonymousPresentation only when getName() returns null.
      text.append(ObjectUtils.coalesce(method.getName(), anonymousPresentation));
    }
    if (BitUtil.isSet(options, SHOW_PARAMETERS) &&
        method.getKind() != JSFunction.FunctionKind.GETTER &&
        method.getKind() != JSFunction.FunctionKind.SETTER) {
      text.append('(');
      // When the parameter list is null, "()" is still written, so the call shape stays visible.
      if (method.getParameterList() != null) {
        boolean first = true;
        JSParameterListElement[] params = method.getParameters();
        for (int i = 0; i < Math.min(params.length, maxParameters); i++) {
          if (!first) text.append(", ");
          first = false;
          text.append(formatParameter(params[i], parametersOptions));
        }
      }
      text.append(')');
    }
    if (BitUtil.isSet(options, SHOW_TYPE) && BitUtil.isSet(options, TYPE_AFTER)) {
      final String returnType = getReturnType(method, options);
      // getReturnType gives null for constructors and for setters with no parameters; then neither
      // the colon nor a type is appended.
      if (returnType != null) {
        text.append(':');
        text.append(returnType);
      }
    }
    return text.toString();
  }

  @NotNull
  private static String formatIndexSignature(@NotNull TypeScriptIndexSignature member, int options, int parameterOptions) {
    StringBuilder text = new StringBuilder();
    appendContainingClassIfNeeded(options, null, text, member);
    appendSpaceIfNeeded(text);
    text.append('[');
    if (BitUtil.isSet(parameterOptions, SHOW_NAME)) {
      final PsiElement parameterName = com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.findChild(member.getNode(), com.intellij.psi.tree.TokenSet.create(com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER), PsiElement.class);
      if (parameterName != null) {
        text.append(parameterName.getText());
      }
      if (BitUtil.isSet(options, SHOW_TYPE)) {
        final JSType type = member.getMemberParameterType();
        appendTypeAfter(member, options, text, type);
      }
    }
    text.append(']');
    if (BitUtil.isSet(options, SHOW_TYPE)) {
      final JSType type = member.getMemberType();
      appendTypeAfter(member, options, text, type);
    }
    return text.toString();
  }

  /**
   * The colon is always written, and because formatType returns "any" or "*" for a null type, the
   * suffix never ends up as a bare ":".
   */
  private static void appendTypeAfter(@NotNull PsiElement member, int options, @NotNull StringBuilder text, @Nullable JSType type) {
    text.append(':');
    text.append(formatType(type, member, options));
  }

  @NotNull
  private static String formatParameter(@NotNull JSParameterListElement parameter, int options) {
    DialectOptionHolder optionHolder = DialectDetector.dialectOfElement(parameter);
    // dialects without type support show the parameter name instead of its type
    if (BitUtil.isSet(options, SHOW_TYPE) && (optionHolder == null || !optionHolder.hasFeature(JSLanguageFeature.TYPES))) {
      options &= ~SHOW_TYPE;
      options |= SHOW_NAME;
    }

    StringBuilder text = new StringBuilder();
    if (BitUtil.isSet(options, SHOW_TYPE) && !BitUtil.isSet(options, TYPE_AFTER)) {
      // ActionScript rest parameters always show as "Array", whatever type is declared, both
      // before and after the name.
      if (parameter.isRest() && DialectDetector.isActionScript(parameter)) {
        text.append("Array");
      }
      else {
        text.append(formatType(parameter.getSimpleType(), parameter, options));
      }
    }

    if (BitUtil.isSet(options, SHOW_NAME)) {
      appendSpaceIfNeeded(text);
      text.append(parameter.getName());
    }

    if (BitUtil.isSet(options, SHOW_TYPE) && BitUtil.isSet(options, TYPE_AFTER)) {
      text.append(':');
      if (parameter.isRest() && DialectDetector.isActionScript(parameter)) {
        text.append("Array");
      }
      else {
        text.append(formatType(parameter.getSimpleType(), parameter, options));
      }
    }
    return text.toString();
  }

  @Nullable
  private static String getReturnType(@NotNull JSFunction method, int options) {
    if (method.getKind() == JSFunction.FunctionKind.SETTER) {
      if (method.getParameterList() != null && method.getParameters().length > 0) {
        return formatType(method.getParameters()[0].getSimpleType(), method, options);
      }

      return null;
    }
    else if (method.getKind() == JSFunction.FunctionKind.CONSTRUCTOR) {
      return null;
    }

    final JSType returnType = method.getReturnType();
    return formatType(returnType, method, options);
  }

  @NotNull
  private static String getType(@NotNull JSTypeDeclarationOwner field, int options) {
    return formatType(field.getJSType(), field, options);
  }

  @NotNull
  private static String formatType(@Nullable JSType type, @Nullable PsiElement context, int options) {
    final DialectOptionHolder dialect = DialectDetector.dialectOfElement(context);
    if (type != null) {
      final String typeName = type
        .getTypeText(dialect != null && dialect.isECMA4 ? JSType.TypeTextFormat.SIMPLE : JSType.TypeTextFormat.CODE);
      return BitUtil.isSet(options, 8192) ? typeName : JSResolveUtil.getShortTypeName(typeName, true);
    }
    else {
      return dialect != null && dialect.isTypeScript ? "any" : "*";
    }
  }

  @Nullable
  public static Icon getPropertyIcon(@NotNull JSFunction method) {
    final boolean isStatic = method.getAttributeList() != null && method.getAttributeList().hasModifier(JSAttributeList.ModifierType.STATIC);
    if (method.getKind() == JSFunction.FunctionKind.GETTER) {
      // Looks up the setter that has the same name in the class that contains this getter.
      if (JSUtils.getMemberContainingClass(method).findFunctionByNameAndKind(method.getName(), JSFunction.FunctionKind.SETTER) != null) {
        return isStatic ? AllIcons.Nodes.PropertyReadWriteStatic : AllIcons.Nodes.PropertyReadWrite;
      }
      else {
        return isStatic ? AllIcons.Nodes.PropertyReadStatic : AllIcons.Nodes.PropertyRead;
      }
    }
    else if (method.getKind() == JSFunction.FunctionKind.SETTER) {
      // Mirror of the getter case: looks for a getter with the same name.
      if (JSUtils.getMemberContainingClass(method).findFunctionByNameAndKind(method.getName(), JSFunction.FunctionKind.GETTER) != null) {
        return isStatic ? AllIcons.Nodes.PropertyReadWriteStatic : AllIcons.Nodes.PropertyReadWrite;
      }
      else {
        return isStatic ? AllIcons.Nodes.PropertyWriteStatic : AllIcons.Nodes.PropertyWrite;
      }
    }
    return null;
  }

  @NotNull
  public static String formatVisibility(@NotNull JSAttributeList.AccessType accessType, @Nullable PsiElement context) {
    final String s = JSVisibilityUtil.accessTypeToKeyword(accessType, context != null ? DialectDetector.dialectOfElement(context) : null);
    if (StringUtil.isEmpty(s)) return "";
    return JSBundle.message("javascript.visibility." + s);
  }

  @NotNull
  public static String formatVisibility(@NotNull JSAttributeList.AccessType accessType) {
    return formatVisibility(accessType, null);
  }

  @NotNull
  public static String formatVisibility(@NotNull PsiElement element) {
    // The element is cast to JSAttributeListOwner. An element with no attribute list yields "".
    final JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
    return attributeList == null ? "" : formatVisibility(attributeList.getAccessType(), element);
  }

  @NotNull
  public static String getFunctionLongDescription(@NotNull JSFunction jsFunction,
                                                  boolean includeParent,
                                                  boolean htmlEmphasize,
                                                  boolean includeParameters,
                                                  @Nullable JSClass parentClassOverride) {
    int options = SHOW_NAME;
    if (includeParameters) options |= SHOW_PARAMETERS;
    final boolean isMethod = JSUtils.getMemberContainingClass(jsFunction) != null;
    if (includeParent && isMethod) options |= 4096;
    final String name = formatMethod(jsFunction, options, SHOW_TYPE, MAX_PARAMS_TO_SHOW, parentClassOverride);
    final JSNamedElementPresenter presenter = new JSNamedElementPresenter(jsFunction);
    // The formatted signature replaces the presenter's short name, so describeWithShortName shows
    // the signature rather than the bare name.
    presenter.overrideShortName(name);
    if (includeParent && !isMethod) {
      final JSClass clazz = parentClassOverride != null ? parentClassOverride : JSResolveUtil.getClassOfContext(jsFunction);
      // If no class is found, control falls through to the plain description without a parent.
      if (clazz != null) return presentInParent(htmlEmphasize, presenter, clazz);
    }
    return presenter.describeWithShortName(htmlEmphasize);
  }

  @NotNull
  private static String presentInParent(boolean htmlEmphasize,
                                        @NotNull final JSNamedElementPresenter presenter,
                                        @NotNull JSClass clazz) {
    JSNamedElementPresenter parentPresenter = new JSNamedElementPresenter(clazz);
    return JSBundle.message("entity.in.parent.description", presenter.describeWithShortName(htmlEmphasize), parentPresenter.describeWithShortName(htmlEmphasize));
  }

  @NotNull
  public static String getVariableLongDescription(@NotNull JSVariable jsVariable,
                                                  boolean includeParent,
                                                  boolean htmlEmphasize,
                                                  @Nullable JSClass parentClassOverride) {
    int options = SHOW_NAME;
    boolean isField = JSUtils.getMemberContainingClass(jsVariable) != null;
    if (includeParent && isField) options |= 4096;
    final String name = formatField(jsVariable, options, parentClassOverride);
    final JSNamedElementPresenter presenter = new JSNamedElementPresenter(jsVariable);
    presenter.overrideShortName(name);
    if (includeParent && !isField) {
      final JSClass clazz = parentClassOverride != null ? parentClassOverride : JSResolveUtil.getClassOfContext(jsVariable);
      if (clazz != null) return presentInParent(htmlEmphasize, presenter, clazz);
    }
    return presenter.describeWithShortName(htmlEmphasize);
  }

  @NotNull
  public static String formatPackage(@Nullable String packageName) {
    // Both null and "" map to TOP_LEVEL_PACKAGE_NAME; any other name is wrapped by the
    // "package.description" bundle message.
    return !StringUtil.isEmpty(packageName) ? JSBundle.message("package.description", packageName) : TOP_LEVEL_PACKAGE_NAME;
  }

  @NotNull
  public static String getAnonymousName(@NotNull PsiElement psiElement) {
    // The export default check comes first, so it wins even when the element is a package wrapper
    // or package statement.
    if (psiElement.getParent() instanceof ES6ExportDefaultAssignment) return DEFAULT_MEMBER_NAME;
    return (psiElement instanceof JSPackageWrapper || psiElement instanceof JSPackageStatement) ?
           TOP_LEVEL_PACKAGE_NAME : ANONYMOUS_ELEMENT_PRESENTATION;
  }
}
