/*
 * Static helpers for TypeScript support in the JavaScript plugin. They resolve constructors up a
 * class hierarchy and find the files named by reference paths. They look up ambient external
 * modules through a stub index and work out which interface or abstract members a class has not
 * yet implemented. They also shorten qualified type names for a context and locate the bundled lib
 * declaration files. The methods keep no shared state except a per-file cache from reference path
 * to resolved file. Module lookups share one search scope that hides node_modules content
 * belonging to other project folders.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleIndex;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeMemberParser;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptUtil {
  /**
   * Plain TypeScript and TSX file types. The collection below is a list built from the same two
   * entries.
   */
  public static final FileType[] TYPESCRIPT_FILE_TYPES_ARRAY = {TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};
  public static final Collection<FileType> TYPESCRIPT_FILE_TYPES = ContainerUtil.newArrayList(TYPESCRIPT_FILE_TYPES_ARRAY);

  public static final String TYPESCRIPT_FILE_EXTENSION = ".ts";
  public static final String TYPESCRIPT_JSX_FILE_EXTENSION = ".tsx";
  /**
   * Source extensions without the declaration form. TYPESCRIPT_EXTENSIONS lists the same entries
   * with ".d.ts" added first.
   */
  public static final String[] TYPESCRIPT_EXTENSIONS_WITHOUT_DTS = new String[]{TYPESCRIPT_FILE_EXTENSION, TYPESCRIPT_JSX_FILE_EXTENSION};
  public static final String TYPESCRIPT_DECLARATIONS_FILE_EXTENSION = ".d.ts";
  public static final String[] TYPESCRIPT_EXTENSIONS = new String[]{TYPESCRIPT_DECLARATIONS_FILE_EXTENSION,
    TYPESCRIPT_FILE_EXTENSION, TYPESCRIPT_JSX_FILE_EXTENSION};

  /**
   * getLibFiles accepts only names with this prefix, and getLibraryName strips it.
   */
  public static final String LIB_PREFIX = "lib.";
  public static final String[] TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS = new String[]{TYPESCRIPT_DECLARATIONS_FILE_EXTENSION};
  /**
   * Folder holding the language service implementation. getTypeScriptCompilerFolderFile looks for
   * it on the class path or beside the plugin's lib directory.
   */
  public static final String COMPILER_DIRECTORY_NAME = "jsLanguageServicesImpl";

  /**
   * Returns the element cast to an interface, or null for any other kind of element.
   */
  public static final Function<PsiElement, TypeScriptInterface> TYPESCRIPT_INTERFACE_FILTER =
    element -> element instanceof TypeScriptInterface ? (TypeScriptInterface)element : null;

  /**
   * Typings: ambients declarations folders/files for node_modules
   */
  public static final String TYPINGS = "typings";
  public static final String TS_CONFIG = "tsconfig";
  public static final String TYPES = "types";

  /**
   * Walks the class hierarchy breadth-first and returns the constructors of the nearest TypeScript
   * class that declares any. When a class has no constructors of its own, its indirect super
   * constructors are used instead. The result is empty unless the expression, or its parent, is a
   * new expression. Classes are de-duplicated by qualified name, so a cycle in the extends graph
   * ends the walk rather than looping.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> resolveConstructorFunctions(@NotNull TypeScriptClass clazz,
                                                                                  @NotNull PsiElement methodExpression) {
    Set<String> visitedClasses = new THashSet<>();
    Queue<JSClass> classQueue = new ArrayDeque<>();
    PsiElement parent = methodExpression.getParent();
    // Checked before anything is queued, so calls that are not constructions cost no hierarchy
    // walk.
    if (!(methodExpression instanceof JSNewExpression) &&
        !(parent instanceof JSNewExpression)) {
      return ContainerUtil.emptyList();
    }
    classQueue.add(clazz);
    while (!classQueue.isEmpty()) {
      JSClass rawClass = classQueue.poll();
      // A non-TypeScript class is dropped without queueing its superclasses, so the walk does not
      // go past it.
      if (!(rawClass instanceof TypeScriptClass)) {
        continue;
      }

      TypeScriptClass currentClass = (TypeScriptClass)rawClass;
      if (!visitedClasses.add(currentClass.getQualifiedName())) continue;
      TypeScriptFunction[] constructors = currentClass.getConstructors();
      if (constructors.length > 0) {
        // The first class with its own constructors wins, and none of its ancestors are examined.
        return ContainerUtil.map(constructors, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }

      Collection<JSFunction> indirectConstructors = currentClass.getIndirectSuperConstructors();
      if (!indirectConstructors.isEmpty()) {
        return ContainerUtil.map(indirectConstructors, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }

      // Superclasses go to the back of the queue, so all direct parents are checked before any
      // grandparent.
      Collections.addAll(classQueue, currentClass.getSuperClasses());
    }

    return ContainerUtil.emptyList();
  }

  @Nullable
  public static VirtualFile findFileByReferencePath(@NotNull PsiFile file, @NotNull String referencePath) {
    // The map is cached on the file and dropped on any change to the file or to the VFS structure.
    // This keeps stale resolutions from surviving a file being added, moved or deleted.
    final ConcurrentMap<String, Object> refPathToVirtualFile = CachedValuesManager.getCachedValue(file, () -> {
      final ConcurrentMap<String, Object> refPathMap = ContainerUtil.newConcurrentMap();
      return CachedValueProvider.Result.create(refPathMap, file, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
    });
    // A null from get means the path has not been looked up yet. A failed lookup is stored as
    // ObjectUtils.NULL so that it is not repeated.
    final Object value = refPathToVirtualFile.get(referencePath);
    if (value == null) {
      VirtualFile result = calcFileByReferencePath(file.getProject(), file.getVirtualFile(), referencePath);
      refPathToVirtualFile.put(referencePath, result == null ? ObjectUtils.NULL : result);
      return result;
    } else {
      // Turns the ObjectUtils.NULL sentinel back into a null result.
      return getValue(value);
    }
  }

  @Nullable
  private static VirtualFile getValue(@NotNull Object object) {
    if (object instanceof VirtualFile) {
      return (VirtualFile)object;
    }
    return null;
  }

  @Nullable
  public static VirtualFile calcFileByReferencePath(Project project, @Nullable VirtualFile virtualFile, @NotNull String referencePath) {
    if (virtualFile == null) return null;
    VirtualFile result = null;
    // Windows separators become slashes so the relative lookups below accept either form.
    referencePath = referencePath.replace('\\', '/');
    VirtualFile dir = virtualFile.getParent();
    if (referencePath.startsWith(".")) {
      if (dir != null) {
        result = getFileByRelativePath(referencePath, dir);
      }
    } else {
      // This content root can be null. In that case the upward walk below ends only at the
      // file-system root or when it leaves the local file system.
      VirtualFile contentRootForFile = ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(virtualFile, true);
      VirtualFile imported = findForContentRoot(referencePath, contentRootForFile, dir);

      if (imported == null) {
        for (VirtualFile contentRoot : ProjectRootManager.getInstance(project).getContentRoots()) {
          if (!contentRoot.equals(contentRootForFile)) {
            // For the other roots the walk starts at the root itself, not at the referring file's
            // directory.
            imported = findForContentRoot(referencePath, contentRoot, contentRoot);
            if (imported != null) {
              break;
            }
          }
        }
      }
      result = imported;
    }
    return result;
  }

  @Nullable
  private static VirtualFile findForContentRoot(@NotNull String referencePath, VirtualFile contentRoot, VirtualFile startFrom) {
    VirtualFile imported = null;
    final VirtualFile contentRootParent = contentRoot != null ? contentRoot.getParent() : null;
    while (imported == null && startFrom != null && startFrom.isInLocalFileSystem()) {
      imported = getFileByRelativePath(referencePath, startFrom);
      // Tested after the attempt, so the content root's parent is itself searched before the walk
      // stops.
      if (contentRootParent != null && startFrom.equals(contentRootParent)) {
        break;
      }
      startFrom = startFrom.getParent();
    }
    return imported;
  }

  private static VirtualFile getFileByRelativePath(@NotNull String referencePath, VirtualFile currentParent) {
    // The exact name is tried first. The extensions are then tried in the order .ts, .d.ts, .tsx.
    // A directory with the exact name is never returned. For example, if "foo" is a folder, the
    // result is foo.ts, foo.d.ts, foo.tsx or null.
    VirtualFile imported = currentParent.findFileByRelativePath(referencePath);
    if (imported == null || imported.isDirectory()) {
      imported = currentParent.findFileByRelativePath(referencePath + TYPESCRIPT_FILE_EXTENSION);
    }
    if (imported == null) {
      imported = currentParent.findFileByRelativePath(referencePath + TYPESCRIPT_DECLARATIONS_FILE_EXTENSION);
    }
    if (imported == null) {
      imported = currentParent.findFileByRelativePath(referencePath + TYPESCRIPT_JSX_FILE_EXTENSION);
    }
    return imported;
  }

  @NotNull
  public static ResolveResult[] findExternalModule(@NotNull PsiFile refFile, @NotNull String unquotedEscapedModuleText) {
    // Reads PSI and the index, so it must be called under a read action.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The escaped text is unescaped, wrapped in double quotes and then unified by CommonJSUtil,
    // giving the qualified name used for the index lookup.
    String quoted = StringUtil.wrapWithDoubleQuote(JSStringUtil.unescapeStringLiteralValue(unquotedEscapedModuleText));
    String unifiedName = CommonJSUtil.unifyModuleName(quoted);

    GlobalSearchScope scope = createScopeWithFilterByNodeModules(refFile);

    Collection<JSQualifiedNamedElement> modules =
      TypeScriptClassResolver.getInstance().findGlobalElementsByQName(unifiedName, scope);
    if (!modules.isEmpty()) {
      List<ResolveResult> result = ContainerUtil.newArrayList();
      for (JSNamedElement module : modules) {
        // Only non-augmenting TypeScriptModule declarations are kept. Other elements with the same
        // qualified name are ignored.
        if (module instanceof TypeScriptModule && !((TypeScriptModule)module).isAugmentation()) {
          result.add(new JSResolveResult(module));
        }
      }

      if (!ContainerUtil.isEmpty(result)) {
        return result.toArray(ResolveResult.EMPTY_ARRAY);
      }
    }

    return ResolveResult.EMPTY_ARRAY;
  }

  public static ResolveResult[] findPatternBasedExternalModule(@NotNull PsiFile refFile,
                                                               @NotNull String unquotedEscapedModuleName,
                                                               @NotNull Project project) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final String unquotedModuleName = JSStringUtil.unescapeStringLiteralValue(unquotedEscapedModuleName);
    Collection<TypeScriptModule> patternExternalModules = getAllPatternExternalModules(project, refFile);
    List<JSModulePattern> patterns = ContainerUtil.map(patternExternalModules, module -> JSPathMappingsUtil
      .createPatternForString(StringUtil.unquoteString(module.getExternalModuleText()), false));

    Pair<JSModulePattern, String> path = JSPathMappingsUtil.findMaxElementByPaths(unquotedModuleName, patterns);
    if (path != null && path.getFirst() != null) {
      Collection<ResolveResult> resultPatternModules = ContainerUtil.newArrayList();
      // The chosen pattern is re-quoted with double quotes so it can be compared with the stored
      // module text.
      final String pattern = StringUtil.wrapWithDoubleQuote(path.getFirst().getPattern());
      for (TypeScriptModule module : patternExternalModules) {
        if (pattern.equals(module.getExternalModuleText())) {
          resultPatternModules.add(new JSResolveResult(module));
        }
      }

      return resultPatternModules.toArray(ResolveResult.EMPTY_ARRAY);
    }

    return ResolveResult.EMPTY_ARRAY;
  }

  public static Collection<TypeScriptModule> getAllRegularExternalModules(Project project, @NotNull PsiElement owner) {
    // The three lookups below differ only in the index key: "reg" here, "pat" and "aug" in the
    // next two. All three use the same node_modules-filtered scope.
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "reg", project,
                                 createScopeWithFilterByNodeModules(owner), TypeScriptModule.class);
  }

  @NotNull
  private static GlobalSearchScope createScopeWithFilterByNodeModules(@NotNull PsiElement owner) {
    // Starts from the owner's resolve scope and applies the node_modules filter.
    return createFilterByNodeModuleScope(JSResolveUtil.getResolveScope(owner), owner);
  }


  public static Collection<TypeScriptModule> getAllPatternExternalModules(Project project, @NotNull PsiElement owner) {
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "pat", project,
                                 createScopeWithFilterByNodeModules(owner), TypeScriptModule.class);
  }


  public static Collection<TypeScriptModule> getAllAugmentationModules(Project project, @NotNull PsiElement owner) {
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "aug", project,
                                 createScopeWithFilterByNodeModules(owner), TypeScriptModule.class);
  }

  @NotNull
  public static Collection<JSClass<?>> getNonStrictParents(@NotNull JSClass<?> clazz, boolean includeInterfaces) {
    Collection<JSClass<?>> result = new ArrayList<>();

    JSClassUtils.processClassesInHierarchy(clazz, includeInterfaces, (aClass, typeSubstitutor, fromImplements) -> {
      result.add(aClass);
      return true;
    });
    return result;
  }

  @Contract("null->null")
  public static String convertToExternalModuleText(@Nullable String unifiedModuleName) {
    if (unifiedModuleName == null) return null;
    if (unifiedModuleName.startsWith("module:")) {
      String sub = unifiedModuleName.substring("module:".length());
      return JSStringUtil.isDoubleQuotedString(sub) ? sub : StringUtil.wrapWithDoubleQuote(sub);
    }
    return null;
  }

  /**
   * <code>name</code> in context of <code>context</code> is resolved as type name
   * type aliases are resolved until final class of interface that can be present in a code which is found and added to <code>resultCollection</code>
   */
  public static void resolveNameToClassesOverAliases(@Nullable String name,
                                                     @NotNull PsiElement context,
                                                     @NotNull Collection<JSClass> resultCollection,
                                                     Collection<PsiElement> visitedAliases) {
    if (StringUtil.isEmpty(name)) {
      return;
    }

    // Each resolved element that is a class is either followed through, if it is a type alias, or
    // added as is. Elements that are not classes are ignored. visitedAliases is shared through the
    // recursion.
    JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveTypeName(name, context);
    for (PsiElement element : result.getElements()) {
      if (element instanceof JSClass) {
        if (element instanceof TypeScriptTypeAlias) {
          resolveAliasToClass((TypeScriptTypeAlias)element, resultCollection, visitedAliases);
        } else {
          resultCollection.add((JSClass)element);
        }
      }
    }
  }

  public static void resolveAliasToClass(@NotNull TypeScriptTypeAlias alias,
                                         @NotNull Collection<JSClass> resultCollection,
                                         @Nullable Collection<PsiElement> visitedAliases) {
    JSTypeDeclaration declaration = alias.getTypeDeclaration();
    if (declaration instanceof TypeScriptSingleType && !hasTypeArguments((TypeScriptSingleType)declaration)) {
      if (visitedAliases == null) {
        // The visited set is created on the first alias that is followed, so callers may pass
        // null.
        visitedAliases = ContainerUtil.newHashSet();
      }

      // For example, "type A = B; type B = A" stops when A is reached a second time.
      if (!visitedAliases.add(alias)) {
        return; // cyclic alias references
      }

      TypeScriptSingleType singleType = (TypeScriptSingleType)declaration;
      // The alias itself is used as the context, so the target name is resolved where the alias is
      // declared rather than where it is used.
      resolveNameToClassesOverAliases(singleType.getQualifiedTypeName(), alias, resultCollection, visitedAliases);
    } else if (alias instanceof JSClass) {
      resultCollection.add((JSClass)alias);
    }
  }

  private static boolean hasTypeArguments(@NotNull TypeScriptSingleType singleType) {
    return singleType.getTypeArguments().length > 0;
  }

  @NotNull
  public static Iterable<JSNamedElement> getNamedMembers(@NotNull JSClass<?> aClass) {
    Iterable<? extends JSElement> members = aClass.getMembers();
    List<JSNamedElement> namedElements = new ArrayList<>();
    for (JSElement member : members) {
      if (member instanceof JSNamedElement) {
        namedElements.add((JSNamedElement)member);
      }
    }
    return namedElements;
  }

  @NotNull
  public static JSType applyGenericsToType(@NotNull JSType typeInParentClass,
                                           @Nullable JSClass surroundClass,
                                           @Nullable JSClass parentClass) {
    if (parentClass != null && surroundClass != null && DialectDetector.isTypeScript(surroundClass)) {
      return TypeScriptGenericTypesEvaluator.processClassWithGenericArguments(surroundClass, ContainerUtil.emptyList(), parentClass, typeInParentClass);
    }
    return typeInParentClass;
  }

  @NotNull
  public static String buildParameterTypeListStringWithApplyingGenerics(TypeScriptFunction method,
                                                                        @Nullable PsiElement surroundClass) {
    JSClass classOfContext = JSResolveUtil.getClassOfContext(method);
    if (classOfContext != null) {
      TypeScriptTypeParameterList list = method.getTypeParameterList();
      if (list != null) {
        String join = StringUtil.join(list.getTypeParameters(), typeParameter -> {
          JSType jsType = TypeScriptGenericTypesEvaluator.buildGenericParameterDeclaration(typeParameter);
          if (surroundClass instanceof JSClass) {
            jsType = applyGenericsToType(jsType, (JSClass)surroundClass, classOfContext);
          }
          return jsType.getTypeText(JSType.TypeTextFormat.CODE);
        }, ", ");
        return StringUtil.isEmpty(join) ? "" : "<" + join + ">";
      }
    }
    return "";
  }

  /**
   * @param includeOptional whether optional members should be include in search
   * @return unimplemented members required for building members map
   * key - member info
   * value - parent interface or class
   */
  @NotNull
  public static Map<TypeScriptMemberInfo, JSClass> getUnimplementedMembers(@NotNull final JSClass jsClass, final boolean includeOptional) {
    // The first pass picks the candidate parents. All ancestors except the class itself qualify
    // when optional members are wanted. Otherwise only parents reached through implements, or
    // abstract ones, qualify. A substitutor is recorded for every visited class, including jsClass
    // itself.
    Collection<JSClass> implementedInterfaces = new ArrayList<>();
    final Map<JSClass, JSTypeSubstitutor> typeSubstitutors = ContainerUtil.newHashMap();
    JSClassUtils.processClassesInHierarchy(jsClass, true, (aClass, typeSubstitutor, fromImplements) -> {
      if ((includeOptional || fromImplements || TypeScriptPsiUtil.isAbstractElement(aClass)) &&
          aClass != jsClass
        ) {
        implementedInterfaces.add(aClass);
      }

      typeSubstitutors.put(aClass, typeSubstitutor);
      return true;
    });
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(jsClass, DialectDetector.isTypeScript(jsClass));
    // LinkedHashMap keeps members in discovery order, so nearer parents come first in the result.
    Map<TypeScriptMemberInfo, JSClass> membersToImplement = new LinkedHashMap<>();
    JSRecordType classType = null;

    for (JSClass implementedInterface : implementedInterfaces) {
      List<TypeScriptMemberInfo> implementedMembers = new ArrayList<>();

      if (implementedInterface instanceof TypeScriptInterface) {
        TypeScriptObjectType body = ((TypeScriptInterface)implementedInterface).getBody();
        // An interface without a body contributes nothing.
        if (body == null) continue;
        for (TypeScriptTypeMember typeMember : body.getTypeMembers()) {
          JSRecordType.TypeMember interfaceTypeMember = TypeScriptTypeMemberParser.buildTypeMember(typeMember);
          if (interfaceTypeMember != null) {
            implementedMembers.add(TypeScriptMemberInfo.create(interfaceTypeMember, typeMember));
          }
        }
      } else if (implementedInterface instanceof TypeScriptClass) {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(implementedInterface, true);
        for (JSNamedElement classMember : getNamedMembers(implementedInterface)) {

          // Class members are typed with the substitutor from the hierarchy walk, so generic
          // member types reflect the arguments given in extends or implements clauses.
          JSRecordType.TypeMember member = TypeScriptTypeMemberParser
            .buildTypeMemberFromClassMember(implementedInterface, classMember, false, typeSource, typeSubstitutors
              .get(implementedInterface));
          if (member != null) {
            implementedMembers.add(TypeScriptMemberInfo.create(member, classMember));
          }
        }
      } else if (implementedInterface instanceof TypeScriptTypeAlias) {
        JSType typeDeclaration = ((TypeScriptTypeAlias)implementedInterface).getParsedTypeDeclaration();
        if (typeDeclaration != null) {
          // Type parameters not declared by the alias are filled in from jsClass's extends clause
          // before members are read.
          if (JSTypeUtils.hasForeignGenericParameter(typeDeclaration)) {
            JSTypeSubstitutor substitutor = TypeScriptGenericTypesEvaluator.getTypeSubstitutorForExtendClass(jsClass, implementedInterface);
            typeDeclaration = JSTypeUtils.applyGenericArguments(typeDeclaration, substitutor);
          }
          JSRecordType recordType = typeDeclaration.asRecordType();
          for (JSRecordType.TypeMember member : recordType.getTypeMembers()) {
            // Only property signatures are taken from an alias. Each gets a synthetic implicit
            // element so that the member info has a PSI element to point at.
            if (member instanceof JSRecordType.PropertySignature) {
              String name = ((JSRecordType.PropertySignature)member).getMemberName();
              JSType type = ((JSRecordType.PropertySignature)member).getJSType();
              implementedMembers.add(
                TypeScriptMemberInfo.create(member, new JSLocalImplicitElementImpl(name, type, implementedInterface, JSImplicitElement.Type.Property)));
            }
          }
        }
      }

      classType =
        TypeScriptTypeParser.buildTypeFromClass(jsClass, false , true, TypeScriptPsiUtil.isAbstractElement(jsClass), false);
      // Generic this types in the class's own record are replaced by the class's type. A member
      // returning "this" in the parent then compares against the concrete class.
      classType = (JSRecordType)classType.transformTypeHierarchy(jsType -> replaceThisType(jsType, jsClass, source));

      // The record of object members is built lazily, at most once per parent, and only when some
      // member is not satisfied by the class itself.
      JSRecordType objectType = null;

      List<JSRecordType.TypeMember> typeMembers = new ArrayList<>();
      memberLoop: for (TypeScriptMemberInfo implementedMember : implementedMembers) {
        for (TypeScriptMemberInfo member : membersToImplement.keySet()) {
          // A member equivalent to one already recorded is skipped, so the first parent that
          // declares it is the one reported.
          if (member.getMember() != null && member.getMember().isEquivalentTo(implementedMember.getMember(), true)) continue memberLoop;
        }
        typeMembers.clear();
        // An optional property left unimplemented would still pass the assignability test. Making
        // it required causes it to be reported when optional members are requested.
        typeMembers.add(includeOptional ? overrideOptionalFlagForTypeMember(implementedMember.getMember()) : implementedMember.getMember());
        // The record holds exactly one member, so each member is tested on its own against the
        // class.
        JSType type = new JSRecordTypeImpl(source, typeMembers);
        type = type.transformTypeHierarchy(memberType -> replaceThisType(memberType, jsClass, source));

        ProcessingContext context =
          JSTypeComparingContextService.getProcessingContextWithCallEnvironment(jsClass);

        // A member is reported only if the class's record is not assignable to it and the merged
        // object record is not either. Members every object already has are therefore not
        // reported.
        if (!type.isDirectlyAssignableType(classType, context)) {
          if (objectType == null) {
            List<JSClass> objectClasses = TypeScriptClassResolver.getInstance().findObjectClasses(jsClass);
            for (JSClass objectClass : objectClasses) {
              JSRecordType currentObjectType = 
                TypeScriptTypeParser.buildTypeFromClass(objectClass, false , false, false, false);
              if (objectType == null) {
                objectType = currentObjectType;
              } else {
                // When several object classes are found, their members are concatenated into one
                // record that keeps the first record's source.
                List<JSRecordType.TypeMember> objectTypeMembers =
                  ContainerUtil.concat(objectType.getTypeMembers(), currentObjectType.getTypeMembers());
                objectType = new JSRecordTypeImpl(objectType.getSource(), objectTypeMembers);
              }
            }
            if (objectType == null) {
              // An empty record is used if no object class is found, so the second test still runs
              // and reports the member.
              objectType = new JSRecordTypeImpl(source, Collections.emptyList());
            }
          }
          if (!type.isDirectlyAssignableType(objectType, context)) {
            // The value is the parent that declared the missing member.
            membersToImplement.put(implementedMember, implementedInterface);
          }
        }
      }
    }

    return membersToImplement;
  }

  private static JSType replaceThisType(JSType jsType, JSClass jsClass, JSTypeSource source) {
    // Only generic this types are rewritten. A named class wraps its named type, and an anonymous
    // class expression wraps its structural type. Any other type, or a this type in an unnamed
    // class that is not a class expression, is returned unchanged.
    if (jsType instanceof TypeScriptGenericThisTypeImpl) {
      String name = jsClass.getQualifiedName();
      if (name != null) {
        return new TypeScriptGenericThisTypeImpl(jsType.getSource(), JSNamedTypeFactory.createType(name, source, JSTypeContext.INSTANCE));
      }
      else if (jsClass instanceof JSClassExpression) {
        return new TypeScriptGenericThisTypeImpl(jsType.getSource(), TypeScriptTypeParser.buildTypeFromClass(jsClass, false));
      }
    }
    return jsType;
  }

  private static JSRecordType.TypeMember overrideOptionalFlagForTypeMember(JSRecordType.TypeMember member) {
    // Returns a copy marked as required, with the same name, type and member source. Non-optional
    // members and non-properties are returned as they are.
    if (member instanceof JSRecordType.PropertySignature) {
      JSRecordType.PropertySignature propertySignature = (JSRecordType.PropertySignature)member;
      if (propertySignature.isOptional()) {
        return new JSRecordTypeImpl.PropertySignatureImpl(propertySignature.getMemberName(), propertySignature.getJSType(), false, propertySignature.getMemberSource());
      }
    }
    return member;
  }


  public static boolean isTypeScriptMethod(PsiElement element) {
    // Any function counts as a method, except a call signature.
    return element instanceof JSFunction && !(element instanceof TypeScriptCallSignature);
  }

  public static boolean isTypeScriptProperty(PsiElement element) {
    return element instanceof TypeScriptPropertySignature ||
           element instanceof JSVariable;
  }

  @NotNull
  public static String getShortestTypeNameInContext(@NotNull String name, @NotNull PsiElement context) {
    JSType type = JSNamedType.createType(name, JSTypeSourceFactory.createTypeSource(context), JSContext.INSTANCE);
    return getShortestTypeNameInContext(type, context);
  }

  @NotNull
  public static String getShortestTypeNameInContext(@NotNull JSType type, @Nullable PsiElement context) {
    // The type is first reduced to its valuable part and simplified if composite. Only
    // non-primitive named types are shortened against the context. Everything else is rendered as
    // code text.
    type = JSCompositeTypeImpl.optimizeTypeIfComposite(JSTypeUtils.getValuableType(type));
    if (type instanceof JSNamedType && context != null && !(type instanceof JSPrimitiveType)) {
      String text = type.getResolvedTypeText();
      return getShortestTypeNameInContextForQualifiedName(context, text);
    }
    return type.getTypeText(JSType.TypeTextFormat.CODE);
  }

  /**
   * @see TypeScriptImportHandler#getQualifiedNameResolvedType
   */
  @NotNull
  public static String getShortestTypeNameInContextForQualifiedName(@NotNull PsiElement context, @NotNull String startQName) {
    JSQualifiedName name = JSQualifiedNameImpl.fromQualifiedName(startQName);
    if (name.getParent() == null) return startQName;

    JSQualifiedName current = name;
    String result = null;
    String qName = null;
    while (current != null && (StringUtil.isEmpty(result) || !StringUtil.equals(startQName, result))) {
      String currentName = current.getName();
      // Suffixes are never extended through an ambient module segment, because that segment cannot
      // be written as part of a dotted name.
      if (hasAmbientExternalModuleInQName(currentName)) {
        // stop at an ambient external module segment
        break;
      }
      qName = qName == null ? currentName : currentName + "." + qName;
      result = TypeScriptImportHandler.getInstance().getQualifiedNameResolvedType(qName, context);
      current = current.getParent();
    }

    // If the walk ran out of segments, or stopped at a module segment without a match, the full
    // name is kept.
    if (result != null && StringUtil.equals(startQName, result)) return qName;
    return startQName;
  }

  public static boolean hasAmbientExternalModuleInQName(@Nullable String value) {
    // This is the same "module:" prefix that convertToExternalModuleText strips.
    return value != null && value.startsWith("module:");
  }

  @NotNull
  public static JSType getBaseTypeOfEnumLiteralType(@NotNull  JSResolvableType type) {
    String text = type.getResolvedTypeText();
    JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(text);
    JSQualifiedName parent = name.getParent();
    if (parent != null) {
      String qualifiedName = parent.getQualifiedName();
      return JSNamedType.createType(qualifiedName, type.getSource(), JSTypeContext.INSTANCE);
    }
    return type;
  }

  /**
   * returns the 'external' folder inside the compiler folder
   */
  @NotNull
  public static File getTypeScriptExternalFolderFile() {
    // May throw, just as getTypeScriptCompilerFolderFile does.
    return new File(getTypeScriptCompilerFolderFile(), "external");
  }

  /**
   * returns folder, containing the language service implementation
   *
   * @throws RuntimeException if folder cannot be found
   */
  @NotNull
  public static File getTypeScriptCompilerFolderFile() throws RuntimeException {
    try {
      // When the class is not loaded from a jar, the folder is found as a class-path resource and
      // its URL path is decoded so that escaped characters become plain characters. When it is
      // loaded from a jar, the folder sits in the jar's grandparent, for example
      // <plugin>/lib/x.jar gives <plugin>/jsLanguageServicesImpl.
      String jarPath = PathUtil.getJarPathForClass(TypeScriptUtil.class);
      if (!jarPath.endsWith(".jar")) {
        URL resource = TypeScriptUtil.class.getClassLoader().getResource(COMPILER_DIRECTORY_NAME);
        if (resource == null) throw new RuntimeException("Cannot find file compiler implementation");
        return new File(URLDecoder.decode(resource.getPath(), "UTF-8"));
      }
      File jarFile = new File(jarPath);
      if (jarFile.isFile()) {
        File pluginBaseDir = jarFile.getParentFile().getParentFile();
        return new File(pluginBaseDir, COMPILER_DIRECTORY_NAME);
      }
      throw new RuntimeException("jar file cannot be null");
    }
    catch (Exception e) {
      // Every failure is rethrown as a RuntimeException with the same message, including the
      // exceptions thrown inside this try block.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public static boolean resolveIsStrict(@NotNull JSReferenceExpression node) {
    // A reference is strict if it has no qualifier, if it is qualified by this or super inside a
    // class, or if the qualifier resolves to a module, an import or a file. Otherwise it is strict
    // when the qualifier's type is strict.
    JSExpression qualifier = node.getQualifier();
    if (isValidThisQualifier(qualifier)|| isValidSuperQualifier(qualifier)) {
      return true;
    }
    if (qualifier == null) {
      return true;
    }

    if (qualifier instanceof JSReferenceExpression) {
      // Every resolve result is checked, so a single module or import match is enough to make the
      // reference strict.
      ResolveResult[] results = ((JSReferenceExpression)qualifier).multiResolve(false);
      // import alias: every module or common js dependency is available only by qualified name through import
      for (ResolveResult result : results) {
        PsiElement resolve = result.getElement();
        if (resolve instanceof TypeScriptModule ||
            resolve instanceof TypeScriptImportStatement ||
            resolve instanceof ES6ImportedBinding ||
            resolve instanceof ES6ImportSpecifierAlias ||
            resolve instanceof JSFile) {
          return true;
        }
      }
    }

    JSType jsType = JSResolveUtil.getExpressionJSType(qualifier);
    if (isStrictType(jsType)) {
      // An import("...") type counts only if its substituted type is also strict. The import
      // wrapper itself says nothing about the members.
      return !isImportType(jsType) || isStrictType(jsType.substitute());
    }

    return false;
  }

  public static boolean isImportType(JSType jsType) {
    // Only JSTypeImpl instances are checked. Their text must start with "import(" and end with
    // ")".
    if (!(jsType instanceof JSTypeImpl)) return false;
    String typeText = jsType.getTypeText();
    return typeText.startsWith("import(") && typeText.endsWith(")");
  }

  public static boolean isValidSuperQualifier(JSExpression qualifier) {
    // super counts only where a surrounding class exists.
    return qualifier instanceof JSSuperExpression && JSResolveUtil.getClassOfContext(qualifier) != null;
  }

  public static boolean isValidThisQualifier(JSExpression qualifier) {
    // this counts only when its context element is a class, not a plain function.
    return qualifier instanceof JSThisExpression &&
           JSContextResolver.findContextElement((JSThisExpression)qualifier) instanceof JSClass;
  }

  public static ProblemHighlightType getProblemHighlightTypeForType(@Nullable JSType type) {
    // A strict type gives an error and anything else a weak warning, so a null type gives a
    // warning.
    if (isStrictType(type)) {
      return ProblemHighlightType.GENERIC_ERROR;
    }
    return ProblemHighlightType.WEAK_WARNING;
  }

  public static boolean isStrictType(@Nullable JSType jsType) {
    // The type must be non-null, must not contain any or other non-strict parts, and must not be
    // the null type itself.
    return jsType != null && !JSTypeUtils.hasAnyTypeOrNotStrictType(jsType) &&
           !(jsType instanceof JSNullType);
  }

  public static boolean isUnderNodeModules(@NotNull VirtualFile file, @NotNull Project project) {
    // Checks for any library directory name in the file's path, with the project base directory
    // passed to JSLibraryUtil.
    return JSLibraryUtil.hasDirectoryInPath(file, JSLibraryUtil.LIBRARY_DIR_NAMES, project.getBaseDir());
  }

  /**
   * checks if file is *.d.ts
   */
  public static boolean isDefinitionFile(@NotNull VirtualFile file) {
    return isDefinitionFile(file.getNameSequence());
  }

  /**
   * checks if file is *.d.ts
   */
  public static boolean isDefinitionFile(@NotNull CharSequence fileName) {
    // Compares the name's ending with ".d.ts" without allocating a new string. Upper-case ASCII
    // letters are lowered by adding 32. For example, "A.D.TS" matches and "a.d.tsx" does not. A
    // name exactly ".d.ts" is rejected because it must be longer than the extension.
    final int length = fileName.length();
    final int dtslength = TYPESCRIPT_DECLARATIONS_FILE_EXTENSION.length();

    if (length <= dtslength) return false;
    for (int i = 0; i < dtslength; i++) {
      char ch = fileName.charAt(i + length - dtslength);
      if ('A' <= ch && ch <= 'Z') {
        ch += 32;
      }
      if (ch != TYPESCRIPT_DECLARATIONS_FILE_EXTENSION.charAt(i)) {
        return false;
      }
    }

    return true;
  }

  public static JSRecordType getFunctionTypeMembers(@Nullable PsiElement source) {
    // Returns null for a null or non-TypeScript source. Otherwise it merges the members of the
    // Function type named for the source's file.
    if (source != null && DialectDetector.isTypeScript(source)) {
      return getTypeMembers(source, JSTypeUtils.getFunctionTypeName(source.getContainingFile(), false));
    }
    return null;
  }

  private static JSRecordType getTypeMembers(@NotNull PsiElement source, @NotNull String className) {
    // Members from every matching class visible from the context are merged into one record.
    // Classes declared inside external modules, and classes the accessibility checker rejects, are
    // skipped. The record may end up empty.
    List<JSRecordType.TypeMember> members = ContainerUtil.newArrayList();
    PsiElement context = ES6PsiUtil.getNonStrictExportScope(source);
    if (context == null) {
      context = source;
    }
    Collection<JSQualifiedNamedElement> elements =
      TypeScriptClassResolver.getInstance().findElementsByQNameFilteredByConfig(className, context);
    for (PsiElement aClass : elements) {
      PsiElement container = ES6PsiUtil.getExportScope(aClass);
      // A null from the accessibility check is treated as "accessible". Any returned value
      // excludes the class.
      if (aClass instanceof JSClass && container != null && !ES6PsiUtil.isExternalModule(container)
          && TypeScriptModuleAccessibilityChecker.INSTANCE.check(context, aClass) == null) {
        JSRecordType current = 
          TypeScriptTypeParser.buildTypeFromClass((JSClass)aClass, false);
        members.addAll(current.getTypeMembers());
      }
    }

    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(context, true), members);
  }

  /**
   * Creates filter by node_module for <code>scope</code>
   * Files inside node_modules of the project are kept only if the context file is under the same parent directory.
   */
  @NotNull
  public static GlobalSearchScope createFilterByNodeModuleScope(@NotNull GlobalSearchScope scope, @NotNull PsiElement context) {
    if (context instanceof PsiFile) {
      // Copies such as completion files are mapped back to their original, so the real location
      // decides which node_modules to keep.
      context = ((PsiFile)context).getOriginalFile();
    }

    VirtualFile contextFile = PsiUtilCore.getVirtualFile(context);
    final ProjectFileIndex index = ProjectFileIndex.getInstance(context.getProject());
    // Without a virtual file the scope is kept unfiltered.
    GlobalSearchScope resultScope = contextFile == null ? scope : new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) {
          return false;
        }

        // A file outside every node_modules folder always passes.
        VirtualFile currentNodeModules = JSLibraryUtil.findAncestorLibraryDir(file, JSLibraryUtil.NODE_MODULES);
        if (currentNodeModules == null) {
          return true;
        }

        // include modules that affected ( in that case we reference one of them )
        VirtualFile parentDir = currentNodeModules.getParent();
        // For example, with context /p/a/x.ts, the file /p/b/node_modules/m/i.d.ts is dropped when
        // /p/b is project content or a library, while /p/a/node_modules files are kept. A
        // node_modules folder whose parent is neither content nor library is kept.
        boolean isPartOfProject = index.isInContent(parentDir) || index.isInLibrary(parentDir);
        return !isPartOfProject || VfsUtilCore.isAncestor(parentDir, contextFile, true);
      }
    };

    // Non-TypeScript contexts also lose the .ts files in node_modules that the config does not
    // include.
    return DialectDetector.isTypeScript(context) ? resultScope : excludeTsGlobalDeclarationsFromNodeModules(resultScope, context.getProject());
  }

  @Nullable
  public static JSRecordType getTypeAliasRecordTypeForSubstitutor(@NotNull TypeScriptTypeAlias alias, @Nullable JSTypeSubstitutor substitutor) {
    // Returns null when applying the substitutor yields no type.
    JSType typeToProcess = JSTypeUtils.applyGenericArguments(alias.getParsedTypeDeclaration(), substitutor);
    return typeToProcess == null ? null : typeToProcess.asRecordType();
  }

  public static boolean isDefinitionFile(@Nullable PsiFile file) {
    // A null file is treated as not being a definition file.
    return file != null && isDefinitionFile(file.getName());
  }

  public static List<VirtualFile> getLibFiles(@NotNull final Condition<? super String> includeCondition, boolean includeInvalid) {
    // Throws if the compiler folder cannot be located.
    File externalDirectory = getTypeScriptExternalFolderFile();
    return getLibFiles(externalDirectory, includeCondition, includeInvalid);
  }

  @NotNull
  public static List<VirtualFile> getLibFiles(@NotNull File libFolder,
                                              @NotNull final Condition<? super String> includeCondition,
                                              boolean includeInvalid) {
    if (!libFolder.exists() || !libFolder.isDirectory()) {
      Logger.getInstance(TypeScriptUtil.class).error("Cannot find external directory, the installation is possibly broken.");
      return ContainerUtil.emptyList();
    }
    File[] files = libFolder.listFiles();
    if (files == null) {
      Logger.getInstance(TypeScriptUtil.class).error("Cannot find files in the external directory, the installation is possibly broken.");
      return ContainerUtil.emptyList();
    }

    ArrayList<VirtualFile> result = ContainerUtil.newArrayListWithCapacity(files.length);
    for (final File file : files) {
      if (!file.isDirectory()) {
        final String name = file.getName();
        if (name.startsWith(LIB_PREFIX) && isDefinitionFile(name) && includeCondition.value(name)) {
          ContainerUtil.addIfNotNull(result, JSLibraryUtil.findFileByIO(file, includeInvalid));
        }
      }
    }
    return result;
  }

  /**
   * lower number means higher precedence
   */
  public static int getTypePrecedence(@NotNull JSTypeDeclaration declaration) {
    // For example, intersection (4) binds tighter than union (5), as in "A & B | C". Function
    // types (6) bind the loosest. Any other declaration kind gets -1.
    if (declaration instanceof TypeScriptParenthesizedType) {
      return 0;
    }
    else if (declaration instanceof TypeScriptSingleType) {
      return 1;
    }
    else if (declaration instanceof TypeScriptArrayType) {
      return 2;
    }
    else if (declaration instanceof TypeScriptTypeOperator) {
      return 3;
    }
    else if (declaration instanceof TypeScriptUnionOrIntersectionType) {
      TypeScriptUnionOrIntersectionType unionOrIntersection = (TypeScriptUnionOrIntersectionType)declaration;
      return unionOrIntersection.isIntersectionType() ? 4 : 5;
    }
    else if (declaration instanceof TypeScriptFunctionType) {
      return 6;
    }
    return -1;
  }

  public static PsiElement evaluateThisFromFunction(TypeScriptFunction function, PsiElement context) {
    // A new evaluator is built for each call, so nothing is cached between calls.
    TypeScriptTypeEvaluator evaluator = new TypeScriptTypeEvaluator(
      new JSEvaluateContext(function.getContainingFile()), new JSSimpleTypeProcessor(context),
      JSDialectSpecificHandlersFactory.forElement(function).getTypeEvaluationHelper()
    );
    JSType thisType = evaluator.computeThisType(function);
    if (thisType == null) return null;
    PsiElement sourceElement = thisType.getSourceElement();
    // A this type that does not come from a type annotation returns its own source element.
    if (!(sourceElement instanceof TypeScriptType)) return sourceElement;
    PsiElement parent = sourceElement.getParent();
    // A type written on a parameter, such as a "this:" parameter, returns the parameter.
    if (parent instanceof JSParameter) {
      return parent;
    }
    // When a variable initialized with an object literal carries the annotation, the annotated
    // type's declaration is returned, but only if it resolves to exactly one declaration. A type
    // that is not directly resolvable is expanded first.
    if (parent instanceof JSVariable && ((JSVariable)parent).getInitializer() instanceof JSObjectLiteralExpression) {
      JSType originalType = ((TypeScriptType)sourceElement).getJSType();
      if (originalType instanceof JSResolvableType) {
        Collection<? extends PsiElement> declarations = ((JSResolvableType)originalType).resolveType().getDeclarations();
        if (declarations.size() == 1) {
          return declarations.iterator().next();
        }
      }
      else {
        JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(originalType);
        if (type instanceof JSResolvableType) {
          Collection<? extends PsiElement> declarations = ((JSResolvableType)type).resolveType().getDeclarations();
          if (declarations.size() == 1) {
            return declarations.iterator().next();
          }
        }
      }
    }
    return sourceElement;
  }

  @NotNull
  public static CharSequence getNameWithoutExtension(@NotNull CharSequence name, @NotNull String extension) {
    return name.subSequence(0, name.length() - extension.length());
  }

  public static boolean isES6LibName(@NotNull String libraryName) {
    // Names are compared in lower case. "esnext" and anything after it count, and other names must
    // start with "es".
    libraryName = StringUtil.toLowerCase(libraryName);
    if (libraryName.startsWith("esnext")) {
      return true;
    }
    if (!libraryName.startsWith("es")) {
      return false;
    }

    // The part between "es" and the first dot is parsed. For example, "es2017.object" gives 2017,
    // which is accepted, "es6" is accepted, and "es5" and "es3" are rejected. Text that is not a
    // number is logged at debug level and rejected.
    int indexOfEnd = libraryName.indexOf(".");
    if (indexOfEnd == -1) {
      indexOfEnd = libraryName.length();
    }
    try {
      String index = libraryName.substring(2, indexOfEnd);
      int parsedValue = Integer.parseInt(index);
      if (index.length() == 1 && parsedValue >= 6) {
        // es6 - es9
        return true;
      }
      if (index.length() == 4 && parsedValue >= 2015) {
        // es2015, es 2020 and etc
        return true;
      }

      return false;
    } catch (Exception e) {
      Logger.getInstance(TypeScriptUtil.class).debug(e);
      return false;
    }
  }

  /**
   * excludes *.ts files under node_modules unless the config service includes them implicitly
   */
  @NotNull
  public static GlobalSearchScope excludeTsGlobalDeclarationsFromNodeModules(@NotNull GlobalSearchScope scope, @NotNull final Project project) {
    // The config service is fetched once, when the scope is created, not on each contains call.
    final TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(project);

    return new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) {
          return false;
        }

        CharSequence name = file.getNameSequence();
        // ".d.ts" files also end in ".ts", so they go through the node_modules check too. Files of
        // any other type pass.
        if (!StringUtil.endsWith(name, TYPESCRIPT_FILE_EXTENSION)) {
          return true;
        }

        VirtualFile topDirectory = JSLibraryUtil.getLibraryFolder(file, JSLibraryUtil.NODE_MODULES);
        if (topDirectory == null) return true;

        // A .ts file inside node_modules is kept only if the config service counts it as
        // implicitly included.
        return configService.isImplicitIncludedNodeModulesFile(project, file, topDirectory);
      }
    };
  }

  @NotNull
  public static String getLibraryName(@NotNull final String fileName) {
    int end = fileName.length() - TYPESCRIPT_DECLARATIONS_FILE_EXTENSION.length();
    int start = LIB_PREFIX.length();
    return "lib.d.ts".equals(fileName) ? fileName : fileName.substring(start, end);
  }

  @NotNull
  public static JSType getConstructedType(@NotNull JSType type, @Nullable JSExpression context) {
    if(context == null) {
      return ((JSTypeImpl)type).copyWithJSContext(JSContext.INSTANCE);
    }

    PsiElement parent = context.getParent();
    ES6ReferenceListImpl.ClassExpressionResolve constructorSignatureType = ES6ReferenceListImpl.resolveConstructorSignatures(type, parent, ContainerUtil.emptyList(), ContainerUtil.emptyList());
    if(!constructorSignatureType.hasError() && constructorSignatureType.constructorFunctions.size() > 0) {
      final List<JSType> types = ContainerUtil.newArrayListWithCapacity(constructorSignatureType.constructorFunctions.size());
      for (JSType cType : constructorSignatureType.constructorFunctions) {
        if(cType instanceof TypeScriptJSFunctionTypeImpl) {
          JSType retType = ((TypeScriptJSFunctionTypeImpl) cType).getReturnType();
          // Signatures that are not TypeScript function types, or that have no return type,
          // contribute nothing.
          if(retType != null) types.add(retType);
        }
      }
      if (types.size() == 1) {
        return types.get(0);
      } else if(types.size() > 0) {
        JSType compositeType = JSCompositeTypeImpl.optimizeTypeIfComposite(new JSCompositeTypeImpl(JSTypeSourceFactory
                                                                                                     .createTypeSource(context, true),
                                                                                                 types));
        return compositeType;
      }
    }

    return ((JSTypeImpl)type).copyWithJSContext(JSContext.INSTANCE);
  }

  @FunctionalInterface
  public interface JSClassHierarchyProcessor extends JSClassUtils.JSClassHierarchyProcessor {
    boolean process(@NotNull final JSClass<?> aClass, @NotNull final JSTypeSubstitutor typeSubstitutor, boolean fromImplements);

    @Override
    default boolean process(@NotNull final JSClass<?> aClass, @NotNull final JSTypeSubstitutor typeSubstitutor,
                            boolean fromImplements, boolean fromStaticContext, final int depth) {
      if (fromStaticContext) {
        // Returning true keeps the walk going past static-context visits without passing them on
        // to the lambda.
        return true;
      }
      return process(aClass, typeSubstitutor, fromImplements);
    }
  }
}
