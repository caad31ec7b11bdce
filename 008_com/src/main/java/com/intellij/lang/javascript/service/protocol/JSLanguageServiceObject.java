package com.intellij.lang.javascript.service.protocol;

/**
 * What is sent to a language service process: serialized to JSON as it is.
 */
public interface JSLanguageServiceObject {
}
