package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Offers the project's TypeScript language service (the project service running the typescript package) for the files it takes.
 */
public class TypeScriptLanguageServiceProvider implements JSLanguageServiceProvider {
  @NotNull private final Project myProject;

  public TypeScriptLanguageServiceProvider(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  public List<JSLanguageService> getAllServices() {
    // Always exactly one service, the project's default one, fetched again on every call rather
    // than kept in a field.
    return Collections.singletonList(TypeScriptCompilerService.getDefaultService(myProject));
  }

  @Override
  public boolean isCandidate(@NotNull VirtualFile file) {
    // Which files count is decided wholly by the shared ACCEPTABLE_TS_FILE condition.
    return TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file);
  }
}
