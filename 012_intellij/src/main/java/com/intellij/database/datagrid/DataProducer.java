package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

/**
 * Runs data requests: each visits the producer, which runs it.
 */
public interface DataProducer extends DataRequest.Visitor {
  default void processRequest(@NotNull DataRequest request) {
    // The request's accept picks the visitor method for its kind.
    request.accept(this);
  }
}
