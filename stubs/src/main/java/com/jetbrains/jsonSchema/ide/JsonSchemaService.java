// Stand-in for the host IDE's JSON plug-in: the JSON schemas of a project: read from their files (kept until a file changes), and
// whether schemas apply to a file (its language has a registered JSON-like walker).
package com.jetbrains.jsonSchema.ide;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface JsonSchemaService {
  boolean isApplicableToFile(VirtualFile file);

  JsonSchemaObject getSchemaObjectForSchemaFile(VirtualFile schemaFile);

  final class Impl implements JsonSchemaService {
    private static final Map<Project, Impl> ourInstances = new ConcurrentHashMap<>();

    private final Project myProject;
    private final Map<VirtualFile, Object[]> mySchemas = new ConcurrentHashMap<>();

    private Impl(Project project) { myProject = project; }

    /**
     * Here each project's instance is kept in a static map; the host's Impl.get returns the
     * project's own service.
     */
    public static JsonSchemaService get(Project project) { return ourInstances.computeIfAbsent(project, Impl::new); }

    @Override
    public boolean isApplicableToFile(VirtualFile file) {
      if (file == null) return false;
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      return psiFile != null && JsonLikePsiWalker.getWalker(psiFile, null) != null;
    }

    @Override
    public JsonSchemaObject getSchemaObjectForSchemaFile(VirtualFile schemaFile) {
      if (schemaFile == null) return null;
      Object[] cached = mySchemas.get(schemaFile);
      if (cached != null && (Long)cached[0] == schemaFile.getModificationStamp()) return (JsonSchemaObject)cached[1];
      JsonSchemaObject schema;
      try {
        JsonElement json = JsonParser.parseString(VfsUtilCore.loadText(schemaFile));
        schema = json.isJsonObject() ? JsonSchemaObject.createRoot(json.getAsJsonObject()) : null;
      }
      catch (IOException | RuntimeException e) {
        schema = null;
      }
      if (schema != null) mySchemas.put(schemaFile, new Object[]{schemaFile.getModificationStamp(), schema});
      return schema;
    }
  }
}
