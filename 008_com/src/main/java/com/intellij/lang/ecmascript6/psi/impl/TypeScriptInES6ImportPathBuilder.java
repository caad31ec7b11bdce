/*
 * Restricts node_modules import names to targets that resolve to TypeScript definition files, and
 * then defers to the base class for all other names. A single visited set is shared by three
 * passes: the package directory itself, its direct children when a specific element is imported,
 * and the target's own hierarchy. It records both candidates and resolved files, so each one is
 * offered at most once. Each helper returns true to continue and false once the processor has
 * asked to stop.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptInES6ImportPathBuilder extends JSImportPathBuilder {

  public TypeScriptInES6ImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }

  /**
   * @return true if we should continue a search and false if we should stop it
   */
  protected boolean processForNodeModuleCandidate(@NotNull Processor<JSModuleNameInfo> processor,
                                                  @NotNull NodeModuleUtil.NodeModuleStructure structure,
                                                  @NotNull VirtualFile moduleCandidate,
                                                  @NotNull Set<VirtualFile> visited) {
    // The target file is not offered from here; the hierarchy pass offers it directly, without the
    // definition-file check.
    if (moduleCandidate.equals(myFileToImport)) {
      return true;
    }

    VirtualFile resolvedCandidate = checkSymbolAndGetFile(moduleCandidate);
    // A null result means the candidate gives no file to offer, which is not a reason to stop the
    // search.
    if (resolvedCandidate == null) {
      return true;
    }

    return processForResolvedNodeModuleCandidate(processor, structure, moduleCandidate, resolvedCandidate, visited);
  }

  /**
   * @return true if we should continue a search and false if we should stop it
   */
  protected boolean processForResolvedNodeModuleCandidate(@NotNull Processor<JSModuleNameInfo> processor,
                                                          @NotNull NodeModuleUtil.NodeModuleStructure structure,
                                                          @NotNull VirtualFile moduleCandidate,
                                                          @NotNull VirtualFile resolvedCandidate,
                                                          @NotNull Set<VirtualFile> visited) {
    if (isAcceptableNodeModuleFile(resolvedCandidate)) {
      // Recording the resolved file stops a later hierarchy candidate that is the same file from
      // being offered again.
      visited.add(resolvedCandidate);
      if (!processor.process(createNodeModuleNameInfo(structure, moduleCandidate, resolvedCandidate))) {
        return false;
      }
    }
    return true;
  }

  @Contract("null -> false")
  protected static boolean isAcceptableNodeModuleFile(@Nullable VirtualFile resolvedCandidate) {
    if (resolvedCandidate == null) {
      return false;
    }
    // Files that are not definition files are silently skipped, so a package shipping only
    // JavaScript yields no node_modules name here.
    return TypeScriptUtil.isDefinitionFile(resolvedCandidate);
  }

  @Override
  public void processModuleNamesWithoutExistingImports(@NotNull Processor<JSModuleNameInfo> processor) {
    // Node_modules names come before the base class names, and a stop request skips the base class
    // entirely.
    if (!processModuleNameUsingNodeModules(processor)) return;
    super.processModuleNamesWithoutExistingImports(processor);
  }

  @Override
  protected boolean processModuleUsingNodeModules(@NotNull Processor<JSModuleNameInfo> processor, @NotNull NodeModuleUtil.NodeModuleStructure nodeModuleStructure) {
    VirtualFile moduleDirectory = nodeModuleStructure.moduleDirectory;

    // The set is created per package structure, so duplicates are only suppressed within one
    // node_modules lookup.
    Set<VirtualFile> visited = ContainerUtil.newTroveSet();

    if (!processForNodeModuleCandidate(processor, nodeModuleStructure, moduleDirectory, visited)) {
      return false;
    }

    // Siblings are scanned only when a symbol is sought and the target does not sit directly in
    // the package root; in that case the hierarchy pass already covers the root.
    if (myElementToImport != null && !moduleDirectory.equals(myFileToImport.getParent())) {
      for (VirtualFile candidate : moduleDirectory.getChildren()) {
        // Only subdirectories and definition files can re-export the symbol, so other files are
        // skipped.
        if (!candidate.isDirectory() && !TypeScriptUtil.isDefinitionFile(candidate)) {
          continue;
        }

        // The candidate is marked before it is processed, so a child later reached again through
        // the hierarchy is skipped there.
        if (!visited.add(candidate)) {
          continue;
        }

        if (!processForNodeModuleCandidate(processor, nodeModuleStructure, candidate, visited)) {
          return false;
        }
      }
    }

    // A candidate already seen in an earlier pass returns true, which skips it but keeps the
    // search going.
    return processHierarchy(moduleDirectory, (candidate, resolved) -> {
      if (!visited.add(candidate)) {
        return true;
      }
      if (!myFileToImport.equals(candidate)) {
        return processForResolvedNodeModuleCandidate(processor, nodeModuleStructure, candidate, resolved, visited);
      }
      // The target itself is offered as both candidate and resolved file, bypassing
      // isAcceptableNodeModuleFile.
      return processor.process(createNodeModuleNameInfo(nodeModuleStructure, candidate, candidate));
    });
  }
}
