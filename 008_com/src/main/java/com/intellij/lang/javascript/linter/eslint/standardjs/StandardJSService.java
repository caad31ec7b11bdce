package com.intellij.lang.javascript.linter.eslint.standardjs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.linter.LinterLanguageServiceClient;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.JSLanguageServiceBase;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * StandardJS's language service: a node process (jsLanguageServicesImpl/standardjs/standard-service.js) that lints a file's
 * text with the given eslint package and the rules of the 'standard' package beside it.
 */
public class StandardJSService extends JSLanguageServiceBase implements LinterLanguageServiceClient {
  @NotNull private final NodePackage myEslintPackage;
  @NotNull private final VirtualFile myWorkingDir;
  /**
   * Volatile because it is written where the queue is created or an error is reported, and read by
   * getServiceCreationError on other threads.
   */
  private volatile String myCreationError;

  public StandardJSService(@NotNull Project project, @NotNull NodePackage eslintPackage, @NotNull VirtualFile workingDir) {
    super(project, "StandardJS");
    myEslintPackage = eslintPackage;
    myWorkingDir = workingDir;
  }

  @Override
  @Nullable
  protected JSLanguageServiceQueue createLanguageServiceQueue() {
    // Null when no interpreter is set or its path is not valid. The service is then not started,
    // and the reason is kept for getServiceCreationError.
    String node = JSLanguageServiceUtil.getInterpreterPathIfValid(NodeJsInterpreterManager.getInstance(myProject).getInterpreter());
    if (node == null) {
      myCreationError = "Node.js interpreter is not set";
      return null;
    }
    JSLanguageServiceNodeStdProtocolBase protocol = new JSLanguageServiceNodeStdProtocolBase(null, null) {
      @NotNull
      @Override
      protected GeneralCommandLine createCommandLine() {
        // The script lives under the plugin's starter folder. The eslint package path is its only
        // argument, and the process runs in the working folder.
        File script = new File(JSLanguageServiceUtil.getPluginStarterDirectory(), "standardjs/standard-service.js");
        return new GeneralCommandLine(node, script.getPath(), myEslintPackage.getSystemDependentPath())
          .withWorkDirectory(myWorkingDir.getPath());
      }
    };
    return new JSLanguageServiceQueueImpl(myProject, protocol, null, new JSLanguageServiceQueue.ServiceInfoReporter() {
      @NotNull
      @Override
      public String getServiceName() {
        return "StandardJS";
      }

      @Override
      public void logError(@NotNull String error) {
        // Each reported error overwrites the one before; the last one wins.
        myCreationError = error;
      }

      @Override
      public void setProcess(@Nullable String text) {
      }

      @Override
      public void logCurrentErrors(@NotNull VirtualFile virtualFile, @NotNull List<JSAnnotationError> results) {
      }
    });
  }

  /** The problems StandardJS finds in the text of the file. */
  @Nullable
  public Future<List<JSAnnotationError>> lint(@NotNull String filePath, @NotNull String content) {
    JSLanguageServiceQueue process = getProcess();
    // No process gives no result at all, as opposed to an empty list for a file with no problems.
    if (process == null) return null;
    return process.execute(new LintCommand(filePath, content), (object, answer) -> {
      List<JSAnnotationError> errors = new ArrayList<>();
      JsonElement body = answer.getElement().get("body");
      // An answer without a "body" array gives an empty list.
      if (body == null || !body.isJsonArray()) return errors;
      for (JsonElement element : (JsonArray)body) {
        JsonObject m = element.getAsJsonObject();
        // The rule id, when present and not null, is added to the message: "Extra semicolon" with
        // rule "semi" becomes "Extra semicolon (semi)". Severity 2 is an error; any other value is
        // a warning. A missing end line or column makes the range end at its start.
        errors.add(new JSLanguageServiceAnnotationResult(
          m.get("message").getAsString() + (m.has("ruleId") && !m.get("ruleId").isJsonNull() ? " (" + m.get("ruleId").getAsString() + ")" : ""),
          null, filePath, m.get("severity").getAsInt() == 2 ? "error" : "warning",
          m.get("line").getAsInt(), m.get("column").getAsInt(),
          m.has("endLine") ? m.get("endLine").getAsInt() : m.get("line").getAsInt(),
          m.has("endColumn") ? m.get("endColumn").getAsInt() : m.get("column").getAsInt()));
      }
      return errors;
    });
  }

  @Override
  @Nullable
  public String getServiceCreationError() {
    return myCreationError;
  }

  private static final class LintCommand implements JSLanguageServiceCommand, JSLanguageServiceObject {
    /**
     * These fields are not read in Java; they make up the request sent to the process, and "lint"
     * names the command.
     */
    @SuppressWarnings("unused") private final String command = "lint";
    @SuppressWarnings("unused") private final LocalFilePath fileName;
    @SuppressWarnings("unused") private final String content;

    private LintCommand(String fileName, String content) {
      this.fileName = LocalFilePath.create(fileName);
      this.content = content;
    }
  }
}
