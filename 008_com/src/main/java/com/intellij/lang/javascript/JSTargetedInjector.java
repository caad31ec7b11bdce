package com.intellij.lang.javascript;

/**
 * An injector of JavaScript's own into the JavaScript tree (strings, regex literals, doc comments): the other injectors leave
 * the hosts it takes to it.
 */
public interface JSTargetedInjector {
}
