/*
 * Connects React JSX to the IDE's XML/HTML tag handling. It decides which files the extension
 * applies to and creates tag-name references for JSX literals. It resolves JSX tags to component
 * declarations and shapes how attribute values are inserted. Resolution starts in
 * resolveTopLevelTagOrComponent or resolveQualifiedComponent and passes candidates through
 * resolveComponentNameForCandidates, which filters them with isPossibleReactComponent and
 * collapses TypeScript overloads. When no candidate is found, a plain-JS tag falls back to an
 * index search whose scope is limited by module kind. All helpers are static and stateless, and
 * the only fields are constants.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSXHarmonyLanguageDialect;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.react.references.JSXNamespaceReference;
import com.intellij.lang.javascript.frameworks.react.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactComponentUtil;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactTagUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlChildRole;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.HtmlXmlExtension;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.XmlTagNameProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactXmlExtension extends HtmlXmlExtension implements XmlTagNameProvider {
  public static final String REACT_DEFAULT_MODULE = "react";

  public static final String FRAGMENT_NAME = "Fragment";

  /**
   * A record type that lacks this property is rejected by isCompatibleComponentType, and a
   * TypeScript variable whose type has it counts as a component in isReactComponent.
   */
  private static final String PROPERTY_RENDER = "render";
  /**
   * Checked together with render in isReactComponent: a typed TypeScript variable whose record
   * type has either property is accepted.
   */
  private static final String PROPERTY_PROPS = "propTypes";

  public static final String GET_DEFAULT_PROPS = "getDefaultProps";
  public static final String DEFAULT_PROPS = "defaultProps";
  /**
   * Used both to detect implicit children in isRequiredAttributeImplicitlyPresent and to keep this
   * attribute out of automatic insertion in shouldBeInserted.
   */
  public static final String CHILDREN = "children";

  @NotNull
  public static ResolveResult[] resolveQualifiedComponent(@NotNull final XmlTag tag) {
    // Only a namespace reference in the last position makes the tag count as qualified; otherwise
    // nothing is resolved here.
    final JSXNamespaceReference parentRef = getQualifierReference(tag);
    if (parentRef == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    final String localName = tag.getLocalName();
    Collection<PsiElement> elements = JSXResolveUtil.expandReferenceElements(tag, parentRef);
    if (elements.isEmpty()) {
      return ResolveResult.EMPTY_ARRAY;
    }

    Collection<PsiElement> candidates = JSXResolveUtil.resolveNestedName(tag, localName, elements, parentRef);

    ResolveResult[] resolveResults = resolveComponentNameForCandidates(tag, candidates);
    // Candidates that pass the component filter take precedence over the raw candidate list.
    if (resolveResults.length > 0) return resolveResults;

    // The global fallback searches by the full tag name (for example "A.B"), not by the local name
    // used for the nested lookup.
    Collection<? extends PsiElement> result = candidates.isEmpty()
                                              ? ContainerUtil
                                                .createMaybeSingletonList(resolveGlobalComponentElements(tag, tag.getName()))
                                              : candidates;
    return JSResolveResult.toResolveResults(result);
  }

  @Nullable
  public static JSXNamespaceReference getFirstQualifierReference(@NotNull XmlTag tag) {
    final PsiReference[] references = tag.getReferences();
    if (references.length == 0) {
      return null;
    }
    for (PsiReference reference : references) {
      if (reference instanceof JSXNamespaceReference) {
        return (JSXNamespaceReference) reference;
      }
    }

    return null;
  }

  @Nullable
  public static JSXNamespaceReference getQualifierReference(@NotNull XmlTag tag) {
    final PsiReference[] references = tag.getReferences();
    if (references.length == 0) {
      return null;
    }
    final PsiReference lastRef = references[references.length - 1];
    if (!(lastRef instanceof JSXNamespaceReference)) {
      return null;
    }
    return (JSXNamespaceReference)lastRef;
  }

  @NotNull
  public static ResolveResult[] resolveTopLevelTagOrComponent(@NotNull final XmlTag tag) {
    final String tagName = tag.getName();
    final boolean isTypeScript = DialectDetector.isTypeScript(tag);
    final boolean isComponentName = isComponentName(tagName);
    if (isTypeScript && !isComponentName) {
      return JSResolveResult.toResolveResults(ContainerUtil.createMaybeSingletonList(TypeScriptReactTagUtil.resolveTag(tag)));
    }

    if (!isComponentName) return ResolveResult.EMPTY_ARRAY;

    Collection<? extends PsiElement> candidates = JSXResolveUtil.resolveTopLevelName(tag, tagName);
    ResolveResult[] resolveResults = resolveComponentNameForCandidates(tag, candidates);
    if (resolveResults.length > 0) return resolveResults;

    Collection<? extends PsiElement> result = candidates.isEmpty()
                                              ? ContainerUtil.createMaybeSingletonList(resolveGlobalComponentElements(tag, tagName))
                                              : candidates;
    return JSResolveResult.toResolveResults(result);
  }

  @Nullable
  private static PsiElement resolveGlobalComponentElements(@NotNull final XmlTag tag, @NotNull final String fullTagName) {
    if (DialectDetector.isTypeScript(tag)) return null;

    return resolveComponentForIndexes(tag, fullTagName);
  }

  @NotNull
  private static JSResolveResult getResolveResult(@NotNull final PsiElement candidate, @NotNull final XmlTag tag) {
    if (candidate instanceof ES6ImportedBinding ||
        candidate instanceof ES6ImportSpecifierAlias ||
        candidate instanceof TypeScriptImportStatement ||
        candidate instanceof JSVariable) {
      return resolveResult(candidate, null);
    }
    if (candidate instanceof ES6ImportSpecifier) {
      ES6ImportSpecifier specifier = (ES6ImportSpecifier)candidate;
      final Collection<PsiElement> elements = JSResolveResult.resolveReference(specifier);
      final PsiElement resolveResult = ContainerUtil.getFirstItem(elements);
      // If the specifier resolves to nothing, the specifier itself becomes the result, so the tag
      // still resolves.
      return resolveResult != null ? resolveResult(resolveResult, specifier) : resolveResult(specifier, null);
    }
    if (candidate instanceof TypeScriptFunction && ((TypeScriptFunction)candidate).isOverloadImplementation()) {
      // The tag's attributes are turned into a record type so the signature chooser can pick the
      // overload whose props fit; if no valid signature is found, the implementation itself is
      // returned.
      final JSRecordTypeImpl recordType = TypeScriptReactComponentUtil.createRecordTypeFromTag(tag, candidate);
      final JSResolveResult signature =
        TypeScriptSignatureChooser.getOverloadSignatureForImplementation(candidate, ContainerUtil.createMaybeSingletonList(recordType));
      if (signature.isValidResult()) {
        final PsiElement signatureElement = signature.getElement();
        if (signatureElement != null) {
          return resolveResult(signatureElement, null);
        }
      }
    }

    return resolveResult(candidate, null);
  }

  @Nullable
  private static PsiElement resolveComponentForIndexes(@NotNull XmlTag tag, @NotNull String qualifiedName) {
    final GlobalSearchScope originalScope = getResolveScopeForIndexProcessing(tag, hasQualifiedName(tag));
    if (originalScope == null) return null;

    final Collection<? extends PsiElement> results =
      JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qualifiedName, originalScope);

    PsiElement possibleCandidate = null;
    for (PsiElement candidate : results) {
      if (isReactComponent(candidate)) {
        return candidate;
      }
      if (isPossibleReactComponent(candidate)) {
        possibleCandidate = candidate;
      }
    }
    return possibleCandidate;
  }

  @Nullable
  public static GlobalSearchScope getResolveScopeForIndexProcessing(@NotNull XmlTag tag, boolean hasQName) {
    final boolean acceptOnlyModules = ES6PsiUtil.findExternalModule(tag) != null;
    if (!hasQName && acceptOnlyModules) return null; // we can apply this here only in case of no-qualified name

    // The manager is captured so that contains can map each VirtualFile to its PsiFile.
    final PsiManager manager = tag.getManager();
    return new DelegatingGlobalSearchScope(JSResolveUtil.getResolveScope(tag)) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;

        final PsiFile psiFile = manager.findFile(file);
        // Non-JS files, such as HTML, are never part of the scope.
        if (!(psiFile instanceof JSFile)) return false;
        return ((JSFile)psiFile).isCommonJSModule() == acceptOnlyModules;
      }
    };
  }

  @Contract("null -> false")
  public static boolean isComponentName(@Nullable String tagName) {
    if (tagName == null) return false;
    if (tagName.indexOf(".") > 0) return true;
    if (tagName.isEmpty()) return false;
    final char firstChar = tagName.charAt(0);
    return Character.isUpperCase(firstChar) ||
           firstChar == '_';
  }

  @Nullable
  protected static JSExpression getInitializer(@NotNull PsiElement clazz) {
    if (clazz instanceof JSVariable) {
      return ((JSVariable)clazz).getInitializerOrStub();
    }
    if (clazz instanceof JSDefinitionExpression) {
      return ((JSDefinitionExpression)clazz).getInitializerOrStub();
    }
    if (clazz instanceof JSProperty) {
      final JSFunction function = ((JSProperty)clazz).tryGetFunctionInitializer();
      return function instanceof JSExpression ? (JSExpression)function : null;
    }
    return null;
  }

  @Override
  public boolean isAvailable(final PsiFile file) {
    // JS files are always accepted. Other files qualify only when their file type's language is
    // HTML and the configured JS dialect enables JSX.
    if (file instanceof JSFile) return true;
    final FileType type = file.getFileType();
    if (!(type instanceof LanguageFileType)) return false;
    if (!HTMLLanguage.INSTANCE.equals(((LanguageFileType)type).getLanguage())) return false;
    final JSLanguageDialect configuredJSVersion = DialectDetector.getConfiguredJSVersion(file);
    return configuredJSVersion.getOptionHolder().isJSX;
  }

  @Override
  @Nullable
  public TagNameReference createTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    // Only name nodes directly inside a JSX literal get the React reference; ordinary markup tags
    // keep the default reference.
    return (nameElement.getTreeParent() instanceof JSXXmlLiteralExpressionImpl) ?
           new ReactTagNameReference(nameElement, startTagFlag) :
           super.createTagNameReference(nameElement, startTagFlag);
  }

  /**
   * A looser test than isReactComponent. It rejects only clear non-components and accepts any
   * element kind it does not recognise, since the final return is true. Variables, definitions and
   * properties are judged by a type: the declared type for TypeScript variables, otherwise the
   * initializer's expression type.
   */
  public static boolean isPossibleReactComponent(@NotNull PsiElement candidate) {
    if (isReactComponent(candidate)) {
      return true;
    }

    if ((candidate instanceof JSVariable) ||
        (candidate instanceof JSDefinitionExpression) ||
        (candidate instanceof JSProperty)) {
      if (candidate instanceof JSVariable && DialectDetector.isTypeScript(candidate)) {
        return isCompatibleComponentType(((JSVariable)candidate).getJSType());
      }
      JSExpression initializer = getInitializer(candidate);
      JSType type = JSResolveUtil.getExpressionJSType(initializer);
      return isCompatibleComponentType(type);
    }

    if (candidate instanceof JSClass && !(candidate instanceof TypeScriptTypeAlias)) {
      // Any non-interface class with an extends list passes, whatever it extends; type aliases are
      // excluded before this check.
      return !((JSClass)candidate).isInterface() && ((JSClass)candidate).getExtendsList() != null;
    }

    if (candidate instanceof JSCallExpression) {
      // A call expression passes unless its result type is a non-string primitive or a record type
      // without render.
      final JSType type = JSResolveUtil.getExpressionJSType((JSCallExpression)candidate);
      return isCompatibleComponentType(type);
    }

    return true;
  }

  protected static boolean isCompatibleComponentType(JSType type) {
    // Examples: a number type gives false, a string type gives true, a record with render gives
    // true, a record without render gives false, and a null or other type gives true.
    if (type instanceof JSPrimitiveType && !(type instanceof JSStringType)) return false;
    if (type instanceof JSRecordType && !((JSRecordType)type).hasProperty(PROPERTY_RENDER)) return false;
    return true;
  }

  /**
   * The strict test. Variables and definitions qualify through a JSX initializer, the dialect's
   * own component check, or (for TypeScript variables) a record type with render or propTypes. A
   * TypeScript variable with a component-style name and a function initializer qualifies by its
   * signature.
   */
  public static boolean isReactComponent(@Nullable PsiElement candidate) {
    if (candidate == null) return false;
    if (candidate instanceof JSVariable || candidate instanceof JSDefinitionExpression) {
      JSExpression initializer = getInitializer(candidate);
      if (initializer instanceof JSXmlLiteralExpression) return true;
      if (JSXHarmonyLanguageDialect.isReactComponent(initializer)) return true;
      if (DialectDetector.isTypeScript(candidate) && candidate instanceof JSVariable) {
        JSType type = ((JSVariable)candidate).getJSType();
        final JSRecordType recordType = type != null ? type.asRecordType() : null;
        if (recordType != null && (recordType.hasProperty(PROPERTY_RENDER) || recordType.hasProperty(PROPERTY_PROPS))) return true;

        // The name check uses the variable's name, because an arrow or function expression
        // assigned to it may be anonymous.
        if (initializer instanceof JSFunction && isComponentName(((JSVariable)candidate).getName())) {
          return isFunctionComponentBySignature((JSFunction)initializer);
        }
      }
    }
    if (candidate instanceof JSCallExpression &&
        JSXHarmonyLanguageDialect.isReactComponent(((JSCallExpression)candidate))) return true;
    // Import and export parts count as components without following them to their targets.
    if (candidate instanceof ES6ImportExportDeclarationPart ||
        candidate instanceof TypeScriptImportStatement) return true;
    if (candidate instanceof JSFunction) {
      final JSFunction function = ((JSFunction)candidate);
      // A function qualifies by name alone: "App" is true, while "app" or an anonymous function is
      // false.
      return function.getName() != null && isComponentName(function.getName());
    }
    if (candidate instanceof JSClass) {
      JSClass jsClass = (JSClass)candidate;
      final ThreeState component = isAcceptableClassComponent(jsClass);
      // YES and NO come from the direct extends names; UNSURE walks the whole class hierarchy.
      switch (component) {
        case YES:
          return true;
        case NO:
          return false;
        case UNSURE:
          return checkClassHierarchyHasComponent(jsClass);
      }
    }

    return false;
  }

  @Override
  public void addTagNameVariants(List<LookupElement> elements, @NotNull XmlTag tag, String prefix) {

  }

  @NotNull
  public static Collection<PsiElement> getElementsByImport(@Nullable PsiElement element) {
    return getElementsByImport(element, true);
  }

  @NotNull
  public static Collection<PsiElement> getElementsByImport(@Nullable PsiElement element, boolean resolveCallExpression) {
    if (element == null) return ContainerUtil.emptyList();
    return JSStubBasedPsiTreeUtil.calculateMeaningfulElements(element)
      .stream().flatMap(el -> {
                          // A call expression is replaced by the component it wraps, if one is
                          // found; otherwise it contributes nothing to the list.
                          if (resolveCallExpression && el instanceof JSCallExpression) {
                            return resolveCallExpression(((JSCallExpression)el)).stream();
                          }
                          else if (el instanceof JSVariable) {
                            JSVariable variable = (JSVariable)el;
                            // Only untyped variables are replaced by their rightmost function
                            // initializer, so a variable with a type annotation is kept as itself.
                            if (variable.getTypeElement() == null) {
                              JSExpression initializer = JSPsiImplUtils.getRightmostInitializer(variable);
                              if (initializer instanceof JSFunction) el = (JSFunction)initializer;
                            }
                          }
                          return Stream.of(el);
                        }

      ).collect(Collectors.toList());
  }

  @NotNull
  public static Collection<PsiElement> resolveCallExpression(@NotNull JSCallExpression result) {
    // Reads the component name recorded for the call, then resolves it.
    String componentName = resolveCallComponentName(result);
    return resolveCallExpressionForName(result, componentName);
  }

  @NotNull
  public static Collection<PsiElement> resolveCallExpressionForName(@NotNull JSCallExpression result, String componentName) {
    if (!StringUtil.isEmpty(componentName)) {
      final PsiElement module = ES6PsiUtil.findExternalModule(result);
      if (module != null) {
        PsiElement componentCandidate = JSStubBasedPsiTreeUtil.resolveLocally(componentName, module);
        if (componentCandidate != null && isPossibleReactComponent(componentCandidate)) {
          return ContainerUtil.createMaybeSingletonList(componentCandidate);
        }
      }
    }
    return ContainerUtil.emptyList();
  }

  @Nullable
  public static String resolveCallComponentName(@NotNull JSCallExpression result) {
    final JSElementIndexingData data = result.getIndexingData();
    if (data != null) {
      final Map<String, String> strings = data.getUserStrings();
      if (strings != null) {
        return strings.get("wrapped.component.name");
      }
    }
    return null;
  }

  public static boolean nonJsxTag(@Nullable XmlTag tag) {
    // A null tag also counts as a non-JSX tag.
    return !(tag instanceof JSXXmlLiteralExpressionImpl);
  }

  public static boolean hasQualifiedName(@NotNull final XmlTag tag) {
    final String name = tag.getName();
    final String localName = tag.getLocalName();
    // True when the full tag name differs from its local name; this decides in
    // getResolveScopeForIndexProcessing whether unqualified module lookups are cut off.
    return !localName.equals(name);
  }

  @NotNull
  public static ThreeState isAcceptableClassComponent(@NotNull JSClass jsClass) {
    if (jsClass.isInterface()) return ThreeState.NO;
    if (jsClass.getExtendsList() == null) return ThreeState.NO;

    String[] texts = jsClass.getExtendsList().getReferenceTexts();
    // We may only check name of extends, it MIGHT be React.ComponentClass
    for (String text : texts) {
      int index = text.lastIndexOf(".");
      // Strips a qualifier, so "React.Component" becomes "Component". A text with no dot, a
      // leading dot, or a trailing dot such as "Foo." is left unchanged.
      if (index > 0 && text.length() > index + 1) text = text.substring(index + 1);
      if (TypeScriptReactComponentUtil.REACT_COMPONENT_NAMES.contains(text)) {
        return ThreeState.YES;
      }
    }
    return ThreeState.UNSURE;
  }

  @Override
  @Nullable
  public XmlNSDescriptor getNSDescriptor(final XmlTag element, final String namespace, final boolean strict) {
    // React element descriptors supply their own namespace descriptor; all other tags use the HTML
    // default.
    final XmlElementDescriptor elementDescriptor = element.getDescriptor();
    if (elementDescriptor instanceof ReactXmlElementDescriptor) {
      return elementDescriptor.getNSDescriptor();
    }
    return super.getNSDescriptor(element, namespace, strict);
  }

  @Override
  public boolean isCollapsibleTag(final XmlTag tag) {
    // A tag is collapsible only when its start tag is closed and no embedded JS script node
    // follows that point. For example, <A></A> is collapsible but <A>{x}</A> is not.
    final ASTNode child = XmlChildRole.START_TAG_END_FINDER.findChild(tag.getNode());
    return child != null && TreeUtil.findSibling(child, JSStubElementTypes.XML_JS_SCRIPT) == null;
  }

  @Override
  public boolean isRequiredAttributeImplicitlyPresent(XmlTag tag, String attrName) {
    String tagName = tag.getName();
    if (!isComponentName(tagName)) return false;
    final boolean isChildren = CHILDREN.equals(attrName);

    boolean hasNotAttributes = false;
    PsiElement child;
    for (PsiElement element : tag.getChildren()) {
      child = element;

      // For children, embedded content counts only once the start tag has ended, so a spread among
      // the attributes does not imply children.
      if ((!isChildren || hasNotAttributes) && child instanceof JSEmbeddedContent) return true;
      final IElementType elementType = child.getNode().getElementType();
      if (isChildren && (child instanceof XmlText || child instanceof XmlTag || elementType == JSTokenTypes.XML_ENTITY_REF)) return true;
      // For ordinary attributes, the scan stops at the end of the start tag, so body content never
      // counts.
      if (!isChildren && (elementType == XmlTokenType.XML_EMPTY_ELEMENT_END || elementType == XmlTokenType.XML_TAG_END)) break;

      // The flag is set after the checks, so the tag-end token itself is not treated as body
      // content. Example: <Comp {...p}/> gives true for "title", <Comp>{x}</Comp> gives true for
      // "children", and <Comp/> gives false for "children".
      hasNotAttributes |= elementType == XmlTokenType.XML_TAG_END;
    }

    return false;
  }

  @Override
  public boolean shouldBeInserted(final XmlAttributeDescriptor descriptor) {
    // Matches isRequiredAttributeImplicitlyPresent: children is given as tag body, so it is never
    // inserted as an attribute.
    if (CHILDREN.equals(descriptor.getName())) return false;
    return super.shouldBeInserted(descriptor);
  }

  @Override
  @NotNull
  public AttributeValuePresentation getAttributeValuePresentation(@Nullable XmlAttributeDescriptor descriptor,
                                                                  @NotNull String defaultAttributeQuote,
                                                                  @NotNull PsiElement context) {
    // BRACES gives {…}, NONE gives an empty value, and QUOTES or a null descriptor falls back to
    // the inherited quoted presentation.
    if (descriptor != null) {
      JSCodeStyleSettings.JSXAttributeValuePresentation attributeValue = getAttributeValue(descriptor, context);
      if (attributeValue == JSCodeStyleSettings.JSXAttributeValuePresentation.BRACES) return createValueWithBraces();

      if (attributeValue == JSCodeStyleSettings.JSXAttributeValuePresentation.NONE) return createEmptyValue();
    }

    return super.getAttributeValuePresentation(descriptor, defaultAttributeQuote, context);
  }

  @NotNull
  private static JSCodeStyleSettings.JSXAttributeValuePresentation getTypeBasedJSXAttributeValuePresentation(@NotNull XmlAttributeDescriptor descriptor) {
    JSType type = getType(descriptor);
    if (type != null && type.getSource().isTypeScript()) {
      type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    }
    return !JSTypeUtils.isStringOrStringUnion(type, false)
           ? JSCodeStyleSettings.JSXAttributeValuePresentation.BRACES
           : JSCodeStyleSettings.JSXAttributeValuePresentation.QUOTES;
  }

  @NotNull
  public static JSCodeStyleSettings.JSXAttributeValuePresentation getAttributeValue(@Nullable XmlAttributeDescriptor descriptor,
                                                                                    @NotNull PsiElement context)
  {
    if (descriptor instanceof ReactAttributeDescriptor) {
      final JSCodeStyleSettings.JSXAttributeValuePresentation value = JSCodeStyleSettings.getJSXAttributeValue(context);
      return value == JSCodeStyleSettings.JSXAttributeValuePresentation.TYPE_BASED ? getTypeBasedJSXAttributeValuePresentation(descriptor) : value;
    }
    return JSCodeStyleSettings.JSXAttributeValuePresentation.QUOTES;
  }

  @NotNull
  private static AttributeValuePresentation createValueWithBraces() {
    return BRACES_PRESENTATION;
  }

  @NotNull
  private static AttributeValuePresentation createEmptyValue() {
    return EMPTY_VALUE_PRESENTATION;
  }

  @Nullable
  public static JSType getType(@Nullable XmlAttributeDescriptor descriptor) {
    if (!(descriptor instanceof ReactAttributeDescriptor)) return null;
    return ((ReactAttributeDescriptor)descriptor).getValueType();
  }

  @Nullable
  public static JSType getPropType(@Nullable PsiElement declaration) {
    if (declaration instanceof JSTypeInfoOwner) {
      return ((JSTypeInfoOwner)declaration).getJSType();
    }
    if (declaration instanceof JSImplicitElement) {
      final String typeString = ((JSImplicitElement)declaration).getTypeString();
      if (!StringUtil.isEmpty(typeString)) {
        return JSTypeUtils.createType(typeString, JSTypeSourceFactory.createTypeSource(declaration, false));
      }
    }
    return null;
  }

  /**
   * Constructors are rejected, as are functions whose declared return type is primitive or void.
   * At most two parameters are allowed: (props) returning JSX passes, while (a, b, c) or a
   * function returning number fails.
   */
  public static boolean isFunctionComponentBySignature(@NotNull JSFunction element) {
    if (element.isConstructor())  return false;
    final JSType returnedType = element.getReturnType();

    if (returnedType instanceof JSPrimitiveType || returnedType instanceof JSVoidType) return false;
    final JSParameterListElement[] parameters = element.getParameters();
    return parameters.length <= 2;
  }

  @NotNull
  private static ResolveResult[] resolveComponentNameForCandidates(@NotNull final XmlTag tag, @NotNull final Collection<? extends PsiElement> candidates)
  {
    if (candidates.isEmpty()) return ResolveResult.EMPTY_ARRAY;

    Collection<PsiElement> visitedOverloadImplementations = ContainerUtil.newHashSet();
    ArrayList<ResolveResult> elements = ContainerUtil.newArrayList();
    for (PsiElement candidate : candidates) {
      if (!isPossibleReactComponent(candidate)) continue;

      if (candidate instanceof TypeScriptFunction) {
        if (((TypeScriptFunction)candidate).isOverloadDeclaration()) {
          // A declaration without an implementation is kept as itself and is never deduplicated.
          TypeScriptFunction implementation = TypeScriptPsiUtil.getOverloadImplementation((TypeScriptFunction)candidate);
          candidate = implementation == null ? candidate : implementation;
          if (implementation != null && !visitedOverloadImplementations.add(implementation)) continue;
        }
        else if (((TypeScriptFunction)candidate).isOverloadImplementation() && !visitedOverloadImplementations.add(candidate)) {
          continue;
        }
      }
      elements.add(getResolveResult(candidate, tag));
    }
    return elements.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @NotNull
  private static JSResolveResult resolveResult(@NotNull PsiElement element, @Nullable ES6ImportExportDeclarationPart es6Import) {
    // The optional import part records which specifier the element was reached through; the third
    // argument is always null here.
    return new JSResolveResult(element, es6Import, null);
  }

  static boolean checkClassHierarchyHasComponent(@NotNull final JSClass jsClass) {
    // The processor returns false when a class in the hierarchy has a React component name. That
    // halts the walk, and the negation below turns the halted result into true.
    final TypeScriptUtil.JSClassHierarchyProcessor processor = (parentCandidate, typeSubstitutor, fromImplements) -> {
      final String parentCandidateName = parentCandidate.getName();
      return !TypeScriptReactComponentUtil.REACT_COMPONENT_NAMES.contains(parentCandidateName);
    };
    return !JSClassUtils.processClassesInHierarchy(jsClass, false, processor);
  }

  /**
   * Inserts the attribute value between curly braces and suppresses the automatic completion
   * popup.
   */
  private static final AttributeValuePresentation BRACES_PRESENTATION = new AttributeValuePresentation() {

    @Override
    @NotNull
    public String getPrefix() {
      return "{";
    }

    @Override
    @NotNull
    public String getPostfix() {
      return "}";
    }

    @Override
    public boolean showAutoPopup() {
      return false;
    }
  };

  /**
   * Inserts the attribute with no value text and no automatic completion popup.
   */
  private static final AttributeValuePresentation EMPTY_VALUE_PRESENTATION = new AttributeValuePresentation() {

    @NotNull
    @Override
    public String getPrefix() {
      return "";
    }

    @NotNull
    @Override
    public String getPostfix() {
      return "";
    }

    @Override
    public boolean showAutoPopup() {
      return false;
    }
  };
}
