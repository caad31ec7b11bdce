// Stand-in for the host IDE's platform: resolves references. Results are not kept here (the trees change under the parts' tests);
// what remains of the host's cache is the guard against a reference resolving itself again while it resolves.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.HashSet;
import java.util.Set;

public class ResolveCache {
  private static final ResolveCache ourInstance = new ResolveCache();
  private final ThreadLocal<Set<PsiReference>> myResolving = ThreadLocal.withInitial(HashSet::new);

  public static ResolveCache getInstance(Project project) { return ourInstance; }

  @FunctionalInterface
  public interface PolyVariantResolver<T extends PsiPolyVariantReference> {
    ResolveResult[] resolve(T t, boolean incompleteCode);
  }

  /** The resolver's results; an empty result when the reference is already being resolved (and recursion is to be prevented). */
  public <T extends PsiPolyVariantReference> ResolveResult[] resolveWithCaching(T ref, PolyVariantResolver<T> resolver,
                                                                                boolean needToPreventRecursion, boolean incompleteCode) {
    Set<PsiReference> resolving = myResolving.get();
    if (needToPreventRecursion && !resolving.add(ref)) return ResolveResult.EMPTY_ARRAY;
    try {
      ResolveResult[] result = resolver.resolve(ref, incompleteCode);
      return result == null ? ResolveResult.EMPTY_ARRAY : result;
    }
    finally {
      if (needToPreventRecursion) resolving.remove(ref);
    }
  }
}
