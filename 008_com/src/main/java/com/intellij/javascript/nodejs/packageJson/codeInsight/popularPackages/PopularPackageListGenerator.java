/*
 * A command-line tool that builds the resource file read by PopularNodePackagesProvider. main
 * downloads the paged browse listings, most depended-upon first and then most starred, into a
 * temporary directory, saving one HTML file per page. It then parses every saved page again,
 * merges the two lists by name, and writes up to MAX_PACKAGES entries as a JSON array of [name,
 * description] arrays. Package data comes from a JSON object embedded in a script tag on each
 * page. Parsing reads only the saved files, so parseAll can be rerun on an existing download
 * directory.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.popularPackages;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.io.RequestBuilder;
import com.intellij.webcore.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Download and generator of the file {@link PopularNodePackagesProvider#FILE_NAME}.
 * It requires an HTTP connection.
 */
@SuppressWarnings("UseOfSystemOutOrSystemErr")
public class PopularPackageListGenerator {
  private static final String MOST_DEPENDED_UPON_PACKAGES_DIR = "most-depended-upon-packages";
  private static final String MOST_STARRED_PACKAGES_DIR = "most-starred-packages";

  /**
   * The URL offset is the page index times this size; for example, page 3 requests offset=108.
   */
  private static final int PACKAGES_PER_PAGE = 36;

  private static final int MAX_PACKAGES = 1000;

  public static void main(String[] args) throws IOException{
    File downloadRoot = download();
    List<NodePackageBasicInfo> infos = parseAll(downloadRoot);
    writePackages(infos, new File(downloadRoot, "popular-node-packages.json"));
  }

  private static File download() throws IOException {
    File baseDir = FileUtil.createTempDirectory("popular-node-packages-data", null, false);
    if (!baseDir.isDirectory()) {
      throw new RuntimeException("Not a directory: " + baseDir.getAbsolutePath());
    }
    // Depended-upon is downloaded and later merged first, so it decides the order of the final
    // list.
    // The site's address is the setting npm.website.url (a system property) where given, else the public one.
    String site = StringUtil.trimEnd(System.getProperty("npm.website.url", "https://www.npmjs.com"), "/");
    download(site + "/browse/depended?offset=%d", new File(baseDir, MOST_DEPENDED_UPON_PACKAGES_DIR));
    download(site + "/browse/star?offset=%d", new File(baseDir, MOST_STARRED_PACKAGES_DIR));
    return baseDir;
  }

  private static void download(@NotNull String urlPrefix, @NotNull File dir) throws IOException {
    log("\n=== Downloading to " + dir.getAbsolutePath() + " ===");
    // 1000 / 36 = 27, plus 1 gives 28 pages (offsets 0 to 972), which covers up to 1008 entries,
    // enough to reach MAX_PACKAGES.
    for (int i = 0; i < MAX_PACKAGES / PACKAGES_PER_PAGE + 1; i++) {
      // This copy, and finalAttempts below, exist because the lambda can only capture effectively
      // final locals.
      int finalInd = i;
      String url = String.format(urlPrefix, i * PACKAGES_PER_PAGE);
      long startNano = System.nanoTime();

      RequestBuilder requestBuilder = HttpRequests.request(url);
      requestBuilder.connectTimeout(10000);
      requestBuilder.readTimeout(10000);

      // retry the page until it yields some packages
      boolean ok = false;
      int attempts = 0;
      // Each page gets up to ten attempts; after ten empty results the loop moves on to the next
      // page without failing, leaving the last saved file in place.
      while (!ok && attempts < 10) {

        int finalAttempts = attempts;
        ok = requestBuilder.connect(request -> {
          String content = request.readString(null);
          HttpURLConnection connection = ObjectUtils.tryCast(request.getConnection(), HttpURLConnection.class);
          int responseCode = Objects.requireNonNull(connection).getResponseCode();

          // The file is named by page index, so a retry overwrites the same file, and parse orders
          // pages by this number.
          File file = new File(dir, finalInd + ".html");
          log("Downloaded in %d ms, content: %s, %s, response: %d, attempts: %d, file: %s, ",
              TimeoutUtil.getDurationMillis(startNano),
              content.length(),
              url,
              responseCode,
              finalAttempts,
              file.getName());
          FileUtil.writeToFile(file, content);
          // Pauses one second after every response, which paces requests to the site.
          TimeoutUtil.sleep(1000);
          List<NodePackageBasicInfo> infos = parsedInfos(content);
          // True only when the page held at least one package; a page without the script block
          // makes parsedInfos throw, which ends the run instead of retrying.
          return infos.size() > 0;
        });

        attempts++;
      }
    }
  }

  private static void log(String format, Object... args) {
    System.out.printf(format + "\n", args);
  }

