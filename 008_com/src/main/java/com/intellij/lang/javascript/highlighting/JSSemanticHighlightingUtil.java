/*
 * Picks editor colours for JavaScript, TypeScript and ActionScript references and declarations and
 * records them as info annotations. Reference highlighting resolves the reference, classifies each
 * target with buildHighlightForResolveResult into a TextAttributeKeyInfo, and keeps the
 * classification that most targets agree on. Declaration overloads classify the element itself or
 * use a fixed key. Classification first asks the JSTextAttributeKeysProvider registered for the
 * place's language, then falls back to the element's kind, and lineMarker narrows the annotated
 * range to an identifier before justLineMarker adds the annotation. Apart from constants, the
 * methods share no state, so calls can come in any order.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatementWithLabelReference;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TObjectIntHashMap;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only static members; the private constructor prevents instances.
 */
public class JSSemanticHighlightingUtil {

  /**
   * Debug text returned by TextAttributeKeyInfo.field; the constants below serve instanceMethod
   * and parameter the same way.
   */
  @NonNls
  public static final String INSTANCE_FIELD = "instance field";
  @NonNls
  public static final String INSTANCE_METHOD = "instance method";
  @NonNls
  public static final String PARAMETER_MESSAGE = "parameter";

  /**
   * Reference names that count as local variables, but only when isPredefinedLocalVariable also
   * finds the target in the Node typings file.
   */
  private static final Set<String> PREDEFINED_LOCAL_VARS = ContainerUtil.newHashSet("exports", "require", "module", "__filename", "__dirname");

  /**
   * Read once when the class loads. In unit-test mode each annotation carries its debug text (for
   * example "global function") as its message, so tests can see which branch chose the colour;
   * otherwise the message is null.
   */
  private static final boolean debug = ApplicationManager.getApplication().isUnitTestMode();


  private JSSemanticHighlightingUtil() {
  }

  /**
   * True when the element's own context is a JSClass, or is a JSFile that itself has a context (a
   * file embedded in another element); null gives false.
   */
  private static boolean isClassContext(final PsiElement context) {
    if (context == null) return false;

    PsiElement possibleClassCandidate = context.getContext();
    if(possibleClassCandidate instanceof JSClass) {
      return true;
    }

    if (possibleClassCandidate instanceof JSFile && possibleClassCandidate.getContext() != null) {
      return true;
    }

    return false;
  }

  /**
   * True for a TypeScript object type that itself sits in a class context;
   * buildHighlightForElement uses it so that functions declared inside such a type stay methods.
   */
  private static boolean isTypeScriptInterfaceReference(PsiElement resolvedElement) {
    return resolvedElement instanceof TypeScriptObjectType
           && isClassContext(resolvedElement);
  }

  /**
   * Looks up the provider registered for the language of place; a null place, or a language with
   * no registered provider, gets the default provider.
   */
  @NotNull
  private static JSTextAttributeKeysProvider getTextAttributeKeysProvider(PsiElement place) {
    JSTextAttributeKeysProvider result = DefaultJSTextAttributeKeysProvider.getInstance();

    if (place != null) {
      Language lang = DialectDetector.languageOfElement(place);
      JSTextAttributeKeysProvider attributeKeysProvider = JSTextAttributeKeysProvider.INSTANCE.forLanguage(lang);
      if (attributeKeysProvider != null) {
        result = attributeKeysProvider;
      }
    }

    return result;
  }

