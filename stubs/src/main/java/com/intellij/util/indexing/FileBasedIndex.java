// Stand-in for the host IDE's platform: the file-based indexes: what the registered indexes keep of each file of a project, looked
// up by key.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FileBasedIndex {
  public static FileBasedIndex getInstance() { return FileBasedIndexImpl.INSTANCE; }

  /** Gives the file and, for a folder, each file under it (each once) to the processor while it returns true; false when stopped. */
  public static boolean iterateRecursively(com.intellij.openapi.vfs.VirtualFile root, com.intellij.openapi.roots.ContentIterator processor,
                                           com.intellij.openapi.progress.ProgressIndicator indicator,
                                           java.util.Set<? super com.intellij.openapi.vfs.VirtualFile> visited,
                                           com.intellij.openapi.roots.ProjectFileIndex projectIndex) {
    // The indicator and project index go unused here: no cancel check, unlike the platform, which
    // checks the indicator.
    if (root == null || !visited.add(root)) return true;
    if (!processor.processFile(root)) return false;
    if (root.isDirectory()) {
      for (com.intellij.openapi.vfs.VirtualFile child : root.getChildren()) {
        if (!iterateRecursively(child, processor, indicator, visited, projectIndex)) return false;
      }
    }
    return true;
  }

  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  public interface ValueProcessor<V> {
    /** False stops the walk. */
    boolean process(VirtualFile file, V value);
  }

  /** The keys the index holds for the project's files. */
  public abstract <K> Collection<K> getAllKeys(ID<K, ?> indexId, Project project);

  /** Gives the processor each value under the key in the scope's files (only in that file when one is given); false when stopped. */
  public abstract <K, V> boolean processValues(ID<K, V> indexId, K dataKey, VirtualFile inFile, ValueProcessor<? super V> processor,
                                               GlobalSearchScope filter);

  public <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
    List<V> result = new ArrayList<>();
    processValues(indexId, dataKey, null, (file, value) -> result.add(value), filter);
    return result;
  }
}
