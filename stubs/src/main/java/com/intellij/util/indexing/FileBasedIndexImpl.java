// Stand-in for the host IDE's platform: the file-based indexes, kept per file of a project and of its libraries (getIndexableFiles) and
// made again when the file changes.
package com.intellij.util.indexing;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class FileBasedIndexImpl extends FileBasedIndex {
  static final FileBasedIndexImpl INSTANCE = new FileBasedIndexImpl();
  private static final Logger LOG = Logger.getInstance(FileBasedIndexImpl.class);
  private final Map<Project, Map<VirtualFile, FileData>> myData = new WeakHashMap<>();

  private static final class FileData {
    long stamp;
    final Map<ID<?, ?>, Map<?, ?>> values = new HashMap<>();
  }

  @Override
  public <K> Collection<K> getAllKeys(ID<K, ?> indexId, Project project) {
    Set<K> result = new LinkedHashSet<>();
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getIndexableFiles()) result.addAll(values(project, file, indexId).keySet());
    return result;
  }

  @Override
  public <K, V> boolean processValues(ID<K, V> indexId, K dataKey, VirtualFile inFile, ValueProcessor<? super V> processor,
                                      GlobalSearchScope filter) {
    Project project = filter.getProject();
    if (project == null) return true;
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getIndexableFiles()) {
      if (inFile != null && !inFile.equals(file) || !filter.contains(file)) continue;
      V value = values(project, file, indexId).get(dataKey);
      if (value != null && !processor.process(file, value)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private synchronized <K, V> Map<K, V> values(Project project, VirtualFile file, ID<K, V> indexId) {
    Map<VirtualFile, FileData> files = myData.computeIfAbsent(project, p -> new HashMap<>());
    FileData data = files.get(file);
    if (data == null || data.stamp != file.getModificationStamp()) {
      data = index(project, file);
      files.put(file, data);
    }
    return (Map<K, V>)data.values.getOrDefault(indexId, Map.of());
  }

  private static FileData index(Project project, VirtualFile file) {
    FileData data = new FileData();
    data.stamp = file.getModificationStamp();
    for (FileBasedIndexExtension<?, ?> extension : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
      if (!extension.getInputFilter().acceptInput(file)) continue;
      try {
        String text = extension.dependsOnFileContent() ? new String(file.contentsToByteArray(), StandardCharsets.UTF_8) : "";
        FileContent content = new FileContent() {
          @Override public CharSequence getContentAsText() { return text; }
        };
        data.values.put(extension.getName(), new HashMap<>(extension.getIndexer().map(content)));
      }
      catch (IOException | RuntimeException e) {
        LOG.error("Index " + extension.getName() + " cannot read " + file.getPath(), e);
      }
    }
    return data;
  }
}
