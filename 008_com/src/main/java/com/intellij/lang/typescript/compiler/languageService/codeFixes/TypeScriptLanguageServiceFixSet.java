/*
 * Owns a fixed list of five fix intentions for one service diagnostic and fills their states from
 * a get-code-fixes request. Each fix's refresh callback calls refresh with its own index. If a
 * cached response exists, the first action goes to the first fix, the second to the second, and so
 * on. Without a cache, the service is queried under rules that depend on the thread and the slot.
 * Actions beyond the fifth are dropped, and fixes left without an action get a null state and are
 * hidden.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCodeFixes;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCodeFixesRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCodeActionInfo;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptGetCodeFixesResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLanguageServiceFixSet {
  /**
   * The number of fix slots. It limits how many service actions can be shown.
   */
  private static final int MAX_QUICK_FIXES = 5;

  private final JSLanguageServiceFileCommandCache myFixProvider;
  @NotNull
  private final Project myProject;
  @NotNull
  private final VirtualFile myVirtualFile;
  @NotNull
  private final TypeScriptLanguageServiceAnnotationResult myResult;
  @NotNull
  private final List<TypeScriptLanguageServiceFix> myFixes;

  @NotNull
  public List<TypeScriptLanguageServiceFix> getFixes() {
    return myFixes;
  }

  public TypeScriptLanguageServiceFixSet(@NotNull Project project,
                                         @NotNull JSLanguageServiceFileCommandCache cache,
                                         @NotNull VirtualFile virtualFile,
                                         @NotNull TypeScriptLanguageServiceAnnotationResult result,
                                         @Nullable TextRange limitedRange) {
    myFixProvider = cache;
    myProject = project;
    myVirtualFile = virtualFile;
    myResult = result;
    List<TypeScriptLanguageServiceFix> fixes = ContainerUtil.newArrayListWithCapacity(MAX_QUICK_FIXES);
    for (int i = 0; i < MAX_QUICK_FIXES; i++) {
      int index = i;
      fixes.add(new TypeScriptLanguageServiceFix(() -> refresh(index), index, limitedRange));
    }
    myFixes = fixes;

  }

  private void refresh(int index) {
    // Must be called under read access, because it looks up PSI.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    if (myProject.isDisposed()) return;

    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(myVirtualFile);
    // When the file has no PSI, every slot is cleared.
    if (psiFile == null) {
      myFixes.forEach(el -> el.update(null));
      return;
    }

    TypeScriptGetCodeFixes command = createCommand();
    TypeScriptGetCodeFixesResponse response = (TypeScriptGetCodeFixesResponse)myFixProvider.getCachedValue(psiFile, command);
    if (response != null) {
      updateState(response);
    }
    else {
      calcAndUpdateState(psiFile, command, index);
    }
  }

  private void calcAndUpdateState(@NotNull PsiFile psiFile, @NotNull TypeScriptGetCodeFixes command, int index) {
    // Slot 0 clears all slots before any request, so older states are not shown while a new answer
    // is pending.
    if (index == 0) {
      myFixes.forEach(el -> el.update(null));
    }
    Gson gson = JSLanguageServiceUtil.getGson(myFixProvider.getService());

    TypeScriptGetCodeFixesResponse result = null;
    // On the UI thread outside tests, only slot 0 queries the service, passing 5 as its wait.
    // Other slots leave their states untouched. If no answer comes, only the first fix shows the
    // loading entry.
    if (ApplicationManager.getApplication().isDispatchThread() && !ApplicationManager.getApplication().isUnitTestMode()) {
      if (index == 0) {
        result = myFixProvider.calculateWithCache(psiFile, command, createGetCodeFixesProcessor(gson), 5);
        if (result == null) {
          setLoadingState();
          return;
        }
      }
    }
    else {
      // Elsewhere, slot 0 shows the loading entry first, then every slot waits up to the standard
      // service timeout.
      if (index == 0) {
        setLoadingState();
      }
      result = myFixProvider.calculateWithCache(psiFile, command, createGetCodeFixesProcessor(gson), JSLanguageServiceUtil.getTimeout());
    }
    if (result != null) {
      updateState(result);
    }
  }

  private void setLoadingState() {
    // Only the first fix is visible, with LOADING. The others get null.
    for (int i = 0; i < myFixes.size(); i++) {
      TypeScriptLanguageServiceFix fix = myFixes.get(i);
      fix.update(i == 0 ? TypeScriptLanguageServiceFix.LOADING : null);
    }
  }

  private void updateState(@NotNull TypeScriptGetCodeFixesResponse response) {
    TypeScriptCodeActionInfo[] body = response.body;
    // A null body counts as no actions. For example, 2 actions fill fixes 0 and 1, and fixes 2 to
    // 4 get null.
    TypeScriptCodeActionInfo[] actions = body == null ? new TypeScriptCodeActionInfo[0] : body;

    for (int i = 0; i < myFixes.size(); i++) {
      TypeScriptLanguageServiceFix fix = myFixes.get(i);
      if (actions.length > i) {
        TypeScriptCodeActionInfo action = actions[i];
        fix.update(new TypeScriptLanguageServiceFix.State(action));
      } else {
        fix.update(null);
      }
    }
  }

  @NotNull
  private TypeScriptGetCodeFixes createCommand() {
    TypeScriptGetCodeFixesRequestArgs args = new TypeScriptGetCodeFixesRequestArgs();
    // The path is normalized so it matches how the service names files.
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(myVirtualFile));
    // the service takes one-based lines and columns
    args.startOffset = myResult.getColumn() + 1;
    args.startLine = myResult.getLine() + 1;
    args.endOffset = myResult.getEndColumn() + 1;
    args.endLine = myResult.getEndLine() + 1;
    // Only this diagnostic's own error code is sent, so the service returns fixes for it alone.
    args.errorCodes = new int[]{myResult.getErrorCode()};
    return new TypeScriptGetCodeFixes(args);
  }

  @NotNull
  private static JSLanguageServiceCommandProcessor<TypeScriptGetCodeFixesResponse> createGetCodeFixesProcessor(@NotNull Gson gson) {
    JSLanguageServiceCommandProcessor<TypeScriptGetCodeFixesResponse> processor =
        (serviceObject, answer) -> {
          // An empty answer yields null, which callers treat as no result yet. Otherwise the JSON
          // element is parsed with the service's Gson.
          if (answer.isEmpty()) {
            return null;
          }
          else {
            final JsonObject element = answer.getElement();
            return gson.fromJson(element, TypeScriptGetCodeFixesResponse.class);
          }
        };
    return processor;
  }
}
