package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of resolve: the types of expressions and elements, the places names are looked up from (the class, the
 * package, the top reference of a qualified name), the walk over the declarations visible at a place, and the
 * declarations of ActionScript (packages, namespaces, imports).
 */
public final class JSResolveUtil {
  private JSResolveUtil() {
  }

  /** Put on a file parsed from text: its references resolve as though the text were written at this element. */
  public static final com.intellij.openapi.util.Key<PsiElement> contextKey = com.intellij.openapi.util.Key.create("JSResolveUtil.context");

  @Nullable
  public static JSType getExpressionJSType(@Nullable JSExpression expression) {
    if (expression == null) return null;
    JSTypeEvaluationResult result = JSTypeEvaluator.getExpressionType(expression);
    return result != null ? result.getType() : null;
  }

  @Nullable
  public static JSType getElementJSType(@Nullable PsiElement element) {
    return element == null ? null : getElementJSType(element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  @Nullable
  public static JSType getElementJSType(@Nullable PsiElement element, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    if (element == null) return null;
    JSTypeEvaluationResult result = JSTypeEvaluator.getElementType(element, place);
    return result != null ? result.getType() : null;
  }

  /**
   * The type of an expression evaluated for the given file (the file the expression is seen from).
   */
  @Nullable
  public static JSType getQualifiedExpressionJSType(@Nullable JSExpression expression, @NotNull PsiFile targetFile) {
    if (expression == null) return null;
    JSSimpleTypeProcessor processor = new JSSimpleTypeProcessor();
    JSTypeEvaluator.evaluateTypes(expression, targetFile, processor);
    return processor.getType();
  }

  @Nullable
  public static String getQualifiedExpressionType(@Nullable JSExpression expression, @NotNull PsiFile targetFile) {
    JSType type = getQualifiedExpressionJSType(expression, targetFile);
    return type != null ? type.getResolvedTypeText() : null;
  }

  public static boolean isAssignableJSType(@Nullable JSType expectedType, @Nullable JSType type, @Nullable ProcessingContext context) {
    return expectedType == null || type == null || expectedType.isDirectlyAssignableType(type, context);
  }

  @NotNull
  public static GlobalSearchScope getResolveScope(@NotNull PsiElement element) {
    return element.getResolveScope();
  }

  /**
   * Whether the reference is written where only a type can be (a TypeScript type annotation).
   */
  public static boolean isExprInStrictTypeContext(@NotNull JSReferenceExpression expression) {
    return PsiTreeUtil.getParentOfType(expression, TypeScriptType.class) != null;
  }

  /**
   * Whether the reference is written where a type is expected: a type annotation, or in ActionScript the operand of "new",
   * "is" or "as".
   */
  public static boolean isExprInTypeContext(@NotNull JSReferenceExpression expression) {
    if (isExprInStrictTypeContext(expression)) return true;
    PsiElement parent = expression.getParent();
    return DialectDetector.isActionScript(expression) &&
           (parent instanceof com.intellij.lang.javascript.psi.JSNewExpression || parent instanceof JSAttributeList ||
            parent instanceof com.intellij.lang.javascript.psi.JSBinaryExpression &&
            ((com.intellij.lang.javascript.psi.JSBinaryExpression)parent).getROperand() == expression &&
            (((com.intellij.lang.javascript.psi.JSBinaryExpression)parent).getOperationSign() == com.intellij.lang.javascript.JSTokenTypes.IS_KEYWORD ||
             ((com.intellij.lang.javascript.psi.JSBinaryExpression)parent).getOperationSign() == com.intellij.lang.javascript.JSTokenTypes.AS_KEYWORD));
  }

  /**
   * The declarations a module file exports.
   */
  @NotNull
  public static Collection<JSPsiElementBase> getExportedElements(@NotNull JSFile file) {
    Set<JSPsiElementBase> result = new LinkedHashSet<>();
    for (JSPsiElementBase element : PsiTreeUtil.findChildrenOfType(file, JSPsiElementBase.class)) {
      if ((element.isExported() || element.isExportedWithDefault()) && PsiTreeUtil.getParentOfType(element, JSFunction.class, true) == null) {
        result.add(element);
      }
    }
    return result;
  }

  public static boolean isConstructorFunction(@Nullable PsiElement element) {
    return element instanceof JSFunction && ((JSFunction)element).isConstructor();
  }

  /**
   * Whether the resolved element is the reference itself, or the definition the reference makes ("x = 1" for x).
   */
  public static boolean isSameReference(@NotNull JSReferenceExpression reference, @NotNull PsiElement resolve) {
    return resolve == reference || resolve instanceof JSDefinitionExpression && ((JSDefinitionExpression)resolve).getExpression() == reference;
  }

  /**
   * The class, interface or enum of the qualified name visible from the context; null when there is none.
   */
  @Nullable
  public static PsiElement findType(@NotNull String qualifiedName, @Nullable PsiElement context, boolean ecma) {
    if (context == null || qualifiedName.isEmpty()) return null;
    GlobalSearchScope scope = getResolveScope(context);
    for (JSPsiElementBase element : JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qualifiedName, scope)) {
      if (element instanceof JSClass || element instanceof TypeScriptEnum || !ecma && element instanceof TypeScriptModule) return element;
    }
    return null;
  }

  /**
   * The statements of a file, a function body or a block.
   */
  @NotNull
  public static JSSourceElement[] getSourceElements(@Nullable PsiElement element) {
    if (element == null) return JSSourceElement.EMPTY_ARRAY;
    List<JSSourceElement> result = new ArrayList<>();
    for (PsiElement child : element.getChildren()) {
      if (child instanceof JSSourceElement) result.add((JSSourceElement)child);
    }
    return result.toArray(JSSourceElement.EMPTY_ARRAY);
  }

  /**
   * The element a declaration belongs to: the parent, past a variable statement ("for (const x of ...)" for x).
   */
  @Nullable
  public static PsiElement findParent(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof JSVarStatement) parent = parent.getParent();
    return parent;
  }

