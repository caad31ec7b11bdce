/*
 * Queries the npm registry over HTTP for three things: package search results, the package.json of
 * one version, range or dist-tag, and the list of versions a package has. Search pages through a
 * SearchQuery, either full text or name prefix. It drops repeated names, passes filtered hits to a
 * consumer and stops at a limit. Version lists are fetched on a two-thread pool, and concurrent
 * requests for one package share a single future in myRunningFutures. Finished lists go into a
 * soft cache that stays valid for ten minutes. Every URL goes through registryUrl, and responses
 * are streamed with Gson's JsonReader, skipping members that aren't needed.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.javascript.nodejs.npm.AvailablePackageVersions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Consumer;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.io.RequestBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.io.URLUtil;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.util.JsonUtil;
import com.vdurmont.semver4j.Requirement;
import com.vdurmont.semver4j.Semver;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class NpmRegistryServiceImpl extends NpmRegistryService {

  private static final String USER_AGENT = "JetBrains IDE";
  private static final Logger LOG = Logger.getInstance(NpmRegistryServiceImpl.class);

  /**
   * Version lists per package name, each stamped with its creation time; the map holds soft
   * references, so entries can vanish under memory pressure and callers then fetch again.
   */
  @NotNull
  private final ConcurrentMap<String, TimestampedVersions> myVersionsCache = ContainerUtil.createConcurrentSoftMap();
  /**
   * At most one fetch per package name is in flight; the task removes its own entry once its
   * result is cached, so a later call starts a fresh fetch.
   */
  @NotNull
  private final ConcurrentMap<String, Future<AvailablePackageVersions>> myRunningFutures = ContainerUtil.newConcurrentMap();
  /**
   * Bounded to two concurrent version fetches; further submissions wait in the pool's queue.
   */
  @NotNull
  private final ExecutorService myExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("Npm Registry Pool", 2);

  /**
   * Requests pages of at most queryLimit results, each asking for what is still missing plus a
   * small margin. Each new, unfiltered name goes to the consumer until limit hits are found.
   * Paging stops early when a page is shorter than requested, which means the end of the results,
   * or when too many repeated names show up.
   */
  @Override
  public void findPackages(@Nullable ProgressIndicator indicator,
                           @NotNull SearchQuery searchQuery,
                           int limit,
                           @NotNull Condition<NodePackageBasicInfo> filter,
                           @NotNull Consumer<NodePackageBasicInfo> consumer) throws IOException, ProcessCanceledException {
    // Unit-test mode returns before any request, so the consumer is never called and no network is
    // used.
    if (ApplicationManager.getApplication().isUnitTestMode()) return;

    final int MAX_DUP_COUNT = 50; //number of duplicated packages that's fine to ignore
    // The margin grows with the limit: limit 30 gives 1 + 0 = 1, and limit 250 gives 1 + 2 = 3.
    int limitMargin = 1 + (limit / 100);
    int queryLimit = searchQuery.getMaxQueryBatchSize();
    final Set<String> all = ContainerUtil.newHashSet();
    int found = 0;
    int skip = 0;
    int dupCount = 0;

    while (found < limit) {
      if (indicator != null) {
        indicator.checkCanceled();
      }

      // fetching with slight margin to increase change of reaching the actual limit
      int localLimit = Math.min(queryLimit, limit - found + limitMargin);
      // Example: limit 30, nothing found yet, full-text batch size 250 gives localLimit = min(250,
      // 30 - 0 + 1) = 31.
      List<NodePackageBasicInfo> results = findPackagesOrWaitForIt(indicator, searchQuery, skip, localLimit);
      // Skip advances by the raw page size, not by found, because repeated and filtered entries
      // still occupy positions in the registry's result order.
      skip += results.size();
      for (NodePackageBasicInfo info : results) {
        // Set.add returns false for a name already seen on an earlier page or earlier in this one.
        if (!all.add(info.getName())) {
          dupCount++;
          continue; //duplicate
        }

        if (!filter.value(info)) {
          continue;
        }
        consumer.consume(info);
        found++;
        // This break only leaves the for loop; the while condition then ends paging.
        if (found >= limit) break;
      }

      if (results.size() < localLimit) {
        //seems like we got all, no need to query once again
        break;
      }

      // A registry that keeps returning names already seen yields full pages with no new hits, so
      // this count is the only thing that ends such a loop.
      if (dupCount > MAX_DUP_COUNT) {
        LOG.warn("Found over " + MAX_DUP_COUNT + " duplicated packages with query: "
                 + searchQuery + ". Stopping to preserve infinite loop.");
        break;
      }
    }
  }

  /**
   * Under read access, the blocking fetch is handed to runWithCheckCanceled together with the
   * indicator, or an EmptyProgressIndicator when it is null, so cancellation is checked while
   * waiting. Without read access the fetch runs directly on the calling thread.
   */
  @NotNull
  private static List<NodePackageBasicInfo> findPackagesOrWaitForIt(@Nullable ProgressIndicator indicator,
                                                                    @NotNull SearchQuery searchQuery,
                                                                    int skip,
                                                                    int limit) throws IOException {
    if (ApplicationManager.getApplication().isReadAccessAllowed()) {
      try {
        return ApplicationUtil.runWithCheckCanceled(
          () -> doFetchPackages(indicator, searchQuery, skip, limit),
          EmptyProgressIndicator.notNullize(indicator)

        );
      }
      catch (ProcessCanceledException pce) {
        // Cancellation passes through unchanged, so callers see it as cancellation rather than as
        // an I/O failure.
        throw pce;
      }
      catch (Exception e) {
        // Any other failure, including checked exceptions from the wrapped call, reaches the
        // caller as an IOException.
        throw new IOException(e);
      }
    }
    else {
      return doFetchPackages(indicator, searchQuery, skip, limit);
    }
  }

  /**
   * Builds the page URL from skip and limit, reads the body while honouring the indicator, and
   * lets the query parse it. Timing is logged on success.
   */
  @NotNull
  private static List<NodePackageBasicInfo> doFetchPackages(@Nullable ProgressIndicator indicator,
                                                            @NotNull SearchQuery searchQuery,
                                                            int skip,
                                                            int limit
  ) throws IOException {
    String url = searchQuery.getQueryUrl(skip, limit);
    List<NodePackageBasicInfo> infos;

    try {
      long startNano = System.nanoTime();
      String content = HttpRequests.request(url).userAgent(USER_AGENT).readString(indicator);
      infos = searchQuery.parseContent(content);
      LOG.info("Found " + infos.size() + " packages matching " + searchQuery + " in " +
               TimeoutUtil.getDurationMillis(startNano) + "ms" + " (" + url + ")");
    }
    catch (IOException e) {
      // Rewraps the failure so its message names the query, and keeps the original as the cause.
      throw new IOException("Failed to fetch packages for " + searchQuery + ": " + e.getMessage(), e);
    }

    return infos;
  }

  /**
   * Picks between a direct URL and the full package metadata. An exact version, an unscoped
   * dist-tag or a scoped range is put straight into the path, and the response is parsed whole.
   * For example, "lodash" with "4.17.21" requests /lodash/4.17.21. An unscoped range, or a scoped
   * tag or unparsable string, fetches all metadata and then picks one version: "lodash" with
   * "^4.0.0" takes the highest satisfying entry under "versions". Any failure is logged and gives
   * null.
   */
  @Nullable
  @Override
  public JsonObject fetchPackageJson(@NotNull String packageName,
                                     @NotNull String versionOrRange,
                                     @Nullable ProgressIndicator indicator) {
    // An empty request means any version.
    if (versionOrRange.isEmpty()) {
      versionOrRange = "*";
    }

    // A null result means the text is not an exact version, so it is then tried as an npm range.
    SemVer version = SemVer.parseFromText(versionOrRange);
    Requirement req = null;
    if (version == null) {
      // A string Requirement cannot parse leaves req null, and the branches below then treat it as
      // a tag name.
      try {
        req = Requirement.buildNPM(versionOrRange);
      }
      catch (Exception ignore) {
      }
    }

    boolean distTag = false;
    String versionSuffix = null;
    String packagePath;
    if (packageName.startsWith("@")) {
      if (version != null) {
        // For a scoped package the exact version goes into the path with a leading "=", e.g.
        // "=1.2.3".
        versionSuffix = "=" + versionOrRange;
      }
      else if ("latest".equals(versionOrRange) || req == null) {
        // https://registry.npmjs.org/@angular/cli/ : fetch all metadata, employ findHighestPackageVersion or findDistTag
        distTag = true;
      }
      else {
        // A scoped range is placed in the path unchanged.
        versionSuffix = versionOrRange;
      }
      // org-scoped package; encode first @ in a name
      packagePath = "@" + URLUtil.encodeURIComponent(packageName.substring(1));
    }
    else {
      // For unscoped packages an exact version or a tag goes into the path; a parsable range
      // leaves versionSuffix null, so the full list is fetched.
      if (version != null) {
        versionSuffix = versionOrRange;
      }
      else if ("latest".equals(versionOrRange) || req == null) {
        // dist-tags are requested directly from the registry
        versionSuffix = versionOrRange;
      }
      packagePath = URLUtil.encodeURIComponent(packageName);
    }
    // True for unscoped ranges and for scoped tags or unparsable strings, the cases where a
    // version must be chosen from full metadata.
    boolean fetchList = versionSuffix == null;
    // Example: "@angular/cli" with "8.0.0" gives <registry>/@angular%2Fcli/=8.0.0, since only the
    // part after the first "@" is encoded.
    String url = registryUrl("https://registry.npmjs.org") + "/" + packagePath + (!fetchList ? "/" + versionSuffix : "");

    long startNano = System.nanoTime();

    try {
      RequestBuilder builder = HttpRequests.request(url);
      builder.userAgent(USER_AGENT);
      builder.gzip(true);
      String content = builder.readString(null);
      JsonObject result;
      if (fetchList) {
        if (distTag) {
          version = findDistTag(content, versionOrRange);
        }
        else {
          version = findHighestPackageVersion(content, versionOrRange);
        }
        // Neither the tag nor the range matched any version, so there is nothing to load.
        if (version == null) {
          return null;
        }
        // A fresh reader starts at the beginning again, because the helper above consumed its own
        // reader over the same content.
        try (JsonReader reader = new JsonReader(new StringReader(content))) {
          // The raw version text is matched as an exact key inside "versions".
          result = loadPackageJson(reader, version.getRawVersion());
        }
      }
      else {
        // A response that is not a JSON object fails the cast, which the catch below turns into
        // null.
        result = (JsonObject)new JsonParser().parse(content);
      }
      LOG.info("Loaded package.json for " + packageName + " in " + TimeoutUtil.getDurationMillis(startNano) + "ms");
      return result;
    }
    catch (Exception e) {
      // Logged at info level only; the caller just gets null.
      LOG.info("Failed to fetch package.json from " + url, e);
    }
    return null;
  }

  /**
   * Parses the whole metadata document into version data and looks the tag up there, giving null
   * when the lookup finds none.
   */
  @Nullable
  private static SemVer findDistTag(@NotNull String content, @NotNull String distTag) throws IOException {
    // """"dist-tags": {
    //      "latest": "5.5.2",
    //      "beta": "5.6.0-beta.1"
    //     },"""
    try (JsonReader reader = new JsonReader(new StringReader(content))) {
      AvailablePackageVersions versions = AvailablePackageVersions.parseFromPackageMetadata(reader);
      return versions.findVersionByDistTag(distTag);
    }
  }

  /**
   * Streams the top-level members until "versions" and parses each key there as an npm semver. It
   * keeps the greatest one the range accepts. Example: range "^1.0.0" with keys 1.0.0, 1.2.0 and
   * 2.0.0 gives 1.2.0. The result is converted back to SemVer from its original text, or null when
   * nothing matches. An unparsable range throws from buildNPM.
   */
  @Nullable
  private static SemVer findHighestPackageVersion(@NotNull String content,
                                                  @NotNull String versionRange) throws IOException {
    Requirement req = Requirement.buildNPM(versionRange);
    Semver highest = null;

    // {..., "versions": { "1.0.0" : {...}, "1.0.1" : {...} }}
    try (JsonReader reader = new JsonReader(new StringReader(content))) {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (name.equals("versions")) {
          reader.beginObject();
          while (reader.hasNext()) {
            try {
              // Keys that are not valid semver throw and are ignored, so one odd key doesn't stop
              // the scan.
              Semver v = new Semver(reader.nextName(), Semver.SemverType.NPM);
              if (req.isSatisfiedBy(v) && (highest == null || v.isGreaterThan(highest))) {
                highest = v;
              }
            }
            catch (Exception ignore) {
            }
            // Skips the version's body even after a parse failure, so the reader sits on the next
            // key.
            reader.skipValue();
          }
          // Members after "versions" are never read.
          break;
        }
        else {
          reader.skipValue();
        }
      }
    }
    if (highest == null) return null;
    return SemVer.parseFromText(highest.getOriginalValue());
  }

  /**
   * Expects the reader before the top-level object. Returns the object stored under
   * versions[version], or null when either "versions" or that key is absent.
   */
  @Nullable
  private static JsonObject loadPackageJson(@NotNull JsonReader reader, @NotNull String version) throws IOException {
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (!name.equals("versions")) {
        reader.skipValue();
        continue;
      }
      reader.beginObject();
      while (reader.hasNext()) {
        String v = reader.nextName();
        if (version.equals(v)) {
          // Parsing from the reader consumes just this one value, not the rest of the document.
          return (JsonObject)new JsonParser().parse(reader);
        }
        reader.skipValue();
      }
      break;
    }
    return null;
  }

  /**
   * Returns a cached list only while it is younger than ten minutes, measured with nanoTime. An
   * expired entry stays in the map until a new fetch overwrites it. An entry from a failed fetch
   * holds null, so it also reads as a miss.
   */
  @Nullable
  @Override
  public AvailablePackageVersions getCachedPackageVersions(@NotNull String packageName) {
    TimestampedVersions cache = myVersionsCache.get(packageName);
    if (cache != null && cache.getCreateTimeNano() + TimeUnit.MINUTES.toNanos(10) > System.nanoTime()) {
      return cache.getVersions();
    }
    return null;
  }

  /**
   * Blocking on the shared future happens on a pooled thread, so the caller gets a promise at
   * once. The result can be null when the fetch failed, and an exception from the future becomes
   * the promise's error.
   */
  @NotNull
  @Override
  public Promise<AvailablePackageVersions> asyncUpdateAndGetPackageVersions(@NotNull String packageName) {
    final AsyncPromise<AvailablePackageVersions> promise = new AsyncPromise<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Future<AvailablePackageVersions> future = getOrCreateVersionsFetchFuture(packageName);
      try {
        promise.setResult(future.get());
      }
      catch (Exception e) {
        promise.setError(e);
      }
    });
    return promise;
  }

  /**
   * Never returns null; a failed fetch, an exception or cancellation all give an empty result.
   */
  @NotNull
  @Override
  public AvailablePackageVersions getCachedOrFetchPackageVersions(@Nullable ProgressIndicator indicator, @NotNull String packageName) {
    AvailablePackageVersions cache = getCachedPackageVersions(packageName);
    if (cache != null) return cache;

    Future<AvailablePackageVersions> future = getOrCreateVersionsFetchFuture(packageName);
    AvailablePackageVersions versions = null;
    if (indicator != null) {
      while (true) {
        try {
          // With an indicator the future is polled every 100 ms, so cancellation is noticed within
          // about that time.
          versions = future.get(100, TimeUnit.MILLISECONDS);
          break;
        }
        catch (TimeoutException e) {
          if (indicator.isCanceled()) {
            // On cancellation the fetch keeps running in the pool and still fills the cache for
            // later calls.
            return AvailablePackageVersions.createEmpty();
          }
        }
        catch (Exception e) {
          break;
        }
      }
    }
    else {
      try {
        versions = future.get();
      }
      catch (Exception ignore) {
      }
    }

    return versions != null ? versions : AvailablePackageVersions.createEmpty();
  }

  /**
   * Every call builds a task, but only the one whose putIfAbsent wins is submitted. Losers return
   * the running future, and their own task is discarded without running.
   */
  @NotNull
  private Future<AvailablePackageVersions> getOrCreateVersionsFetchFuture(@NotNull String packageName) {
    FutureTask<AvailablePackageVersions> newFuture = new FutureTask<>(() -> {
      AvailablePackageVersions versions = fetchPackageVersions(packageName);
      // The result is cached before the entry leaves myRunningFutures, so a caller that finds no
      // running future can find the cached result instead.
      myVersionsCache.put(packageName, new TimestampedVersions(versions));
      myRunningFutures.remove(packageName);
      return versions;
    });

    Future<AvailablePackageVersions> running = myRunningFutures.putIfAbsent(packageName, newFuture);
    if (running != null) {
      return running;
    }

    myExecutorService.submit(newFuture);
    return newFuture;
  }

  /**
   * Requests the package document, preferring the abbreviated install metadata format through the
   * Accept header. It parses it into dist-tags and versions, and returns null after logging on any
   * failure.
   */
  @Nullable
  private static AvailablePackageVersions fetchPackageVersions(@NotNull String packageName) {
    String packagePath;
    if (packageName.startsWith("@")) {
      packagePath = "@" + URLUtil.encodeURIComponent(packageName.substring(1));
    }
    else {
      packagePath = URLUtil.encodeURIComponent(packageName);
    }
    String url = registryUrl("https://registry.npmjs.org") + "/" + packagePath;
    long startNano = System.nanoTime();

    try {
      RequestBuilder builder = HttpRequests.request(url);
      builder.userAgent(USER_AGENT);
      builder.accept("application/vnd.npm.install-v1+json; q=1.0, application/json; q=0.8, */*");
      builder.gzip(true);
      String content = builder.readString(null);
      JsonReader reader = new JsonReader(new StringReader(content));
      AvailablePackageVersions versions = AvailablePackageVersions.parseFromPackageMetadata(reader);
      reader.close();

      // Only used for the log line's counts.
      List<Pair<String, SemVer>> distTags = versions.getDistTags();
      LOG.info("Found " + distTags.size() + " dist-tags, " + versions.getVersions().size() + " versions for " +
               packageName + " in " + TimeoutUtil.getDurationMillis(startNano) + "ms");
      return versions;
    }
    catch (Exception e) {
      LOG.info("Failed to fetch dist-tags from " + url, e);
    }
    return null;
  }

  /**
   * Pairs a version list, which may be null, with the nanoTime of its creation, which
   * getCachedPackageVersions compares against a ten-minute window.
   */
  private static class TimestampedVersions {
    private final long myCreateTimeNano;
    private final AvailablePackageVersions myVersions;

    private TimestampedVersions(@Nullable AvailablePackageVersions versions) {
      myVersions = versions;
      myCreateTimeNano = System.nanoTime();
    }

    public long getCreateTimeNano() {
      return myCreateTimeNano;
    }

    @Nullable
    public AvailablePackageVersions getVersions() {
      return myVersions;
    }
  }


  /**
   * Searches the registry's /-/v1/search endpoint, paging with from and size. Each request asks
   * for at most 250 results.
   */
  static class FullTextSearchQuery implements SearchQuery {

    private final String myText;

    FullTextSearchQuery(@NotNull String text) {
      myText = text;
    }

    @NotNull
    @Override
    public String getQueryUrl(int from, int limit) {
      // The text is wrapped in double quotes before encoding. For example, text foo with from 0
      // and limit 31 gives ...text=%22foo%22&from=0&size=31.
      return registryUrl("https://registry.npmjs.org") + "/-/v1/search?&text=" + URLUtil.encodeURIComponent("\"" + myText + "\"") + "&from=" + from + "&size=" + limit;
    }

    @Override
    public int getMaxQueryBatchSize() {
      return 250;
    }

    @NotNull
    @Override
    public List<NodePackageBasicInfo> parseContent(@NotNull String content) throws IOException {
      try (JsonReader reader = new JsonReader(new StringReader(content))) {
        return new FullTextPackageListJsonReader(reader).read();
      }
    }

    @Override
    public String toString() {
      return '\'' + myText + "' (Full Text)";
    }
  }

  /**
   * Lists package names by prefix through the browseAll view, with keys from ["prefix"] to
   * ["prefixz",{}]. Paging uses skip and limit, up to 10000 rows per request. For prefix "rea" the
   * range runs from ["rea"] to ["reaz",{}].
   */
  static class NamePrefixSearchQuery implements SearchQuery  {

    private final String myPrefix;
    private final String myBaseUrl;
    private final String myStartKey;
    private final String myEndKey;

    NamePrefixSearchQuery(@NotNull String prefix) {
      myPrefix = prefix;
      // scoped packages are queried at replicate.npmjs.com
      myBaseUrl = registryUrl(prefix.startsWith("@") ? "https://replicate.npmjs.com" : "https://skimdb.npmjs.com");
      // Start and end keys are JSON arrays, encoded once here and reused for every page.
      myStartKey = URLUtil.encodeURIComponent("[\"" + myPrefix + "\"]");
      myEndKey = URLUtil.encodeURIComponent("[\"" + myPrefix + "z\",{}]");
    }

    @NotNull
    @Override
    public String getQueryUrl(int from, int limit) {
      // https://skimdb.npmjs.com/registry/_design/app/_view/browseAll?group_level=2&start_key=%5B%22@jetbrains/aaa%22%5D&end_key=%5B%22@jetbrains/aaaz%22,%7B%7D%5D
      return myBaseUrl + "/registry/_design/app/_view/browseAll?group_level=2&skip=" + from + "&limit=" + limit + "&start_key=" + myStartKey + "&end_key=" + myEndKey;
    }

    @Override
    public int getMaxQueryBatchSize() {
      return 10000;
    }

    @NotNull
    @Override
    public List<NodePackageBasicInfo> parseContent(@NotNull String content) throws IOException {
      try (JsonReader reader = new JsonReader(new StringReader(content))) {
        return new PrefixPackageListJsonReader(reader).read();
      }
    }

    @Override
    public String toString() {
      return '\'' + myPrefix + "*' (Prefix)";
    }
  }

  /**
   * Turns a view response into package infos. The first element of each row's "key" array is the
   * name and the second the description.
   */
  private static class PrefixPackageListJsonReader {

    private final JsonReader myReader;
    private final List<NodePackageBasicInfo> myResult;

    PrefixPackageListJsonReader(@NotNull JsonReader reader) {
      myResult = ContainerUtil.newArrayList();
      myReader = reader;
    }

    @NotNull
    public List<NodePackageBasicInfo> read() throws IOException {
      // A top-level value that is not an object is skipped and gives an empty list.
      if (myReader.peek() != JsonToken.BEGIN_OBJECT) {
        myReader.skipValue();
        return Collections.emptyList();
      }

      myReader.beginObject();
      while (myReader.hasNext()) {
        String name = myReader.nextName();
        if ("rows".equals(name)) {
          readPackagesInsideRows();
          // Members after "rows" are not looked for.
          break;
        }
        myReader.skipValue();
      }
      myReader.endObject();

      return myResult;
    }

    private void readPackagesInsideRows() throws IOException {
      if (myReader.peek() != JsonToken.BEGIN_ARRAY) {
        myReader.skipValue();
        return;
      }

      // "rows": [{
      //      "id": "...",
      //      "key": [name, description, ...],
      //      "value": ...
      // }]

      myReader.beginArray();
      while (myReader.hasNext()) {
        NodePackageBasicInfo info = readSinglePackage(myReader);
        if (info != null) {
          myResult.add(info);
        }
        // rows without a package name are skipped
      }
      myReader.endArray();
    }

    @Nullable
    private static NodePackageBasicInfo readSinglePackage(@NotNull JsonReader reader) throws IOException {
      // reads
      //    {
      //      "id": "@d2/lib20--d2l5--d2l5-bucket",
      //      "key": ["@d2/lib20--d2l5--d2l5-bucket", "@d2/lib20--d2l5"],
      //      "value": 1
      //    }

      if (reader.peek() != JsonToken.BEGIN_OBJECT) {
        reader.skipValue();
        return null;
      }

      reader.beginObject();

      NodePackageBasicInfo info = null;
      while (reader.hasNext()) {
        String name = reader.nextName();
        if ("key".equals(name)) {
          info = readArrayInsideKey(reader);
        }
        else {
          reader.skipValue();
        }
      }

      reader.endObject();

      return info;
    }

    @Nullable
    private static NodePackageBasicInfo readArrayInsideKey(@NotNull JsonReader reader) throws IOException {
      // reads "key": [name, description, ...]
      if (reader.peek() != JsonToken.BEGIN_ARRAY) {
        reader.skipValue();
        return null;
      }

      reader.beginArray();
      String name = null;
      String description = null;

      // Only the first two array slots are read, and only when they hold strings. A non-string in
      // the first slot leaves name null, so the row is dropped.
      for (int i = 0; reader.hasNext(); ++i) {
        if (i < 2 && reader.peek() == JsonToken.STRING) {
          String str = reader.nextString();
          if (i == 0) {
            name = str;
          }
          else {
            description = str;
          }
        }
        else {
          reader.skipValue();
        }
      }

      reader.endArray();

      return name != null ? new NodePackageBasicInfo(name, description) : null;
    }
  }

  /**
   * Reads a full-text search response, taking name and description from each objects[].package
   * entry.
   */
  private static class FullTextPackageListJsonReader {

    private final JsonReader myReader;
    private final List<NodePackageBasicInfo> myResult;

    FullTextPackageListJsonReader(@NotNull JsonReader reader) {
      myResult = ContainerUtil.newArrayList();
      myReader = reader;
    }

    @NotNull
    public List<NodePackageBasicInfo> read() throws IOException {
      if (myReader.peek() != JsonToken.BEGIN_OBJECT) {
        myReader.skipValue();
        return Collections.emptyList();
      }

      myReader.beginObject();
      while (myReader.hasNext()) {
        String name = myReader.nextName();
        if (name.equals("objects")) {
          // Other top-level members, such as totals, are skipped.
          readObjects();
        }
        else {
          myReader.skipValue();
        }
      }
      myReader.endObject();

      return myResult;
    }

    private void readObjects() throws IOException {
      if (myReader.peek() != JsonToken.BEGIN_ARRAY) {
        myReader.skipValue();
        return;
      }

      myReader.beginArray();
      while (myReader.hasNext()) {
        readObject();
      }
      myReader.endArray();
    }

    private void readObject() throws IOException {
      if (myReader.peek() != JsonToken.BEGIN_OBJECT) {
        myReader.skipValue();
        return;
      }

      myReader.beginObject();

      while (myReader.hasNext()) {
        String name = myReader.nextName();
        if (name.equals("package")) {
          readPackage();
        }
        else {
          myReader.skipValue();
        }
      }

      myReader.endObject();
    }

    private void readPackage() throws IOException {
      if (myReader.peek() != JsonToken.BEGIN_OBJECT) {
        myReader.skipValue();
        return;
      }

      myReader.beginObject();
      String name = null;
      String description = null;
      while (myReader.hasNext()) {
        String propName = myReader.nextName();
        if (propName.equals("name")) {
          name = JsonUtil.nextStringOrSkip(myReader);
        }
        else if (propName.equals("description")) {
          description = JsonUtil.nextStringOrSkip(myReader);
        }
        else {
          myReader.skipValue();
        }
      }

      // Packages without a name are dropped.
      if (name != null) {
        myResult.add(new NodePackageBasicInfo(name, description));
      }
      myReader.endObject();
    }
  }

  /** The registry's address: the setting {@code npm.registry.url} (a system property) where given, else the public one. */
  @NotNull
  static String registryUrl(@NotNull String publicUrl) {
    return StringUtil.trimEnd(System.getProperty("npm.registry.url", publicUrl), "/");
  }
}
