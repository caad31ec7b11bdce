// Stand-in for the host IDE's platform: the stub indexes: lookups of elements by key over a project's files.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class StubIndex {
  public static StubIndex getInstance() { return StubIndexImpl.INSTANCE; }

  public abstract <K, Psi extends PsiElement> Collection<Psi> get(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope);

  public abstract <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project);

  /** Gives the processor the elements of the class under the key in the scope's files until it returns false (then false). */
  public <K, Psi extends PsiElement> boolean processElements(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope,
                                                             com.intellij.util.indexing.IdFilter idFilter, Class<Psi> requiredClass,
                                                             com.intellij.util.Processor<? super Psi> processor) {
    // The idFilter is ignored here, unlike the platform, which uses it to limit the files it
    // reads.
    for (Psi element : getElements(indexKey, key, project, scope, requiredClass)) {
      if (!processor.process(element)) return false;
    }
    return true;
  }

  /** Gives the processor the elements of the class under the key in the scope's files until it returns false (then false). */
  public <K, Psi extends PsiElement> boolean processElements(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope,
                                                             Class<Psi> requiredClass, com.intellij.util.Processor<? super Psi> processor) {
    return processElements(indexKey, key, project, scope, null, requiredClass, processor);
  }

  /** The ids (places in the project's list of files) of the files in the scope where the key occurs. */
  public abstract <K> com.intellij.util.indexing.IdIterator getContainingIds(StubIndexKey<K, ?> indexKey, K dataKey, Project project,
                                                                             GlobalSearchScope scope);

  public static <K, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<K, ? super Psi> indexKey, K key, Project project,
                                                                        GlobalSearchScope scope, Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    for (Object element : getInstance().get(indexKey, key, project, scope)) {
      if (requiredClass.isInstance(element)) result.add(requiredClass.cast(element));
    }
    return result;
  }

  /** Gives the processor each key of the index in the project until it returns false (then false). */
  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Project project, com.intellij.util.Processor<? super K> processor) {
    for (K key : getAllKeys(indexKey, project)) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  /** Gives the processor each key of the index in the scope's project until it returns false (then false). */
  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, com.intellij.util.Processor<? super K> processor, GlobalSearchScope scope,
                                    com.intellij.util.indexing.IdFilter idFilter) {
    for (K key : getAllKeys(indexKey, scope.getProject())) {
      if (!processor.process(key)) return false;
    }
    return true;
  }
}
