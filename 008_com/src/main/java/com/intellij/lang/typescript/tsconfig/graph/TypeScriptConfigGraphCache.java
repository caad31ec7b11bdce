package com.intellij.lang.typescript.tsconfig.graph;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImports;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The import graphs of a project's configurations (and of files no configuration takes in), one per import structure, made
 * anew when the project's files change.
 */
public final class TypeScriptConfigGraphCache {
  @NotNull private final Project myProject;
  @NotNull private final CachedValue<Map<TypeScriptFileImports, TypeScriptImportGraph>> myGraphs;

  public TypeScriptConfigGraphCache(@NotNull Project project) {
    myProject = project;
    // The whole map is dropped on any PSI change or VFS structure change. It is concurrent because
    // several callers may fill it at once.
    myGraphs = CachedValuesManager.getManager(project).createCachedValue(
      () -> CachedValueProvider.Result.create(new ConcurrentHashMap<>(), PsiModificationTracker.MODIFICATION_COUNT,
                                              VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS), false);
  }

  /** The graph of the configuration's files. */
  @NotNull
  public TypeScriptImportGraph getGraph(@NotNull TypeScriptConfig config) {
    return getGraph(config.getConfigImportResolveStructure());
  }

  /** The graph of the file alone and what it imports. */
  @NotNull
  public TypeScriptImportGraph getGraph(@NotNull VirtualFile file) {
    // A new key on each call. The cached graph is reused only when the key equals an earlier one.
    return getGraph(new TypeScriptFileImportsImpl(myProject, file));
  }

  @NotNull
  private TypeScriptImportGraph getGraph(@NotNull TypeScriptFileImports imports) {
    // Keyed by the imports' equality, so equal import structures share one graph, built once per
    // cache lifetime.
    return myGraphs.getValue().computeIfAbsent(imports, TypeScriptImportGraph::new);
  }

  /** Whether the configuration's graph holds the file (the configuration takes it in, or a file it takes in imports it). */
  public boolean isConfigInclude(@NotNull VirtualFile file, @NotNull TypeScriptConfig config) {
    TypeScriptImportGraph graph = getGraph(config);
    // The graph is initialized before it is queried, so containsFile sees its files.
    graph.initialize(true);
    return graph.containsFile(file);
  }
}
