/*
 * Serves package-name completion from a JSON resource stored next to this class. The first lookup
 * parses it into a list of name/description entries. The list is held only through a weak
 * reference, so the garbage collector may drop it and a later call parses the file again.
 * findByPrefix filters that list by name prefix and by the caller's condition, and returns at most
 * limit matches in file order. parse opens the resource, and doParse reads an outer array of inner
 * arrays.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.popularPackages;

import com.google.gson.stream.JsonReader;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.reference.SoftReference;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PopularNodePackagesProvider {
  private static final Logger LOG = Logger.getInstance(PopularNodePackagesProvider.class);
  private static final String FILE_NAME = "popular-node-packages.json";

  private static final PopularNodePackagesProvider INSTANCE = new PopularNodePackagesProvider();

  /**
   * Volatile, so a list stored by one thread is seen by the others; there is no lock, so
   * concurrent first calls may each parse, and the last write wins.
   */
  private volatile WeakReference<List<NodePackageBasicInfo>> myInfosRef;

  @NotNull
  public static PopularNodePackagesProvider getInstance() {
    return INSTANCE;
  }

  @NotNull
  public List<NodePackageBasicInfo> findByPrefix(@NotNull String prefix, int limit, @NotNull Condition<NodePackageBasicInfo> filter) {
    // Null both before the first load and after the collector has cleared the reference.
    List<NodePackageBasicInfo> infos = SoftReference.dereference(myInfosRef);
    if (infos == null) {
      try {
        long startTime = System.nanoTime();
        infos = parse();
        LOG.info("Popular node package list loaded in " + TimeoutUtil.getDurationMillis(startTime) + " ms");
      }
      catch (IOException e) {
        LOG.warn("Cannot parse popular node package list from " + FILE_NAME, e);
        // A failed load caches an empty list, so lookups return nothing until that reference is
        // collected and a retry happens.
        infos = Collections.emptyList();
      }
      myInfosRef = new WeakReference<>(infos);
    }
    List<NodePackageBasicInfo> result = ContainerUtil.newArrayList();
    for (NodePackageBasicInfo info : infos) {
      // Matching is case-sensitive; an empty prefix matches every name.
      if (!info.getName().startsWith(prefix) || !filter.value(info)) {
        continue;
      }
      result.add(info);
      // A match is added before the check, so a limit of zero or less still returns one match;
      // with limit 0, the first match makes the size 1 >= 0 and the loop stops.
      if (result.size() >= limit) {
        break;
      }
    }
    return result;
  }

  @NotNull
  private static List<NodePackageBasicInfo> parse() throws IOException {
    InputStream stream = PopularNodePackagesProvider.class.getResourceAsStream(FILE_NAME);
    try {
      // getResourceAsStream resolves the relative name against this class's package and returns
      // null when nothing is found there.
      if (stream == null) {
        throw new IOException("NodeJS plugin installation is possibly broken. Cannot find " + FILE_NAME);
      }
      return doParse(new JsonReader(new InputStreamReader(stream, CharsetToolkit.UTF8_CHARSET)));
    }
    finally {
      // A failure on close is logged, not thrown, so a list that was already parsed is still
      // returned.
      if (stream != null) {
        try {
          stream.close();
        }
        catch (IOException e) {
          LOG.error("Failed to close stream", e);
        }
      }
    }
  }

  @NotNull
  private static List<NodePackageBasicInfo> doParse(@NotNull JsonReader reader) throws IOException{
    // Input such as [["a","desc"],["b"],[]] gives a with a description, b with a null description,
    // and skips the empty entry because it has no name.
    reader.beginArray();
    List<NodePackageBasicInfo> result = ContainerUtil.newArrayList();
    while (reader.hasNext()) {
      reader.beginArray();

      String name = null;
      String description = null;
      if (reader.hasNext()) {
        name = reader.nextString();
      }
      if (reader.hasNext()) {
        description = reader.nextString();
      }
      // Skips any elements after the second, so that endArray finds the inner array's end.
      while (reader.hasNext()) {
        reader.skipValue();
      }

      reader.endArray();

      if (name != null) {
        result.add(new NodePackageBasicInfo(name, description));
      }
    }
    reader.endArray();
    return result;
  }
}
