package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds TypeScript declarations in the indexes: the global ones (outside modules, or in "declare global") and those
 * of a qualified name.
 */
public class TypeScriptClassResolver extends JSClassResolver {
  /**
   * Built once, and getInstance always returns this instance.
   */
  private static final TypeScriptClassResolver INSTANCE = new TypeScriptClassResolver();

  @NotNull
  public static TypeScriptClassResolver getInstance() {
    return INSTANCE;
  }

  /** Every global declaration in the resolve scope of the place. */
  @NotNull
  public Collection<JSElement> findAllGlobalElements(@NotNull Project project, @NotNull PsiElement place) {
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(place);
    // Drops an element found under more than one key and keeps the index order.
    Collection<JSElement> result = new LinkedHashSet<>();
    // Walks every key of the global index in the project, so the cost grows with all global
    // symbols, not with the scope.
    for (String key : StubIndex.getInstance().getAllKeys(JSGlobalSymbolIndex.KEY, project)) {
      result.addAll(StubIndex.getElements(JSGlobalSymbolIndex.KEY, key, project, scope, JSElement.class));
    }
    return result;
  }

  /** The global declarations of the qualified name in the resolve scope of the place. */
  @NotNull
  public Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull String qualifiedName, @NotNull PsiElement place) {
    return findGlobalElementsByQName(qualifiedName, JSResolveUtil.getResolveScope(place));
  }

  @NotNull
  public Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull String qualifiedName, @NotNull GlobalSearchScope scope) {
    return findByQName(JSGlobalSymbolIndex.KEY, qualifiedName, scope);
  }

  /**
   * The declarations of the qualified name seen from the context, global or not.
   */
  @NotNull
  public Collection<JSQualifiedNamedElement> findElementsByQNameFilteredByConfig(@NotNull String qualifiedName, @NotNull PsiElement context) {
    return findByQName(JSSymbolIndex2.KEY, qualifiedName, JSResolveUtil.getResolveScope(context));
  }

  /** The global classes and interfaces named "Object" seen from the class (the library's Object declarations). */
  @NotNull
  public List<JSClass> findObjectClasses(@NotNull JSClass<?> jsClass) {
    List<JSClass> result = new ArrayList<>();
    for (JSQualifiedNamedElement element : findGlobalElementsByQName("Object", jsClass)) {
      // Only JSClass elements are kept, so other declarations named "Object" are dropped.
      if (element instanceof JSClass) result.add((JSClass)element);
    }
    return result;
  }

  @NotNull
  private static Collection<JSQualifiedNamedElement> findByQName(@NotNull StubIndexKey<String, JSElement> key, @NotNull String qualifiedName,
                                                                 @NotNull GlobalSearchScope scope) {
    // A scope without a project yields an empty list.
    Project project = scope.getProject();
    List<JSQualifiedNamedElement> result = new ArrayList<>();
    if (project == null) return result;
    // The index is keyed by the last segment: "a.b.C" is looked up under "C", then filtered by the
    // full name. A name without a dot is looked up whole.
    int dot = qualifiedName.lastIndexOf('.');
    String name = dot >= 0 ? qualifiedName.substring(dot + 1) : qualifiedName;
    for (JSElement element : StubIndex.getElements(key, name, project, scope, JSElement.class)) {
      if (element instanceof JSQualifiedNamedElement && qualifiedName.equals(((JSQualifiedNamedElement)element).getQualifiedName())) {
        result.add((JSQualifiedNamedElement)element);
      }
    }
    return result;
  }
}