  /**
   * The order of checks matters: rejected references and unresolved ones get nothing, ambiguous
   * ones get a syntax-based guess, and only after that are the targets counted.
   */
  public static void highlight(JSPsiReferenceElement node, final JSHighlighter highlighter, AnnotationHolder holder) {
    if (!isAcceptableReferenceForHighlighting(node)) return;

    final ResolveResult[] results = node.multiResolve(false);
    if (results.length == 0) {
      return;
    }

    // When resolution reports too many candidates, the colour comes from syntax alone and no
    // target is classified.
    if (JSResolveResult.isTooManyCandidatesResult(results) && node instanceof JSReferenceExpression) {
      TextAttributeKeyInfo info = guessHighlightingForReference((JSReferenceExpression)node, highlighter);
      lineMarker(node, info.type, info.text, holder);
      return;
    }

    // An unresolved global "undefined" resolves to the reference itself, so it is coloured as a
    // keyword instead.
    if (isGlobalUndefined(node, results)) {
      JSKeywordHighlighterVisitor.highlightKeyword(node.getNode(), holder, highlighter);
      return;
    }

    // A single ActionScript (ECMA_4) class target is coloured directly. If the reference has a
    // generic signature child, only the reference name element is marked, so that part stays
    // uncoloured; justLineMarker is called directly, skipping lineMarker's identifier search.
    if (isActionScriptClass(highlighter, results)) {
      final TextAttributeKeyInfo info = buildHighlightForResolveResult(Objects.requireNonNull(results[0].getElement()), node, highlighter);

      if (info != null) {
        ASTNode genericSignature = node.getNode().findChildByType(JSElementTypes.GENERIC_SIGNATURE);
        justLineMarker(genericSignature == null ? node : node.getReferenceNameElement(), info.getType(), info.getText(), holder);
        return;
      }
    }

    // try to choose most reasonable highlighting
    TObjectIntHashMap<TextAttributeKeyInfo> countByTypes = new TObjectIntHashMap<>();
    // Once a target from a TypeScript definition file appears, the counts gathered so far are
    // discarded and later targets outside definition files are skipped. Example: targets [a.js
    // field, b.d.ts method, c.js field] reset the map at b, skip c, and the method wins with a
    // count of 1.
    boolean tsdOccurred = false;

    for (final ResolveResult r : results) {
      PsiElement resolve =  r.getElement();
      if (resolve != null) {
        PsiFile file = resolve.getContainingFile();
        boolean isFromTsd = file != null && TypeScriptUtil.isDefinitionFile(file);
        if (isFromTsd && !tsdOccurred) {
          tsdOccurred = true;
          countByTypes = new TObjectIntHashMap<>();
        }
        
        if (tsdOccurred && !isFromTsd) continue;

        final TextAttributeKeyInfo info = buildHighlightForResolveResult(resolve, node, highlighter);

        if (info != null) {
          // get returns 0 for a missing key, so the first vote stores 1. Because equality uses
          // both the key and the text, equal classifications from different targets share one
          // count.
          countByTypes.put(info, countByTypes.get(info) + 1);
        }
      }
    }

    // Refs let the lambda below update the running maximum and the winner.
    final Ref<Integer> maxCount = Ref.create(0);
    final Ref<TextAttributeKeyInfo> info = Ref.create(null);

    // The highest count wins. Example: counts {"instance field": 2, "global variable": 2} tie, and
    // "global variable" wins because it sorts first. Every stored count is at least 1, so the
    // first entry always beats the initial 0 and info is set before any tie comparison.
    countByTypes.forEachEntry((key, count) -> {
      if (count > maxCount.get()) {
        maxCount.set(count);
        info.set(key);
      }
      else if (count == maxCount.get()) {
        // on a tie, the candidate with the alphabetically smaller text wins
        if (info.get().text.compareTo(key.text) > 0) {
          info.set(key);
        }
      }
      return true;
    });


    // Stays null when no target produced a classification; then nothing is annotated.
    if (info.get() != null) {
      lineMarker(node, info.get().type, info.get().text, holder);
    }
  }

  public static boolean isAcceptableReferenceForHighlighting(JSPsiReferenceElement node) {
    if (!(node instanceof JSReferenceExpression)) return true;

    final JSReferenceExpression referenceExpression = (JSReferenceExpression)node;
    final PsiElement parent = node.getParent();

    if (parent instanceof ES6Decorator) return false;

    if (parent instanceof JSCallExpression) {
      final PsiElement ggParent = parent.getParent();
      if (ggParent instanceof ES6Decorator) return false;
    }

    return referenceExpression.getQualifier() != null ||
           node.getNode().findChildByType(JSDocumentationUtils.ourPrimitiveTypeFilter) == null ||
           !JSResolveUtil.isExprInTypeContext(referenceExpression);
  }

  /**
   * True only for exactly one result that is the reference itself and has the name "undefined".
   */
  private static boolean isGlobalUndefined(@NotNull JSPsiReferenceElement node, @NotNull ResolveResult[] results) {
    return results.length == 1 && results[0].getElement() == node && "undefined".equals(node.getReferenceName());
  }