  @Nullable
  public static XmlBackedJSClass getXmlBackedClass(@NotNull JSFile file) {
    PsiElement context = file.getContext();
    return context != null ? PsiTreeUtil.getParentOfType(context, XmlBackedJSClass.class) : null;
  }

  /**
   * Whether the reference is the name of the declaration it is written in (an ActionScript package's or namespace's name,
   * a class's or function's name written as a reference).
   */
  public static boolean isSelfReference(@Nullable PsiElement parent, @NotNull PsiElement reference) {
    if (parent instanceof JSPackageStatement || parent instanceof JSNamespaceDeclaration || parent instanceof JSImportStatement) return true;
    if (parent instanceof JSClass || parent instanceof JSFunction) {
      PsiElement nameIdentifier = ((JSPsiElementBase)parent).getNameIdentifier();
      return nameIdentifier != null && PsiTreeUtil.isAncestor(nameIdentifier, reference, false);
    }
    return false;
  }

  public static boolean isSelfReference(@NotNull PsiElement reference) {
    return isSelfReference(getTopReferenceParent(reference.getParent()), reference);
  }

  /**
   * The class the context is in (the class itself for a class).
   */
  @Nullable
  public static JSClass getClassOfContext(@Nullable PsiElement context) {
    return PsiTreeUtil.getParentOfType(context, JSClass.class, false);
  }

  /**
   * The ActionScript package of the element ("" for the top level).
   */
  @NotNull
  public static String getPackageName(@NotNull PsiElement element) {
    JSPackageStatement packageStatement = PsiTreeUtil.getParentOfType(element, JSPackageStatement.class);
    String name = packageStatement != null ? packageStatement.getQualifiedName() : null;
    return name != null ? name : "";
  }

  @NotNull
  public static String getPackageNameFromPlace(@Nullable PsiElement place) {
    return place == null ? "" : getPackageName(place);
  }

  @Nullable
  public static String findPackageStatementQualifier(@NotNull PsiElement element) {
    JSPackageStatement packageStatement = PsiTreeUtil.getParentOfType(element, JSPackageStatement.class);
    return packageStatement != null ? packageStatement.getQualifiedName() : null;
  }

