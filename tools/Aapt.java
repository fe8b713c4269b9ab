/*
 * Assembles one aapt package command line and runs it: the app's manifest and res directory come
 * first, then every library res directory found under the AAR folder, ordered by rank, then the
 * assets directory if present. Package names read from each library manifest join the extra
 * package names given on the command line, so aapt writes an R class for each. A non-zero aapt
 * exit ends the run with an exception.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step: runs Debian's aapt (v1) over the app's resources and those of every unpacked AAR, writing the R classes
 * of the app, of each AAR package and of the given extra project packages, and the resource apk.
 * Usage: java Aapt.java <manifest> <res> <assets> <aar-folder> <R-out> <apk-out> [extra.package ...]
 */
public class Aapt {
    /** Support libraries that others depend on come after them: the first -S wins. */
    static final List<String> SUPPORT_ORDER = List.of("design", "appcompat-v7", "recyclerview-v7", "cardview-v7",
            "transition", "coordinatorlayout", "support-media-compat", "support-compat");

    public static void main(String[] args) throws Exception {
        Path manifest = Paths.get(args[0]), res = Paths.get(args[1]), assets = Paths.get(args[2]);
        Path aars = Paths.get(args[3]), rOut = Paths.get(args[4]), apk = Paths.get(args[5]);
        List<Path> libRes;
        try (Stream<Path> s = Files.walk(aars)) {
            // Only a directory named res that has an AndroidManifest.xml beside it counts as a
            // library, which is the layout UnpackAars leaves next to each .aar.
            libRes = s.filter(p -> p.getFileName().toString().equals("res") && Files.isDirectory(p)
                    && Files.exists(p.resolveSibling("AndroidManifest.xml"))).collect(Collectors.toList());
        }
        // Non-support libraries rank 0 and come first; ties fall back to path text so the order is
        // the same on every run.
        libRes.sort(Comparator.comparingInt(Aapt::rank).thenComparing(Path::toString));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", res.toString()));
        // Extra package names from the command line come first; the set drops a repeat when a
        // library declares the same package.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(args).subList(6, args.length));
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path r : libRes) {
            cmd.add("-S");
            cmd.add(r.toString());
            Matcher m = pkg.matcher(Files.readString(r.resolveSibling("AndroidManifest.xml")));
            // A manifest with no package attribute still adds its res directory but gets no R
            // class.
            if (m.find()) packages.add(m.group(1));
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rOut.toString(), "-F", apk.toString()));
        Files.createDirectories(rOut);
        Files.createDirectories(apk.getParent());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    static int rank(Path res) {
        String path = res.toString().replace('\\', '/');
        if (!path.contains("/com/android/support/")) return 0;
        for (int i = 0; i < SUPPORT_ORDER.size(); i++) {
            // Example: a path containing /com/android/support/appcompat-v7/ matches index 1 and
            // ranks 2; a support library not in the list ranks 9, after all listed ones.
            if (path.contains("/" + SUPPORT_ORDER.get(i) + "/")) return 1 + i;
        }
        return 1 + SUPPORT_ORDER.size();
    }
}