  /**
   * Requires exactly one result, the ECMA_4 dialect and a class target; the caller relies on
   * results[0] being non-null only after this check.
   */
  private static boolean isActionScriptClass(@NotNull JSHighlighter highlighter, @NotNull ResolveResult[] results) {
    return results.length == 1 && highlighter.getDialectOptionsHolder() == DialectOptionHolder.ECMA_4 &&
           results[0].getElement() instanceof JSClass;
  }

  @NotNull
  private static TextAttributeKeyInfo guessHighlightingForReference(@NotNull JSReferenceExpression referenceExpression, JSHighlighter highlighter) {
    final PsiElement parent = referenceExpression.getParent();
    final boolean isMethod = parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == referenceExpression;
    final boolean isGlobal = referenceExpression.getQualifier() == null;
    if (isMethod) {
      TextAttributeKeyInfo info = isGlobal
                              ? TextAttributeKeyInfo.globalFunction(highlighter)
                              : TextAttributeKeyInfo.instanceMethod(highlighter, referenceExpression);
      return info;
    } else {
      TextAttributeKeyInfo info = isGlobal
                              ? TextAttributeKeyInfo.globalVariable(highlighter, getTextAttributeKeysProvider(referenceExpression))
                              : TextAttributeKeyInfo.instanceMemberVariable(highlighter);
      return info;
    }
  }

  /** The last part of a qualified TypeScript name in the colour of what it resolves to (where it resolves to one element). */
  public static void highlight(@NotNull TypeScriptEntityName entityName, JSHighlighter highlighter, AnnotationHolder holder) {
    PsiElement nameElement = entityName.getReferenceNameElement();
    ResolveResult[] results = entityName.multiResolve(false);
    PsiElement resolve = results.length == 1 ? results[0].getElement() : null;
    if (nameElement != null && resolve != null) highlight(nameElement, resolve, highlighter, holder);
  }

  /**
   * The colour comes from resolve, but the annotation is placed on place.
   */
  public static void highlight(@NotNull PsiElement place, @NotNull PsiElement resolve, JSHighlighter highlighter, AnnotationHolder holder) {
    final TextAttributeKeyInfo info = buildHighlightForResolveResult(resolve, place, highlighter);

    if (info != null) {
      lineMarker(place, info.type, info.text, holder);
    }
  }

  @Nullable
  public static TextAttributeKeyInfo buildHighlightForResolveResult(@NotNull PsiElement resolve, @NotNull PsiElement place, JSHighlighter highlighter) {
    PsiElement targetElement = calculateMeaningfulElementForHighlighting(resolve);

    final TextAttributeKeyInfo targetElementInfo = buildHighlightForElement(targetElement, place, highlighter);
    return targetElementInfo != null ? targetElementInfo : buildHighlightForElement(resolve, place, highlighter);
  }

