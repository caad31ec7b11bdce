package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.google.gson.JsonObject;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The TypeScript service's process: node running the service script (jsLanguageServicesImpl/typescript/ts-service.js) on the
 * typescript package of the folder given, in the project's folder; one JSON message a line each way.
 */
public class TypeScriptServiceStandardOutputProtocol extends JSLanguageServiceNodeStdProtocolBase {
  @NotNull private final Project myProject;
  @NotNull private final TypeScriptCompilerSettings mySettings;
  @NotNull private final String myServiceName;
  @NotNull private final String myTypeScriptServicePath;

  @SuppressWarnings("unchecked")
  public TypeScriptServiceStandardOutputProtocol(@NotNull Project project,
                                                 @NotNull TypeScriptCompilerSettings settings,
                                                 @NotNull Consumer<?> readyConsumer,
                                                 @NotNull Consumer<JSLanguageServiceAnswer> eventConsumer,
                                                 @NotNull String serviceName,
                                                 @NotNull String typeScriptServicePath) {
    // The ready consumer must accept JsonObject messages, or the first ready message fails with a
    // ClassCastException.
    super(message -> ((Consumer<JsonObject>)readyConsumer).consume(message), eventConsumer::consume);
    myProject = project;
    mySettings = settings;
    myServiceName = serviceName;
    myTypeScriptServicePath = typeScriptServicePath;
  }

  @Nullable
  @Override
  protected NodeJsInterpreter getInterpreter() {
    return TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject, mySettings);
  }

  @NotNull
  @Override
  protected GeneralCommandLine createCommandLine() throws ExecutionException {
    String node = JSLanguageServiceUtil.getInterpreterPathIfValid(getInterpreter());
    // Without a valid interpreter the process is not started at all.
    if (node == null) throw new ExecutionException("Node.js interpreter is not set");
    // The service name is used as a folder under the plugin's starter directory.
    File script = new File(JSLanguageServiceUtil.getPluginStarterDirectory(), myServiceName + "/ts-service.js");
    // The TypeScript service path is the script's only argument.
    GeneralCommandLine commandLine = new GeneralCommandLine(node, script.getPath(), myTypeScriptServicePath);
    String basePath = myProject.getBasePath();
    // A project without a base path leaves the work directory unset.
    return basePath == null ? commandLine : commandLine.withWorkDirectory(basePath);
  }
}
