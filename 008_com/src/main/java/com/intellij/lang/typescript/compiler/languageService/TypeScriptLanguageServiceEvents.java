package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptSignatureHelpCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the project's editors ask the TypeScript service for at the caret (a project service): the signatures of the call there.
 */
public class TypeScriptLanguageServiceEvents {
  private final Project myProject;

  public TypeScriptLanguageServiceEvents(@NotNull Project project) {
    myProject = project;
  }

  public static TypeScriptLanguageServiceEvents getService(@NotNull Project project) {
    return ServiceManager.getService(project, TypeScriptLanguageServiceEvents.class);
  }

  /** The signatures the file's running service gives for the call at the offset of the editor's document; null without a running service. */
  @Nullable
  public Future<TypeScriptSignatureHelpResponse> getSignatureHelp(@NotNull VirtualFile file, @NotNull Editor editor, int offset) {
    TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(myProject, file);
    // A service that is not yet created yields null; asking for signatures never starts one.
    if (service == null || !service.isServiceCreated()) return null;
    TypeScriptFileLocationRequestArgs location = new TypeScriptFileLocationRequestArgs();
    // The editor's document turns the offset into the line and column position the request
    // carries.
    TypeScriptLanguageServiceUtil.fillFilePosition(location, file, editor.getDocument(), offset);
    // Returns at once with a future. The answer is turned into a response object with the
    // service's Gson when it arrives.
    return service.sendCommand(new TypeScriptSignatureHelpCommand(location), (serviceObject, answer) ->
      TypeScriptLanguageServiceUtil.deserialize(JSLanguageServiceUtil.getGson(service), answer, TypeScriptSignatureHelpResponse.class));
  }
}
