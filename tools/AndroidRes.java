// Build helper run by Maven (exec-maven-plugin, phase generate-sources) as a
// single-file Java program:  java tools/AndroidRes.java <target> <manifest> <res> <assets>
//
// 1. unpacks every AAR that maven-dependency-plugin copied to
//      <target>/aar       (main AARs)  -> classes.jar + libs/*.jar into <target>/classes
//      <target>/aar-test  (test AARs)  -> classes.jar + libs/*.jar into <target>/test-classes
//    (Maven never puts an AAR on a class path; the output dirs are on it.)
// 2. runs Debian's aapt (v1) over the app res + every AAR's res/ with
//    --auto-add-overlay, against
//    /usr/share/android-framework-res/framework-res.apk, producing
//      <target>/generated-sources/r/**/R.java, <target>/R.txt, <target>/app.ap_
//    then an R class for each library package from the library's R.txt (see
//    writeLibraryRClasses).
//    Before that, each AAR's res/ copy gets three aapt-v1 fix-ups (see fixForAapt1).
// 3. optional 5th argument: comma-separated AAR names (as copied: groupId.artifactId) taken
//    for their classes only: unpacked last and without overwriting a class already there (an
//    androidx AAR's copy wins), their res/ is not given to aapt, and their R class is written
//    from their R.txt with the values aapt gave the same names (the old support libraries,
//    com.android.support.*, whose res/ clash with androidx.core's in aapt v1).
// 4. optional 6th argument: comma-separated extra packages that get a copy of the app's R
//    (aapt --extra-packages), for modules of the app that import their own R.
// Env: AAPT (default "aapt"), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk),
//      AAPT1_FIXUPS=false to see aapt v1 fail on the raw AAR resources.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
  /**
   * Matches the first package="..." attribute in a manifest's text, with optional spaces around
   * the equals sign, and captures the package name in group 1.
   */
  static final Pattern PKG = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

  public static void main(String[] a) throws Exception {
    Path target = Paths.get(a[0]).toAbsolutePath(), manifest = Paths.get(a[1]).toAbsolutePath();
    Path res = Paths.get(a[2]).toAbsolutePath(), assets = Paths.get(a[3]).toAbsolutePath();
    // The names are split on commas or whitespace, and blank pieces are skipped, such as the empty
    // first piece of ",a,b". The names are compared with aarName, which is the file name without
    // .aar.
    Set<String> classesOnly = new TreeSet<>();
    if (a.length > 4)
      for (String n : a[4].split("[,\\s]+")) if (!n.isBlank()) classesOnly.add(n.trim());
    String aapt = env("AAPT", "aapt");
    Path framework = Paths.get(env("ANDROID_FRAMEWORK_RES",
        "/usr/share/android-framework-res/framework-res.apk"));
    // Checked before any AAR is unpacked, so a missing framework fails at once instead of after
    // the unpacking work.
    if (!Files.isRegularFile(framework))
      die(framework + " missing: apt-get install aapt android-framework-res");

    // Only the main AAR directories are kept for aapt. The test AARs give only classes, and their
    // res/ never reaches aapt. Both sets unpack into target/aars/NAME, so an AAR present in both
    // folders is unpacked twice.
    List<Path> main = unpackAll(target.resolve("aar"), target, target.resolve("classes"),
        classesOnly);
    unpackAll(target.resolve("aar-test"), target, target.resolve("test-classes"), classesOnly);

    // aapt v1 takes the FIRST -S that defines a resource: app first, then libraries so that
    // a library comes before the libraries it depends on. An AAR's R.txt holds its own and
    // all its dependencies' symbols, so sorting by R.txt size (desc) is a topological order.
    main.sort(Comparator.comparingLong((Path d) -> size(d.resolve("R.txt"))).reversed()
        .thenComparing(Path::toString));
    String appPkg = pkg(manifest);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", framework.toString()));
    // The whole trimmed list is passed as a single argument, so aapt receives the commas as given.
    if (a.length > 5 && !a[5].isBlank()) { cmd.add("--extra-packages"); cmd.add(a[5].trim()); }
    // Must stay the first -S so the app's own resources win over every library.
    if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
    TreeMap<String, List<Path>> libraryRTxt = new TreeMap<>();
    Path mergedAssets = target.resolve("merged-assets");
    // Rebuilt on every run so that assets from a removed dependency do not survive. copyTree never
    // overwrites, so the first copy of a path wins.
    deleteTree(mergedAssets);
    copyTree(assets, mergedAssets);
    for (Path d : main) {
      Path r = d.resolve("res");
      // Classes-only AARs and AARs with an empty res/ add no -S. A classes-only AAR still adds its
      // R.txt below.
      if (Files.isDirectory(r) && !classesOnly.contains(d.getFileName().toString()))
        try (Stream<Path> s = Files.list(r)) {
          if (s.findAny().isPresent()) { cmd.add("-S"); cmd.add(r.toString()); }
        }
      // Keyed by package, so two AARs that declare the same package share one R class. The TreeMap
      // writes the packages in sorted order.
      if (size(d.resolve("R.txt")) > 0)
        libraryRTxt.computeIfAbsent(pkg(d.resolve("AndroidManifest.xml")), k -> new ArrayList<>())
            .add(d.resolve("R.txt"));
      copyTree(d.resolve("assets"), mergedAssets);  // app assets win (copied first)
    }
    // aapt already writes the app's R into gen through -J. A library entry with the same package
    // would overwrite that file.
    libraryRTxt.remove(appPkg);
    if (Files.isDirectory(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
    Path gen = target.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    // --output-text-symbols writes target/R.txt, which writeLibraryRClasses reads after aapt
    // exits.
    cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString(),
        "-F", target.resolve("app.ap_").toString()));
    System.out.println("[android-res] " + String.join(" ", cmd));
    Process p;
    try {
      // inheritIO sends aapt's messages straight to the Maven console.
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      die("cannot run '" + aapt + "' (apt-get install aapt android-framework-res): " + e);
      // Never reached because die exits. It is needed so the compiler sees p as definitely
      // assigned.
      return;
    }
    int rc = p.waitFor();
    // A failed aapt ends the run before any library R class is written.
    if (rc != 0) die("aapt failed with exit code " + rc);
    writeLibraryRClasses(target.resolve("R.txt"), libraryRTxt, gen);
  }

  /**
   * One R class per library package, like aapt's --extra-packages, but holding only the
   * symbols of that library's R.txt (its own and its dependencies'), with the values aapt gave
   * the app (target/R.txt). --extra-packages would copy every symbol of the app into every
   * package: ~2 MB of source per library, 50+ MB for javac and kotlinc to read.
   */
  static void writeLibraryRClasses(Path appRTxt, Map<String, List<Path>> libs, Path gen)
      throws IOException {
    // A line is split into at most 4 fields, so a styleable array keeps its spaces in the value.
    // For example, "int[] styleable Foo { 0x7f040001, 0x7f040002 }" maps "int[] styleable Foo" to
    // "{ 0x7f040001, 0x7f040002 }".
    Map<String, String> values = new HashMap<>();  // "int id title" -> "0x7f0a03f3"
    for (String line : Files.readAllLines(appRTxt)) {
      String[] f = line.split(" ", 4);
      // Lines with fewer than four fields are ignored.
      if (f.length == 4) values.put(f[0] + " " + f[1] + " " + f[2], f[3]);
    }
    for (Map.Entry<String, List<Path>> lib : libs.entrySet()) {
      // The inner map is keyed by symbol name, so a name listed in several R.txt files of one
      // package becomes one declaration. The names come out sorted.
      TreeMap<String, TreeMap<String, String>> byType = new TreeMap<>();  // type -> decl -> ""
      for (Path rTxt : lib.getValue())
        for (String line : Files.readAllLines(rTxt)) {
          String[] f = line.split(" ", 4);
          if (f.length < 3) continue;
          String key = f[0] + " " + f[1] + " " + f[2];
          String v = values.get(key);
          if (v == null) continue;  // a symbol of an older dependency version: gone, as in AGP
          // The library's own values are ignored and only the app's values are used. That gives
          // "int title = 0x7f0a03f3" or "int[] Foo = { 0x7f040001, 0x7f040002 }", which is a valid
          // Java array initializer.
          byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], f[0] + " " + f[2]
              + " = " + v.trim());
        }
      StringBuilder b = new StringBuilder("/* Generated by tools/AndroidRes.java from the R.txt"
          + " of the AAR(s) of this package. */\npackage " + lib.getKey()
          + ";\n\npublic final class R {\n");
      for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
        b.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String decl : t.getValue().values())
          b.append("    public static final ").append(decl).append(";\n");
        b.append("  }\n");
      }
      // The package is mapped to a path, for example androidx.core becomes
      // gen/androidx/core/R.java.
      Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, b.append("}\n"));
    }
  }

  /** Unpacks each *.aar under src into target/aars/NAME and its jars into classesDir. */
  static List<Path> unpackAll(Path src, Path target, Path classesDir, Set<String> classesOnly)
      throws IOException {
    List<Path> dirs = new ArrayList<>();
    if (!Files.isDirectory(src)) return dirs;
    List<Path> aars;
    try (Stream<Path> s = Files.list(src)) {  // classes-only AARs last
      // false sorts before true, so AARs that give only classes come after all the others. Within
      // each group the order is by path.
      aars = s.filter(f -> f.toString().endsWith(".aar"))
          .sorted(Comparator.comparing((Path f) -> classesOnly.contains(aarName(f)))
              .thenComparing(Comparator.naturalOrder()))
          .collect(Collectors.toList());
    }
    Files.createDirectories(classesDir);
    for (Path aar : aars) {
      String name = aarName(aar);
      // Jars of a classes-only AAR never replace an existing class, so any class already unpacked
      // is kept.
      boolean replace = !classesOnly.contains(name);
      Path d = target.resolve("aars").resolve(name);
      // The directory is emptied first so that files from an older copy of the same AAR do not
      // remain.
      deleteTree(d);
      unzip(Files.newInputStream(aar), d);
      List<Path> jars = new ArrayList<>();
      if (Files.isRegularFile(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
      if (Files.isDirectory(d.resolve("libs")))
        try (Stream<Path> s = Files.list(d.resolve("libs"))) {
          s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      for (Path j : jars) unzip(Files.newInputStream(j), classesDir, replace);
      // Only the unpacked res/ copy under target/aars is rewritten; the .aar file is left as it
      // is.
      if (FIXUPS) fixForAapt1(d.resolve("res"));
      dirs.add(d);
    }
    return dirs;
  }

  /**
   * Any value other than exactly "false", including unset, keeps the fix-ups on.
   */
  static final boolean FIXUPS = !"false".equals(System.getenv("AAPT1_FIXUPS"));
  /**
   * The first alternative matches a format placed before name="android: and keeps groups 1 and 2.
   * The second matches a format placed after the name and keeps group 3. For example, <attr
   * format="color" name="android:textColor"/> becomes <attr  name="android:textColor"/>.
   */
  static final Pattern ANDROID_ATTR_WITH_FORMAT =
      Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*\\bname=\"android:)|"
          + "(<attr\\b[^>]*\\bname=\"android:[^\"]*\"[^>]*?)\\s+format=\"[^\"]*\"");
  /**
   * The \s after "id" keeps <item> and <ids> from matching. Groups 1 and 2 hold the attributes of
   * the self-closing form and of the empty open/close form.
   */
  static final Pattern ID_TAG = Pattern.compile("<id(\\s[^>]*?)\\s*/>|<id(\\s[^>]*?)>\\s*</id>");
  /**
   * Only names made of ASCII letters, digits and underscores are collected.
   */
  static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");

  /**
   * Two rewrites of a library's (copied) res/ so that aapt v1 accepts what aapt2 accepts:
   * (a) <attr name="android:x" format="..."/> inside a declare-styleable: aapt v1 takes the
   *     format as a redefinition ("Attribute android:x has already been defined");
   *     the format is dropped (constraintlayout 2.x).
   * (b) forward references @id/x to an id that is only created later by @+id/x: aapt v1
   *     fails ("No resource found that matches the given name"); every @+id of the library
   *     is declared up front in res/values/aapt1_ids.xml (material 1.3+ timepicker layouts).
   * (c) the short form <id name="x"/> (lifecycle 2.3+, savedstate 1.1+): aapt v1 says
   *     "Found tag id where item is expected"; it becomes <item type="id" name="x"/>.
   */
  static void fixForAapt1(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    TreeSet<String> ids = new TreeSet<>();
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) {
      xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : xmls) {
      String t = Files.readString(f);
      // Files in values, values-v21, values-night and the like get rewrites (a) and (c). All other
      // folders, such as layout, are only scanned for @+id, so an @+id inside a values file is not
      // collected.
      if (f.getParent().getFileName().toString().startsWith("values")) {
        String u = t;
        // Repeats until a pass changes nothing, so a tag that still has a format after one pass is
        // rewritten again. The loop ends because every replacement shortens the text.
        for (String prev = null; !u.equals(prev); ) {
          prev = u;
          u = ANDROID_ATTR_WITH_FORMAT.matcher(u).replaceAll(
              m -> Matcher.quoteReplacement(m.group(1) != null ? m.group(1) + " " + m.group(2)
                  : m.group(3)));
        }
        // For example, <id name="x"/> and <id name="x"></id> both become <item type="id"
        // name="x"/>.
        u = ID_TAG.matcher(u).replaceAll(m -> Matcher.quoteReplacement(
            "<item type=\"id\"" + (m.group(1) != null ? m.group(1) : m.group(2)) + "/>"));
        // Files are written only when changed, which leaves untouched files as they were.
        if (!u.equals(t)) Files.writeString(f, u);
      } else {
        Matcher m = NEW_ID.matcher(t);
        while (m.find()) ids.add(m.group(1));
      }
    }
    // One item is written per distinct id, in sorted order. The values directory is created if the
    // library has none, and any existing aapt1_ids.xml is replaced.
    if (!ids.isEmpty()) {
      StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String id : ids) b.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
      Files.createDirectories(res.resolve("values"));
      Files.writeString(res.resolve("values/aapt1_ids.xml"), b.append("</resources>\n"));
    }
  }

  static String aarName(Path aar) {
    // Only a trailing ".aar" is removed, so "a.b.aar" gives "a.b".
    return aar.getFileName().toString().replaceFirst("\\.aar$", "");
  }

  static void unzip(InputStream in, Path dest) throws IOException {
    // Always overwrites, which suits a freshly emptied directory.
    unzip(in, dest, true);
  }

  static void unzip(InputStream in, Path dest, boolean replace) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        // Signature files and manifests under META-INF are dropped. META-INF/services files are
        // kept so that service registrations reach the class path.
        if (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
        // Matches at any depth, so every module-info.class is skipped.
        if (n.endsWith("module-info.class")) continue;
        Path out = dest.resolve(n).normalize();
        // An entry whose name resolves outside dest, for example "../x", stops the whole unpack
        // with an IOException.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + n);
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        // When replace is false an existing file is kept. The entry's bytes are then skipped by
        // the next getNextEntry.
        if (replace) Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        else if (!Files.exists(out)) Files.copy(z, out);
      }
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : (Iterable<Path>) s::iterator) {
        // The relative path is turned into a string first, so it resolves against the
        // destination's file system.
        Path t = to.resolve(from.relativize(f).toString());
        // Files.walk lists a directory before its contents, so parent folders exist before their
        // files are copied.
        if (Files.isDirectory(f)) Files.createDirectories(t);
        else if (!Files.exists(t)) Files.copy(f, t);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts a/b/c before a/b before a, so each directory is empty when it is
      // deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
        Files.delete(f);
    }
  }

  static String pkg(Path manifest) throws IOException {
    Matcher m = PKG.matcher(Files.readString(manifest));
    // die exits, so group(1) is read only after a successful find.
    if (!m.find()) die("no package= in " + manifest);
    return m.group(1);
  }

  static long size(Path p) {
    // A missing or unreadable file counts as 0 bytes. It then sorts last and its R.txt is not
    // used.
    try { return Files.size(p); } catch (IOException e) { return 0; }
  }

  static String env(String k, String def) {
    String v = System.getenv(k);
    // An empty variable counts as unset.
    return v == null || v.isEmpty() ? def : v;
  }

  static void die(String msg) {
    System.err.println("[android-res] ERROR: " + msg);
    // Exit status 1 makes the Maven exec step, and with it the build, fail.
    System.exit(1);
  }
}
