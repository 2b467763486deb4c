/*
 * Prepares Android resources and libraries for a plain Java build in two cached stages. main first
 * compares the AAR lists with the key saved in aars.key; when they differ, it clears the class and
 * AAR folders and unpacks every AAR again. It then builds a fingerprint of the app's resources,
 * assets, manifest and build-tools; when that matches res.key and the generated sources exist, it
 * only rewrites the test config. Otherwise it merges the manifests, gathers assets, runs aapt and
 * writes one R class per package from the symbols aapt printed. Every helper shares the static
 * paths set at the start of main.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build, run by exec-maven-plugin at generate-sources:
 * unpacks the AARs that maven-dependency-plugin listed (classes.jar and libs/*.jar into the class
 * folders, res/ rewritten where Debian's aapt 10 can't read it), merges the libraries' manifest
 * entries into the app's manifest, runs aapt once for the app and every library, and writes R for
 * the app, for pelvovio.norralix.com.emptypage and for each library package, plus Robolectric's
 * test_config.properties.
 * Usage: java build-tools/AndroidPrep.java <basedir> <target dir>
 */
public class AndroidPrep {
    /**
     * Package whose R.java aapt generates, also substituted for ${applicationId} and written to
     * the test config.
     */
    static final String APP_PACKAGE = "com.norralix.brand2019";
    /**
     * Packages that receive a copy of the app's R class with only the package line changed.
     */
    static final String[] EXTRA_PACKAGES = {"pelvovio.norralix.com.emptypage"};
    /**
     * Platform resource package handed to aapt with -I so that android: references resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Namespace used to read and set android:name when matching and qualifying manifest entries.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Attributes in this namespace, and its xmlns declaration, are stripped from merged library
     * entries.
     */
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    /**
     * Assigned once at the top of main from the arguments; every helper resolves its paths from
     * these, so none may run before main sets them.
     */
    static Path base, target, work, aarDir;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        work = target.resolve("android");
        aarDir = work.resolve("aar");
        // Each list holds the AAR paths of one scope. An AAR in the test list but not in the main
        // list counts as test-only. A missing list file gives an empty list.
        List<Path> mainAars = readList(work.resolve("aars-main.txt"));
        List<Path> allAars = readList(work.resolve("aars-test.txt"));
        // Cache key built from both lists, so any added, removed or reordered AAR changes it and
        // forces a full re-unpack.
        String key = String.join("\n", mainAars.toString(), allAars.toString());
        Path keyFile = work.resolve("aars.key");
        if (!Files.exists(keyFile) || !Files.readString(keyFile).equals(key)) {
            // Clears earlier extracted code and resources so that classes of a removed AAR do not
            // linger; compiled output in classes and test-classes is deleted too.
            for (String d : new String[]{"classes", "test-classes", "android/aar", "android/assets"}) deleteTree(target.resolve(d));
            for (Path aar : allAars) unpack(aar, !mainAars.contains(aar));
            // Written only after every AAR has been unpacked, so a failure part way leaves the old
            // key and the next run starts over.
            Files.writeString(keyFile, key);
        }
        // Includes the AAR key, so a new unpack also forces new resources; build-tools is part of
        // it, so editing this program rebuilds R.
        String fingerprint = key + fingerprint(base.resolve("src/main/res")) + fingerprint(base.resolve("src/main/assets"))
                + fingerprint(base.resolve("src/main/AndroidManifest.xml")) + fingerprint(base.resolve("build-tools"));
        Path fpFile = work.resolve("res.key");
        Path gen = target.resolve("generated-sources/r");
        // Skips aapt only when the fingerprint matches and the generated sources still exist. The
        // test config is written anyway because test-classes may have been cleared above.
        if (Files.exists(fpFile) && Files.readString(fpFile).equals(fingerprint) && Files.exists(gen)) {
            writeTestConfig();
            return;
        }
        // Starts from an empty folder so that R classes of packages no longer present do not
        // survive.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path manifest = mergeManifest();
        Path assets = work.resolve("assets");
        deleteTree(assets);
        // Library assets are copied in sorted folder order and the app's last. Since copies
        // replace existing files, the app wins any name clash, and otherwise the later library
        // does.
        for (Path lib : libraries()) copyTree(lib.resolve("assets"), assets);
        copyTree(base.resolve("src/main/assets"), assets);
        // -m puts R.java under package folders in gen. -F writes the packaged resources used by
        // the test config. --output-text-symbols writes the R.txt in work that is read back below.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29", "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", work.resolve("resources.ap_").toString(), "--output-text-symbols", work.toString()));
        // Optional flags are added only for folders that exist.
        if (Files.exists(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (Files.exists(base.resolve("src/main/res"))) { cmd.add("-S"); cmd.add(base.resolve("src/main/res").toString()); }
        // The app's res is passed before all library res folders, and the libraries follow in
        // sorted order.
        List<Path> libs = libraries();
        for (Path lib : libs) {
            if (Files.exists(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed aapt leaves res.key unchanged and gen already emptied, so the next run repeats
        // this stage.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String[]> symbols = readSymbols(work.resolve("R.txt"));
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        String appSource = Files.readString(appR);
        // Each copy comes from the app's generated source; replaceFirst changes only the first
        // package declaration.
        for (String pkg : EXTRA_PACKAGES) {
            write(gen.resolve(pkg.replace('.', '/')).resolve("R.java"),
                    appSource.replaceFirst("package " + Pattern.quote(APP_PACKAGE) + ";", "package " + pkg + ";"));
        }
        // Tracks packages already written. The app's R already exists from aapt, and when two
        // libraries share a package only the first one's R is written.
        Set<String> done = new HashSet<>();
        done.add(APP_PACKAGE);
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt");
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            // A library without a package, or whose R.txt is missing or empty, gets no R class.
            if (pkg == null || !Files.exists(rtxt) || Files.size(rtxt) == 0 || !done.add(pkg)) continue;
            write(gen.resolve(pkg.replace('.', '/')).resolve("R.java"), libraryR(pkg, rtxt, symbols));
        }
        writeTestConfig();
        // Saved last, so the fast path at the top is taken only after a complete run.
        Files.writeString(fpFile, fingerprint);
    }

    /**
     * Points Robolectric at the merged manifest, the aapt resource package and the app package,
     * one key=value line each.
     */
    static void writeTestConfig() throws IOException {
        String text = "android_merged_manifest=" + work.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n";
        write(target.resolve("test-classes/com/android/tools/test_config.properties"), text);
    }

    /**
     * Splits on the platform path separator: on Unix, "/a/x.aar:/b/y.aar" gives two paths. Blank
     * pieces are dropped.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        for (String s : Files.readString(file).trim().split(Pattern.quote(File.pathSeparator))) {
            if (!s.isBlank()) list.add(Paths.get(s.trim()));
        }
        return list;
    }

    /**
     * One folder per unpacked library. Sorting fixes the order, since directory listing order is
     * unspecified, so merges, asset copies and -S flags repeat the same way. An absent aar folder
     * gives an empty list.
     */
    static List<Path> libraries() throws IOException {
        List<Path> libs = new ArrayList<>();
        if (!Files.exists(aarDir)) return libs;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir)) { ds.forEach(libs::add); }
        Collections.sort(libs);
        return libs;
    }

    /** Unpacks one AAR: code into a class folder, res/, manifest, R.txt and assets into work. */
    static void unpack(Path aar, boolean testOnly) throws IOException {
        // The folder name is the file name without .aar, e.g. lib-1.0.aar unpacks to aar/lib-1.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path classes = target.resolve(testOnly ? "test-classes" : "classes");
        Path lib = aarDir.resolve(name);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Code from every AAR goes to a class folder. Resources, manifest, R.txt and
                // assets come only from main AARs, so test-only AARs add nothing to aapt or to the
                // manifest.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzip(in, classes); }
                } else if (!testOnly && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
                    copy(zip.getInputStream(e), lib.resolve(n));
                } else if (!testOnly && n.startsWith("assets/")) {
                    copy(zip.getInputStream(e), lib.resolve(n));
                }
            }
        }
        // Runs after all entries are extracted, so the whole res tree is seen.
        if (Files.exists(lib.resolve("res"))) rewriteRes(lib.resolve("res"));
    }

    /**
     * The caller owns and closes the stream. Files from several jars land in one tree, and a later
     * entry with the same path replaces an earlier one.
     */
    static void unzip(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Signature and manifest files under META-INF, and module-info.class, are left out of
            // the class folder.
            if (e.isDirectory() || n.matches("META-INF/.*\\.(SF|RSA|DSA|MF)") || n.equals("module-info.class")) continue;
            Path out = dest.resolve(n);
            Files.createDirectories(out.getParent());
            // Files.copy reads only up to the end of the current entry.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** aapt2-only syntax in library resources, rewritten in the form aapt 10 reads. */
    static void rewriteRes(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                // The resource folder name, such as values-de or layout, selects the kind of
                // rewrite.
                String dir = f.getParent().getFileName().toString();
                String s = Files.readString(f), t = s;
                if (dir.startsWith("values")) {
                    // E.g. <id name="a"/> becomes <item type="id" name="a"/>; the next line
                    // handles the open-and-close form.
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // Drops format from declarations of android: attributes, in either attribute
                    // order.
                    t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    // Percentages become fractions: <dimen name="w">50%</dimen> becomes <item
                    // type="dimen" format="fraction" name="w">50%</item>. A number without % is
                    // left as a dimen.
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%p?)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    // Removes whole blocks of these elements; (?s) lets a block span lines, and \1
                    // ends the match at the same tag.
                    t = t.replaceAll("(?s)<(macro|overlayable|staging-public-group|public-group)\\b.*?</\\1>", "");
                } else {
                    // Outside values folders, every @id/ reference becomes @+id/, so a reference
                    // also declares the id.
                    t = t.replace("\"@id/", "\"@+id/");
                }
                // Only changed files are written back.
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    /** The app's manifest with the libraries' permissions and application entries added. */
    static Path mergeManifest() throws Exception {
        // Namespace awareness is required for the getAttributeNS lookups of android:name.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(base.resolve("src/main/AndroidManifest.xml").toFile());
        Element root = app.getDocumentElement();
        // Library entries are merged into the first application element.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        for (Path lib : libraries()) {
            Path m = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Document d = f.newDocumentBuilder().parse(m.toFile());
            for (Node n : children(d.getDocumentElement())) {
                // A permission is added once per android:name and placed before application.
                if (n.getNodeName().equals("uses-permission") && find(root, n) == null) {
                    root.insertBefore(clean(app.importNode(n, true)), application);
                } else if (n.getNodeName().equals("application")) {
                    for (Node c : children(n)) {
                        // Relative names such as .Foo get the library's package before the
                        // duplicate check, so they compare against entries that are already
                        // qualified.
                        qualify(c, d.getDocumentElement().getAttribute("package"));
                        Element same = find(application, c);
                        // A new entry is imported whole. For an entry already present, only direct
                        // children not yet there are added; deeper levels are not compared.
                        if (same == null) application.appendChild(clean(app.importNode(c, true)));
                        else for (Node cc : children(c)) if (find(same, cc) == null) same.appendChild(clean(app.importNode(cc, true)));
                    }
                }
            }
        }
        Path out = work.resolve("AndroidManifest.xml");
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(app), new StreamResult(w));
        // ${applicationId} is replaced as plain text everywhere in the serialized XML.
        write(out, w.toString().replace("${applicationId}", APP_PACKAGE));
        return out;
    }

    static List<Node> children(Node n) {
        List<Node> list = new ArrayList<>();
        // Keeps only element children; text and comment nodes are skipped.
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) list.add(c);
        return list;
    }

    static Element find(Node parent, Node like) {
        // getAttributeNS returns an empty string when the attribute is absent, so two unnamed
        // elements of the same tag match each other.
        String name = ((Element) like).getAttributeNS(ANDROID_NS, "name");
        for (Node c : children(parent)) {
            if (c.getNodeName().equals(like.getNodeName()) && ((Element) c).getAttributeNS(ANDROID_NS, "name").equals(name)) return (Element) c;
        }
        return null;
    }

    static Node clean(Node n) {
        if (n instanceof Element) {
            NamedNodeMap attrs = n.getAttributes();
            // Walks backwards because removals shrink the live attribute map. It also drops the
            // xmlns declaration whose value is the tools URI.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                if (TOOLS_NS.equals(a.getNamespaceURI()) || TOOLS_NS.equals(a.getValue())) ((Element) n).removeAttributeNode(a);
            }
            for (Node c : children(n)) clean(c);
        }
        return n;
    }

    private static void qualify(Node n, String pkg) {
        Element e = (Element) n;
        String name = e.getAttributeNS(ANDROID_NS, "name");
        // E.g. .MyService with package a.b becomes a.b.MyService; names without a leading dot stay
        // as they are.
        if (name.startsWith(".")) e.setAttributeNS(ANDROID_NS, "android:name", pkg + name);
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // A text match of the first package attribute; returns null for a missing file or no
        // match.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** type + " " + name → {java type, value}, from an R.txt. */
    static Map<String, String[]> readSymbols(Path rtxt) throws IOException {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // The line "int id foo 0x1" gives key "id foo" and {int, 0x1}. The limit of 4 keeps
            // the brace list of an int[] line in one piece. Lines without four parts are skipped.
            String[] p = line.trim().split(" ", 4);
            if (p.length == 4) map.put(p[1] + " " + p[2], new String[]{p[0], p[3]});
        }
        return map;
    }

    /** A library's R with the names of its own R.txt and the ids of the app's one. */
    static String libraryR(String pkg, Path rtxt, Map<String, String[]> app) throws IOException {
        // TreeMap sorts the nested classes by type name; entries inside each keep R.txt order.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (Map.Entry<String, String[]> e : readSymbols(rtxt).entrySet()) {
            String[] tn = e.getKey().split(" ");
            // A library name keeps the value aapt just assigned in the app's R.txt; when the name
            // is absent there, or its Java type differs, the library's own value is used.
            String[] v = app.getOrDefault(e.getKey(), e.getValue());
            if (!v[0].equals(e.getValue()[0])) v = e.getValue();
            // An int[] value such as { 0x1, 0x2 } becomes new int[] { 0x1, 0x2 }.
            String value = v[0].equals("int[]") ? "new int[] " + v[1] : v[1];
            types.computeIfAbsent(tn[0], k -> new StringBuilder())
                    .append("        public static final ").append(v[0]).append(' ').append(tn[1]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Written by build-tools/AndroidPrep.java from the library's R.txt. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        }
        return sb.append("}\n").toString();
    }

    /**
     * Appends path, modification time and size of each file in sorted order, so any touched, added
     * or removed file changes the string; contents are not read. A missing path gives an empty
     * string.
     */
    static String fingerprint(Path p) throws IOException {
        if (!Files.exists(p)) return "";
        StringBuilder sb = new StringBuilder();
        try (var files = Files.walk(p)) {
            files.filter(Files::isRegularFile).sorted().forEach(f -> {
                try { sb.append(f).append(Files.getLastModifiedTime(f)).append(Files.size(f)).append('\n'); }
                catch (IOException e) { throw new UncheckedIOException(e); }
            });
        }
        return sb.toString();
    }

    static void copy(InputStream in, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        // try (in) closes the stream even when the copy fails.
        try (in) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (var files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Keeps the relative layout under the destination and replaces existing files.
                copy(Files.newInputStream(f), to.resolve(from.relativize(f).toString()));
            }
        }
    }

    static void write(Path out, String text) throws IOException {
        Files.createDirectories(out.getParent());
        Files.writeString(out, text, StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var files = Files.walk(p)) {
            // Reverse order deletes children before their folders.
            for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
