package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The queue over one service process: the executor starts the process through the protocol, and
 * each command is sent on the executor's thread, which then waits for the command's answer.
 */
public class JSLanguageServiceQueueImpl extends JSLanguageServiceExecutorImpl implements JSLanguageServiceQueue {
  @NotNull private final JSLanguageServiceProtocol myProtocol;

  public JSLanguageServiceQueueImpl(@NotNull Project project,
                                    @NotNull JSLanguageServiceProtocol protocol,
                                    @Nullable ProcessConnector processConnector,
                                    @NotNull ServiceInfoReporter reporter) {
    super(project, protocol, processConnector, reporter);
    myProtocol = protocol;
    Disposer.register(this, protocol);
  }

  @Override
  @Nullable
  public <T> Future<T> execute(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    if (!isValid()) return null;
    return submit(null, () -> {
      startAction(command);
      JSLanguageServiceAnswer answer = myProtocol.sendCommand((JSLanguageServiceObject)command);
      return answer == null ? null : processor.process((JSLanguageServiceObject)command, answer);
    });
  }
}