  /**
   * Passes the declarations visible at the place to the processor, from the innermost scope out.
   *
   * @return false when the processor stopped the walk
   */
  /** Like the walk below, but stops after the terminating scope (the walk does not leave it). */
  public static boolean treeWalkUp(@NotNull PsiScopeProcessor processor, @Nullable PsiElement scope, @Nullable PsiElement lastParent,
                                   @NotNull PsiElement place, @Nullable PsiElement terminatingScope) {
    PsiElement current = scope;
    PsiElement prev = lastParent;
    while (current != null) {
      if (!current.processDeclarations(processor, ResolveState.initial(), prev, place)) return false;
      if (current == terminatingScope) break;
      prev = current;
      current = current.getContext();
    }
    return true;
  }

  public static boolean treeWalkUp(@NotNull PsiScopeProcessor processor, @Nullable PsiElement scope, @Nullable PsiElement lastParent,
                                   @NotNull PsiElement place) {
    PsiElement current = scope;
    PsiElement prev = lastParent;
    while (current != null) {
      if (!current.processDeclarations(processor, ResolveState.initial(), prev, place)) return false;
      if (current instanceof PsiFile) {
        PsiElement context = current.getContext();
        if (context == null) break;
        prev = current;
        current = context;
        continue;
      }
      prev = current;
      current = current.getContext();
    }
    return true;
  }

  /**
   * Passes the ActionScript imports and the named declarations visible at the context to the processor.
   */
  public static void walkOverStructure(@NotNull PsiElement context, @NotNull Processor<PsiNamedElement> processor) {
    PsiElement current = context;
    while (current != null) {
      for (PsiElement child : current.getChildren()) {
        if (child instanceof PsiNamedElement && !processor.process((PsiNamedElement)child)) return;
      }
      if (current instanceof PsiFile) break;
      current = current.getContext();
    }
  }

  /**
   * The qualifier a reference is resolved against; null for an unqualified reference.
   */
  @Nullable
  public static JSExpression getRealRefExprQualifier(@NotNull JSReferenceExpression expression) {
    return expression.getQualifier();
  }

