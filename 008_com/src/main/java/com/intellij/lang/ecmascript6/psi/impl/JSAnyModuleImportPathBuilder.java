/*
 * Offers module names under which a file can be imported from JavaScript, in a fixed order: first
 * a Node core module name if the file is one, then names from the node_modules package structure,
 * then whatever the base class produces. The node_modules step collects the package's main files
 * and their CommonJS re-exports. It offers the package directory once if one of them is the target
 * file or, when an element is being imported, contains that symbol. It then offers the target's
 * parent directory and the file itself. Every stage stops the whole search as soon as the
 * processor returns false.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.NodeJSModulesSearcher;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public final class JSAnyModuleImportPathBuilder extends JSImportPathBuilder {

  public JSAnyModuleImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }

  @SuppressWarnings("SpellCheckingInspection")
  @Override
  public void processModuleNamesWithoutExistingImports(@NotNull Processor<JSModuleNameInfo> processor) {
    // A core module is offered under its bare file name, for example a file named fs.d.ts would
    // yield fs, before any node_modules lookup.
    boolean isCoreLibraryFile = NodeJSModulesSearcher.isCoreModuleFile(myPlace, myFileToImport);
    if (isCoreLibraryFile && !processor.process(createModuleNameInfo(myFileToImport.getNameWithoutExtension(), myFileToImport, myFileToImport))) {
      return;
    }

    // A false result means the processor asked to stop, so the base class names are never produced
    // in that case.
    if (!processModuleNameUsingNodeModules(processor)) {
      return;
    }

    super.processModuleNamesWithoutExistingImports(processor);
  }

  @Override
  protected boolean processModuleUsingNodeModules(@NotNull Processor<JSModuleNameInfo> processor,
                                                  final @NotNull NodeModuleUtil.NodeModuleStructure structure) {
    // A set keeps a main file reached twice from being checked twice; re-exports are computed from
    // the main candidates before they are added, so only one level of re-export is followed.
    Collection<VirtualFile> mainCandidatesAndReExports = ContainerUtil.newHashSet(resolveFileAsNpmPackage(structure.moduleDirectory));
    mainCandidatesAndReExports.addAll(getCommonJSReExports(myPlace, mainCandidatesAndReExports));
    // Without a specific element there is nothing to look for inside other files, and only an
    // exact match with the target file counts.
    final boolean checkSymbol = myElementToImport != null;

    for (VirtualFile effectiveMainFile : mainCandidatesAndReExports) {
      if (effectiveMainFile.equals(myFileToImport) ||
          checkSymbol && ES6CreateImportUtil.checkSymbolInFile(myProject, effectiveMainFile, myElementToImport, myPlace)) {
        // The package directory name is offered at most once, even if several main files or
        // re-exports match, because the loop breaks after the first hit.
        boolean continueFlag = processor.process(createNodeModuleNameInfo(structure, structure.moduleDirectory, myFileToImport));
        if (!continueFlag) return false;
        break;
      }
    }

    // The hierarchy step runs whether or not the package root matched, so deeper paths are still
    // offered as alternatives.
    return processHierarchy(structure.moduleDirectory, (candidate, resolved) -> processor.process(createNodeModuleNameInfo(structure, candidate, resolved)));
  }

  @Override
  protected boolean processHierarchy(@NotNull VirtualFile parentToStop,
                                     @NotNull PairFunction<? super VirtualFile, ? super VirtualFile, Boolean> parentFileProcessor) {
    // parentToStop is ignored: only the file and its parent are processed
    return processElements(ContainerUtil.newArrayList(myFileToImport.getParent(), myFileToImport), parentFileProcessor);
  }

  @NotNull
  private static Collection<VirtualFile> getCommonJSReExports(@NotNull PsiElement node, @NotNull Collection<VirtualFile> mainFiles) {
    return StreamEx.of(mainFiles)
      .flatMap(el ->
               NodeModuleSearchUtil.getCommonJSReExportForModule(node.getProject(), el).stream()
      )
      .toList();
  }

  @Override
  protected @NotNull Collection<VirtualFile> resolveFileAsNpmPackage(@NotNull VirtualFile moduleFileOrDirectory) {
    // For a directory, the package's declared main files take priority, and the base resolution is
    // used only when that lookup finds none or the argument is a plain file.
    if (moduleFileOrDirectory.isDirectory()) {
      @NotNull Pair<Boolean, NodeModuleSearchUtil.ModuleMainFiles> mainFilesPair = NodeModuleSearchUtil.findMainModuleInPackage(moduleFileOrDirectory);
      Collection<VirtualFile> result = mainFilesPair.second.getFiles();
      if (!result.isEmpty()) {
        return result;
      }
    }
    return super.resolveFileAsNpmPackage(moduleFileOrDirectory);
  }
}
