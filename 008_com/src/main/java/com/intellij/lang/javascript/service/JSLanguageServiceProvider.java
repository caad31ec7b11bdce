/*
 * Collects JavaScript language services from the providers registered under one extension point,
 * looked up in the given project's extension area. getLanguageServices flattens every provider's
 * getAllServices in provider order. By default a provider offers the single service from the
 * deprecated getService, or none when that returns null. The per-file lookup falls back to the
 * same service.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSLanguageServiceProvider {

  ExtensionPointName<JSLanguageServiceProvider> EP = ExtensionPointName.create("JavaScript.LanguageServiceProvider");

  @NotNull
  static List<JSLanguageService> getLanguageServices(@Nullable Project project) {
    List<JSLanguageServiceProvider> providers = getProviders(project);
    if (providers.size() == 0) {
      return ContainerUtil.emptyList();
    }
    // Services are listed provider by provider, each in its own order; duplicates are not removed.
    return providers.stream().flatMap(el -> el.getAllServices().stream()).collect(Collectors.toList());
  }

  @NotNull
  static List<JSLanguageServiceProvider> getProviders(@Nullable Project project) {
    // An area that has no such extension point yields an empty list instead of being queried.
    if (!Extensions.getArea(project).hasExtensionPoint(EP.getName())) return Collections.emptyList();

    return EP.getExtensionList(project);
  }

  @NotNull
  default List<JSLanguageService> getAllServices() {
    JSLanguageService singleService = getService();
    // A provider whose single service is null contributes nothing.
    return singleService != null ? Collections.singletonList(singleService) : Collections.emptyList();
  }

  @Nullable
  default JSLanguageService getService(@NotNull VirtualFile file) {
    return getService();
  }

  @Nullable
  @Deprecated
  default JSLanguageService getService() {
    return null;
  }

  boolean isCandidate(@NotNull VirtualFile file);
}
