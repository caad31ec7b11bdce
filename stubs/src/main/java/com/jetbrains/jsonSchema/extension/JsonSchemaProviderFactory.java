// Stand-in for the host IDE's JSON plug-in: finds a schema file that a plug-in ships among its resources.
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.net.URL;

/**
 * Here a final class with only the resource helper; in the JSON plug-in this is the interface of
 * schema provider extensions.
 */
public final class JsonSchemaProviderFactory {
  private JsonSchemaProviderFactory() { }

  /** The resource at the path (from the class's loader), null when it is missing or not a file on disk. */
  public static VirtualFile getResourceFile(Class<?> baseClass, String resourcePath) {
    URL url = baseClass.getResource(resourcePath);
    return url == null ? null : VfsUtil.findFileByURL(url);
  }
}
