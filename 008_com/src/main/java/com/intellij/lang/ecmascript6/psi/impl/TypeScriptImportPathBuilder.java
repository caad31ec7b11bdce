package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * Module names for an import written in a TypeScript file: first the name the tsconfig.json "paths" of the place give
 * (from its baseUrl), then the names of a TypeScript import into ES6 (declarations in node_modules, relative paths).
 */
public class TypeScriptImportPathBuilder extends TypeScriptInES6ImportPathBuilder {
  public TypeScriptImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    super(configuration);
  }

  @Override
  public void processModuleNamesWithoutExistingImports(@NotNull Processor<JSModuleNameInfo> processor) {
    // Without a tsconfig.json or without a baseUrl, only the superclass's names are offered.
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(myProject, myPlaceFile);
    VirtualFile baseUrl = config != null ? config.getBaseUrl() : null;
    if (baseUrl != null) {
      JSModuleNameInfo mapped = resolveMappingsForBaseUrl(baseUrl, config.getPaths());
      // The mapped name goes first; if the processor returns false for it, the superclass's names
      // are not offered at all.
      if (mapped != null && !processor.process(mapped)) return;
    }
    super.processModuleNamesWithoutExistingImports(processor);
  }
}
