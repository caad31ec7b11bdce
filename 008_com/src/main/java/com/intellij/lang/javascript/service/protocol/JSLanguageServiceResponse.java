package com.intellij.lang.javascript.service.protocol;

/**
 * The body of a language service's answer, read from its JSON as it is.
 */
public interface JSLanguageServiceResponse {
}
