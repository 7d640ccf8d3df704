/*
 * Builds the resource package for Robolectric in two aapt runs over a fresh copy of src/main/res
 * under target/aapt/res. The first run only writes an R.java into aapt/probe. Its names, joined
 * with the ids parsed from the app's own R.java, become values/public.xml in the copy. The second
 * run writes wzt.ap_ and another R.java into aapt/r, and main compares that R.java with the app's,
 * exiting with status 1 on any difference. The copy must come first, so a public.xml left by an
 * earlier run cannot pin the probe's ids.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Packages src/main/AndroidManifest.xml, src/main/res and src/main/assets with Debian's aapt into
 * target/wzt.ap_, which Robolectric loads. R.java of the app stays as written: every resource that
 * exists is pinned to its id there (res/values/public.xml, written into a copy of res), and the
 * build fails when aapt's own R gives a name another value.
 * Run as: java build/Aapt.java target
 */
public class Aapt {
    /**
     * Passed with -I, so names from the platform resources resolve while packaging.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Path R_JAVA = Paths.get("src/main/java/com/obnovan/wzt/R.java");
    static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
    /**
     * Needs a space right after "int", so int[] fields never match; a value is either 0x-prefixed
     * hex or decimal.
     */
    static final Pattern FIELD = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");

    public static void main(String[] args) throws Exception {
        // args[0] is the target directory, e.g. target gives target/aapt/res, target/aapt/probe,
        // target/aapt/r and target/wzt.ap_.
        Path target = Paths.get(args[0]);
        Path res = target.resolve("aapt/res");
        copy(Paths.get("src/main/res"), res);
        // Makes sure values exists even when src/main/res has none, so writing public.xml below
        // cannot fail on a missing directory.
        Files.createDirectories(res.resolve("values"));

        Map<String, Map<String, Long>> given = ids(new String(Files.readAllBytes(R_JAVA), StandardCharsets.UTF_8));
        Path probe = target.resolve("aapt/probe");
        // A null apk leaves out -F, so this run only generates R.java.
        aapt(res, probe, null);
        Map<String, Map<String, Long>> made = ids(readR(probe));

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Walks aapt's names, not the app's, so a name that R.java keeps but the resources no
        // longer define stays out of public.xml.
        for (Map.Entry<String, Map<String, Long>> type : made.entrySet()) {
            Map<String, Long> known = given.get(type.getKey());
            if (known == null) continue;
            for (String name : type.getValue().keySet()) {
                Long id = known.get(name);
                if (id == null) continue;
                if (type.getKey().equals("id")) pub.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
                // Example: a layout given as 2130903040 in R.java is written by Long.toHexString
                // as id="0x7f030000".
                pub.append("    <public type=\"").append(type.getKey()).append("\" name=\"").append(name)
                        .append("\" id=\"0x").append(Long.toHexString(id)).append("\"/>\n");
            }
        }
        pub.append("</resources>\n");
        Files.write(res.resolve("values/public.xml"), pub.toString().getBytes(StandardCharsets.UTF_8));

        Path out = target.resolve("aapt/r");
        aapt(res, out, target.resolve("wzt.ap_"));
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> type : ids(readR(out)).entrySet()) {
            Map<String, Long> known = given.get(type.getKey());
            if (known == null) continue;
            for (Map.Entry<String, Long> e : type.getValue().entrySet()) {
                Long id = known.get(e.getKey());
                // Only names present in both files count; a name that aapt makes and R.java lacks
                // is not reported.
                if (id != null && !id.equals(e.getValue())) wrong.add(type.getKey() + "." + e.getKey());
            }
        }
        if (!wrong.isEmpty()) {
            System.err.println("aapt gave other ids than R.java to: " + wrong);
            System.exit(1);
        }
    }

    static void aapt(Path res, Path rDir, Path apk) throws IOException, InterruptedException {
        Files.createDirectories(rDir);
        // -f overwrites earlier output, and -m writes R.java under its package directories inside
        // the -J directory.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "-M", "src/main/AndroidManifest.xml",
                "-S", res.toString(), "-I", FRAMEWORK, "-J", rDir.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(Arrays.asList("-A", "src/main/assets"));
        if (apk != null) cmd.addAll(Arrays.asList("-F", apk.toString()));
        // inheritIO sends aapt's messages to this process's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("aapt failed: " + cmd);
            System.exit(1);
        }
    }

    static String readR(Path dir) throws IOException {
        // Because of -m, R.java lands under the app's package path inside the given directory.
        return new String(Files.readAllBytes(dir.resolve("com/obnovan/wzt/R.java")), StandardCharsets.UTF_8);
    }

    /** type → name → id, from the text of an R.java (decimal or hex values). */
    static Map<String, Map<String, Long>> ids(String r) {
        // TreeMap keeps types and names sorted, so public.xml comes out in the same order on every
        // run.
        Map<String, Map<String, Long>> all = new TreeMap<>();
        Map<String, Long> type = null;
        for (String line : r.split("\n")) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                // The styleable class holds attribute indices, not resource ids, so type becomes
                // null and its fields are dropped until the next class line.
                type = c.group(1).equals("styleable") ? null : new TreeMap<>();
                if (type != null) all.put(c.group(1), type);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            // Lines before the first class line are ignored too; Long.decode reads both forms,
            // e.g. "0x7f050000" and "2131034112" give the same Long.
            if (type != null && f.find()) type.put(f.group(1), Long.decode(f.group(2)));
        }
        return all;
    }

    static void copy(Path from, Path to) throws IOException {
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                // Reverse path order removes each child before its parent directory, because a
                // child path sorts after its parent.
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(to);
        // A missing source leaves the destination present but empty.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path q = to.resolve(from.relativize(p).toString());
                // Files.walk yields a directory before its contents, so each file's parent exists
                // by the time it is copied.
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q);
            }
        }
    }
}
