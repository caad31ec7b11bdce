/*
 * Builds the quick-navigate text for TypeScript and ES6 elements on top of JSQuickNavigateBuilder.
 * getQuickNavigateInfoForNavigationElement formats modules, import/export parts and interface
 * property signatures itself and hands every other element to the superclass. The other overrides
 * are hooks the superclass calls while it assembles text: type-text normalization, narrowed types
 * at the reference site, generic parameter lists, headings for aliases and enums, and parent
 * prefixes. A type substitutor is worked out from the declaration and the element the user pointed
 * at, then passed along so that generic parameters show the type arguments that apply there.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterfaceClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptDeclarationMappings;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptQuickNavigateBuilder extends JSQuickNavigateBuilder {
  @Override
  @Nullable
  protected String getQuickNavigateInfoForNavigationElement(@NotNull PsiElement element, @NotNull PsiElement originalElement) {
    if (element instanceof TypeScriptModule) {
      return createQuickNavigateForJSElement((TypeScriptModule)element, originalElement, "module", ObjectKind.SIMPLE_DECLARATION);
    }
    if (element instanceof ES6ImportExportDeclarationPart)
    {
      final ES6ImportExportDeclarationPart part = (ES6ImportExportDeclarationPart)element;
      final ObjectKind kind = getKindForImport(part);
      // The keyword is empty here, so the kind from getKindForImport is the only thing that marks
      // the text as an import or export.
      return createQuickNavigateForJSElement(part, originalElement, "", kind);
    }
    if (element instanceof TypeScriptPropertySignature) {
      return createQuickNavigateForPropertySignature((TypeScriptPropertySignature)element, originalElement);
    }
    return super.getQuickNavigateInfoForNavigationElement(element, originalElement);
  }

  /** A property of an interface or object type, shown as a class field is: "(property) Interface.name: type". */
  @NotNull
  protected String createQuickNavigateForPropertySignature(@NotNull TypeScriptPropertySignature signature, @NotNull PsiElement originalElement) {
    // The substitutor is needed before getParentInfo runs, so the enclosing interface's generics
    // and the property type show the substituted arguments rather than the raw parameters.
    JSTypeSubstitutor substitutor = getTypeSubstitutor(signature, originalElement);
    StringBuilder result = new StringBuilder();
    // The signature is in the body (an object type) of the interface it belongs to.
    PsiElement parent = signature.getParent();
    String parentInfo = getParentInfo(parent instanceof TypeScriptObjectType ? parent.getParent() : parent, signature, substitutor);
    // A null or empty parent info adds no ".", so the text then starts with the bare property
    // name.
    if (!StringUtil.isEmpty(parentInfo)) {
      result.append(parentInfo).append(".");
    }
    result.append(JSDocumentationBuilder.getNameForDocumentation(signature));
    // The type goes through this class's getTypeTextForQuickNavigate, so composite and
    // generic-array types are normalized the same way as everywhere else.
    appendEscapedType(signature, getTypeTextForQuickNavigate(signature.getJSType(), substitutor), result);
    return buildResult(ObjectKind.PROPERTY, result.toString(), signature, originalElement);
  }

  @NotNull
  protected ObjectKind getKindForImport(@NotNull final ES6ImportExportDeclarationPart part) {
    if (part instanceof ES6ImportSpecifier) {
      return ObjectKind.IMPORT_SPECIFIER;
    }
    else if (part instanceof ES6ImportedBinding) {
      return ((ES6ImportedBinding)part).isNamespaceImport() ? ObjectKind.IMPORT_ALL : ObjectKind.IMPORT_DEFAULT;
    }

    return part instanceof ES6ExportSpecifier || part instanceof ES6ExportedDefaultBinding
      ? ObjectKind.EXPORT
      : ObjectKind.SIMPLE_DECLARATION;
  }

  @Nullable
  @Override
  protected String getTypeTextForQuickNavigate(@Nullable JSType resolvedElementJSType, @NotNull JSTypeSubstitutor substitutor) {
    // Each part of a possibly composite type is mapped on its own: a composite part is optimized
    // first, then turned into an array type if it is a generic array type. The adjusted type then
    // goes to the superclass for rendering.
    JSType fixedJsType = JSTypeUtils.applyCompositeMapping(
      resolvedElementJSType,
      el -> JSArrayType.GenericArrayBuilder.asArrayIfGenericType(
        JSCompositeTypeImpl.optimizeTypeIfComposite(el)
      )
    );
    return super.getTypeTextForQuickNavigate(fixedJsType, substitutor);
  }

  @Override
  @Nullable
  protected String getVariableOrFieldTypeText(@NotNull JSFieldVariable variableOrField, @NotNull JSTypeSubstitutor substitutor) {
    return super.getVariableOrFieldTypeText(variableOrField, substitutor);
  }

  @Override
  @Nullable
  protected String getVariableOrFieldInferredTypeText(@NotNull JSFieldVariable resolved, @NotNull PsiElement originalElement, @NotNull JSTypeSubstitutor substitutor) {
    String name = resolved.getName();
    // If the pointed-at element is a leaf token, its parent is used instead, so the
    // reference-expression check below can match.
    originalElement = getOriginalElementOrParentIfLeaf(originalElement);
    // At a narrowable reference, the type of the expression at that spot is shown instead of the
    // declared type, so narrowing from type guards shows up. A null name, a null expression type,
    // or a non-TypeScript record type falls back to the superclass.
    if (name != null &&
        originalElement instanceof JSReferenceExpression &&
        JSTypeGuardChecker.isNarrowableReference((JSExpression)originalElement)) {
      JSType narrowType = JSResolveUtil.getExpressionJSType((JSExpression)originalElement);
      if (narrowType != null &&
          (narrowType.isTypeScript() || !(narrowType instanceof JSRecordType))) {
        return getTypeTextForQuickNavigate(narrowType, substitutor);
      }
    }
    return super.getVariableOrFieldInferredTypeText(resolved, originalElement, substitutor);
  }

  @Override
  @NotNull
  protected ObjectKind getFieldOrVariableKind(@NotNull JSFieldVariable variableOrField) {
    // Fields and constructor parameters that also declare a field are labelled PROPERTY. Every
    // other variable keeps the superclass's kind.
    return variableOrField instanceof JSField || (variableOrField instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)variableOrField)) ?
           ObjectKind.PROPERTY :
           super.getFieldOrVariableKind(variableOrField);
  }

  @NotNull
  @Override
  protected JSTypeSubstitutor getTypeSubstitutor(@NotNull JSElement candidate, @NotNull PsiElement originalElement) {
    // Outside TypeScript no generic substitution is done.
    if (!DialectDetector.isTypeScript(candidate)) return JSTypeSubstitutor.EMPTY;

    originalElement = getOriginalElementOrParentIfLeaf(originalElement);
    // isElementFromTSSources returns true only for a JSReferenceExpression, which is what makes
    // the cast below hold.
    boolean isSourceElement = isElementFromTSSources(candidate, originalElement);
    JSElement typeSubstitutorTarget = candidate;

    if (isSourceElement) {
      typeSubstitutorTarget = getOriginalResolvedElement(candidate, ((JSReferenceExpression)originalElement));
    }

    JSTypeSubstitutor substitutorForMember =
      TypeScriptGenericTypesEvaluator.getInstance().getTypeSubstitutorForMember(typeSubstitutorTarget, originalElement);
    // For elements marked as coming from TypeScript sources, the member substitutor is wrapped in
    // a StringTypeSubstitutor. Otherwise it is returned unchanged.
    JSTypeSubstitutor substitutor = isSourceElement ? new JSTypeSubstitutor.StringTypeSubstitutor(substitutorForMember) : substitutorForMember;

    return substitutor;
  }

  private static boolean isElementFromTSSources(@NotNull JSElement member, @NotNull PsiElement originalElement) {
    // The marker counts only when it is exactly Boolean.TRUE; an absent marker gives false.
    return originalElement instanceof JSReferenceExpression && Boolean.TRUE.equals(TypeScriptDeclarationMappings.SOURCE_FILE_MARKER.get(member));
  }

  @NotNull
  private static JSElement getOriginalResolvedElement(@NotNull JSElement member, @NotNull JSReferenceExpression originalElement) {
    // The member is replaced only when the reference resolves to exactly one element and that
    // element is a JSElement. Zero or several results, or a non-JS result, keep the member.
    ResolveResult[] results = originalElement.multiResolve(false);
    Collection<PsiElement> resolvedElements = JSResolveResult.toElements(results);

    if (resolvedElements.size() != 1) return member;

    PsiElement candidate = ContainerUtil.getFirstItem(resolvedElements);
    return candidate instanceof JSElement ? (JSElement)candidate : member;
  }

  @Override
  protected void appendFunctionAttributesAndName(@NotNull final JSFunction function,
                                                 @Nullable final PsiElement parent,
                                                 @NotNull final StringBuilder result,
                                                 final boolean shouldAppendKeyword,
                                                 @NotNull JSTypeSubstitutor substitutor) {
    // Generics are appended after the name the superclass wrote. For example, foo with parameters
    // T and U, where the substitutor maps T to string, becomes "foo&lt;string,U&gt;".
    super.appendFunctionAttributesAndName(function, parent, result, shouldAppendKeyword, substitutor);

    if (function instanceof TypeScriptTypeParameterListOwner) {
      String generics = getGenerics((TypeScriptTypeParameterListOwner)function, substitutor);
      if (generics != null) {
        result.append(generics);
      }
    }
  }

  @Nullable
  protected static String getGenerics(@NotNull final TypeScriptTypeParameterListOwner owner,
                                      @NotNull final JSTypeSubstitutor substitutor) {
    final TypeScriptTypeParameterList list = owner.getTypeParameterList();
    // With no parameter list, or an empty one, the method returns null and callers append nothing.
    if (list == null) return null;

    final TypeScriptTypeParameter[] parameters = list.getTypeParameters();
    if (parameters.length == 0) return null;

    final StringBuilder newBuilder = new StringBuilder();
    newBuilder.append("<");
    newBuilder.append(StringUtil.join(parameters, (TypeScriptTypeParameter typeParameter) -> {
      String name = typeParameter.getName();
      // An unnamed parameter is shown as "?".
      if (name == null) name = "?";
      JSTypeSubstitutor.JSTypeGenericId id = typeParameter.getGenericId();
      JSType type = substitutor.get(id);
      // A substituted parameter shows its presentable type text. An unsubstituted one shows its
      // own name.
      return type == null ? name : type.getTypeText(JSType.TypeTextFormat.PRESENTABLE);
    }, ","));
    newBuilder.append(">");
    // Parameters are joined with "," and no space, and the whole string is XML-escaped because the
    // result is markup. So "<T,U>" is appended as "&lt;T,U&gt;".
    return StringUtil.escapeXmlEntities(newBuilder.toString());
  }

  @Override
  protected void appendClassAttributesAndName(@NotNull JSClass jsClass, @NotNull PsiElement originalElement, @Nullable String packageOrModule,
                                              @NotNull StringBuilder result) {
    boolean isAlias = jsClass instanceof TypeScriptTypeAlias;
    boolean isEnum = jsClass instanceof TypeScriptEnum;
    // Type aliases and enums get their attribute list, then the keyword "type " or "enum ", then
    // the name with its package. Every other class is written by the superclass.
    if (isAlias || isEnum) {
      appendAttrList(jsClass, result);
      result.append(isAlias ? "type " : "enum ");
      appendClassNameWithPackage(jsClass, packageOrModule, result);
    }
    else {
      super.appendClassAttributesAndName(jsClass, originalElement, packageOrModule, result);
    }

    if (jsClass instanceof TypeScriptTypeParameterListOwner) {
      // No substitutor is passed into this method, so one is computed here from the class and the
      // original element.
      JSTypeSubstitutor substitutor = getTypeSubstitutor(jsClass, originalElement);
      String generics = getGenerics((TypeScriptTypeParameterListOwner)jsClass, substitutor);
      if (generics != null) {
        result.append(generics);
      }
    }
  }

  @NotNull
  @Override
  protected String getVarPrefix(@NotNull JSVariable variable) {
    // Fields and parameters get an empty prefix. Other variables use the superclass's prefix.
    return variable instanceof JSField || variable instanceof JSParameter ? "" : super.getVarPrefix(variable);
  }

  @Override
  protected String getParentInfo(@Nullable PsiElement parent,
                                 @NotNull PsiNamedElement element,
                                 @NotNull JSTypeSubstitutor substitutor) {
    // For a constructor parameter that declares a field, the passed-in parent is ignored and the
    // class owning the member is used instead.
    if (element instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)element)) {
      parent = JSUtils.getMemberContainingClass(element);
    }
    // A generic interface gives its qualified name, or "default" if it has none, plus its generic
    // list, for example "Box&lt;string&gt;". An interface without type parameters falls through to
    // the checks below.
    if (parent instanceof TypeScriptInterfaceClass) {
      String generics = getGenerics((TypeScriptTypeParameterListOwner)parent, substitutor);
      if (generics != null) {
        String className = StringUtil.notNullize(((JSClass)parent).getQualifiedName(), "default");
        return className + generics;
      }
    }
    // Internal modules give their qualified name as the prefix. Other modules, and all other
    // parents, are handled by the superclass.
    if (parent instanceof TypeScriptModule && ((TypeScriptModule)parent).isInternal()) {
      return ((TypeScriptModule)parent).getQualifiedName();
    }
    return super.getParentInfo(parent, element, substitutor);
  }
}
