package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Consumer;

import java.util.concurrent.CompletableFuture;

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
  public <T> CompletableFuture<T> execute(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    if (!isValid()) return null;
    return submitAsync(null, () -> {
      startAction(command);
      JSLanguageServiceObject object = toServiceObject(command);
      JSLanguageServiceAnswer answer = object == null ? null : myProtocol.sendCommand(object);
      return answer == null ? null : processor.process(object, answer);
    });
  }

  @Override
  public void executeNoBlocking(@NotNull JSLanguageServiceCommand command,
                                @Nullable Consumer<JSLanguageServiceAnswer> answerConsumer,
                                @Nullable Consumer<JSLanguageServiceObject> objectConsumer) {
    if (!isValid()) return;
    submit(null, () -> {
      startAction(command);
      JSLanguageServiceObject object = toServiceObject(command);
      if (object == null) {
        if (objectConsumer != null) objectConsumer.consume(null);
        return null;
      }
      JSLanguageServiceAnswer answer = myProtocol.sendCommand(object);
      if (answer != null && answerConsumer != null) answerConsumer.consume(answer);
      if (objectConsumer != null) objectConsumer.consume(object);
      return null;
    });
  }

  /** What is sent for the command: the command itself where it is what is sent, the object of a simple command; null for nothing. */
  @Nullable
  protected JSLanguageServiceObject toServiceObject(@NotNull JSLanguageServiceCommand command) {
    if (command instanceof JSLanguageServiceSimpleCommand) return ((JSLanguageServiceSimpleCommand)command).toSerializableObject();
    return command instanceof JSLanguageServiceObject ? (JSLanguageServiceObject)command : null;
  }
}