  /** The outermost reference of the qualified name the element is in ("a.b.c" for "a" of it), else the element itself. */
  public static PsiElement getTopReferenceExpression(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current.getParent() instanceof JSReferenceExpression) current = current.getParent();
    return current;
  }

  /**
   * The outermost reference of a qualified name the parent belongs to: "a.b" in "a.b.c" gives the parent of "a.b.c".
   */
  @Nullable
  public static PsiElement getTopReferenceParent(@Nullable PsiElement parent) {
    PsiElement current = parent;
    while (current instanceof JSReferenceExpression) current = current.getParent();
    return current;
  }

  /**
   * Whether a private ("#name") member is used outside its class.
   */
  public static boolean isIllegalPlaceForPrivate(@NotNull PsiElement element, @Nullable PsiElement place) {
    if (!(element instanceof PsiNamedElement) || place == null) return false;
    String name = ((PsiNamedElement)element).getName();
    if (name == null || !name.startsWith("#")) return false;
    JSClass owner = getClassOfContext(element);
    return owner == null || !PsiTreeUtil.isAncestor(owner, place, false);
  }

  /**
   * Whether the function the place is in declares its "this" with a parameter (TypeScript's "this: T").
   */
  public static boolean ownerHasExplicitThisParameter(@NotNull PsiElement place) {
    JSFunction function = PsiTreeUtil.getParentOfType(place, JSFunction.class);
    if (function == null) return false;
    JSParameterListElement[] parameters = function.getParameters();
    return parameters.length > 0 && "this".equals(parameters[0].getName());
  }

  /**
   * Whether "this" at the place is the class itself: in a static member.
   */
  public static boolean calculateStaticFromContext(@NotNull PsiElement place) {
    JSFunction function = PsiTreeUtil.getParentOfType(place, JSFunction.class);
    while (function != null && !(getClassMember(function).getParent() instanceof JSClass)) {
      if (!function.isArrowFunction()) return false;
      function = PsiTreeUtil.getParentOfType(function, JSFunction.class);
    }
    if (function == null) return false;
    PsiElement member = getClassMember(function);
    if (member != function) return member instanceof JSPsiElementBase && ((JSPsiElementBase)member).getJSContext() == JSContext.STATIC;
    JSAttributeList attributeList = function.getAttributeList();
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
  }

  /** The member a method is: the function itself, or the property whose value it is (CoffeeScript's "name: ->", "@name: ->"). */
  private static PsiElement getClassMember(@NotNull JSFunction function) {
    return function.getParent() instanceof JSProperty ? function.getParent() : function;
  }

  /**
   * The type a set accessor takes: the type of its parameter.
   */
  @Nullable
  public static JSType getTypeFromSetAccessor(@NotNull com.intellij.lang.javascript.psi.JSFunctionItem function) {
    if (!function.isSetProperty()) return null;
    JSParameterListElement[] parameters = function.getParameters();
    if (parameters.length == 0) return null;
    return parameters[0] instanceof JSParameter ? ((JSParameter)parameters[0]).getJSType() : null;
  }

  /**
   * Whether the reference resolved to one declaration for sure.
   */
  public static boolean isResolveStrict(@NotNull JSReferenceExpression expression, @NotNull ResolveResult[] results) {
    return results.length == 1 && results[0].isValidResult();
  }

  /**
   * Whether several TypeScript declarations of one name merge into one (an interface with a namespace, a class with an
   * interface).
   */
  public static boolean isTypeScriptDeclarationMerging(@NotNull ResolveResult[] results) {
    if (results.length < 2) return false;
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (!(element instanceof TypeScriptInterface || element instanceof TypeScriptModule || element instanceof TypeScriptClass ||
            element instanceof TypeScriptEnum || element instanceof TypeScriptFunction)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  public static JSFunction getClassConstructor(@NotNull JSClass jsClass) {
    for (JSFunction function : jsClass.getFunctions()) {
      if (function.isConstructor()) return function;
    }
    return null;
  }

  /**
   * The qualified name of the class a member is in, where the search for what it overrides starts; for a top-level
   * function, its own qualified name.
   */
  @Nullable
  public static String getQNameToStartHierarchySearch(@NotNull JSPsiElementBase member) {
    JSClass jsClass = PsiTreeUtil.getParentOfType(member, JSClass.class);
    return jsClass != null ? jsClass.getQualifiedName() : member.getQualifiedName();
  }

  /**
   * Goes up the supertypes of the class of the qualified name, handing the handler the members with the member's name
   * each supertype declares.
   *
   * @return false when the handler stopped
   */
  public static boolean iterateType(@NotNull JSPsiElementBase member, @NotNull PsiElement context, @Nullable String qualifiedName,
                                    @NotNull JSOverrideHandler handler) {
    return iterateType(member, context, qualifiedName, handler, false);
  }

  public static boolean iterateType(@NotNull JSPsiElementBase member, @NotNull PsiElement context, @Nullable String qualifiedName,
                                    @NotNull JSOverrideHandler handler, boolean includeStartClass) {
    String name = member.getName();
    if (name == null || qualifiedName == null) return true;
    PsiElement start = context instanceof JSClass ? context : findType(qualifiedName, context, DialectDetector.isActionScript(context));
    if (!(start instanceof JSClass)) return true;
    return iterateClass((JSClass)start, name, handler, includeStartClass, new HashSet<>());
  }

  private static boolean iterateClass(@NotNull JSClass jsClass, @NotNull String name, @NotNull JSOverrideHandler handler,
                                      boolean includeThis, @NotNull Set<JSClass> visited) {
    if (!visited.add(jsClass)) return true;
    if (includeThis) {
      List<JSPsiElementBase> members = new ArrayList<>();
      for (JSFunction function : jsClass.getFunctions()) {
        if (name.equals(function.getName())) members.add(function);
      }
      if (!members.isEmpty() && !handler.process(members, jsClass, jsClass.getQualifiedName())) return false;
    }
    for (JSClass superClass : jsClass.getSuperClasses()) {
      if (!iterateClass(superClass, name, handler, true, visited)) return false;
    }
    for (JSClass superInterface : jsClass.getImplementedInterfaces()) {
      if (!iterateClass(superInterface, name, handler, true, visited)) return false;
    }
    return true;
  }

  /**
   * Hands the processor the members of the interfaces the class implements, with theirs, for the members it must
   * implement.
   */
  public static void processInterfaceMembers(@NotNull JSClass jsClass, @NotNull JSCollectMembersToImplementProcessor processor) {
    processor.execute(jsClass);
  }

  public static boolean isObjectClass(@Nullable JSClass jsClass) {
    return jsClass != null && "Object".equals(jsClass.getQualifiedName());
  }

  /**
   * Whether an ActionScript member without an access modifier (package-private) can be used from the class: it is in the
   * same package.
   */
  public static boolean isAccessibleFromCurrentActionScriptPackage(@NotNull JSPsiElementBase member, @NotNull JSClass jsClass) {
    return getPackageName(member).equals(getPackageName(jsClass));
  }

  /**
   * The ActionScript namespace an attribute list puts its member in; null for none.
   */
  @Nullable
  public static String getNamespaceValue(@Nullable JSAttributeList attributeList) {
    return attributeList != null ? attributeList.getNamespace() : null;
  }

  /**
   * Whether the element is plain JavaScript before ECMAScript 6 (no modules, no block scopes).
   */
  public static boolean isEcmaScript5(@NotNull PsiElement element) {
    return !DialectDetector.isES6(element) && !DialectDetector.isTypeScript(element) && !DialectDetector.isActionScript(element);
  }

  /**
   * Passes the declarations an MXML file makes (its components) to the processor: a reference in plain JavaScript has none.
   */
  public static boolean tryProcessXmlFileImplicitElements(@NotNull JSReferenceExpression reference, @NotNull WalkUpResolveProcessor processor) {
    return getXmlBackedClass((JSFile)reference.getContainingFile()) == null;
  }

  /**
   * For JavaScript injected into another file (a script block of an HTML page), passes the declarations of every script
   * of the host file to the processor.
   */
  public static boolean tryProcessAllElementsInInjectedContext(@NotNull PsiFile file, @NotNull Processor<PsiElement> processor) {
    PsiElement context = file.getContext();
    if (context == null) return true;
    PsiFile hostFile = context.getContainingFile();
    if (hostFile == null) return true;
    for (JSPsiElementBase element : PsiTreeUtil.findChildrenOfType(hostFile, JSPsiElementBase.class)) {
      if (!processor.process(element)) return false;
    }
    return true;
  }

  /** The declarations of the scope whose name (the last part of the qualified one) is the name given, in a list one may change. */
  @NotNull
  public static java.util.Collection<com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement> findElementsByName(
    @NotNull String name, @NotNull com.intellij.openapi.project.Project project, @NotNull com.intellij.psi.search.GlobalSearchScope scope) {
    java.util.List<com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement> result = new java.util.ArrayList<>();
    com.intellij.lang.javascript.psi.stubs.JSClassIndex.processElements(name, project, scope, element -> result.add(element));
    return result;
  }

  /**
   * Visits the files injected into a host, handing on those of JavaScript.
   */
  public abstract static class JSInjectedFilesVisitor implements com.intellij.psi.PsiLanguageInjectionHost.InjectedPsiVisitor {
    @Override
    public void visit(com.intellij.psi.PsiFile injectedPsi, List<com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl.Place> places) {
      if (injectedPsi instanceof JSFile) process((JSFile)injectedPsi);
    }

    protected abstract void process(JSFile file);
  }

  /**
   * A generic type written in a type string ("Vector.<int>", "Array<string>"): the type and its argument.
   */
  public static final class GenericSignature {
    @NotNull public final String elementType;
    @NotNull public final String genericType;

    public GenericSignature(@NotNull String elementType, @NotNull String genericType) {
      this.elementType = elementType;
      this.genericType = genericType;
    }
  }

  @Nullable
  public static GenericSignature extractGenericSignature(@Nullable String typeString) {
    if (typeString == null) return null;
    int start = typeString.indexOf('<');
    if (start <= 0 || !typeString.endsWith(">")) return null;
    int nameEnd = typeString.charAt(start - 1) == '.' ? start - 1 : start;
    String genericType = typeString.substring(0, nameEnd);
    String elementType = typeString.substring(start + 1, typeString.length() - 1).trim();
    if (genericType.isEmpty() || elementType.isEmpty()) return null;
    return new GenericSignature(elementType, genericType);
  }

  /**
   * The parameter of the called function that the argument is passed to (the rest parameter for the arguments after it), or
   * null when the callee is not known.
   */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSParameterItem findParameterForUsedArgument(@NotNull JSExpression argument,
                                                                                         @NotNull com.intellij.lang.javascript.psi.JSArgumentList argumentList) {
    PsiElement call = argumentList.getParent();
    if (!(call instanceof com.intellij.lang.javascript.psi.JSCallExpression)) return null;
    JSExpression method = ((com.intellij.lang.javascript.psi.JSCallExpression)call).getMethodExpression();
    PsiElement callee = method instanceof JSReferenceExpression ? ((JSReferenceExpression)method).resolve() : null;
    com.intellij.lang.javascript.psi.JSFunctionItem function =
      callee instanceof com.intellij.lang.javascript.psi.JSFunctionItem ? (com.intellij.lang.javascript.psi.JSFunctionItem)callee
      : callee instanceof JSClass ? getClassConstructor((JSClass)callee)
      : com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.getPossibleFunction(callee);
    if (function == null) return null;
    JSExpression[] arguments = argumentList.getArguments();
    int index = java.util.Arrays.asList(arguments).indexOf(argument);
    com.intellij.lang.javascript.psi.JSParameterItem[] parameters = function.getParameters();
    if (index < 0 || parameters.length == 0) return null;
    if (index < parameters.length) return parameters[index];
    com.intellij.lang.javascript.psi.JSParameterItem last = parameters[parameters.length - 1];
    return last.isRest() ? last : null;
  }

  /**
   * The name of the class an MXML tag stands for, where the context is a tag of an MXML file (the file a Flex component is
   * written in); else null.
   */
  @Nullable
  public static String getTypeFromTagNameInMxml(@Nullable PsiElement context) {
    if (!(context instanceof com.intellij.psi.xml.XmlTag)) return null;
    PsiFile file = context.getContainingFile();
    return file != null && file.getName().endsWith(".mxml") ? ((com.intellij.psi.xml.XmlTag)context).getName() : null;
  }

  /**
   * Whether a type name may be typed at the place (ActionScript): after the colon of a declared type, after "new", "as", "is",
   * "extends", "implements".
   */
  public static boolean isInPlaceWhereTypeCanBeDuringCompletion(@NotNull PsiElement place) {
    PsiElement previous = com.intellij.psi.util.PsiTreeUtil.prevVisibleLeaf(place);
    if (previous == null) return false;
    com.intellij.psi.tree.IElementType type = previous.getNode().getElementType();
    return type == com.intellij.lang.javascript.JSTokenTypes.COLON || type == com.intellij.lang.javascript.JSTokenTypes.NEW_KEYWORD ||
           type == com.intellij.lang.javascript.JSTokenTypes.AS_KEYWORD || type == com.intellij.lang.javascript.JSTokenTypes.IS_KEYWORD ||
           type == com.intellij.lang.javascript.JSTokenTypes.EXTENDS_KEYWORD || type == com.intellij.lang.javascript.JSTokenTypes.IMPLEMENTS_KEYWORD;
  }

  /** The type's text with qualified names shortened to their last part ("a.b.C" gives "C"); with inGenerics also inside the type arguments. */
  @NotNull
  public static String getShortTypeName(@NotNull String typeName, boolean inGenerics) {
    if (!inGenerics) {
      int generics = typeName.indexOf('<');
      if (generics > 0 && typeName.charAt(generics - 1) == '.') generics--;
      String head = generics < 0 ? typeName : typeName.substring(0, generics);
      return head.substring(head.lastIndexOf('.') + 1) + (generics < 0 ? "" : typeName.substring(generics));
    }
    return typeName.replaceAll("(?:[\\p{L}_$][\\p{L}\\p{N}_$]*\\.)+(?=[\\p{L}_$])", "");
  }

  /** Whether the file is one of the predefined declarations shipped inside the plug-in (read from its archive, not the project). */
  public static boolean isFromPredefinedFile(@Nullable PsiFile file) {
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return virtualFile != null && virtualFile.getUrl().startsWith("jar:");
  }

  /** The parameter a set accessor takes its value in, or null for any other function. */
  @Nullable
  public static com.intellij.lang.javascript.psi.JSParameterItem getParameterFromSetAccessor(@NotNull JSFunction function) {
    if (!function.isSetProperty()) return null;
    JSParameterListElement[] parameters = function.getParameters();
    return parameters.length > 0 ? parameters[0] : null;
  }

  /**
   * Gives the processor the parameter the argument binds to in each function the call may call (a rest parameter takes the
   * arguments past it); stops when the processor answers false.
   */
  public static void processParametersForUsedArgument(@NotNull JSExpression argument, @NotNull com.intellij.lang.javascript.psi.JSArgumentList argumentList,
                                                      @NotNull com.intellij.util.Processor<? super com.intellij.lang.javascript.psi.JSParameterItem> processor) {
    int index = java.util.Arrays.asList(argumentList.getArguments()).indexOf(argument);
    PsiElement call = argumentList.getParent();
    if (index < 0 || !(call instanceof com.intellij.lang.javascript.psi.JSCallExpression)) return;
    JSExpression method = ((com.intellij.lang.javascript.psi.JSCallExpression)call).getMethodExpression();
    if (!(method instanceof JSReferenceExpression)) return;
    for (ResolveResult result : ((JSReferenceExpression)method).multiResolve(false)) {
      PsiElement element = result.getElement();
      com.intellij.lang.javascript.psi.JSFunctionItem function = element instanceof com.intellij.lang.javascript.psi.JSFunctionItem
                                                                 ? (com.intellij.lang.javascript.psi.JSFunctionItem)element : null;
      if (function == null) continue;
      JSParameterListElement[] parameters = function.getParameters();
      JSParameterListElement parameter = index < parameters.length ? parameters[index]
                                         : parameters.length > 0 && parameters[parameters.length - 1].isRest() ? parameters[parameters.length - 1] : null;
      if (parameter != null && !processor.process(parameter)) return;
    }
  }

  /** The element's children whose node types are in the set (its stubbed children of those types). */
  @NotNull
  public static PsiElement[] getStubbedChildren(@NotNull PsiElement element, @NotNull com.intellij.psi.tree.TokenSet types) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      com.intellij.lang.ASTNode node = child.getNode();
      if (node != null && types.contains(node.getElementType())) result.add(child);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** Walks over the structure of declarations (not over expressions' types). */
  public static final class StructureResolveProcessor {
    private StructureResolveProcessor() { }

    /** Options of a structure walk: every class may be given. */
    public static class StructureProcessingOptions extends ResolveProcessor.ProcessingOptions {
    }
  }

  /** The results of the reference's resolver, through the project's resolve cache (no resolving of it within itself). */
  @NotNull
  public static <T extends com.intellij.psi.PsiPolyVariantReference> com.intellij.psi.ResolveResult[] resolve(
    @NotNull PsiFile file, @NotNull T reference, @NotNull com.intellij.psi.impl.source.resolve.ResolveCache.PolyVariantResolver<T> resolver,
    boolean incompleteCode) {
    return com.intellij.psi.impl.source.resolve.ResolveCache.getInstance(file.getProject()).resolveWithCaching(reference, resolver, true, incompleteCode);
  }
}
