package com.intellij.lang.javascript.service.protocol;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;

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
}
