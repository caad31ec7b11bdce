package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds declarations in the indexes of the project: by qualified name, by name, the members of a namespace, and
 * classes.
 */
public class JSClassResolver {
  private static final JSClassResolver INSTANCE = new JSClassResolver();

  @NotNull
  public static JSClassResolver getInstance() {
    return INSTANCE;
  }

  /**
   * The declarations whose qualified name is the given one.
   */
  @NotNull
  public Collection<JSPsiElementBase> findElementsByQNameIncludingImplicit(@NotNull String qualifiedName, @NotNull GlobalSearchScope scope) {
    List<JSPsiElementBase> result = new ArrayList<>();
    processElementsByQNameIncludingImplicit(qualifiedName, scope, null, element -> {
      result.add(element);
      return true;
    });
    return result;
  }

  @NotNull
  public Collection<JSPsiElementBase> findElementsByQNameIncludingImplicit(@NotNull String qualifiedName, @NotNull PsiElement context) {
    return findElementsByQNameIncludingImplicit(qualifiedName, JSResolveUtil.getResolveScope(context));
  }

  /**
   * Passes the declarations whose qualified name is the given one (and, when a file is given, those of the file too,
   * whether or not it is in the scope) to the processor.
   *
   * @return false when the processor stopped
   */
  public boolean processElementsByQNameIncludingImplicit(@NotNull String qualifiedName, @NotNull GlobalSearchScope scope,
                                                         @Nullable PsiFile fileToIncludeLocal, @NotNull Processor<? super JSPsiElementBase> processor) {
    int dot = qualifiedName.lastIndexOf('.');
    String name = dot >= 0 ? qualifiedName.substring(dot + 1) : qualifiedName;
    Project project = scope.getProject();
    if (project == null) return true;
    GlobalSearchScope searchScope =
      fileToIncludeLocal != null ? scope.uniteWith(GlobalSearchScope.fileScope(fileToIncludeLocal)) : scope;
    for (JSElement element : StubIndex.getElements(JSSymbolIndex2.KEY, name, project, searchScope, JSElement.class)) {
      if (element instanceof JSPsiElementBase && qualifiedName.equals(((JSPsiElementBase)element).getQualifiedName())) {
        if (!processor.process((JSPsiElementBase)element)) return false;
      }
    }
    return true;
  }

  /**
   * Passes the declarations of the name in the index of the key to the processor.
   *
   * @return false when the processor stopped
   */
  public static boolean processElementsByNameIncludingImplicit(@NotNull String name, @NotNull GlobalSearchScope scope, boolean onlyClasses,
                                                               @NotNull StubIndexKey<String, JSElement> indexKey,
                                                               @NotNull Processor<? super JSPsiElementBase> processor) {
    Project project = scope.getProject();
    if (project == null) return true;
    for (JSElement element : StubIndex.getElements(indexKey, name, project, scope, JSElement.class)) {
      if (!(element instanceof JSPsiElementBase) || onlyClasses && !(element instanceof JSClass)) continue;
      if (!processor.process((JSPsiElementBase)element)) return false;
    }
    return true;
  }

  /**
   * Passes the declarations in the scope that are direct members of the namespace ("ns.member") to the processor.
   *
   * @return false when the processor stopped
   */
  public boolean processNamespaceMembers(@NotNull String namespace, @NotNull GlobalSearchScope scope, @NotNull Processor<? super JSPsiElementBase> processor) {
    for (JSPsiElementBase member : findNamespaceMembers(namespace, scope)) {
      if (!processor.process(member)) return false;
    }
    return true;
  }

  /**
   * Passes the declarations of the file that are members of the namespace ("ns.member") to the processor; with
   * onlyDirect, only members one level down.
   *
   * @return false when the processor stopped
   */
  public boolean processNamespaceMembers(@NotNull String namespace, @NotNull PsiFile file, boolean onlyDirect,
                                         @NotNull Processor<? super JSPsiElementBase> processor) {
    Project project = file.getProject();
    GlobalSearchScope scope = GlobalSearchScope.fileScope(file);
    String prefix = namespace + ".";
    for (String key : StubIndex.getInstance().getAllKeys(JSSymbolIndex2.KEY, project)) {
      for (JSElement element : StubIndex.getElements(JSSymbolIndex2.KEY, key, project, scope, JSElement.class)) {
        if (!(element instanceof JSPsiElementBase)) continue;
        String qualifiedName = ((JSPsiElementBase)element).getQualifiedName();
        if (qualifiedName == null || !qualifiedName.startsWith(prefix)) continue;
        if (onlyDirect && qualifiedName.indexOf('.', prefix.length()) >= 0) continue;
        if (!processor.process((JSPsiElementBase)element)) return false;
      }
    }
    return true;
  }

  /**
   * The declarations in the scope that are direct members of the namespace ("ns.member"; for "" the top-level ones).
   */
  @NotNull
  public Collection<JSPsiElementBase> findNamespaceMembers(@NotNull String namespace, @NotNull GlobalSearchScope scope) {
    return findNamespaceMembers(namespace, scope, false);
  }

  /**
   * The same; with localNamespace, the namespace is one of a file (the scope is that file) and its declarations that have no
   * qualified name of their own count as its top-level members too.
   */
  @NotNull
  public Collection<JSPsiElementBase> findNamespaceMembers(@NotNull String namespace, @NotNull GlobalSearchScope scope, boolean localNamespace) {
    List<JSPsiElementBase> result = new ArrayList<>();
    Project project = scope.getProject();
    if (project == null) return result;
    String prefix = namespace.isEmpty() ? "" : namespace + ".";
    for (String key : StubIndex.getInstance().getAllKeys(JSSymbolIndex2.KEY, project)) {
      for (JSElement element : StubIndex.getElements(JSSymbolIndex2.KEY, key, project, scope, JSElement.class)) {
        if (!(element instanceof JSPsiElementBase)) continue;
        String qualifiedName = ((JSPsiElementBase)element).getQualifiedName();
        if (qualifiedName == null) {
          if (localNamespace && namespace.isEmpty()) result.add((JSPsiElementBase)element);
          continue;
        }
        if (!qualifiedName.startsWith(prefix) || qualifiedName.indexOf('.', prefix.length()) >= 0) continue;
        result.add((JSPsiElementBase)element);
      }
    }
    return result;
  }

  /**
   * The class (interface, enum) of the qualified name in the resolve scope of the context.
   */
  @Nullable
  public PsiElement findClassByQName(@NotNull String qualifiedName, @NotNull PsiElement context) {
    return findClassByQName(qualifiedName, JSResolveUtil.getResolveScope(context));
  }

  @Nullable
  public PsiElement findClassByQName(@NotNull String qualifiedName, @NotNull GlobalSearchScope scope) {
    Project project = scope.getProject();
    if (project == null) return null;
    Collection<JSElement> classes = StubIndex.getElements(JSClassIndex.KEY, qualifiedName, project, scope, JSElement.class);
    return classes.isEmpty() ? null : classes.iterator().next();
  }

  /**
   * The class a type name stands for, seen from the file.
   */
  @Nullable
  public static PsiElement findClassFromNamespace(@NotNull String qualifiedName, @NotNull PsiElement context) {
    return getInstance().findClassByQName(qualifiedName, context);
  }
}
