package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Several commands sent as one ("commandSet"), answered once all ran, in order.
 */
public class TypeScriptCommandSetRequest extends TypeScriptCommandWithArguments<List<JSLanguageServiceObject>> {
  /** The object sent for each command, in order. */
  @NotNull public final transient Map<JSLanguageServiceObject, JSLanguageServiceCommand> nestedRequests;

  public TypeScriptCommandSetRequest(@NotNull Collection<? extends JSLanguageServiceSimpleCommand> commands) {
    this(toRequests(commands));
  }

  private TypeScriptCommandSetRequest(@NotNull Map<JSLanguageServiceObject, JSLanguageServiceCommand> requests) {
    // The keys go out in insertion order, so the sent objects keep the order of nestedRequests.
    super("commandSet", new ArrayList<>(requests.keySet()));
    nestedRequests = requests;
  }

  @NotNull
  private static Map<JSLanguageServiceObject, JSLanguageServiceCommand> toRequests(@NotNull Collection<? extends JSLanguageServiceSimpleCommand> commands) {
    Map<JSLanguageServiceObject, JSLanguageServiceCommand> requests = new LinkedHashMap<>();
    for (JSLanguageServiceSimpleCommand command : commands) {
      // Keyed by the sent object. Commands giving equal objects share one entry: the later command
      // is kept, at the first one's place.
      requests.put(command.toSerializableObject(), command);
    }
    return requests;
  }
}
