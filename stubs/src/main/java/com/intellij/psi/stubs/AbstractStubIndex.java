// Stand-in for the host IDE's platform: base of stub indexes, with the lookups through the stub index.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

public abstract class AbstractStubIndex<Key, Psi extends PsiElement> implements StubIndexExtension<Key, Psi> {
  public Collection<Key> getAllKeys(Project project) { return StubIndex.getInstance().getAllKeys(getKey(), project); }

  /** The elements the index holds under the key in the scope's files. */
  public Collection<Psi> get(Key key, Project project, GlobalSearchScope scope) {
    return StubIndex.getInstance().get(getKey(), key, project, scope);
  }
}
