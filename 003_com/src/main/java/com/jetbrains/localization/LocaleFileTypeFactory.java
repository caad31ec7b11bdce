/*
 * Registers the singleton PO file type for both the default "po" extension and "pot", so both
 * kinds of file get the same language support.
 */
package com.jetbrains.localization;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class LocaleFileTypeFactory extends FileTypeFactory {
    public void createFileTypes(@NotNull FileTypeConsumer consumer) {
        consumer.consume(LocaleFileType.INSTANCE, LocaleFileType.DEFAULT_EXTENSION);
        consumer.consume(LocaleFileType.INSTANCE, "pot");
    }
}
