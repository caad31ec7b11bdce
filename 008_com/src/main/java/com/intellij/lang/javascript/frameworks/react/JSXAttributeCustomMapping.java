package com.intellij.lang.javascript.frameworks.react;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTML attributes whose JSX name is another word, not only other capitals (a tag's descriptor gives those): the names pasted
 * HTML is rewritten to.
 */
public class JSXAttributeCustomMapping {
  /**
   * The map is immutable and holds only these two names. Names that differ only in capitals come
   * from tag descriptors.
   */
  private static final Map<String, String> MAPPING = Map.of("class", "className", "for", "htmlFor");

  @NotNull
  public static JSXAttributeCustomMapping getMapping(@NotNull Project project) {
    // One instance per project, provided as a service.
    return ServiceManager.getService(project, JSXAttributeCustomMapping.class);
  }

  /** The JSX name of the HTML attribute, null when it has none of its own. */
  @Nullable
  public String getMappedAttribute(@NotNull String htmlAttributeName) {
    // Names are matched exactly and with case. Unlisted names give null.
    return MAPPING.get(htmlAttributeName);
  }
}
