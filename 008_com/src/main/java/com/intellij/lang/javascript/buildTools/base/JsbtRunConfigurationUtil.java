package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How Grunt and gulp configurations store their settings: each setting an element holding its text
 * ({@code <gulpfile>PATH</gulpfile>}), lists as children ({@code <tasks><task>build</task></tasks>}), the environment as
 * {@code <envs><env name= value=/></envs>} with {@code <pass-parent-envs>}.
 */
public final class JsbtRunConfigurationUtil {
  private JsbtRunConfigurationUtil() {
  }

  @Nullable
  public static String readText(@NotNull Element parent, @NotNull String name) {
    Element child = parent.getChild(name);
    // A missing element gives null. The text is trimmed.
    return child != null ? child.getTextTrim() : null;
  }

  public static void writeText(@NotNull Element parent, @NotNull String name, @NotNull String value) {
    parent.addContent(new Element(name).setText(value));
  }

  @NotNull
  public static List<String> readList(@NotNull Element parent, @NotNull String listName, @NotNull String itemName) {
    List<String> result = new ArrayList<>();
    Element list = parent.getChild(listName);
    if (list != null) {
      // A missing list element gives an empty list, not null.
      for (Object item : list.getChildren(itemName)) {
        result.add(((Element)item).getTextTrim());
      }
    }
    return result;
  }

  public static void writeList(@NotNull Element parent, @NotNull String listName, @NotNull String itemName, @NotNull List<String> items) {
    Element list = new Element(listName);
    for (String item : items) {
      list.addContent(new Element(itemName).setText(item));
    }
    parent.addContent(list);
  }

  @NotNull
  public static EnvironmentVariablesData readEnvData(@NotNull Element parent) {
    Map<String, String> envs = new LinkedHashMap<>();
    Element envsElement = parent.getChild("envs");
    if (envsElement != null) {
      for (Object child : envsElement.getChildren("env")) {
        Element env = (Element)child;
        String name = env.getAttributeValue("name");
        // An env element without a name is skipped. A missing value is stored as "".
        if (name != null) envs.put(name, StringUtil.notNullize(env.getAttributeValue("value")));
      }
    }
    // Passing parent variables defaults to on. Only the exact text "false" turns it off.
    return EnvironmentVariablesData.create(envs, !"false".equals(readText(parent, "pass-parent-envs")));
  }

  public static void writeEnvData(@NotNull Element parent, @NotNull EnvironmentVariablesData data) {
    // The flag is written as "true" or "false", which readEnvData reads back.
    writeText(parent, "pass-parent-envs", Boolean.toString(data.isPassParentEnvs()));
    Element envs = new Element("envs");
    for (Map.Entry<String, String> entry : data.getEnvs().entrySet()) {
      envs.addContent(new Element("env").setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue()));
    }
    parent.addContent(envs);
  }
}
