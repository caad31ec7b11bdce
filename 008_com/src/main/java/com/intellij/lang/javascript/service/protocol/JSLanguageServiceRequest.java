package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * One request of several sent together: the object sent for a command, with the request's number and the number of the request it
 * belongs to (-1 where it has none).
 */
public class JSLanguageServiceRequest implements JSLanguageServiceObject {
  /**
   * Transient, so Gson leaves the command out of the JSON; only the request and the two numbers
   * are sent.
   */
  @NotNull private final transient JSLanguageServiceCommand myCommand;
  @NotNull private final JSLanguageServiceObject request;
  private final int seq;
  private final int parentSeq;

  public JSLanguageServiceRequest(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceObject serviceObject, int seq,
                                  int parentSeq) {
    myCommand = command;
    request = serviceObject;
    this.seq = seq;
    this.parentSeq = parentSeq;
  }

  @NotNull
  public JSLanguageServiceCommand getCommand() {
    return myCommand;
  }
}
