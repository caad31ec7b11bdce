// Stand-in for the host IDE's platform: the stub indexes. Each file of the project and of its libraries (getIndexableFiles; kept up
// to date by its modification stamp) has its stub tree built, written and read back; each read stub's type then tells the
// registered indexes (stubIndex extensions) its keys. A lookup returns the elements bound to the stubs found. As the host's, the
// indexes are the application's: a file's keys serve every project that reads it in the same language (a library's files once).
package com.intellij.psi.stubs;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IStubFileElementType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class StubIndexImpl extends StubIndex {
  static final StubIndexImpl INSTANCE = new StubIndexImpl();
  private static final Logger LOG = Logger.getInstance(StubIndexImpl.class);
  private final Map<VirtualFile, FileData> myData = new WeakHashMap<>();

  private static final class FileData {
    long stamp;
    com.intellij.lang.Language language;
    final Map<StubIndexKey<?, ?>, Map<Object, List<Integer>>> values = new HashMap<>();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <K, Psi extends PsiElement> Collection<Psi> get(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope) {
    List<Psi> result = new ArrayList<>();
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getIndexableFiles()) {
      if (scope != null && !scope.contains(file)) continue;
      List<Integer> ids = data(project, file).values.getOrDefault(indexKey, Map.of()).get(key);
      if (ids == null) continue;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      // the file's stub tree, built once per change of its tree (every look-up with a key in the file binds to it)
      StubTree tree = psiFile == null ? null : com.intellij.psi.util.CachedValuesManager.getCachedValue(
        psiFile, () -> com.intellij.psi.util.CachedValueProvider.Result.create(StubTree.build(psiFile), psiFile));
      if (tree == null) continue;
      for (int id : ids) if (id < tree.getPlainList().size()) result.add((Psi)tree.getPlainList().get(id).getPsi());
    }
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project) {
    Set<K> result = new LinkedHashSet<>();
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getIndexableFiles()) {
      result.addAll((Collection<K>)data(project, file).values.getOrDefault(indexKey, Map.of()).keySet());
    }
    return result;
  }

  @Override
  public <K> com.intellij.util.indexing.IdIterator getContainingIds(StubIndexKey<K, ?> indexKey, K dataKey, Project project,
                                                                    GlobalSearchScope scope) {
    List<Integer> ids = new ArrayList<>();
    int index = 0;
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getIndexableFiles()) {
      if ((scope == null || scope.contains(file)) && data(project, file).values.getOrDefault(indexKey, Map.of()).containsKey(dataKey)) ids.add(index);
      index++;
    }
    return new com.intellij.util.indexing.IdIterator() {
      private int myNext;
      @Override public boolean hasNext() { return myNext < ids.size(); }
      @Override public int next() { return ids.get(myNext++); }
      @Override public int size() { return ids.size(); }
    };
  }

  private synchronized FileData data(Project project, VirtualFile file) {
    FileData data = myData.get(file);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (data == null || data.stamp != file.getModificationStamp() || data.language != (psiFile == null ? null : psiFile.getLanguage())) {
      data = index(file, psiFile);
      myData.put(file, data);
    }
    return data;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static FileData index(VirtualFile file, PsiFile psiFile) {
    FileData data = new FileData();
    data.stamp = file.getModificationStamp();
    data.language = psiFile == null ? null : psiFile.getLanguage();
    if (psiFile == null || !(psiFile.getNode().getElementType() instanceof IStubFileElementType)) return data;
    if (!((IStubFileElementType<?>)psiFile.getNode().getElementType()).shouldBuildStubFor(file)) return data;
    Set<StubIndexKey<?, ?>> registered = new HashSet<>();
    for (StubIndexExtension<?, ?> extension : StubIndexExtension.EP_NAME.getExtensionList()) registered.add(extension.getKey());
    try {
      List<StubElement<?>> stubs = StubTree.deserialize(StubTree.build(psiFile).serialize(), psiFile).getPlainList();
      for (int i = 0; i < stubs.size(); i++) {
        int id = i;
        IndexSink sink = new IndexSink() {
          @Override
          public <Psi extends PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value) {
            if (!registered.contains(indexKey)) {
              LOG.error("Stub index " + indexKey + " is not registered (stubIndex extension)");
              return;
            }
            data.values.computeIfAbsent(indexKey, k -> new HashMap<>()).computeIfAbsent(value, k -> new ArrayList<>()).add(id);
          }
        };
        StubElement stub = stubs.get(i);
        if (i == 0) ((IStubFileElementType)((PsiFileStub<?>)stub).getType()).indexStub((PsiFileStub<?>)stub, sink);
        else stub.getStubType().indexStub(stub, sink);
      }
    }
    catch (IOException e) {
      LOG.error("Cannot index " + file.getPath(), e);
    }
    return data;
  }
}
