package com.intellij.docker.i18n;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The Docker part's messages (messages/DockerBundle.properties).
 */
public final class DockerBundle {
  @NonNls private static final String BUNDLE = "messages.DockerBundle";

  private DockerBundle() {
  }

  @NotNull
  public static String getText(@NotNull String key, Object @NotNull ... params) {
    // The bundle is looked up on each call; params fill the message's placeholders.
    return CommonBundle.message(ResourceBundle.getBundle(BUNDLE), key, params);
  }
}