  @NotNull
  public static List<NodePackageBasicInfo> parseAll(@NotNull File downloadRoot) throws IOException {
    List<NodePackageBasicInfo> mostDependedUponInfos = parse(new File(downloadRoot, MOST_DEPENDED_UPON_PACKAGES_DIR));
    List<NodePackageBasicInfo> mostStarredInfos = parse(new File(downloadRoot, MOST_STARRED_PACKAGES_DIR));

    // A linked map keeps first-insertion order, and starred entries are only put for new names, so
    // depended-upon order stays in front.
    LinkedHashMap<String, NodePackageBasicInfo> map = ContainerUtil.newLinkedHashMap();
    for (NodePackageBasicInfo info : mostDependedUponInfos) {
      map.put(info.getName(), info);
    }
    for (NodePackageBasicInfo info : mostStarredInfos) {
      NodePackageBasicInfo old = map.get(info.getName());
      if (old == null) {
        map.put(info.getName(), info);
      }
      else if (!old.equals(info)) {
        throw new RuntimeException("Different packages: " + old + " vs " + info);
      }
    }

    log("");
    log("      Most starred: " + mostStarredInfos.size());
    log("Most depended upon: " + mostDependedUponInfos.size());
    // This raw sum counts packages present in both listings twice; the merged size below counts
    // them once.
    log("        Total size: " + (mostStarredInfos.size() + mostDependedUponInfos.size()));
    log(" Total merged size: " + map.size());

    // Keeps the first MAX_PACKAGES in insertion order: all depended-upon packages, then starred ones not
    // already present.
    return map.values().stream().limit(MAX_PACKAGES).collect(Collectors.toList());
  }

  @NotNull
  private static List<NodePackageBasicInfo> parse(@NotNull File dir) throws IOException {
    if (!dir.isDirectory()) {
      throw new RuntimeException();
    }

    // listFiles returns null on an I/O error; that case is treated as an empty directory.
    File[] files = ObjectUtils.notNull(dir.listFiles(), ArrayUtil.EMPTY_FILE_ARRAY);
    // A numeric sort puts 10.html after 9.html, where string order would place it before 2.html;
    // any file name that is not a number makes parseInt throw.
    Arrays.sort(files, (o1, o2) -> {
      String name1 = o1.getName();
      String name2 = o2.getName();
      int id1 = Integer.parseInt(FileUtil.getNameWithoutExtension(name1));
      int id2 = Integer.parseInt(FileUtil.getNameWithoutExtension(name2));
      return id1 - id2;
    });

    List<NodePackageBasicInfo> infos = ContainerUtil.newArrayList();
    Set<String> names = ContainerUtil.newHashSet();

    for (File file : files) {
      log("Parsing " + file.getAbsolutePath());
      String content = FileUtil.loadFile(file);
      List<NodePackageBasicInfo> parsed = parsedInfos(content);
      for (NodePackageBasicInfo info : parsed) {
        // A name repeated across pages of one listing, for example when the ranking shifts between
        // page downloads, stops the build.
        if (names.contains(info.getName())) {
          throw new RuntimeException("Duplicated name " + info.getName());
        }
        names.add(info.getName());
        infos.add(info);
      }
    }

    return infos;
  }

  @NotNull
  private static List<NodePackageBasicInfo> parsedInfos(@NotNull String content) {
    // Only the first script tag carrying an integrity attribute is used; its body runs from the
    // end of that tag to the next closing script tag.
    Matcher matcher = Pattern.compile("<script integrity=\"[^\"]*\">").matcher(content);
    if (!matcher.find()) {
      throw new RuntimeException("Cannot find script content");
    }

    int start = matcher.end();
    int end = content.indexOf("</script>", start);
    if (start == -1 || end == -1) {
      throw new RuntimeException("Cannot find script content");
    }

    String inner = content.substring(start, end);

    // Parsing starts at the first brace, so any text before the JSON object inside the script is
    // dropped.
    int startObj = inner.indexOf('{');
    if (startObj == -1) {
      throw new RuntimeException("Cannot find script content");
    }
    
    JsonElement element = new JsonParser().parse(inner.substring(startObj));
    JsonArray packages = element.getAsJsonObject().getAsJsonObject("context").getAsJsonArray("packages");
    // A page without a packages array yields an empty list, which makes download retry that page.
    if (packages == null) {
      System.err.println("No packages");
      return Collections.emptyList();
    }

    List<NodePackageBasicInfo> infos = ContainerUtil.newArrayList();
    for (JsonElement pkg : packages) {
      JsonObject obj = pkg.getAsJsonObject();

      String name = JsonUtil.getChildAsString(obj, "name");
      String description = JsonUtil.getChildAsString(obj, "description");

      // Every package must have a name; the description may end up null.
      NodePackageBasicInfo info = new NodePackageBasicInfo(Objects.requireNonNull(name), normalizeDescription(description));
      infos.add(info);
    }

    return infos;
  }

  @Nullable
  private static String normalizeDescription(@Nullable String description) {
    // Entities are unescaped first. A lone final dot is then trimmed, so "Fast parser." becomes
    // "Fast parser", while "Fast. Small." is kept because it contains ". ". Descriptions starting
    // with "[![" become null.
    if (description == null) {
      return null;
    }
    description = StringUtil.unescapeXmlEntities(description);
    // remove the final dot unless there are other sentences
    if (!description.contains(". ")) {
      description = StringUtil.trimEnd(description, ".");
    }
    if (description.startsWith("[![")) {
      return null;
    }
    return description;
  }

  /**
   * The outer array is indented one space per entry, and the indent is cleared inside each entry
   * so that every entry prints on one line, such as ["a","desc"]. An entry without a description
   * is written as a one-element array, which the provider reads as a null description.
   */
  private static void writePackages(@NotNull List<NodePackageBasicInfo> names, @NotNull File outputFile) throws IOException {
    try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {
      writer.setIndent(" ");
      writer.beginArray();
      for (NodePackageBasicInfo info : names) {
        writer.beginArray();
        writer.setIndent("");
        writer.value(info.getName());
        if (info.getDescription() != null) {
          writer.value(info.getDescription());
        }
        writer.endArray();
        writer.setIndent(" ");
      }
      writer.endArray();
    }
    log(names.size() + " packages are written to " + outputFile.getAbsolutePath());
  }
}
