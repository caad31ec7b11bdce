package com.intellij.database.dataSource.validation;

import com.intellij.openapi.progress.Progressive;

import org.jetbrains.annotations.NotNull;

/**
 * A piece of work run under a progress indicator, with the name its progress shows.
 */
public interface NamedProgressive extends Progressive {
  @NotNull
  String getName();
}
