/*
 * Static helpers over the TypeScript PSI tree. They read type annotations from stub or AST
 * children, classify declarations (ambient, namespace, type container, top-level member) and walk
 * overload chains. They also read names from identifiers or constant computed names, and
 * post-process resolve result lists by collapsing library duplicates and dropping
 * compile-time-only types. The methods keep no state beyond the THIS_NAME constant. Several are
 * built on others: getTypeFromDeclaration goes through getStubOrPsiTypeElement, and
 * getAllOverloadSignatures combines getAllOverloadsWithImplementation with
 * getOverloadImplementation, which both start from getLastOverload.
 */
package com.intellij.lang.typescript.psi;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterfaceClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSCoreLibraryElementsCollector;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubBase;
import com.intellij.lang.javascript.psi.types.JSCompositeFunctionPropertySignatureImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public class TypeScriptPsiUtil {

  /**
   * Name of the explicit "this" parameter.
   */
  private static final String THIS_NAME = "this";

  private TypeScriptPsiUtil() {}

  /**
   * Takes the first TypeScript type child of the element, read from the stub when one is loaded,
   * and converts it to a JSType; an element without a type child gives null.
   */
  @Nullable
  public static JSType getTypeFromDeclaration(StubBasedPsiElementBase builtType) {
    final TypeScriptType resultType = getStubOrPsiTypeElement(builtType);
    return resultType == null ? null : resultType.getJSType();
  }

  /**
   * Strips any number of nested parentheses, so "((string))" yields the "string" type; a null
   * argument is returned unchanged.
   */
  @Nullable
  public static JSTypeDeclaration unparenthesizeType(@Nullable JSTypeDeclaration type) {
    while (type instanceof TypeScriptParenthesizedType) {
      type = ((TypeScriptParenthesizedType)type).getInnerType();
    }

    return type;
  }

  /**
   * Climbs from the type's parent past every parenthesized type, so for "(A)" inside "A | B" the
   * union is returned rather than the parentheses node.
   */
  @Nullable
  public static PsiElement getParentSkipTypeParentheses(@NotNull JSTypeDeclaration type) {
    return PsiTreeUtil.skipParentsOfType(type, TypeScriptParenthesizedType.class);
  }

  /**
   * Only two shapes are recognised: the element sits directly in a class, or it sits in an
   * object-type body whose parent is a class; anything deeper yields null.
   */
  @Nullable
  public static JSClass getParentClass(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }
    PsiElement parent = element.getParent();
    JSClass clazz = null;
    if (parent instanceof JSClass) {
      clazz = (JSClass)parent;
    }
    else if (parent instanceof TypeScriptObjectType) {
      PsiElement element1 = parent.getParent();
      if (element1 instanceof JSClass) clazz = (JSClass)element1;
    }
    return clazz;
  }

  /**
   * A module answers for itself. A file counts only when it is a CommonJS module and a definition
   * file with no export statements; every other element, including null, gives false.
   */
  public static boolean hasImplicitExportForDeclarations(@Nullable PsiElement moduleOrFile) {
    if (moduleOrFile instanceof TypeScriptModule) {
      return ((TypeScriptModule)moduleOrFile).hasImplicitExportForDeclarations();
    }
    else if (moduleOrFile instanceof JSFile) {
      if (!((JSFile)moduleOrFile).isCommonJSModule()) return false;
      // a declaration file without export statements exports its declarations implicitly
      if (TypeScriptUtil.isDefinitionFile((JSFile)moduleOrFile)) {
        return !hasExportStatements(moduleOrFile);
      }
    }
    return false;
  }

  /**
   * Reads the cached ES6 export info for the module; when no cache can be built the answer is
   * false.
   */
  public static boolean hasExportStatements(@NotNull PsiElement moduleOrFile) {
    ES6ImportHandler.ES6ExportCache cache = ES6ImportHandler.getExportedCacheForModule(moduleOrFile);
    return cache != null && cache.hasExportStatements();
  }

  /**
   * Only attribute-list owners can be ambient. Inside a definition file everything is, otherwise
   * the loop checks the element and then each enclosing class or module for the declare modifier
   * and stops when the context reaches a file.
   */
  public static boolean isAmbientDeclaration(@Nullable PsiElement element) {
    if (element instanceof JSAttributeListOwner) {
      // if we are in definition file then everything is ambient
      if (TypeScriptUtil.isDefinitionFile(element.getContainingFile())) return true;

      // check parent ambient context
      //noinspection ConstantConditions
      while (element != null && !(element instanceof JSFile)) {
        // The first iteration checks the element itself; later iterations check the enclosing
        // class or module that getContextOfType returned.
        if (hasAmbientAttribute((JSAttributeListOwner)element)) return true;
        element = PsiTreeUtil.getContextOfType(element, JSClass.class, TypeScriptModule.class, JSFile.class);
      }
    }
    return false;
  }

  /**
   * Properties and call or index signatures are never ambient by their own attributes, and global
   * scope augmentations always are; everything else needs an explicit declare modifier.
   */
  public static boolean hasAmbientAttribute(@NotNull JSAttributeListOwner element) {
    if (element instanceof JSProperty || element instanceof JSRecordType.CallSignature || element instanceof JSRecordType.IndexSignature) {
      return false;
    }
    else if (element instanceof TypeScriptModule && ((TypeScriptModule)element).isGlobalScopeAugmentation()) {
      // global module augmentation contains ambient declarations
      return true;
    }

    // Owners with no attribute list at all are treated as not ambient.
    JSAttributeList list = element.getAttributeList();
    return list != null && list.hasModifier(JSAttributeList.ModifierType.DECLARE);
  }

  /**
   * Element kinds that declare a type name, such as classes, type parameters, import and export
   * bindings, import statements and enum fields.
   */
  public static boolean isNamedTypeDefinition(PsiElement element) {
    return element instanceof JSClass || element instanceof TypeScriptGenericOrMappedTypeParameter ||
           element instanceof ES6ImportExportSpecifier || element instanceof ES6ImportedBinding ||
           element instanceof ES6ImportExportSpecifierAlias ||
           element instanceof TypeScriptImportStatement || element instanceof TypeScriptEnumField;
  }

  /**
   * Element kinds that can hold named types: classes, type parameters and anything
   * isNamespaceDefinition accepts; unlike isNamedTypeDefinition this leaves out enum fields and
   * adds modules, files and default exports.
   */
  public static boolean isNamedTypeContainerDefinition(PsiElement element) {
    return element instanceof JSClass || element instanceof TypeScriptGenericOrMappedTypeParameter || isNamespaceDefinition(element);
  }

  /**
   * Element kinds that can stand for a namespace when a qualified name is resolved through them,
   * including whole files and export default assignments.
   */
  public static boolean isNamespaceDefinition(@Nullable PsiElement element) {
    return element instanceof TypeScriptModule || element instanceof ES6ImportedBinding ||
           element instanceof TypeScriptImportStatement ||
           element instanceof ES6ImportExportSpecifierAlias || element instanceof ES6ExportDefaultAssignment ||
           element instanceof JSFile || element instanceof ES6ImportExportSpecifier ||
           element instanceof TypeScriptGlobalModuleExportDeclaration;
  }

  /**
   * Non-TypeScript elements give null; only direct children of a file or module are searched, and
   * any other element kind also gives null.
   */
  @Nullable
  public static TypeScriptExportAssignment findExportAssignment(@NotNull PsiElement module) {
    if (!DialectDetector.isTypeScript(module)) return null;

    TypeScriptExportAssignment result = null;
    if (module instanceof PsiFileImpl) {
      // The green stub is used when one is already loaded, so the lookup stays on stubs and the
      // file is not reparsed.
      StubElement<?> stub = ((PsiFileImpl)module).getGreenStub();
      if (stub != null) {
        StubElement exportAssignmentStub = stub.findChildStubByType(TypeScriptElementTypes.EXPORT_ASSIGNMENT);
        if (exportAssignmentStub != null) {
          result = (TypeScriptExportAssignment)exportAssignmentStub.getPsi();
        }
      }
      else {
        // With no stub loaded, the parsed tree is searched for the first export assignment child
        // instead.
        result = ((PsiFileImpl)module).findChildByClass(TypeScriptExportAssignment.class);
      }
    }
    else if (module instanceof TypeScriptModuleImpl) {
      // For a module, getStubOrPsiChild picks stub or AST on its own.
      result = (TypeScriptExportAssignment)((TypeScriptModuleImpl)module).getStubOrPsiChild(TypeScriptElementTypes.EXPORT_ASSIGNMENT);
    }
    return result;
  }

  /**
   * A constructor parameter is a class member exactly when it is a parameter property, decided by
   * isFieldParameter.
   */
  public static boolean isClassMember(JSParameter p) {
    return isFieldParameter(p);
  }

  /**
   * A computed name wins when it reduces to a constant, so ['a'] gives "a"; otherwise the plain
   * name identifier is read.
   */
  @Nullable
  public static String getNameFromIdentifierOwner(@NotNull JSNamedElement identifierOwner) {
    if (identifierOwner instanceof JSComputedPropertyNameOwner) {
      String nameFromComputed =
        getValidNameFromComputedName(((JSComputedPropertyNameOwner)identifierOwner).getComputedPropertyName());
      if (nameFromComputed != null) return nameFromComputed;
    }
    return getNameFromIdentifier(identifierOwner.findNameIdentifier());
  }

  /**
   * A reference expression is unwrapped to its first child token. String literal tokens are
   * unquoted and unescaped, so 'foo' gives foo, and any other token gives its raw text.
   */
  @Nullable
  public static String getNameFromIdentifier(@Nullable ASTNode identifier) {
    if (identifier == null) return null;
    if (identifier.getElementType() == JSElementTypes.REFERENCE_EXPRESSION) {
      identifier = identifier.getFirstChildNode();
    }
    // A reference expression with no children yields null here.
    if (identifier == null) return null;
    if (JSTokenTypes.STRING_LITERALS.contains(identifier.getElementType())) {
      return JSStringUtil.unquoteAndUnescapeStringLiteralValue(identifier.getText());
    }
    else {
      return identifier.getText();
    }
  }

  /**
   * Returns the first of the type children, or null when there is none.
   */
  @Nullable
  public static TypeScriptType getStubOrPsiTypeElement(@NotNull StubBasedPsiElementBase builtType) {
    return ArrayUtil.getFirstElement(getStubOrPsiTypeElements(builtType));
  }

  /**
   * Collects every child whose element type is in TYPESCRIPT_TYPES, from the stub when it exists
   * and otherwise from the AST.
   */
  @NotNull
  public static TypeScriptType[] getStubOrPsiTypeElements(@NotNull StubBasedPsiElementBase builtType) {
    return (TypeScriptType[])builtType.getStubOrPsiChildren(TypeScriptElementTypes.TYPESCRIPT_TYPES, TypeScriptType.ARRAY_FACTORY);
  }

  /**
   * An index past the end gives null; for an element with a single type child, index 1 returns
   * null.
   */
  @Nullable
  public static TypeScriptType getStubOrPsiTypeElement(@NotNull StubBasedPsiElementBase builtType, int index) {
    final TypeScriptType[] typeScriptTypes = getStubOrPsiTypeElements(builtType);
    return typeScriptTypes.length > index ? typeScriptTypes[index] : null;
  }

  /**
   * Walks the AST children directly and never uses stubs. A child must both have a TypeScript type
   * element type and a TypeScriptType PSI to be returned.
   */
  @Nullable
  public static TypeScriptType getPsiTypeElement(@NotNull JSElementImpl builtType) {
    for (com.intellij.lang.ASTNode child = builtType.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (TypeScriptElementTypes.TYPESCRIPT_TYPES.contains(child.getElementType()) && child.getPsi() instanceof TypeScriptType) {
        return (TypeScriptType)child.getPsi();
      }
    }
    return null;
  }

  /** The property name a computed name stands for when it is a constant ("['a']" gives "a"), else null. */
  @Nullable
  private static String getValidNameFromComputedName(@Nullable com.intellij.lang.ecmascript6.psi.ES6ComputedName computedName) {
    return computedName != null ? computedName.getExpressionAsPropertyName() : null;
  }

  /**
   * JSFile and TypeScript module scopes are always top level; embedded content counts only when
   * its containing file is not itself a JSFile, which covers script blocks in other file types.
   */
  public static boolean isTopLevelContainer(@Nullable PsiElement scope) {
    // we allow top level declaration of a file inside <script> tag
    return scope instanceof JSFile ||
           scope instanceof TypeScriptModule ||
           scope instanceof JSEmbeddedContent && !(scope.getContainingFile() instanceof JSFile);
  }

  /**
   * Only qualified named elements qualify. The scope is found by skipping a default export
   * wrapper, then a var statement, then one more default export wrapper, before the top-level
   * test.
   */
  public static boolean isTopLevelContainerMember(@NotNull PsiElement e) {
    if (!(e instanceof JSQualifiedNamedElement)) return false;

    PsiElement scope = getParentOverDefaultAssignable(e);
    if (scope instanceof JSVarStatement) scope = scope.getParent();

    // for typescript module $$$default$$$ assignment is registered as variable
    // exported entity should think that it is top level
    if (scope instanceof ES6ExportDefaultAssignment) scope = scope.getParent();

    return isTopLevelContainer(scope);
  }

  /**
   * Stub counterpart of the PSI check, checking the default export first and the var statement
   * second. It answers true when the remaining parent stub is a TypeScript module, when there is
   * no parent stub, or when that stub's type is null.
   */
  public static boolean isTopLevelContainerMember(@NotNull JSQualifiedObjectStubBase<?> stubElement) {
    StubElement<?> scope = stubElement.getParentStub();

    // for typescript module $$$default$$$ assignment is registered as variable
    // exported entity should think that it is top level
    // @see other getParentOverDefaultAssignable methods
    if (scope != null && scope.getStubType() == ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT) {
      scope = scope.getParentStub();
    }
    if (scope != null && JSElementTypes.VAR_STATEMENTS.contains(scope.getStubType())) {
      scope = scope.getParentStub();
    }

    IStubElementType<?, ?> scopeType = scope != null ? scope.getStubType() : null;
    return scopeType == JSStubElementTypes.TYPESCRIPT_MODULE || scopeType == null;
  }

  /**
   * Uses getContext rather than getParent and skips at most one enclosing default export
   * assignment.
   */
  public static PsiElement getParentOverDefaultAssignable(@NotNull PsiElement e) {
    PsiElement context = e.getContext();
    if (context instanceof ES6ExportDefaultAssignment) {
      context = context.getContext();
    }
    return context;
  }

  /**
   * A module is ambient when it augments the global scope or is not internal.
   */
  public static boolean isAmbientModule(@NotNull TypeScriptModule module) {
    return module.isGlobalScopeAugmentation() || !module.isInternal();
  }

  public static boolean isAugmentationModule(@Nullable PsiElement element) {
    return element instanceof TypeScriptModule && ((TypeScriptModule)element).isAugmentation();
  }

  /**
   * Looks up the enclosing external module of the element and asks whether it is an augmentation.
   */
  public static boolean isFromAugmentationModule(@NotNull PsiElement element) {
    return isAugmentationModule(ES6PsiUtil.findExternalModule(element));
  }

  /**
   * Owners with no attribute list are never abstract.
   */
  public static boolean isAbstractElement(@NotNull JSAttributeListOwner element) {
    JSAttributeList list = element.getAttributeList();
    if (list == null) {
      return false;
    }
    return list.hasModifier(JSAttributeList.ModifierType.ABSTRACT);
  }

  /**
   * A specifier that resolves to nothing is treated as referencing a container, so unresolved
   * imports give true; otherwise any single container result is enough.
   */
  public static boolean referencesNamedTypeContainer(@NotNull ES6ImportExportSpecifier specifier) {
    ResolveResult[] resolveResults = specifier.resolveOverAliases();
    if (resolveResults.length == 0) {
      return true;
    }
    for (ResolveResult resolveResult : resolveResults) {
      PsiElement element = resolveResult.getElement();
      if (isNamedTypeContainerDefinition(element)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A parameter property needs an explicit access modifier such as private, or readonly; a plain
   * parameter has neither and gives false.
   */
  public static boolean isFieldParameter(@NotNull JSParameter p) {
    final JSAttributeList attributeList = p.getAttributeList();
    return attributeList != null && (attributeList.getExplicitAccessType() != null ||
                                     attributeList.hasModifier(JSAttributeList.ModifierType.READONLY));
  }

  /**
   * Destructuring parameters are excluded even if their name reads "this"; every other parameter
   * is matched by name.
   */
  public static boolean isThisParameter(@NotNull JSParameterItem parameter) {
    return !(parameter instanceof JSDestructuringParameter) && THIS_NAME.equals(parameter.getName());
  }

  /**
   * Only the first raw parameter of a TypeScript parameter list is checked, so a "this" parameter
   * placed anywhere else is not found; other parameter list kinds give null.
   */
  @Nullable
  public static JSParameter getThisParameter(@NotNull JSFunction function) {
    JSParameterList list = function.getParameterList();
    if (!(list instanceof TypeScriptParameterListImpl)) return null;
    final JSParameter[] parameters = ((TypeScriptParameterListImpl)list).getRawParameters();
    if (parameters.length == 0) return null;
    JSParameter parameter = parameters[0];
    return isThisParameter(parameter) ? parameter : null;
  }

  /**
   * Null when the function declares no explicit "this" parameter.
   */
  @Nullable
  public static JSType getThisParameterType(@NotNull JSFunction function) {
    JSParameter parameter = getThisParameter(function);
    return parameter == null ? null : parameter.getJSType();
  }

  /**
   * A function that is not an overload declaration is its own last overload. Otherwise next links
   * are followed until null, so for f(a); f(b); f(...) {} starting at f(a) the implementation is
   * returned.
   */
  @NotNull
  public static TypeScriptFunction getLastOverload(@NotNull final TypeScriptFunction function) {
    TypeScriptFunction current = function;
    TypeScriptFunction prev = null;
    if (!function.isOverloadDeclaration()) {
      return function;
    }
    while (current != null) {
      prev = current;
      current = current.getNextOverloadOrImplementation();
    }
    return prev;
  }


  /**
   * The linked set removes duplicates and keeps insertion order. The function is placed first
   * unless it is the implementation, the implementation is always removed, and the result holds
   * only signatures.
   */
  @NotNull
  public static Collection<? extends JSFunctionItem> getAllOverloadSignatures(@NotNull TypeScriptFunction functionItem) {
    Collection<JSFunctionItem> result = ContainerUtil.newLinkedHashSet();
    boolean isOverloadImpl = functionItem.isOverloadImplementation();
    if (!isOverloadImpl) {
      result.add(functionItem); //place self at first
    }
    result.addAll(getAllOverloadsWithImplementation(functionItem));
    // An implementation passed in is removed by itself; for a declaration, its chain's
    // implementation is looked up and removed.
    TypeScriptFunction implementation = isOverloadImpl ? functionItem : getOverloadImplementation(functionItem);
    if (implementation != null) {
      result.remove(implementation);
    }
    return result;
  }

  /**
   * Null when the chain ends at the function itself or at a declaration without a body; an
   * implementation passed in therefore gives null.
   */
  @Nullable
  public static TypeScriptFunction getOverloadImplementation(@NotNull TypeScriptFunction function) {
    TypeScriptFunction overload = getLastOverload(function);
    return overload != function && overload.isOverloadImplementation() ? overload : null;
  }

  /**
   * The result never contains the function itself. Interface-like classes are searched by name and
   * kind, with "constructor" mapped to constructor kind and only members of the same static-ness
   * kept, and that set is unordered.
   */
  public static Collection<TypeScriptFunction> getAllOverloadsWithImplementation(@NotNull TypeScriptFunction function) {
    JSClass containingclass = JSUtils.getMemberContainingClass(function);
    String name = function.getName();
    if (name != null && containingclass instanceof TypeScriptInterfaceClass) {
      JSFunction.FunctionKind kind = "constructor".equals(name)
                                     ? JSFunction.FunctionKind.CONSTRUCTOR
                                     : JSFunction.FunctionKind.SIMPLE;
      TypeScriptFunction[] functions = ((TypeScriptInterfaceClass)containingclass).findFunctionsByNameAndKind(name, kind);
      boolean isStatic = JSPsiImplUtils.hasModifier(function, JSAttributeList.ModifierType.STATIC);
      Set<TypeScriptFunction> result = Arrays.stream(functions)
        .filter(f -> JSPsiImplUtils.hasModifier(f, JSAttributeList.ModifierType.STATIC) == isStatic)
        .collect(Collectors.toSet());
      result.remove(function);
      return result;
    }

    // Outside such classes the chain end seeds the set unless it is the function itself, and then
    // its overload declarations are added.
    final TypeScriptFunction overload = getLastOverload(function);
    final Set<TypeScriptFunction> result =
      overload == function ? ContainerUtil.newLinkedHashSet() : ContainerUtil.newLinkedHashSet(overload);
    result.addAll(overload.getOverloadDeclarations());
    result.remove(function);

    return result;
  }

  /**
   * Lists longer than 20 entries are returned untouched. Merging happens only for non-TypeScript
   * places with at least two results that elementsCanBeMerged accepts, and every other case
   * returns the list as it came.
   */
  public static <T> @NotNull List<T> removeDuplicates(@NotNull List<T> results,
                                                      @NotNull Function<T, ResolveResult> getResolveResult,
                                                      @Nullable PsiElement place) {
    if (results.size() > 20) return results;
    if (place != null &&
        !DialectDetector.isTypeScript(place) &&
        results.size() > 1 &&
        elementsCanBeMerged(results.stream().map(getResolveResult).collect(Collectors.toList()))) {
      JSCoreLibraryElementsCollector<T> collector = new JSCoreLibraryElementsCollector<>();
      List<T> newResult = ContainerUtil.newArrayList();
      // Library elements go to the collector, which chooses the values to keep; non-library
      // results are copied straight into the new list in their original order.
      for (T result : results) {
        PsiElement element = getResolveResult.apply(result).getElement();
        if (collector.isLibraryElement(element)) {
          collector.addElement(element, result);
        }
        else {
          newResult.add(result);
        }
      }
      Collection<T> values = collector.getValues();
      // we need to preserve original order of non-filtered elements
      for (T currentResult : results) {
        if (values.contains(currentResult)) {
          newResult.add(currentResult);
        }
      }
      return newResult;
    }
    return results;
  }

  /**
   * Every result must be valid and point at a TypeScript function, variable or field. An empty
   * list passes, but removeDuplicates never calls this with fewer than two results.
   */
  public static boolean elementsCanBeMerged(@NotNull List<? extends ResolveResult> resolveResults) {
    for (ResolveResult result : resolveResults) {
      if(!result.isValidResult()) return false;
      final PsiElement element = result.getElement();
      if (!(element instanceof TypeScriptFunction) &&
          !(element instanceof TypeScriptVariable) &&
          !(element instanceof TypeScriptField)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Argument order matters: the first must be the overload implementation and the second one of
   * its own overload declarations.
   */
  public static boolean isImplementationAndOverloadFunction(PsiElement currentResolve, PsiElement resolvedElement) {
    if (currentResolve instanceof TypeScriptFunction && resolvedElement instanceof TypeScriptFunction) {
      TypeScriptFunction function = ((TypeScriptFunction)currentResolve);
      TypeScriptFunction resolvedFunction = ((TypeScriptFunction)resolvedElement);
      if (resolvedFunction.isOverloadDeclaration() && function.isOverloadImplementation() &&
          function.getOverloadDeclarations().contains(resolvedFunction)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Falls back to the computed name without brackets, then unquotes it, so ["foo"] gives foo. A
   * member with neither name gives the empty string, never null.
   */
  @NotNull
  public static String getMemberName(@NotNull JSComputedPropertyNameOwner function) {
    String name = function.getName();
    if (name == null) {
      name = JSPsiImplUtils.getComputedPropertyNameWithoutBrackets(function);
    }
    return name == null ? "" : JSStringUtil.unquoteAndUnescapeString(name);
  }

  /**
   * True only for a literal that is the name identifier of its parent module, as in a module
   * declared with a quoted name.
   */
  public static boolean isLiteralModuleAugmentationName(@Nullable PsiElement e) {
    if (e instanceof JSLiteralExpression) {
      PsiElement parent = e.getParent();
      if (parent instanceof TypeScriptModule && e.isEquivalentTo(((TypeScriptModule)parent).getNameIdentifier())) {

        return true;
      }
    }
    return false;
  }

  /**
   * Never null: elements that cannot own type parameters, and owners without a list, give the
   * shared empty array.
   */
  @NotNull
  public static TypeScriptTypeParameter[] getTypeParametersForOwner(@Nullable PsiElement sourceElement) {
    if (!(sourceElement instanceof TypeScriptTypeParameterListOwner)) return TypeScriptTypeParameter.EMPTY_ARRAY;
    TypeScriptTypeParameterList parameterList = ((TypeScriptTypeParameterListOwner)sourceElement).getTypeParameterList();
    return parameterList == null ? TypeScriptTypeParameter.EMPTY_ARRAY : parameterList.getTypeParameters();
  }

  /**
   * New expressions expose their type arguments directly. Otherwise the first type argument list
   * among the stub children is read, and with none the shared empty array is returned.
   */
  @NotNull
  public static JSTypeDeclaration[] getNestedTypeArguments(@Nullable PsiElement parentExpression) {
    if (parentExpression instanceof TypeScriptNewExpression) {
      return ((TypeScriptNewExpression)parentExpression).getTypeArguments();
    }
    TypeScriptTypeArgumentList list = PsiTreeUtil.getStubChildOfType(parentExpression, TypeScriptTypeArgumentList.class);
    if (list != null) {
      return list.getTypeArguments();
    }
    return JSTypeDeclaration.EMPTY_ARRAY;
  }

  /**
   * True when the element's parent is the parameter type of an index signature. In [key: string]:
   * number this holds for the node inside string, but not for anything inside number.
   */
  public static boolean isTsIndexerType(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    final PsiElement parent = element.getParent();
    if (!(parent instanceof TypeScriptType)) {
      return false;
    }
    PsiElement grandParent = parent.getParent();
    if (grandParent instanceof TypeScriptIndexSignature) {
      return ((TypeScriptIndexSignature)grandParent).getParameterType() == parent;
    }
    return false;
  }

  /**
   * A member with a source qualifies when its single source element belongs to the interface whose
   * qualified name is Object.
   */
  public static boolean isObjectBuiltInTypeProperty(JSRecordType.TypeMember t) {
    final JSRecordType.MemberSource memberSource = t.getMemberSource();
    // A sourceless member qualifies only as a composite function signature whose every part
    // qualifies recursively; an empty composite therefore gives true.
    if (memberSource.isEmpty()) {
      if (t instanceof JSCompositeFunctionPropertySignatureImpl) {
        for (JSRecordType.TypeMember member : ((JSCompositeFunctionPropertySignatureImpl) t).getMembers()) {
          if (!isObjectBuiltInTypeProperty(member)) return false;
        }
        return true;
      }
      return false;
    }
    PsiElement parent = JSUtils.getMemberContainingClass(memberSource.getSingleElement());
    return (parent instanceof TypeScriptInterface && "Object".equals(((TypeScriptInterface)parent).getQualifiedName()));
  }

  /**
   * Climbs through parentheses and unions, and through intersections when asked, and returns the
   * outermost such type.
   */
  @Nullable
  @Contract("null, _ -> null; !null, _ -> !null")
  public static TypeScriptType getParentTypeViaUnionsAndIntersections(@Nullable TypeScriptType type, boolean includeIntersections) {
    if (type == null) return null;
    // In (A | B) & C starting at A with intersections excluded, this returns A | B; with them
    // included it returns the intersection, or a type above it.
    PsiElement parent = getParentSkipTypeParentheses(type);
    // if we have union type just get superior one
    if (parent instanceof TypeScriptUnionOrIntersectionType) {
      if (includeIntersections || ((TypeScriptUnionOrIntersectionType)parent).isUnionType()) {
        // get superior type of the union
        return getParentTypeViaUnionsAndIntersections((TypeScriptType)parent, includeIntersections);
      }
    }
    return type;
  }

  /**
   * Setters and constructors may not declare a return type; every other node, including
   * non-functions, gives false.
   */
  public static boolean returnTypeAnnotationForbidden(@NotNull JSElement node) {
    JSFunction f = node instanceof JSFunction ? (JSFunction)node : null;
    return f != null && (f.getKind() == JSFunction.FunctionKind.SETTER || f.isConstructor());
  }

  /**
   * Starts at the leaf at the range start and climbs while each element starts at that offset and
   * does not pass the range end. The first exact fit is returned, otherwise the largest element
   * that fit; the file itself is never returned.
   */
  @Nullable
  public static PsiElement getPsiElementByRange(@NotNull PsiFile psiFile, TextRange range) {
    int rangeStartOffset = range.getStartOffset();
    PsiElement startElement = psiFile.findElementAt(rangeStartOffset);
    if (startElement == null) return null;
    PsiElement lastCandidate = startElement;
    int rangeEndOffset = range.getEndOffset();
    PsiElement currentElement = startElement;
    // If the starting leaf already extends past the range end the loop never runs and that leaf is
    // returned. For the range of foo.bar in foo.bar(), the climb goes from the leaf foo to the
    // reference foo.bar, which fits exactly.
    while (
      currentElement != null && !(currentElement instanceof PsiFile) &&
      (currentElement.getTextRange().getStartOffset() == rangeStartOffset) &&
      (currentElement.getTextRange().getEndOffset() <= rangeEndOffset)
      ) {
      if (currentElement.getTextRange().getEndOffset() == rangeEndOffset) {
        return  currentElement;
      }
      lastCandidate = currentElement;
      currentElement = currentElement.getParent();
    }

    return lastCandidate;
  }

  /**
   * Valid JS resolve results are checked for compile-time-only types, with proxy implicit elements
   * unwrapped to their backing element first. Mixed lists drop those entries and keep the rest;
   * lists made only of them come back as not-accessible results.
   */
  @NotNull
  public static List<ResolveResultSink.JSResolveResultForSymbolProcessor> removeCompileTimeTypes(@NotNull List<ResolveResultSink.JSResolveResultForSymbolProcessor> results) {
    if (results.isEmpty()) return results;
    Collection<ResolveResult> compileTypeElements = null;
    for (ResolveResultSink.JSResolveResultForSymbolProcessor resultForSymbolProcessor : results) {
      ResolveResult result = resultForSymbolProcessor.getResolveResult();
      // Invalid results and results that are not JSResolveResult are never treated as compile-time
      // types, so they stay in the list.
      if (!result.isValidResult() || !(result instanceof JSResolveResult)) continue;
      PsiElement element = result.getElement();
      if (element instanceof TypeScriptProxyImplicitElementWithBackingItem) {
        element = ((TypeScriptProxyImplicitElementWithBackingItem)element).getBackingElement();
      }
      if (element instanceof TypeScriptCompileTimeType) {
        if (compileTypeElements == null) {
          compileTypeElements = ContainerUtil.newLinkedHashSet();
        }
        compileTypeElements.add(result);
      }
    }
    if (compileTypeElements != null && !compileTypeElements.isEmpty()) {
      // Compares the count of compile-time results to the whole list; unequal counts mean some
      // runtime result remains and only the compile-time ones are filtered out.
      if (compileTypeElements.size() != results.size()) {
        Collection<ResolveResult> typeElements = compileTypeElements;
        return ContainerUtil.filter(results,
                                    el -> !typeElements.contains(el.getResolveResult()));
      }
      else {
        // only compile-time types were found: report them as not accessible
        return ContainerUtil.map(compileTypeElements,
                                 el -> new ResolveResultSink.JSResolveResultForSymbolProcessor(
                                   new JSResolveResult(
                                     el.getElement(),
                                     ((JSResolveResult)el).getES6Import(),
                                     "javascript.element.is.not.accessible.message")
                                 )
          );
      }
    }
    return results;
  }

  /**
   * A place counts as runtime-only when it is a reference expression that is not an entity name
   * and not directly inside an export assignment. When checkTypeContext is set, it also must not
   * be in a strict type context.
   */
  public static boolean isPlaceRuntimeOnly(@Nullable PsiElement place, boolean checkTypeContext) {
    return place instanceof JSReferenceExpression &&
           (!checkTypeContext || !JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)place)) &&
           !(place instanceof TypeScriptEntityName) &&
           !(place.getParent() instanceof JSExportAssignment);
  }

  /**
   * Functions that are type declarations or type members are treated as signatures rather than
   * runtime functions.
   */
  public static boolean isTypeSignature(@Nullable JSFunction function) {
    return function instanceof JSTypeDeclaration || function instanceof TypeScriptTypeMember;
  }
}
