package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

/**
 * A command whose answer may be kept while the files it is about stay as they are, and given again for the same command.
 */
public interface JSLanguageServiceCacheableCommand extends JSLanguageServiceSimpleCommand {
}
