/*
 * Unpacks each .aar found under the folder, in sorted path order: res files and the manifest go
 * into the .aar's own directory, where Aapt looks for them, and every jar of classes inside is
 * expanded into one shared classes folder. Nested jars are read fully into memory and expanded
 * from there. A missing folder makes the step return without output.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step: unpacks every AAR under a folder. Its res/ and AndroidManifest.xml go beside the .aar (for aapt);
 * the classes of its classes.jar (and libs/*.jar) go into one class folder.
 * Usage: java UnpackAars.java <aar-folder> <classes-folder>
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]), classes = Paths.get(args[1]);
        if (!Files.isDirectory(root)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.walk(root)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            Path dir = aar.getParent();
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.startsWith("res/") || name.equals("AndroidManifest.xml")) {
                        copy(zip, inside(dir, name));
                    } else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        // readAllBytes on the outer stream reads only the current entry, giving
                        // the nested jar as an archive of its own.
                        unjar(new ZipInputStream(new ByteArrayInputStream(zip.readAllBytes())), classes);
                    }
                }
            }
        }
        System.out.println("UnpackAars: " + aars.size() + " AARs from " + root);
    }

    static void unjar(ZipInputStream jar, Path to) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // With all jars in one folder, a later same-named class overwrites an earlier one, and
            // the sorted AAR order decides which wins.
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.equals("module-info.class")) continue;
            copy(jar, inside(to, name));
        }
    }

    private static Path inside(Path base, String name) throws IOException {
        Path b = base.toAbsolutePath().normalize(), p = b.resolve(name).normalize();
        // Entry names that normalize to a path outside base, such as ones climbing with .., raise
        // an IOException instead of being written.
        if (!p.startsWith(b)) throw new IOException("Entry outside target folder: " + name);
        return p;
    }

    static void copy(InputStream in, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // Reads the rest of the current entry and overwrites any file already at that path.
        Files.write(file, in.readAllBytes());
    }
}
