/*
 * Collects the namespaces in which a JavaScript or TypeScript reference at a context element may
 * find its targets, and then rates each candidate element against them. The constructor detects
 * the dialect and derives a global/non-global hint, from which it builds the shared JSTypeInfo. It
 * then lets framework handlers add context types, and for an unqualified plain-JS reference it
 * adds the global types and objects with their supers. Evaluated qualifier types reach the type
 * info through the inner JSTypeProcessorBase, which also sets match signs; addOnlyCompleteMatches
 * folds those signs into one strictness answer. isAcceptableQualifiedItem matches an element's
 * namespace against the context levels and returns a MatchType, with hierarchy level and
 * accessibility passed out through Ref arguments. acceptsFile records the current file and must
 * run before isFromRelevantFileOrDirectory.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSWithStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSBaseTypesIndex;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSExtendingTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptMappedJSTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.PersistentFSConstants;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.util.QualifiedName;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseJSSymbolProcessor {
  /**
   * Names that count as the global object: a top-level qualified name equal to one of these is
   * treated as global by isGlobalNS.
   */
  public static final Set<String> GLOBAL_OBJECT_NAMES = ContainerUtil.immutableSet("window", "global", "GLOBAL");
  /**
   * Type whose instance members are global; isNamedGlobalType and canBeResolvedToUnqualified
   * accept it only outside a static context.
   */
  public static final Set<String> GLOBAL_TYPE_NAMES = ContainerUtil.immutableSet("Window");

  public static final String HTML_ELEMENT_TYPE_NAME = "HTMLElement";

  /**
   * Dialect flags set once in the constructor from DialectDetector; both stay false when no
   * dialect is found for the context.
   */
  protected final boolean ecmal4;
  protected final boolean typescript;

  @NotNull protected final JSTypeInfo myTypeInfo;

  /**
   * Element being resolved; most reference-specific checks apply only when it is a
   * JSReferenceExpression.
   */
  @NotNull protected final PsiElement myContext;
  @NotNull protected final PsiFile myTargetFile;
  /**
   * Null when the target file has no virtual file; isFromRelevantFileOrDirectory then matches only
   * while myCurrentFile is also null.
   */
  @Nullable protected final VirtualFile myTargetVirtualFile;

  /**
   * Computed on the first getContextScopeNames call, so the visibility names are worked out only
   * when a private or protected element needs them.
   */
  @NotNull private final NotNullLazyValue<List<JSQualifiedName>> myContextScopesCache;
  /**
   * Stays false until initCheckFileLevelAccess turns it on; isAcceptable skips all module
   * export/import checks while it is false.
   */
  protected boolean myCheckFileLevelAccess;
  /**
   * Overwritten by every acceptsFile call and compared with the target file afterwards.
   */
  @Nullable protected VirtualFile myCurrentFile;
  /**
   * Qualified names whose elements isAcceptableQualifiedItem rejects outside TypeScript;
   * isTSExcludedMap compares the full name as an exact string.
   */
  public static final String[] TS_EXCLUDED = new String[]{"HTMLElementTagNameMap", "DocumentEventMap", "HTMLElementEventMap",
    "WindowEventMap", "GlobalEventHandlersEventMap", "SVGMatrix", "WebKitCSSMatrix",
    "DOMMatrix", "DOMMatrixReadOnly", "DOMMatrix2DInit"};
  /**
   * Signs are only ever added, never removed; addOnlyCompleteMatches decides between them by a
   * fixed precedence.
   */
  private final EnumSet<CompleteMatchSign> myCompleteMatchSigns = EnumSet.noneOf(CompleteMatchSign.class);

  /**
   * Result of isAcceptableQualifiedItem, ordered from strongest to no match; COMPLETE_WITH_CONTEXT
   * needs a match at relative level 0 with both static/instance contexts known.
   */
  public enum MatchType {
    COMPLETE_WITH_CONTEXT,
    COMPLETE,
    PARTIAL,
    NOMATCH
  }

  /**
   * Precedence in addOnlyCompleteMatches is FORCED_COMPLETE_MATCH over INCOMPLETE_MATCH over
   * COMPLETE_MATCH.
   */
  private enum CompleteMatchSign {
    COMPLETE_MATCH,
    INCOMPLETE_MATCH,
    FORCED_COMPLETE_MATCH
  }

  /**
   * For example "Window" with JSContext.STATIC gives false, while "window" gives true in any
   * context.
   */
  public static boolean isNamedGlobalType(@NotNull String typeString, @NotNull JSContext context) {
    return GLOBAL_TYPE_NAMES.contains(typeString) && context != JSContext.STATIC ||
           GLOBAL_OBJECT_NAMES.contains(typeString);
  }

  /**
   * Unlike isNamedGlobalType, "global" and "GLOBAL" are not accepted here; only "window",
   * "globalThis" and a non-static "Window" are.
   */
  public static boolean canBeResolvedToUnqualified(@NotNull String referenceQualifier, @NotNull JSContext referenceQualifierContext) {
    return GLOBAL_TYPE_NAMES.contains(referenceQualifier) && referenceQualifierContext != JSContext.STATIC ||
           "window".equals(referenceQualifier) ||
           "globalThis".equals(referenceQualifier);
  }

  /**
   * The order matters: the hint feeds createTypeInfo, and myTypeInfo must exist before the
   * framework handlers and addTypeHierarchy write into it.
   */
  protected BaseJSSymbolProcessor(@NotNull final PsiFile targetFile, @NotNull final PsiElement context) {
    myTargetFile = targetFile;
    myTargetVirtualFile = targetFile.getVirtualFile();
    myContext = context;

    // The hint depends only on the context element and is computed first because the
    // createTypeInfo hook receives it.
    final JSTypeInfo.GlobalStatusHint globalStatusHint = initGlobalStatusHint(context);
    myTypeInfo = createTypeInfo(globalStatusHint);
    // getContext() is only read when the value is first requested, not at construction time.
    myContextScopesCache = NotNullLazyValue.createValue(() -> JSVisibilityUtil.calculateContextNames(getContext()));
    DialectOptionHolder option = DialectDetector.dialectOfElement(context);
    ecmal4 = option != null && option.isECMA4;
    typescript = option != null && option.isTypeScript;

    // Each framework handler may add its own context types to the shared type info before the
    // global namespaces are added below.
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getIndexingHandlers()) {
      indexingHandler.addContextType(myTypeInfo, context);
    }

    if (context instanceof JSReferenceExpression) {
      JSReferenceExpression refExpr = (JSReferenceExpression)context;
      JSExpression qualifier = JSResolveUtil.getRealRefExprQualifier(refExpr);
      if (!typescript && !ecmal4 && qualifier == null) {
        // unqualified reference: members of the global types and objects are candidates too
        for (String type : GLOBAL_TYPE_NAMES) {
          // Window is added with the instance context and each global object name with the static
          // context; addTypeHierarchy also adds their supers from the hierarchy index.
          addTypeHierarchy(JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create(type, null), JSContext.INSTANCE, null, true));
        }
        for (String ns : GLOBAL_OBJECT_NAMES) {
          addTypeHierarchy(JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create(ns, null), JSContext.STATIC, null, true));
        }
      }
    }
  }

  /**
   * Hook for subclasses to supply a JSTypeInfo variant; it runs from the base constructor, so an
   * override sees subclass fields not yet initialized.
   */
  protected JSTypeInfo createTypeInfo(@NotNull JSTypeInfo.GlobalStatusHint globalStatusHint) {
    return new JSTypeInfo(globalStatusHint);
  }

  @NotNull
  protected JSTypeInfo.GlobalStatusHint initGlobalStatusHint(@Nullable PsiElement context) {
    JSExpression contextRefQualifier = context instanceof JSReferenceExpression ? ((JSReferenceExpression)context).getQualifier() : null;

    if (contextRefQualifier != null) {
      return JSTypeInfo.GlobalStatusHint.NONGLOBAL;
    }

    boolean withinWithStatement = PsiTreeUtil.getParentOfType(context, JSWithStatement.class) != null;
    if (context instanceof JSReferenceExpression && !withinWithStatement &&
        JSResolveUtil.getRealRefExprQualifier((JSReferenceExpression)context) == null) {
      return JSTypeInfo.GlobalStatusHint.GLOBAL;
    }

    return JSTypeInfo.GlobalStatusHint.UNKNOWN;
  }

  /**
   * A strict namespace for this narrows results to complete matches; a null or non-strict one
   * forces an unknown context so any member may match.
   */
  protected void updateTypeInfoFromThis(@Nullable JSNamespace ns) {
    if (ns != null && JSTypeUtils.isStrictType(ns)) {
      setAddOnlyCompleteMatches();
    }
    else {
      // anything goes in 'this'
      myTypeInfo.setForcedUnknownContext();
    }
  }

  /**
   * The namespace itself is inserted at the top, while addSupers appends its parents after it.
   */
  public void addTypeHierarchy(@NotNull JSNamespace namespace) {
    myTypeInfo.addNamespace(namespace, true);
    addSupers(namespace);
  }

  /**
   * Does nothing for a namespace without a qualified name. Parents are first gathered into a list,
   * passed through addGenericArgumentsForParentClasses, and only then added, never at the top.
   */
  public void addSupers(@NotNull final JSNamespace namespace) {
    final JSQualifiedName name = namespace.getQualifiedName();
    if (name == null) {
      return;
    }

    final JSContext staticOrInstance = namespace.getJSContext();

    // The source strictness of the child is passed on to every deserialized parent namespace.
    final boolean isStrict = namespace.isSourceStrict();

    final List<JSNamespace> parentClasses = new SmartList<>();
    JSHierarchyProcessor processor = new JSHierarchyProcessor() {
      @Override
      public boolean processNamespace(String serializedType, final VirtualFile scope) {
        // Serialized hierarchy entries are decoded; Object types and entries without a qualified
        // name are dropped.
        JSNamespace baseNs = JSBaseTypesIndex.deserializeHierarchyElement(serializedType, isStrict);
        if (baseNs != null && !(baseNs instanceof JSObjectType)) {
          if (baseNs.getQualifiedName() != null) {
            parentClasses.add(baseNs);
          }
        }
        return true;
      }

      @Override
      public boolean processClass(JSClass clazz) {
        String name = clazz.getQualifiedName();

        // Object is skipped, so it is never added as a parent namespace through a class.
        if ("Object".equals(name)) {
          return true;
        }

        if (name != null) {
          // A parent class takes the static or instance context of the namespace whose supers are
          // being collected.
          final JSNamespace namespace = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(name), staticOrInstance,
                                                                           null, true);
          parentClasses.add(namespace);
        }
        return true;
      }

      @Override
      public boolean processObjectLiteral(JSObjectLiteralExpression objectLiteral) {
        // Defers to the overridable outer hook; returning true keeps the hierarchy walk going.
        return BaseJSSymbolProcessor.this.processObjectLiteral(objectLiteral);
      }
    };

    // The namespace is turned into hierarchy text, and JSTypeEvaluateManager walks that hierarchy
    // relative to myContext, calling back into the processor above.
    final String typeString = JSBaseTypesIndex.getTextForProcessingHierarchy(namespace);
    JSTypeEvaluateManager.iterateTypeHierarchy(typeString, processor, myContext);

    for (JSNamespace parentClass : addGenericArgumentsForParentClasses(namespace, parentClasses)) {
      myTypeInfo.addNamespace(parentClass, false);
    }
  }

  /**
   * Default ignores the literal and returns true so the hierarchy walk continues.
   */
  protected boolean processObjectLiteral(@NotNull JSObjectLiteralExpression objectLiteral) {
    return true;
  }

  /**
   * Base version returns the collected parents unchanged; subclasses may replace them, for example
   * to carry generic arguments.
   */
  @NotNull
  protected List<JSNamespace> addGenericArgumentsForParentClasses(@NotNull JSNamespace namespace,
                                                                  @NotNull List<JSNamespace> parentClasses) {
    return parentClasses;
  }

  public abstract String getRequiredName();

  /**
   * The forced sign wins even after allowPartialResults has been called.
   */
  protected void forceSetAddOnlyCompleteMatches() {
    addCompleteMatchSign(CompleteMatchSign.FORCED_COMPLETE_MATCH);
  }

  public void setAddOnlyCompleteMatches() {
    addCompleteMatchSign(CompleteMatchSign.COMPLETE_MATCH);
  }

  public void allowPartialResults() {
    addCompleteMatchSign(CompleteMatchSign.INCOMPLETE_MATCH);
  }

  private void addCompleteMatchSign(@NotNull CompleteMatchSign sign) {
    myCompleteMatchSigns.add(sign);
  }

  /**
   * Traces: {COMPLETE_MATCH, INCOMPLETE_MATCH} gives false; adding FORCED_COMPLETE_MATCH makes it
   * true; an empty set gives false.
   */
  public boolean addOnlyCompleteMatches() {
    if (myCompleteMatchSigns.contains(CompleteMatchSign.FORCED_COMPLETE_MATCH)) {
      return true;
    }

    if (myCompleteMatchSigns.contains(CompleteMatchSign.INCOMPLETE_MATCH)) {
      return false;
    }

    if (myCompleteMatchSigns.contains(CompleteMatchSign.COMPLETE_MATCH)) {
      return true;
    }

    return false;
  }

  protected final boolean isGlobalNS(@Nullable final JSQualifiedName namespace, boolean includeGlobalObjects) {
    return isGlobalNS(namespace, typescript, includeGlobalObjects);
  }

  /**
   * Null is always global. In TypeScript any non-null name is not global. Otherwise only a
   * top-level window, global, GLOBAL or Window counts, and only when includeGlobalObjects is set;
   * window.foo has name foo and fails, while foo.window has a parent and fails too.
   */
  public static boolean isGlobalNS(@Nullable JSQualifiedName namespace, boolean isTypeScript, boolean includeGlobalObjects) {
    if (namespace == null) {
      return true;
    }

    if (isTypeScript) {
      return false;
    }

    final String name = namespace.getName();
    return includeGlobalObjects && (GLOBAL_OBJECT_NAMES.contains(name) || GLOBAL_TYPE_NAMES.contains(name)) && namespace.getParent() == null;
  }

  /**
   * Unlike the three-argument form, this ignores the dialect, always counts the global object
   * names, and also treats an empty name as global.
   */
  @Contract("null -> true")
  public static boolean isGlobalNS(@Nullable final JSQualifiedName namespace) {
    if (namespace == null) {
      return true;
    }
    final String name = namespace.getName();
    if (name.isEmpty()) return true;
    return namespace.getParent() == null && (GLOBAL_OBJECT_NAMES.contains(name) || GLOBAL_TYPE_NAMES.contains(name));
  }

  /**
   * Besides the side effect of recording the current file, it accepts a file only when its
   * ECMAScript 4 status equals that of the context.
   */
  public boolean acceptsFile(final PsiFile file) {
    myCurrentFile = file.getViewProvider().getVirtualFile();
    final boolean currentFileEcma = file.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    return ecmal4 == currentFileEcma;
  }

  /**
   * Meaningful only after acceptsFile has set myCurrentFile.
   */
  protected boolean isFromRelevantFileOrDirectory() {
    return Comparing.equal(myTargetVirtualFile, myCurrentFile);
  }

  public boolean toCheckFileLevelAccess() {
    return myCheckFileLevelAccess;
  }

  /**
   * Enabled only outside a non-global context and when the target is a JSFile or the context lies
   * in an external module. It is switched off again when the context's reference qualifier
   * resolves to nothing, to a parameter, or into a different file. Subclasses must call this
   * themselves; otherwise file-level checks stay off.
   */
  protected final void initCheckFileLevelAccess() {
    if (!myTypeInfo.isNonGlobalContext() && (myTargetFile instanceof JSFile || ES6PsiUtil.findExternalModule(myContext) != null)) {
      myCheckFileLevelAccess = true;
      if (myContext instanceof JSReferenceExpression) {
        JSExpression qualifier = ((JSReferenceExpression)myContext).getQualifier();
        if (qualifier instanceof JSReferenceExpression) {
          PsiElement resolve = ((JSReferenceExpression)qualifier).resolve();
          if (resolve == null || resolve instanceof JSParameter || !resolve.getContainingFile().getOriginalFile().isEquivalentTo(myTargetFile)) {
            myCheckFileLevelAccess = false;
          }
        }
      }
    }
  }

  /**
   * Returns a message key explaining why the element cannot be used here, or null when there is
   * nothing to report. A misplaced private member gets a key only when accessed through this;
   * otherwise it returns null at once without further checks.
   */
  @Nullable
  public String isAcceptable(@NotNull JSPsiElementBase element) {
    if (JSResolveUtil.isIllegalPlaceForPrivate(element, myContext)) {
      if (myContext instanceof JSReferenceExpression &&
          ((JSReferenceExpression)myContext).getQualifier() instanceof JSThisExpression) {
        return "javascript.private.member.is.not.accessible.without.sharp.message";
      }
      return null;
    }

    if (!toCheckFileLevelAccess()) return null;

    final JSNamespace jsNamespace = element.getJSNamespace();
    final JSQualifiedName namespace = jsNamespace.getQualifiedName();

    boolean isCommonJSExported = CommonJSUtil.isExportNamespace(jsNamespace);
    // Elements with a qualified namespace pass unless that namespace is a CommonJS export
    // namespace.
    if (namespace != null && !isCommonJSExported) return null;
    final PsiFile file = element.getContainingFile();
    // Elements declared inside JSDoc in the context's own file always pass.
    if (element.getContext() instanceof JSDocComment && file.equals(myContext.getContainingFile())) return null;

    if (file instanceof JSFile) {
      // Applies only to files whose module status is neither NONE nor MAYBE_COMMONJS, to elements
      // with an explicit namespace or a default export, and never to TypeScript global module
      // export declarations.
      if (((JSFile)file).getModuleStatus() != JSFile.ModuleStatus.NONE && ((JSFile)file).getModuleStatus() != JSFile.ModuleStatus.MAYBE_COMMONJS &&
          (element.isNamespaceExplicitlyDeclared() || element.isExportedWithDefault()) && !(element instanceof TypeScriptGlobalModuleExportDeclaration)) {
        if (myContext instanceof JSReferenceExpression) {
          // An exported element used without a qualifier needs an import, but a qualified use
          // passes; a non-exported element passes only if its namespace is local, otherwise it
          // needs an export.
          if (isExportedElement(element, isCommonJSExported)) {
            if (((JSReferenceExpression)myContext).getQualifier() == null) return "javascript.element.need.to.be.imported";
            return null;
          }
        }
        if (jsNamespace.isLocal()) return null;
        return "javascript.element.need.to.be.exported";
      }
    }
    return null;
  }

  /**
   * True for ES6 or TypeScript elements that are exported or default-exported, and for any
   * CommonJS export namespace whatever the dialect.
   */
  private static boolean isExportedElement(@NotNull JSPsiElementBase element, boolean isCommonJSExported) {
    return ((DialectDetector.isES6(element) || DialectDetector.isTypeScript(element)) && (element.isExported() || element.isExportedWithDefault())) || isCommonJSExported;
  }

  /**
   * Adds the function type's namespace in the instance context when the type is callable, or when
   * it is the static side of a TypeScript class. The function type name is looked up in the
   * source's file when the source is valid and not the null element, otherwise in the type
   * source's scope; strictness comes from the type source.
   */
  protected void tryAddFunctionType(@NotNull JSType type, @Nullable PsiElement source) {
    if (JSTypeUtils.hasFunctionType(type, false, myContext) ||
        (source instanceof TypeScriptClass &&
         type instanceof JSNamedType &&
         ((JSNamedType)type).isStaticOrInstance() == JSContext.STATIC)) {
      String funTypeName = JSTypeUtils.getFunctionTypeName(
        source != null && source != PsiUtilCore.NULL_PSI_ELEMENT && source.isValid() ? source.getContainingFile()
                                                                                    : type.getSource().getScope(),
        false
      );
      JSNamespace funType = com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createNamespace(
        com.intellij.lang.javascript.psi.JSQualifiedNameImpl.fromQualifiedName(funTypeName), JSContext.INSTANCE, null, false);
      myTypeInfo.addNamespace(funType, false, JSContext.INSTANCE, type.getSource().isStrict());
    }
  }

  /**
   * Strict typing needs an explicitly declared type and excludes open-ended types. For example, a
   * record type with no members counts only in TypeScript, and a mapped type only when it has no
   * foreign generic parameters.
   */
  protected boolean isStrictTypingPossible(@Nullable PsiElement source, @NotNull JSType type) {
    return source == JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT &&
           !(type instanceof JSObjectType) &&
           !(type instanceof JSAnyType) &&
           (!(type instanceof TypeScriptIndexedAccessJSTypeImpl) || typescript) &&
           (!(type instanceof JSRecordType) || ((JSRecordType)type).hasMembers() || typescript) &&
           !(type instanceof TypeScriptNeverJSTypeImpl) &&
           !(type instanceof JSGenericParameterImpl) &&
           (!(type instanceof TypeScriptMappedJSTypeImpl) || !((TypeScriptMappedJSTypeImpl)type).hasForeignGenericParameters()) &&
           (!(type instanceof JSGenericTypeImpl) || isStrictGenericType((JSGenericTypeImpl)type));
  }

  /**
   * In TypeScript every generic counts as strict; in JavaScript a generic over Object or with any
   * unresolved type parameter argument, such as T in Array<T>, does not.
   */
  private boolean isStrictGenericType(@NotNull JSGenericTypeImpl type) {
    if (typescript) return true;
    if (type.getType() instanceof JSObjectType) return false;
    for (JSType t : type.getArguments()) {
      if (t instanceof JSGenericParameterImpl) {
        return false;
      }
    }
    return true;
  }

  static boolean isValidType(String parameterType) {
    return parameterType != null && !parameterType.isEmpty();
  }

  /**
   * A package statement in the expression's file takes priority. Otherwise a class qualified name
   * gives its prefix, so a.b.C adds a.b, while a class whose qualified name equals its plain name
   * or has no dot past index 0 adds nothing. Without a class the MXML package is tried.
   */
  protected void addPackageScope(@Nullable JSClass jsClass, @Nullable PsiElement expression) {

    final String packageQualifier = JSResolveUtil.findPackageStatementQualifier(expression);
    if (packageQualifier != null) {
      myTypeInfo.buildIndexListFromQNameAndCorrectQName(packageQualifier);
    }
    else if (jsClass != null) {
      final String qName = jsClass.getQualifiedName();
      if (qName != null && !qName.equals(jsClass.getName())) {
        int index = qName.lastIndexOf('.');
        if (index > 0) {
          myTypeInfo.buildIndexListFromQNameAndCorrectQName(qName.substring(0, index));
        }
      }
    }
    else {
      String s = ActionScriptResolveUtil.findPackageForMxml(expression);
      if (isValidType(s)) myTypeInfo.buildIndexListFromQNameAndCorrectQName(s);
    }
  }

  /**
   * A quoted type stays one component with its quotes; a.b.c adds a, b and c. The input string is
   * returned unchanged.
   */
  public static String addIndexListFromQName(@NotNull String type, final List<? super String> list) {
    final QualifiedName qName =
      StringUtil.isQuotedString(type) ? QualifiedName.fromComponents(type) : QualifiedName.fromDottedString(type);
    list.addAll(qName.getComponents());
    return type;
  }

  protected List<JSQualifiedName> getContextScopeNames() {
    return myContextScopesCache.getValue();
  }

  @NotNull
  public PsiElement getContext() {
    return myContext;
  }

  @NotNull
  public JSTypeInfo getTypeInfo() {
    return myTypeInfo;
  }

  /**
   * typeHierarchyLevel is set only when a context level matched; isAccessibleRef is written only
   * for private or protected elements when both containing files exist.
   */
  @NotNull
  protected MatchType isAcceptableQualifiedItem(@NotNull JSPsiElementBase element,
                                                @NotNull Ref<Integer> typeHierarchyLevel,
                                                @NotNull Ref<Boolean> isAccessibleRef) {
    if (JSResolveUtil.isIllegalPlaceForPrivate(element, myContext)) {
      return MatchType.NOMATCH;
    }

    final JSQualifiedName namespace = getElementNamespace(element);

    final boolean isElementLocal = element.getJSNamespace().isLocal();
    final boolean isNamespaceExplicitlyDeclared = element.isNamespaceExplicitlyDeclared();
    // With includeGlobalObjects false, isGlobalNS is true only for a null namespace; the second
    // flag also covers a top-level window, global, GLOBAL or Window in plain JS.
    final boolean isGlobalNS = isGlobalNS(namespace, false);
    final boolean isGlobalNSQualifiedWithGlobalObj = isGlobalNS || isGlobalNS(namespace, true);

    // A private element in a global namespace is seen only from within the target file itself.
    if (isGlobalNSQualifiedWithGlobalObj && isPrivate(element) && !isFromRelevantFileOrDirectory()) {
      return MatchType.NOMATCH;
    }

    // In a non-global context, explicitly declared global elements are rejected.
    // WalkUpResolveProcessor may still see elements qualified by a global object, except variables
    // and non-expression functions.
    if (myTypeInfo.isNonGlobalContext() &&
        isNamespaceExplicitlyDeclared &&
        (isGlobalNS ||
         isGlobalNSQualifiedWithGlobalObj && !(this instanceof WalkUpResolveProcessor) ||
         ((element instanceof JSVariable || element instanceof JSFunction && !(element instanceof JSFunctionExpression)) &&
          isGlobalNS(namespace, true)))) {
      return MatchType.NOMATCH;
    }

    // A null result means no level matched and no static/instance mismatch occurred, so the
    // fallback rules below decide.
    Ref<JSContextLevel> ref = Ref.create(null);
    MatchType result = iterateContextLevels(element, ref, namespace);
    JSContextLevel contextLevel = ref.get();
    if (contextLevel != null) {
      typeHierarchyLevel.set(contextLevel.myRelativeLevel);
      updateAccessible(element, isAccessibleRef, contextLevel);
    }
    if (result != null) {
      return result;
    }



    // In a global context, explicitly declared elements outside the global namespace are rejected;
    // in TypeScript this means any non-null namespace.
    if (myTypeInfo.isGlobalContext() && isNamespaceExplicitlyDeclared && !isGlobalNS(namespace, typescript, true)) {
      return MatchType.NOMATCH;
    }


    if (isNamespaceExplicitlyDeclared && isElementLocal && namespace == null) {
      return MatchType.NOMATCH;
    }

    // Class members and object properties are not reachable from an unqualified global reference.
    if (myTypeInfo.isGlobalContext() && (JSClassUtils.isClassMember(element) || element instanceof JSProperty)) {
      return MatchType.NOMATCH;
    }


    if (isNamespaceExplicitlyDeclared && isGlobalNSQualifiedWithGlobalObj &&
        myTypeInfo.isGlobalContext()) {
      return MatchType.COMPLETE;
    }

    // In JavaScript, members of the TS_EXCLUDED names are rejected.
    if (namespace != null && !(typescript)) {
      if (isTSExcludedMap(namespace)) return MatchType.NOMATCH;
    }

    // Anything not decided above is a partial match.
    return MatchType.PARTIAL;
  }

  /**
   * Walks the context levels in order. isWithinScope resets at every level with relative level 0
   * and becomes true once a level's namespace is among the context scope names; at the matched
   * level JSVisibilityUtil decides using that flag, whether the level is 0, and whether both files
   * are equivalent.
   */
  private void updateAccessible(@NotNull JSPsiElementBase element,
                                @NotNull Ref<Boolean> isAccessibleRef,
                                @NotNull JSContextLevel value) {
    final JSAttributeList.AccessType elementAccessType = getElementAccessType(element);
    if (elementAccessType == JSAttributeList.AccessType.PRIVATE ||
        elementAccessType == JSAttributeList.AccessType.PROTECTED) {
      boolean isWithinScope = false;
      List<JSQualifiedName> qns = getContextScopeNames();

      for (JSContextLevel contextLevel : myTypeInfo.myContextLevels) {
        if (contextLevel.myRelativeLevel == 0) {
          isWithinScope = false;
        }


        // Example: levels C(0), B(1), A(2) with scope names {B}; the flag is false at C and true
        // from B on, so a match at A is within scope.
        if (!isWithinScope && qns.contains(contextLevel.myNamespace.getQualifiedName())) {
          isWithinScope = true;
        }

        if (contextLevel == value) {
          PsiFile file1 = element.getContainingFile();
          PsiFile file2 = myContext.getContainingFile();

          if (file1 != null && file2 != null) {
            boolean isAccessible = JSVisibilityUtil
              .isAccessible(element, elementAccessType, contextLevel.myRelativeLevel == 0, isWithinScope,
                            file1.isEquivalentTo(file2));

            isAccessibleRef.set(isAccessible);
          }
          break;
        }
      }
    }
  }

  @NotNull
  protected JSAttributeList.AccessType getElementAccessType(@NotNull JSPsiElementBase element) {
    return element.getAccessType();
  }

  /**
   * Compares the whole qualified name, so Foo.HTMLElementTagNameMap does not match
   * HTMLElementTagNameMap.
   */
  private static boolean isTSExcludedMap(JSQualifiedName namespace) {
    String qName = namespace.getQualifiedName();
    for (String s : TS_EXCLUDED) {
      if (qName.equals(s)) return true;
    }
    return false;
  }

  /**
   * Visits levels in order and compares the element namespace with each level's namespace from the
   * last component upward; both must run out together. Level a.b against element a.b matches;
   * level b against a.b leaves a over and is skipped. A null namespace matches only a level with a
   * null qualified name.
   */
  @Nullable
  private MatchType iterateContextLevels(@NotNull JSPsiElementBase element,
                                         @NotNull Ref<JSContextLevel> ref,
                                         JSQualifiedName namespace) {
    final JSContext elementStaticOrInstance = element.getJSContext();
    boolean jsContextMismatched = false;
    for (JSContextLevel contextLevel : myTypeInfo.myContextLevels) {
      if (!contextLevel.isElementInScope(element, myTargetFile)) {
        continue;
      }

      JSQualifiedName currentContextNamespace = contextLevel.myNamespace.getQualifiedName();
      JSQualifiedName currentNs = namespace;

      // A strict level without a qualified name does not take properties that have no namespace
      // and come from a non-strict source.
      if (currentContextNamespace == null &&
          contextLevel.myNamespace.isSourceStrict() &&
          element instanceof JSProperty &&
          namespace == null &&
          !element.getJSNamespace().isSourceStrict()
      ) {
        continue;
      }

      while (currentContextNamespace != null &&
             currentNs != null &&
             currentContextNamespace.getName().equals(currentNs.getName())) {
        currentNs = currentNs.getParent();
        currentContextNamespace = currentContextNamespace.getParent();
      }

      // complete match only when both namespaces are fully consumed
      if (currentContextNamespace != null || currentNs != null) {
        continue;
      }
      // A static/instance mismatch is remembered: later levels with UNKNOWN context are then
      // skipped, and if nothing matches the result is NOMATCH instead of null.
      if (!contextLevel.myNamespace.getJSContext().isCompatibleWith(elementStaticOrInstance)) {
        jsContextMismatched = true;
        continue;
      }

      if (jsContextMismatched && contextLevel.myNamespace.getJSContext() == JSContext.UNKNOWN) {
        continue;
      }
      // The first fitting level wins and is handed back through ref for hierarchy level and
      // accessibility.
      ref.set(contextLevel);
      return contextLevel.myRelativeLevel == 0 &&
             elementStaticOrInstance != JSContext.UNKNOWN &&
             contextLevel.myNamespace.getJSContext() != JSContext.UNKNOWN ?
             MatchType.COMPLETE_WITH_CONTEXT :
             MatchType.COMPLETE;
    }

    return jsContextMismatched ? MatchType.NOMATCH : null;
  }

  /**
   * In ECMAScript 4 a class member takes the namespace the class provides; otherwise the element's
   * own qualified name is used.
   */
  private JSQualifiedName getElementNamespace(@NotNull JSPsiElementBase element) {
    final PsiElement parent = element.getContext();
    return ecmal4 && parent instanceof JSClass ?
           JSQualifiedNameImpl.buildProvidedNamespace((JSClass)parent) :
           element.getJSNamespace().getQualifiedName();
  }

  private static boolean isPrivate(@NotNull JSPsiElementBase element) {
    return element.getAccessType() == JSAttributeList.AccessType.PRIVATE;
  }

  /**
   * In completion the qualifier may sit in a copy; this maps it back to the original element and
   * falls back to the raw qualifier.
   */
  @Contract("null -> null")
  public static JSExpression getOriginalQualifier(@Nullable JSExpression rawqualifier) {
    if (rawqualifier == null) {
      return null;
    }
    final JSExpression originalQualifier = CompletionUtilCoreImpl.getOriginalElement(rawqualifier);
    return originalQualifier != null ? originalQualifier : rawqualifier;
  }

  protected static boolean isCompleteOrWithContextMatchType(@Nullable MatchType matchType) {
    return matchType == MatchType.COMPLETE_WITH_CONTEXT || matchType == MatchType.COMPLETE;
  }

  /**
   * Core library elements get only HAS_JSDOC, and only when they have no namespace. Other elements
   * get HAS_JSDOC for JSDoc or an implicit type string, MINOR_IMPORTANCE for minor implicit
   * elements or files too big or minified, and definition tags for class-member scopes,
   * self-definitions and plain assignments.
   */
  protected void addResolveResultTags(@NotNull EnumSet<JSTaggedResolveResult.ResolveResultTag> resultTags, @Nullable PsiElement element) {
    if (element instanceof JSElementBase && isJavaScriptCoreLibraryElement(element)) {
      if (((JSElementBase)element).getNamespace() == null) {
        resultTags.add(JSTaggedResolveResult.ResolveResultTag.HAS_JSDOC);
      }
      return;
    }
    if (element instanceof JSElementBase && ((JSElementBase)element).hasJSDoc()) {
      resultTags.add(JSTaggedResolveResult.ResolveResultTag.HAS_JSDOC);
    }
    if (element instanceof JSImplicitElement && ((JSImplicitElement)element).getTypeString() != null) resultTags.add(JSTaggedResolveResult.ResolveResultTag.HAS_JSDOC);
    if (element instanceof JSImplicitElement && ((JSImplicitElement)element).hasMinorImportance() ||
        element != null && isTooBigForHighlighting(element.getContainingFile().getViewProvider().getVirtualFile()) ||
        isFromMinifiedFile(element)
    ) {
      resultTags.add(JSTaggedResolveResult.ResolveResultTag.MINOR_IMPORTANCE);
    }
    // A definition inside a class member other than a constructor is tagged as a non-constructor
    // definition; one that is the very reference being resolved is tagged as a self definition.
    if (element instanceof JSDefinitionExpression) {
      PsiElement scope = JSUseScopeProvider.getLexicalScopeOrFile(element);

      if (scope != null && JSClassUtils.isClassMember(scope) && !JSResolveUtil.isConstructorFunction(scope)) {
        resultTags.add(JSTaggedResolveResult.ResolveResultTag.NON_CONSTRUCTOR_DEFINITION);
      }

      if (myContext instanceof JSReferenceExpression) {
        if (JSResolveUtil.isSameReference((JSReferenceExpression)myContext, element)) {
          resultTags.add(JSTaggedResolveResult.ResolveResultTag.SELF_DEFINITION);
        }
      }
    }

    if (element instanceof JSDefinitionExpression && !((JSDefinitionExpression)element).isDeclaration()){
      resultTags.add(JSTaggedResolveResult.ResolveResultTag.IS_ASSIGNMENT);
    }
  }

  /**
   * Light virtual files never count as too big; others are compared against the IDE's size limit
   * for code insight.
   */
  public static boolean isTooBigForHighlighting(@NotNull VirtualFile file) {
    return !(file instanceof LightVirtualFile) && file.getLength() > PersistentFSConstants.getMaxIntellisenseFileSize();
  }

  private static boolean isFromMinifiedFile(@Nullable PsiElement element) {
    if (element == null) return false;
    PsiFile file = element.getContainingFile();

    return file instanceof JSFile && ((JSFile)file).isMinified();
  }

  /**
   * Builds a static-context namespace from the reference text; nothing is added when none can be
   * built.
   */
  protected void addReferenceNamespace(@NotNull JSReferenceExpression qualifier, boolean insertAtTop) {
    final JSNamespace ns = JSSymbolUtil.createNamespaceFromReferenceExpression(qualifier, JSContext.STATIC, true);
    if (ns != null) {
      myTypeInfo.addNamespace(ns, insertAtTop);
    }
  }

  /**
   * Receives evaluated types from JSTypeEvaluator and feeds them into the outer processor's type
   * info and match signs. Being an inner class, it shares that state with its enclosing processor.
   */
  public abstract class JSTypeProcessorBase implements JSTypeProcessor {
    /**
     * Set by setUnknownElement and never reset, so one unknown type keeps local evaluation in
     * evaluateQualifier enabled.
     */
    private boolean hasUnknownElement;

    /**
     * Type evaluation runs first because it fills the type info and match signs that the check
     * below reads. When no type was unknown, results are complete-only and the type info is
     * non-empty, local evaluation is skipped, except for TypeScript reference qualifiers, which
     * always also get the locally evaluated namespace.
     */
    protected void evaluateQualifier(@NotNull final JSExpression qualifier, @NotNull final JSExpression originalQualifier) {
      JSTypeEvaluator.evaluateTypes(originalQualifier, this);

      if (!hasUnknownElement && addOnlyCompleteMatches() && !myTypeInfo.isEmpty() && !(
        qualifier instanceof JSReferenceExpression && DialectDetector.isTypeScript(qualifier)
      )) {
        return;
      }
      final JSNamespace namespace = JSSymbolUtil.evaluateNamespaceLocally(qualifier);

      if (namespace != null) {
        myTypeInfo.addNamespace(namespace, false);
      }
    }

    @Override
    public void processResolvedElement(@NotNull PsiElement element, @NotNull JSEvaluationResultContext evaluateContext) {
      // Resolving to a file narrows results to complete matches, except a JSFile whose default
      // export refers to an import.
      if (element instanceof PsiFile && !(element instanceof JSFile && ((JSFile)element).referencesImportInDefaultExport())) {
        setAddOnlyCompleteMatches();
      }
    }

    /**
     * True only when the context has the form a.b with a single-part qualifier and the source is a
     * JavaScript core library element, which never holds in TypeScript.
     */
    private boolean isTopLevelJSCoreLibraryElement(@Nullable PsiElement sourceElement) {
      if (!(myContext instanceof JSReferenceExpression)) {
        return false;
      }
      JSExpression qualifier = ((JSReferenceExpression)myContext).getQualifier();
      return qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null
             && isJavaScriptCoreLibraryElement(sourceElement);
    }

    @Override
    public void setUnknownElement(@NotNull PsiElement element) {
      hasUnknownElement = true;
      BaseJSSymbolProcessor.this.allowPartialResults();
    }

    /**
     * Adds the whole qualifier as a namespace only for strict TypeScript types seen from
     * JavaScript whose source is a top-level core library element.
     */
    protected void addFullQualifierAsNamespace(@Nullable PsiElement qualifier, @NotNull JSType type) {
      if (!(qualifier instanceof JSExpression)) {
        return;
      }
      PsiElement element = type.getSource().getSourceElement();
      if (isStrictTypeScriptInJSContext(type) && isTopLevelJSCoreLibraryElement(element)) {
        final JSNamespace namespace = JSSymbolUtil.evaluateReferencedNamespace((JSExpression)qualifier, true);
        if (namespace != null) {
          myTypeInfo.addNamespace(namespace, true);
        }
      }
    }

    protected boolean isStrictTypeScriptInJSContext(@NotNull JSType type) {
      return !typescript && type.isTypeScript() && type.isSourceStrict();
    }

    /**
     * ensureProcessed prevents handling the same type twice, and decorated types are ignored. A
     * record type adds its declaring element's namespace and the base object type and marks the
     * type processed; an extending type sends its wrapped type back through process and adds the
     * mixed-in parent with its supers. Any and generic-parameter types stop after
     * applyTypeToState; others add their namespace hierarchy and a possible function type.
     */
    protected final void processCandidate(@NotNull JSType type, @NotNull JSEvaluateContext context, @Nullable PsiElement source) {
      if (context.ensureProcessed(type)) {
        return;
      }
      if (type instanceof JSDecoratedType) {
        return;
      }

      updateResolveStrictness(type, source);

      if (type instanceof JSRecordType) {
        final JSTypeSource typeSource = type.getSource();
        PsiElement jsSource = typeSource.getSourceElement();
        if (jsSource instanceof JSDocComment) {
          // A record type declared in JSDoc is taken to the element that the comment documents.
          jsSource = JSStubBasedPsiTreeUtil.findAssociatedElement((JSDocComment)jsSource);
        }
        if (jsSource instanceof JSQualifiedNamedElement) {
          JSQualifiedNameImpl qname = JSQualifiedNameImpl.fromQualifiedNamedElement((JSQualifiedNamedElement)jsSource);
          myTypeInfo.addType(JSNamedTypeFactory.createNamespace(qname, JSContext.STATIC, jsSource, false), true);
        }
        myTypeInfo.addBaseObjectType();

        myTypeInfo.setTypeWasProcessed();

        if (myContext instanceof JSReferenceExpression) {
          JSExpression qualifier = ((JSReferenceExpression)myContext).getQualifier();
          // For a.b where the record type comes from a top-level core library element, the
          // qualifier a is also added as a namespace at the top.
          if (qualifier instanceof JSReferenceExpression && isTopLevelJSCoreLibraryElement(typeSource.getSourceElement())) {
            addReferenceNamespace((JSReferenceExpression)qualifier, true);
          }
        }
      }
      else if (type instanceof JSExtendingTypeImpl) {
        process(((JSExtendingTypeImpl)type).getType(), context, source);
        final JSNamespace mixedType = JSTypeUtils.getNamespaceMatchingType(((JSExtendingTypeImpl)type).getParentType(), false);
        if (mixedType != null) {
          myTypeInfo.addNamespace(mixedType, false);
          addSupers(mixedType);
        }
      }

      applyTypeToState(type, source);

      if (type instanceof JSAnyType || type instanceof JSGenericParameterImpl) return;

      final JSNamespace namespace = JSTypeUtils.getNamespaceMatchingType(type, isMakeAddedNamespaceStrict());
      if (namespace == null) return;
      addTypeHierarchy(namespace);
      tryAddFunctionType(type, source);
    }

    /**
     * Hook deciding whether namespaces derived from candidate types are created strict; the base
     * returns false.
     */
    protected boolean isMakeAddedNamespaceStrict() {
      return false;
    }

    /**
     * An any type marks the context unknown, which lets partial results through.
     */
    protected void applyTypeToState(JSType type, PsiElement source) {
      if (type instanceof JSAnyType) {
        setUnknownElement(myContext);
      }
    }

    /**
     * Strict TypeScript sources in TypeScript, or explicit strict types not from a top-level core
     * library element in JavaScript, narrow to complete matches. Other TypeScript sources call the
     * inner allowPartialResults, a no-op here unless overridden.
     */
    private void updateResolveStrictness(@NotNull JSType type, @Nullable PsiElement source) {
      final JSTypeSource typeSource = type.getSource();
      if ((typescript && typeSource.isStrict()) ||
          (isStrictTypingPossible(source, type) &&
           (typescript || !isTopLevelJSCoreLibraryElement(typeSource.getSourceElement())))) {
        setAddOnlyCompleteMatches();
      } else if (typeSource.isTypeScript()) allowPartialResults();
    }

    /**
     * No-op hook that shadows the outer allowPartialResults for unqualified calls inside this
     * class.
     */
    protected void allowPartialResults() {}
  }

  /**
   * Always false in TypeScript and for the explicit type marker; otherwise the predefined core
   * libraries decide.
   */
  protected boolean isJavaScriptCoreLibraryElement(@Nullable PsiElement sourceElement) {
    return !typescript && sourceElement != JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT &&
           JSCorePredefinedLibrariesProvider.isLibraryElement(sourceElement);
  }
}
