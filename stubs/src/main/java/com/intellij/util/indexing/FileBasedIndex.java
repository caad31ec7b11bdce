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