  /**
   * Returns null for element kinds that no branch recognises. Most branches only set flags; the
   * mapping at the end gives priority to method, then function, then field, and info set earlier
   * is kept only when none of the three flags is set.
   */
  private static TextAttributeKeyInfo buildHighlightForElement(@NotNull PsiElement resolve, @NotNull PsiElement place, JSHighlighter highlighter) {
    boolean isStatic = false;
    boolean isMethod = false;
    boolean isFunction = false;
    boolean isField = false;
    TextAttributeKeyInfo info = null;

    final JSTextAttributeKeysProvider attributesKeyProvider = getTextAttributeKeysProvider(place);

    TextAttributeKeyInfo dialectSpecificInfo = attributesKeyProvider.getTextAttributeKeyInfoForResolveResult(resolve, highlighter);
    if (dialectSpecificInfo != null) {
      return dialectSpecificInfo;
    }

    if (resolve instanceof JSImplicitElement) {
      final JSImplicitElement implicitElement = (JSImplicitElement)resolve;
      final JSImplicitElement.Type t = implicitElement.getType();
      // Class and interface kinds return at once; the other kinds set flags or info for the final
      // mapping. Kinds not listed leave everything unset, and the result is null.
      switch (t) {
        case Class:
          return buildHighlightForClass(place, false, highlighter);
        case Interface:
          return buildHighlightForClass(place, true, highlighter);
        case Property:
        case Tag:
          isField = true;
          isStatic = implicitElement.getJSContext() == JSContext.STATIC;
          break;
        case Function:
          // An implicit function without a namespace is a free function; with a namespace it is a
          // method. Either way, static comes from the JS context.
          if (implicitElement.getNamespace() == null) {
            isFunction = true;
          }
          else {
            isMethod = true;
          }
          isStatic = implicitElement.getJSContext() == JSContext.STATIC;
          break;
        case Namespace:
          info = TextAttributeKeyInfo.globalVariable(highlighter, attributesKeyProvider);
          break;
        case Variable:
          // With no namespace but a namespace flagged as explicitly declared, the variable is
          // global; otherwise it is a field, static when its context is STATIC.
          if (implicitElement.getNamespace() == null && implicitElement.isNamespaceExplicitlyDeclared()) {
            info = TextAttributeKeyInfo.globalVariable(highlighter, attributesKeyProvider);
          } else {
            isField = true;
            isStatic = implicitElement.getJSContext() == JSContext.STATIC;
          }
          break;
      }
    }
    else if (resolve instanceof JSProperty) {
      return buildHighlightForProperty((JSProperty)resolve, place, highlighter);
    }
    else if (resolve instanceof JSAttributeListOwner) {
      // Field variables are checked before classes and get their own classification in
      // buildHighlightForVariable.
      if (resolve instanceof JSFieldVariable) {
        return buildHighlightForVariable((JSFieldVariable)resolve, place, highlighter);
      }
      if (resolve instanceof JSClass) {
        // A type alias is a JSClass here, so it must be tested before the class and interface
        // branch.
        if (resolve instanceof TypeScriptTypeAlias) {
          return new TextAttributeKeyInfo(highlighter.getMappedKey(JSHighlighter.JS_TYPE_ALIAS), "alias");
        }

        return buildHighlightForClass(place, ((JSClass)resolve).isInterface(), highlighter);
      }
      final JSAttributeListOwner owner = (JSAttributeListOwner)resolve;
      JSAttributeList attributeList = owner.getAttributeList();

      if (attributeList != null) {
        isStatic = attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
      }

      DialectOptionHolder dialect = DialectDetector.dialectOfElement(resolve);
      // A function is a method unless it is a constructor; constructors still count as methods
      // when the element's dialect is JavaScript. A null dialect leaves a constructor as a
      // non-method.
      isMethod = resolve instanceof JSFunction && (!((JSFunction)resolve).isConstructor() || dialect != null && dialect.isJavaScript());
      // A method candidate outside a class context, and not inside a TypeScript object type in a
      // class context, is demoted to a global function.
      if (isMethod && !isClassContext(resolve) &&
          !isTypeScriptInterfaceReference(resolve.getContext())) {
        isMethod = false;
        isFunction = true;
      }

      // For a constructor function, any reference to it, or a declaration not named "constructor",
      // is coloured as a class. The constructor's own declaration gets the constructor info, but
      // that info survives only if isMethod and isFunction are both false, because the mapping
      // below overwrites it.
      if (JSResolveUtil.isConstructorFunction(resolve)) {
        if (place != resolve ||
            !"constructor".equals(owner.getName())) {
          return buildHighlightForClass(place, false, highlighter);
        }

        info = TextAttributeKeyInfo.constructor(highlighter);
      }
    } else if (resolve instanceof JSDefinitionExpression) {
      // A definition expression that a function can be computed for counts as a method; everything
      // else counts as a field.
      if (JSPsiImplUtils.calculatePossibleFunction(resolve, place, true) != null) {
        isMethod = true;
      } else {
        isField = true;
      }
    }

    if (isMethod) {
      if (isStatic) info = TextAttributeKeyInfo.staticMethod(highlighter);
      else info = TextAttributeKeyInfo.instanceMethod(highlighter, place);
    }
    else if (isFunction) {
      info = TextAttributeKeyInfo.globalFunction(highlighter);
    }
    else if (isField) {
      info = TextAttributeKeyInfo.field(highlighter, attributesKeyProvider);
    }
    return info;
  }

