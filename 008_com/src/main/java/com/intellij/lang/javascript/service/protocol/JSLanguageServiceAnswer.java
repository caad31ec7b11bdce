package com.intellij.lang.javascript.service.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One JSON message that the service process sent: the answer to a command, or an event.
 */
public class JSLanguageServiceAnswer {
  @NotNull private final JsonObject myElement;

  public JSLanguageServiceAnswer(@NotNull JsonObject element) {
    myElement = element;
  }

  @NotNull
  public JsonObject getElement() {
    return myElement;
  }

  /** Whether the answer carries nothing (no body). */
  public boolean isEmpty() {
    JsonElement body = myElement.get("body");
    // A body that is JSON null counts as empty, just like a body that is missing.
    return body == null || body.isJsonNull();
  }

  /** The message's property of the name as text, or null where it has none (or it is no plain value). */
  @Nullable
  public String getProperty(@NotNull String name) {
    JsonElement value = myElement.get(name);
    // Numbers and booleans come back as text, so "request_seq": 3 gives "3".
    return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
  }
}
