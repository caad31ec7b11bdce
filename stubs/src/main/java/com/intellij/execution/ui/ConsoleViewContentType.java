// Stand-in for the host IDE's platform: the kind of a console's text (normal, system, error, user input, the log's levels, kinds
// registered by the parts), each with the text attributes key its colours come from.
package com.intellij.execution.ui;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConsoleViewContentType {
  private static final List<ConsoleViewContentType> ourRegistered = new CopyOnWriteArrayList<>();
  private static final Map<Key<?>, ConsoleViewContentType> ourByKey = new ConcurrentHashMap<>();

  public static final ConsoleViewContentType NORMAL_OUTPUT = create("NORMAL_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = create("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = create("ERROR_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = create("USER_INPUT");
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = create("LOG_ERROR_OUTPUT");
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = create("LOG_WARNING_OUTPUT");
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = create("LOG_INFO_OUTPUT");
  public static final ConsoleViewContentType LOG_DEBUG_OUTPUT = create("LOG_DEBUG_OUTPUT");
  public static final ConsoleViewContentType LOG_VERBOSE_OUTPUT = create("LOG_VERBOSE_OUTPUT");

  private final String myName;
  private final TextAttributesKey myAttributesKey;

  private ConsoleViewContentType(String name, TextAttributesKey attributesKey) {
    myName = name;
    myAttributesKey = attributesKey;
  }

  private static ConsoleViewContentType create(String name) {
    ConsoleViewContentType type = new ConsoleViewContentType(name, TextAttributesKey.createTextAttributesKey("CONSOLE_" + name));
    ourRegistered.add(type);
    return type;
  }

  /** Registers a kind of text by its key, coloured as the attributes key says. */
  public static synchronized void registerNewConsoleViewType(Key<?> key, TextAttributesKey attributesKey) {
    if (ourByKey.containsKey(key)) return;
    ConsoleViewContentType type = new ConsoleViewContentType(key.toString(), attributesKey);
    ourByKey.put(key, type);
    ourRegistered.add(type);
  }

  /** The kind registered by the key (the normal output for an unknown key; the process's output kinds by their names). */
  public static ConsoleViewContentType getConsoleViewType(Key<?> key) {
    ConsoleViewContentType type = ourByKey.get(key);
    if (type != null) return type;
    if (key == com.intellij.execution.process.ProcessOutputTypes.STDERR) return ERROR_OUTPUT;
    if (key == com.intellij.execution.process.ProcessOutputTypes.SYSTEM) return SYSTEM_OUTPUT;
    return NORMAL_OUTPUT;
  }

  public static List<ConsoleViewContentType> getRegisteredTypes() { return new ArrayList<>(ourRegistered); }

  public TextAttributesKey getAttributesKey() { return myAttributesKey; }

  public TextAttributes getAttributes(EditorColorsScheme scheme) { return scheme.getAttributes(myAttributesKey); }

  @Override
  public String toString() { return myName; }
}
