package com.intellij.lang.javascript.service;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A language service a provider offers for files.
 */
public interface JSLanguageService {
  boolean isAcceptable(@NotNull VirtualFile file);
}
