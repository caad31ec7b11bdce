package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

/**
 * The file references of a module name that starts with a path mapping ("@/x/y", "@" standing for a folder): the references
 * of the part after the mapping, with where the whole name starts in its host.
 */
public final class JSMappingReferenceSet {
  private JSMappingReferenceSet() {
  }

  /**
   * A file reference set that also keeps where the whole module name, mapping included, starts in
   * the host.
   */
  public static class MappingFileReferenceSet extends FileReferenceSet {
    private final int myStartOffsetInHost;

    public MappingFileReferenceSet(String pathAfterMapping, PsiElement element, int startInElement, int startOffsetInHost,
                                   PsiReferenceProvider provider) {
      super(pathAfterMapping, element, startInElement, provider, true);
      // startInElement is where the part after the mapping starts. This offset is where the
      // mapping itself starts, so the whole name's range can be rebuilt.
      myStartOffsetInHost = startOffsetInHost;
    }

    /** Where the module name, its mapping included, starts in the host element. */
    public int getStartOffsetInHost() {
      return myStartOffsetInHost;
    }
  }
}
