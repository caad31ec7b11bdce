package com.intellij.lang.ecmascript6;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;

/**
 * Handlers factory of ECMAScript 6 and the dialects built on it; it keeps the default handlers.
 */
public class ES6SpecificHandlersFactory extends JSDialectSpecificHandlersFactory {
}
