/*
 * Builds an immutable snapshot of a package.json file, read from an open editor document when one
 * is given or else from disk. doParse streams the top-level object with a lenient Gson JsonReader
 * and sends each key to a parser table that fills a mutable Holder. The private constructor then
 * copies the Holder, indexing every dependency name by its section and collecting package scopes.
 * The query methods read only those copies. Unreadable or malformed input yields an instance built
 * from a default Holder instead of an exception.
 */
package com.intellij.javascript.nodejs;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairConsumer;
import com.intellij.util.ThrowablePairConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharSequenceReader;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.util.JsonUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackageJsonData {
  private static final Logger LOG = Logger.getInstance(PackageJsonData.class);
  private static final String DESCRIPTION = "description";
  private static final String JSNEXT_MAIN = "jsnext:main";
  private static final String ESNEXT = "esnext";
  private static final String MODULE = "module";
  private static final String ES2015 = "es2015";
  private static final String MAIN = "main";

  private final String myName;
  private final String myMain;
  private final String myTypings;
  private final String myDescription;
  private final Map<String, String> myBinMap;
  private final SemVer myVersion;
  private final Map<String, PackageJsonDependency> myTypeByDependencyNameMap;
  private final Map<String, String> myAdditionalMainProperties;
  private final Set<String> myScopes;
  private final Set<String> myTopLevelProperties;
  private final List<String> myWorkspaces;
  private final String myTsConfig;

  /**
   * Accepts the object form, which reads its "packages" string list, or a bare array. Any other
   * JSON value, or a missing list, gives an empty list.
   */
  @NotNull
  private static List<String> parseWorkspaces(@NotNull JsonReader reader) {
    JsonElement json = new JsonParser().parse(reader);
    List<String> result = null;
    if (json instanceof JsonObject) {
      result = JsonUtil.getChildAsStringList((JsonObject)json, "packages");
    }
    else if (json instanceof JsonArray) {
      result = JsonUtil.getAsStringList(json);
    }
    return ContainerUtil.notNullize(result);
  }

  private PackageJsonData(@NotNull Holder holder) {
    myName = holder.myName;
    myMain = holder.myMain;
    myAdditionalMainProperties = holder.myAdditionalMainProperties;
    myDescription = holder.myDescription;
    myTypings = holder.myTypings;
    myTopLevelProperties = holder.myTopLevelProperties;
    myBinMap = holder.myBinMap;
    myTsConfig = holder.myTsConfig;
    // A missing version becomes an empty string before parsing, so the parser never receives null.
    // getVersion can still return null.
    myVersion = SemVer.parseFromText(StringUtil.notNullize(holder.myVersion));

    Map<String, PackageJsonDependency> typeByDependencyNameMap = ContainerUtil.newHashMap();
    Set<String> scopes = ContainerUtil.newHashSet();
    // A name listed under several sections keeps the last section in iteration order. For the
    // EnumMap built by doParse, that is the enum's declaration order.
    for (Map.Entry<PackageJsonDependency, List<String>> entry : holder.myDependenciesByType.entrySet()) {
      for (String dependencyName : entry.getValue()) {
        typeByDependencyNameMap.put(dependencyName, entry.getKey());
        addScope(dependencyName, scopes);
      }
    }
    // The collections built here are copied into immutable Guava collections, so the getters that
    // return them hand out read-only views.
    myScopes = ImmutableSet.copyOf(scopes);
    myTypeByDependencyNameMap = ImmutableMap.copyOf(typeByDependencyNameMap);
    myWorkspaces = ImmutableList.copyOf(holder.myWorkspaces);
  }

  /**
   * Names for which NodeModuleSearchUtil yields no scope add nothing to the set.
   */
  private static void addScope(@NotNull String dependencyName, @NotNull Set<String> scopes) {
    String scope = NodeModuleSearchUtil.getScopeByPackageName(dependencyName);
    if (scope != null) {
      scopes.add(scope);
    }
  }

  /**
   * Scopes come from the dependency names of every section, devDependencies included.
   */
  public boolean containsDependencyWithScope(@NotNull String scope) {
    return myScopes.contains(scope);
  }

  /**
   * @return the package name. May be null.
   */
  public @Nullable String getName() {
    return myName;
  }

  /**
   * @return the tsconfig value. May be null.
   */
  public @Nullable String getTsConfig() {
    return myTsConfig;
  }

  /**
   * @return the package description. May be null.
   */
  public @Nullable String getDescription() {
    return myDescription;
  }

  /**
   * @return the main js file path. May be null.
   */
  public @Nullable String getMain() {
    return myMain;
  }

  /**
   * @return package esnext, module, es2015, jsnext:main or null.
   */
  @Nullable
  public String getJsNextMain() {
    // esnext and module are only checked for null, so a blank value for either is returned as is.
    // By contrast, es2015 and jsnext:main must be non-blank. Example: with {"module": " ",
    // "es2015": "a.js"} the result is " ".
    String esnext = myAdditionalMainProperties.get(ESNEXT);
    if (esnext != null) {
      return esnext;
    }

    String module = myAdditionalMainProperties.get(MODULE);
    if (module != null) {
      return module;
    }

    String es2015 = myAdditionalMainProperties.get(ES2015);
    if (!StringUtil.isEmptyOrSpaces(es2015)) {
      return es2015;
    }

    String jsNext = myAdditionalMainProperties.get(JSNEXT_MAIN);
    if (!StringUtil.isEmptyOrSpaces(jsNext)) {
      return jsNext;
    }
    return null;
  }

  /**
   * Holds every top-level key seen during parsing, recognized or not. This is the Holder's own
   * set, not a copy.
   */
  public Set<String> getTopLevelProperties() {
    return myTopLevelProperties;
  }

  @NotNull
  public Collection<String> getAdditionalMains() {
    // Values of whichever of esnext, module, es2015 and jsnext:main were present, in HashMap
    // order.
    return myAdditionalMainProperties.values();
  }

  public boolean hasTypings() {
    return !StringUtil.isEmptyOrSpaces(myTypings);
  }

  /**
   * @return typings, js next or main
   */
  @Nullable
  public String getDefaultMain() {
    // Each candidate must be non-blank to win. Example: {"module": " ", "es2015": "a.js", "main":
    // "b.js"} makes getJsNextMain return " ", which is blank here, so the result is "b.js" and
    // es2015 is never consulted.
    if (!StringUtil.isEmptyOrSpaces(myTypings)) {
      return myTypings;
    }
    String additionalMain = getJsNextMain();
    if (!StringUtil.isEmptyOrSpaces(additionalMain)) {
      return additionalMain;
    }
    return myMain;
  }

  /**
   * @return the bin path. May be null.
   */
  @Deprecated
  @Nullable
  public String getBinPath() {
    // Looks up the executable named after the package itself.
    return myName != null ? getBinPath(myName) : null;
  }

  @Nullable
  public String getBinPath(@NotNull String executableName) {
    // A string-form "bin" is stored under the null key and is only returned when the requested
    // executable equals the package name. Otherwise the named entry is used. Example: name "foo"
    // with "bin": {"foo": "x.js"} misses the null key and then finds "x.js".
    String value = Objects.equals(myName, executableName) ? myBinMap.get(null) : null;
    if (value == null) {
      value = myBinMap.get(executableName);
    }
    return value;
  }

  /**
   * @return the package version. May be null.
   */
  public @Nullable SemVer getVersion() {
    return myVersion;
  }

  /**
   * Counts a name from any section, devDependencies included.
   */
  public boolean isDependencyOfAnyType(@NotNull String name) {
    return myTypeByDependencyNameMap.containsKey(name);
  }

  public boolean containsOneOfDependencyOfAnyType(@NotNull String... names) {
    for (String name : names) {
      if (myTypeByDependencyNameMap.containsKey(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only devDependencies is excluded; a name in any other recognized section returns true.
   */
  public boolean isDependencyOfAnyTypeExcludeDev(@NotNull String name) {
    PackageJsonDependency field = myTypeByDependencyNameMap.get(name);
    return field != null && field != PackageJsonDependency.devDependencies;
  }

  public @NotNull Set<String> getAllDependencies() {
    return myTypeByDependencyNameMap.keySet();
  }

  public @NotNull List<String> getWorkspaces() {
    return myWorkspaces;
  }

  @Override
  public String toString() {
    return myTypeByDependencyNameMap.keySet().toString();
  }

  public static @NotNull PackageJsonData getOrCreate(@NotNull VirtualFile packageJsonFile) {
    return PackageJsonUtil.getOrCreateData(packageJsonFile);
  }

  @NotNull
  public static PackageJsonData parse(@NotNull VirtualFile packageJsonFile, @Nullable Document packageJsonDocument) {
    // Empty text, text that cannot be loaded, and any exception thrown by doParse all fall through
    // to the default Holder. Parse failures are logged at info level with the file path.
    CharSequence text = loadText(packageJsonFile, packageJsonDocument);
    if (!StringUtil.isEmpty(text)) {
      try {
        Holder holder = doParse(packageJsonFile, text);
        return new PackageJsonData(holder);
      }
      catch (Exception e) {
        LOG.info("Failed to parse " + packageJsonFile.getPath() + ": " + e.getMessage());
      }
    }
    return new PackageJsonData(new Holder());
  }

  @Nullable
  private static CharSequence loadText(@NotNull VirtualFile packageJsonFile,
                                       @Nullable Document packageJsonDocument) {
    // The document is preferred so unsaved edits are seen. An IOException from the disk read
    // becomes null, which parse treats as empty.
    if (packageJsonDocument != null) {
      return packageJsonDocument.getCharsSequence();
    }
    try {
      return VfsUtilCore.loadText(packageJsonFile);
    }
    catch (IOException e) {
      return null;
    }
  }

  @NotNull
  private static Holder doParse(@NotNull VirtualFile packageJson, @NotNull CharSequence text) throws IOException {
    JsonReader reader = new JsonReader(new CharSequenceReader(text));
    // Lenient mode lets the reader accept non-standard JSON such as comments instead of failing.
    reader.setLenient(true);
    // A non-object root throws here. parse catches it and returns empty data.
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      throw new IOException("Top level element should be object");
    }
    reader.beginObject();
    Holder holder = new Holder();
    Map<PackageJsonDependency, List<String>> dependenciesByType = ContainerUtil.newEnumMap(PackageJsonDependency.class);
    while (reader.hasNext()) {
      String key = reader.nextName();
      // Keys are recorded before dispatch, so skipped and unknown keys appear too. Duplicate keys
      // collapse into one entry.
      holder.myTopLevelProperties.add(key);
      // Custom parsers get the raw reader because their values may be objects or strings. The
      // string parsers come next, then dependency sections, and anything else is skipped.
      if (ourCustomParsers.containsKey(key)) {
        ourCustomParsers.get(key).consume(holder, reader);
      }
      else if (ourParsers.containsKey(key)) {
        String value = JsonUtil.nextStringOrSkip(reader);
        // The value is stored unchanged, so a repeated key, or both "types" and "typings", ends
        // with the later one in the file.
        ourParsers.get(key).consume(holder, value);
      }
      else {
        PackageJsonDependency dependencyType = PackageJsonDependency.findDependencyByName(key);
        if (dependencyType != null) {
          List<String> dependencies = readPackages(reader, packageJson, dependencyType);
          // A repeated dependency section replaces the earlier list instead of merging with it.
          dependenciesByType.put(dependencyType, dependencies);
        }
        else {
          reader.skipValue();
        }
      }
    }
    // Assigned only after the loop completes. If parsing throws partway, parse discards the whole
    // Holder.
    holder.myDependenciesByType = dependenciesByType;
    reader.endObject();
    return holder;
  }

  @NotNull
  private static List<String> readPackages(@NotNull JsonReader reader,
                                           @NotNull VirtualFile packageJson,
                                           @NotNull PackageJsonDependency dependencyType)
    throws IOException {
    // A section that is not an object is logged and skipped, contributing no names while parsing
    // of the remaining keys continues.
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      LOG.info("Failed to parse '" + dependencyType + "' of " + packageJson.getPath() + ": expected " + JsonToken.BEGIN_OBJECT +
               ", actual " + reader.peek());
      reader.skipValue();
      return Collections.emptyList();
    }
    reader.beginObject();

    List<String> packages = ContainerUtil.newArrayList();
    while (reader.hasNext()) {
      String key = reader.nextName();
      // Only package names are kept; each version value is skipped unread.
      packages.add(key);
      reader.skipValue();
    }
    reader.endObject();
    return packages;
  }

  /**
   * Parsers for keys whose value is a single string. Each assigns into the Holder.
   */
  private static final Map<String, PairConsumer<Holder, String>> ourParsers =
    ContainerUtil
      .<String, PairConsumer<Holder, String>>immutableMapBuilder()
      .put("name", (h, it) -> h.myName = it)
      .put(MAIN, (h, it) -> h.myMain = it)
      .put(DESCRIPTION, (h, it) -> h.myDescription = it)
      .put("version", (h, it) -> h.myVersion = it)
      .put("types", (h, it) -> h.myTypings = it)
      .put("typings", (h, it) -> h.myTypings = it)
      .put(JSNEXT_MAIN, (h, it) -> h.myAdditionalMainProperties.put(JSNEXT_MAIN, it))
      .put(MODULE, (h, it) -> h.myAdditionalMainProperties.put(MODULE, it))
      .put(ES2015, (h, it) -> h.myAdditionalMainProperties.put(ES2015, it))
      .put("tsconfig", (h, it) -> h.myTsConfig = it)
      .build();

  /**
   * Parsers for keys whose value shape varies, reading tokens directly from the shared reader.
   */
  private static final Map<String, ThrowablePairConsumer<Holder, JsonReader, IOException>> ourCustomParsers =
    ContainerUtil.<String, ThrowablePairConsumer<Holder, JsonReader, IOException>>newHashMap(
      Pair.create("bin", (h, reader) -> {

        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
          reader.beginObject();
          // A fresh map per "bin" key, so a later "bin" replaces an earlier one.
          h.myBinMap = new HashMap<>(1);
          while (reader.hasNext()) {
            String name = reader.nextName();
            String value = JsonUtil.nextStringOrSkip(reader);
            // Entries whose value yields null are dropped rather than stored.
            if (name != null && value != null) {
              h.myBinMap.put(name, value);
            }
          }
          reader.endObject();
        }
        else {
          // The string form is stored under the null key, which getBinPath checks first for the
          // package's own name.
          h.myBinMap = Collections.singletonMap(null, JsonUtil.nextStringOrSkip(reader));
        }
      }),

      Pair.create("workspaces", (h, r) -> h.myWorkspaces = parseWorkspaces(r)),

      Pair.create(ESNEXT, (h, reader) -> {
        String value;
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
          // The object form takes its nested "main" string as the esnext entry.
          value = JsonUtil.getChildAsString(reader, MAIN, null);
        }
        else {
          value = JsonUtil.nextStringOrSkip(reader);
        }
        h.myAdditionalMainProperties.put(ESNEXT, value);
      })
    );

  /**
   * Mutable accumulator filled by doParse. Its defaults (empty maps, empty lists, null strings)
   * are exactly what the fallback instance exposes.
   */
  private static class Holder {
    private String myName;
    private final Map<String, String> myAdditionalMainProperties = ContainerUtil.newHashMap();
    private String myMain;
    private String myTypings;
    private String myDescription;
    private Map<String, String> myBinMap = Collections.emptyMap();
    private String myTsConfig;
    private String myVersion;
    /**
     * Stays empty unless doParse finishes, so the fallback instance reports no dependencies or
     * scopes.
     */
    private Map<PackageJsonDependency, List<String>> myDependenciesByType = Collections.emptyMap();
    private final Set<String> myTopLevelProperties = new HashSet<>();
    private List<String> myWorkspaces = ImmutableList.of();
  }
}