  @NotNull
  private static TextAttributeKeyInfo buildHighlightForClass(@NotNull PsiElement place, final boolean isInterface, JSHighlighter highlighter) {
    TextAttributesKey type = highlighter.getMappedKey(isInterface ?
                                                      JSHighlighter.JS_INTERFACE :
                                                      getTextAttributeKeysProvider(place).getTextAttributesKeyForClass());
    return new TextAttributeKeyInfo(type, isInterface ? "interface" : "class");
  }

  @NotNull
  private static TextAttributeKeyInfo buildHighlightForVariable(@NotNull JSFieldVariable element,
                                                                @NotNull PsiElement place,
                                                                JSHighlighter highlighter) {
    final JSTextAttributeKeysProvider attributesKeyProvider = getTextAttributeKeysProvider(place);
    boolean isStatic = false;

    // TypeScript constructor parameters that declare fields are excluded here, so they reach the
    // member-variable branch through isTypeScriptFieldParameter.
    if (element instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)element)) {
      return TextAttributeKeyInfo.parameter(highlighter, attributesKeyProvider);
    }
    else if (JSPsiImplUtils.getRightmostInitializer(element) instanceof JSFunctionItem) {
      return TextAttributeKeyInfo.globalFunction(highlighter);
    } else if (isClassContext(element.getContext()) || element.getNamespace() != null || isTypeScriptFieldParameter(element)) {
      isStatic = element.getJSContext() == JSContext.STATIC;
      return isStatic ? TextAttributeKeyInfo.staticMemberVariable(highlighter) : TextAttributeKeyInfo.instanceMemberVariable(highlighter);
    }

    JSFunctionItem item = JSPsiImplUtils.calculatePossibleFunction(element, place, true);

    // Only items that isFunctionOnly accepts are coloured as functions; a variable typed by an
    // object with other members falls through to the variable checks.
    if (item != null &&
        isFunctionOnly(item)
    ) {
      // A function not held by a field or property, directly or as the context of a property, is a
      // global function. Otherwise it is a static method when the item has the static modifier,
      // and an instance method when it does not.
      TextAttributeKeyInfo info = !(item instanceof JSField ||
                                    item instanceof JSProperty ||
                                    item.getContext() instanceof JSProperty)
                                  ? TextAttributeKeyInfo.globalFunction(highlighter)
                                  : item instanceof JSAttributeListOwner &&
                                    JSPsiImplUtils.hasModifier((JSAttributeListOwner)item, JSAttributeList.ModifierType.STATIC)
                                    ? TextAttributeKeyInfo.staticMethod(highlighter)
                                    : TextAttributeKeyInfo.instanceMethod(highlighter, place);
      return info;
    } else {
      boolean localVariable = isLocalVariable(element, place);
      if (localVariable) {
        return TextAttributeKeyInfo.localVariable(highlighter, attributesKeyProvider);
      }
    }

    return TextAttributeKeyInfo.globalVariable(highlighter, attributesKeyProvider);
  }

  /**
   * Function expressions always qualify. A call signature with new never qualifies. A call
   * signature without new qualifies if it is outside an object type, or if every member of its
   * object type is also a call signature without new. Example: { (): void } qualifies, { (): void;
   * foo: string } does not. Other item kinds never qualify.
   */
  private static boolean isFunctionOnly(JSFunctionItem item) {
    if (item instanceof JSExpression) return true;

    final TypeScriptCallSignature signature = ObjectUtils.tryCast(item, TypeScriptCallSignature.class);
    if (signature != null) {
      if (!signature.hasNew()) {
        PsiElement context = item.getContext();
        if (!(context instanceof TypeScriptObjectType)) return true;

        return Arrays.stream(((TypeScriptObjectType)context).getTypeMembers()).allMatch(
          e -> e instanceof TypeScriptCallSignature && !((TypeScriptCallSignature)e).hasNew());
      }
    }
    return false;
  }

  /**
   * An implicit variable is local only when its type text is "Arguments". Any other variable is
   * local when it has a lexical scope that is not an ActionScript file, or when
   * isPredefinedLocalVariable accepts it.
   */
  public static boolean isLocalVariable(@NotNull JSFieldVariable element, @NotNull PsiElement place) {
    boolean localVariable = false;
    if (element instanceof ImplicitJSVariableImpl) {
      JSType jsType = element.getJSType();
      if (jsType != null && "Arguments".equals(jsType.getTypeText())) {
        localVariable = true;
      }
    }
    else {
      PsiElement node = JSUseScopeProvider.getLexicalScope(element);
      // A scope that is a file still counts as local outside ActionScript, so in a JavaScript file
      // a top-level variable whose lexical scope is that file is coloured as local.
      localVariable = (node != null && (!(node instanceof JSFile) || !DialectDetector.isActionScript(node))) || isPredefinedLocalVariable(element, place);
    }

    return localVariable;
  }

  // module-scope names such as 'require' or '__dirname' declared in the Node.js typings
  private static boolean isPredefinedLocalVariable(@NotNull PsiElement resolvedElement, @NotNull PsiElement place) {
    // Only a reference expression can match, because the check uses the reference's name rather
    // than the target's.
    final JSReferenceExpression ref = ObjectUtils.tryCast(place, JSReferenceExpression.class);

    if (ref != null && PREDEFINED_LOCAL_VARS.contains(ref.getReferenceName())) {
      // Matches on the path suffix alone, so a Node typings index file in any directory qualifies.
      final VirtualFile file = resolvedElement.getContainingFile().getViewProvider().getVirtualFile();
      return file.getPath().endsWith("/@types/node/index.d.ts");
    }

    return false;
  }

  private static boolean isTypeScriptFieldParameter(@NotNull JSFieldVariable element) {
    return element instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)element);
  }

  /**
   * Uses a fixed metadata key that is not passed through the highlighter's mapping.
   */
  public static void highlight(JSAttribute attribute, AnnotationHolder holder) {
    lineMarker(attribute, ECMAL4Highlighter.ECMAL4_METADATA, "attribute", holder);
  }

  /**
   * Only the label identifier is coloured, and only when the statement has one.
   */
  public static void highlight(JSLabeledStatement labeledStatement, JSHighlighter highlighter, AnnotationHolder holder) {
    final PsiElement labelIdentifier = labeledStatement.getLabelIdentifier();
    if (labelIdentifier != null) {
      lineMarker(labelIdentifier, highlighter.getMappedKey(JSHighlighter.JS_LABEL), "label", holder);
    }
  }

  /**
   * Statements that refer to a label get the same label colour as the label declaration above.
   */
  public static void highlight(JSStatementWithLabelReference labeledStatement, JSHighlighter highlighter, AnnotationHolder holder) {
    final PsiElement labelIdentifier = labeledStatement.getLabelIdentifier();
    if (labelIdentifier != null) {
      lineMarker(labelIdentifier, highlighter.getMappedKey(JSHighlighter.JS_LABEL), "label", holder);
    }
  }

  /**
   * A null key produces no annotation. The search starts at the last child (or the element itself
   * if it has no children) and walks left to the nearest identifier. If none is found, it stops at
   * the first sibling. Example: for a.b.c the last child is the identifier c, so only c is
   * coloured.
   */
  private static void lineMarker(@NotNull PsiElement element, final TextAttributesKey attrKey, final String debugName, AnnotationHolder holder) {
    if (attrKey == null) return;

    PsiElement markedNode = element.getLastChild();
    if (markedNode == null) markedNode = element;

    while (markedNode.getNode().getElementType() != JSTokenTypes.IDENTIFIER && markedNode.getPrevSibling() != null) {
      markedNode = markedNode.getPrevSibling();
    }

    // These overrides take precedence over the identifier search: attributes are marked whole,
    // named elements use their name identifier, and an ES6 property without one is not marked at
    // all.
    if (element instanceof JSAttribute) {
      markedNode = element;
    }
    else if (element instanceof JSNamedElement) {
      PsiElement nameElement = ((JSNamedElement)element).getNameIdentifier();

      if (nameElement != null) {
        markedNode = nameElement;
      }
      else if (element instanceof ES6Property) {
        markedNode = null;
      }
    }

    if (markedNode == null) return;

    justLineMarker(markedNode, attrKey, debugName, holder);
  }

  public static void justLineMarker(PsiElement markedNode, TextAttributesKey attrKey, String debugName, AnnotationHolder holder) {
    // The annotation message is the debug name only in unit-test mode.
    holder.createInfoAnnotation(markedNode, debug ? debugName : null).setTextAttributes(attrKey);
  }

  /**
   * Shorthand properties and properties that are functions get no annotation from this overload.
   */
  public static void highlight(JSProperty node, JSHighlighter highlighter, AnnotationHolder holder) {
    if (node instanceof ES6Property && ((ES6Property)node).isShorthanded()) {
      return;
    }

    if (node instanceof JSFunction) {
      return;
    }

    // The property serves as both target and place, so the language provider is chosen from the
    // property itself.
    TextAttributeKeyInfo info = buildHighlightForProperty(node, node, highlighter);
    lineMarker(node, info.getType(), info.getText(), holder);
  }

  /**
   * Destructuring properties that are not shorthand are always coloured as instance fields.
   */
  public static void highlight(JSDestructuringProperty node, JSHighlighter highlighter, AnnotationHolder holder) {
    if (node instanceof JSDestructuringShorthandedProperty) {
      return;
    }

    TextAttributeKeyInfo info = TextAttributeKeyInfo.field(highlighter, getTextAttributeKeysProvider(node));
    lineMarker(node, info.getType(), info.getText(), holder);
  }

  private static TextAttributeKeyInfo buildHighlightForProperty(JSProperty node, PsiElement place, JSHighlighter highlighter) {
    final PsiElement function = JSPsiImplUtils.calculatePossibleFunction(node, place, true);
    if (function != null) {
      return TextAttributeKeyInfo.instanceMethod(highlighter, place);
    } else {
      return TextAttributeKeyInfo.field(highlighter, getTextAttributeKeysProvider(place));
    }
  }

  /**
   * Parameters always continue. Other variables are skipped when they lack a name identifier or
   * when that name is a reference expression.
   */
  public static void highlight(JSVariable node, JSHighlighter highlighter, AnnotationHolder holder) {
    if (!(node instanceof JSParameter)) {
      PsiElement nameIdentifier = node.getNameIdentifier();
      if (nameIdentifier == null || nameIdentifier instanceof JSReferenceExpression) return;
    }

    final TextAttributeKeyInfo info = buildHighlightForResolveResult(node, node, highlighter);

    if (info != null) {
      lineMarker(node, info.getType(), info.getText(), holder);
    }
  }

  /**
   * Property signatures always use the instance member variable key.
   */
  public static void highlight(TypeScriptPropertySignature signature, JSHighlighter highlighter, AnnotationHolder holder) {
    lineMarker(signature, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "TypeScript property signature", holder);
  }

  /**
   * Both kinds of function signature use the instance member function key, whatever their
   * modifiers.
   */
  public static void highlight(TypeScriptFunctionSignature signature, JSHighlighter highlighter, AnnotationHolder holder) {
    lineMarker(signature, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION), "TypeScript function signature", holder);
  }

  public static void highlight(JSFunctionSignature signature, JSHighlighter highlighter, AnnotationHolder holder) {
    lineMarker(signature, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION), "function signature", holder);
  }

  public static void highlight(TypeScriptGenericOrMappedTypeParameter parameter, JSHighlighter highlighter, AnnotationHolder holder) {
    lineMarker(parameter, highlighter.getMappedKey(TypeScriptHighlighter.TS_TYPE_PARAMETER), "TypeScript type parameter", holder);
  }

  public static void highlight(TypeScriptIndexSignature signature, JSHighlighter highlighter, AnnotationHolder holder) {
    final PsiElement element = signature.getParameterNameElement();
    if (element != null) {
      // Only the index parameter's name is coloured, using the member variable key; the signature
      // is skipped when that name element is missing.
      lineMarker(element, highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "TypeScript function signature", holder);
    }
  }

  /**
   * The module name key depends on whether the module element is in the TypeScript dialect.
   */
  public static void highlight(@NotNull TypeScriptModule module, JSHighlighter highlighter, AnnotationHolder holder) {
    if (DialectDetector.isTypeScript(module)) {
      lineMarker(module, highlighter.getMappedKey(TypeScriptHighlighter.TS_MODULE_NAME), "moduleName", holder);
    }
    else {
      lineMarker(module, highlighter.getMappedKey(JSHighlighter.JS_MODULE_NAME), "moduleName", holder);
    }
  }

  @NotNull
  private static PsiElement calculateMeaningfulElementForHighlighting(@NotNull PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    if (psiFile == null) {
      return element;
    }

    VirtualFile file = psiFile.getVirtualFile();
    if (file == null) {
      return element;
    }
    ProjectFileIndex index = ProjectRootManager.getInstance(psiFile.getProject()).getFileIndex();
    if (index.isInContent(file) || index.isInLibrarySource(file)) {
      // for project and library sources, highlight according to the element the stubs point at
      return JSStubBasedPsiTreeUtil.calculateTargetElementForHighlighting(element);
    }

    return element;
  }

  /**
   * Pairs a colour key with a debug text. Equality and hashing use both, which lets the vote in
   * highlight count matching classifications together; the text also breaks ties there.
   */
  public static final class TextAttributeKeyInfo {
    private final TextAttributesKey type;
    private final String text;

    public TextAttributeKeyInfo(@NotNull TextAttributesKey type, @NotNull String text) {
      this.type = type;
      this.text = text;
    }

    @NotNull
    public TextAttributesKey getType() {
      return type;
    }

    @NotNull
    public String getText() {
      return text;
    }

    public static TextAttributeKeyInfo localVariable(JSHighlighter highlighter, JSTextAttributeKeysProvider provider) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(provider.getAttributesKeyForLocalVariable()), "local variable");
    }

    public static TextAttributeKeyInfo staticMemberVariable(JSHighlighter highlighter) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(JSHighlighter.JS_STATIC_MEMBER_VARIABLE), "static field");
    }

    public static TextAttributeKeyInfo parameter(JSHighlighter highlighter, JSTextAttributeKeysProvider provider) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(provider.getAttributesKeyForParameter()), PARAMETER_MESSAGE);
    }

    public static TextAttributeKeyInfo field(JSHighlighter highlighter, JSTextAttributeKeysProvider provider) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(provider.getTextAttributesKeyForInstanceField()), INSTANCE_FIELD);
    }

    public static TextAttributeKeyInfo instanceMemberVariable(JSHighlighter highlighter) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "field");
    }

    public static TextAttributeKeyInfo globalFunction(JSHighlighter highlighter) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(JSHighlighter.JS_GLOBAL_FUNCTION), "global function");
    }

    /**
     * The key comes from the provider for place's language, so the same method can be coloured
     * differently depending on where it is referenced.
     */
    public static TextAttributeKeyInfo instanceMethod(JSHighlighter highlighter, PsiElement place) {
      return new TextAttributeKeyInfo(
        highlighter.getMappedKey(getTextAttributeKeysProvider(place).getTextAttributesKeyForInstanceMethod()),
        INSTANCE_METHOD
      );
    }

    public static TextAttributeKeyInfo staticMethod(JSHighlighter highlighter) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(JSHighlighter.JS_STATIC_MEMBER_FUNCTION), "static method");
    }

    public static TextAttributeKeyInfo constructor(JSHighlighter highlighter) {
      // Constructors reuse the keyword colour.
      return new TextAttributeKeyInfo(highlighter.getMappedKey(JSHighlighter.JS_KEYWORD), "constructor");
    }

    public static TextAttributeKeyInfo globalVariable(JSHighlighter highlighter, JSTextAttributeKeysProvider provider) {
      return new TextAttributeKeyInfo(highlighter.getMappedKey(provider.getAttributesKeyForGlobalVariable()), "global variable");
    }

    /**
     * Equal when the class, key and text all match; hashCode combines the same two fields, so the
     * two stay consistent as a map key.
     */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final TextAttributeKeyInfo info = (TextAttributeKeyInfo)o;

      if (!this.type.equals(info.type)) return false;
      if (!this.text.equals(info.text)) return false;

      return true;
    }

    public int hashCode() {
      int result = type.hashCode();
      result = 31 * result + text.hashCode();
      return result;
    }
  }
}
