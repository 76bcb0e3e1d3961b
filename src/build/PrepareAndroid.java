/*
 * Lists the .aar files under target/aar in sorted order and unpacks each one's jars into
 * target/classes and its res files into target/aar-res/<name>/res, patching values XML on the way.
 * It also collects the package of each library that declares resources. One aapt command is built
 * up across that loop, with one -S per library folder, and it runs once at the end against the
 * framework APK given as the first argument. A non-zero exit fails the step.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) after the AARs are copied to target/aar: puts each
 * AAR's classes on the class path (target/classes), gathers their resources and runs Debian's aapt
 * over the app's manifest and res, which writes R.java for the app and each library and the
 * resource package that Robolectric loads (target/resources.ap_).
 *
 * Usage: java src/build/PrepareAndroid.java path/to/framework-res.apk
 */
public class PrepareAndroid {
    /**
     * Captures the first package attribute value in a manifest's text, e.g. package="a.b" gives
     * a.b; these name the extra R classes aapt writes for libraries.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target");
        Path classes = target.resolve("classes");
        Path libRes = target.resolve("aar-res");
        Files.createDirectories(classes);
        // -f overwrites outputs, -m makes package folders under the -J directory, and
        // --auto-add-overlay lets library res folders add new resources, not only override
        // existing ones.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> listing = Files.list(target.resolve("aar"))) {
            // Sorted so the library order, and with it the -S order and which jar wins a clashing
            // class name, is the same on every run.
            aars = listing.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : zip.stream().toList()) {
                    String entryName = entry.getName();
                    if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                        // Jars are unpacked in turn, each replacing earlier files of the same
                        // name.
                        unpackJar(zip.getInputStream(entry), classes);
                    } else if (entryName.startsWith("res/") && !entry.isDirectory()) {
                        Path out = libRes.resolve(name).resolve(entryName);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(entry).readAllBytes();
                        if (entryName.startsWith("res/values")) {
                            bytes = forAapt(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, bytes);
                    }
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // Only a library with a manifest and an R.txt of non-zero size adds its package to
                // --extra-packages.
                if (rTxt != null && rTxt.getSize() != 0 && manifest != null) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
            if (Files.isDirectory(libRes.resolve(name).resolve("res"))) {
                command.add("-S");
                command.add(libRes.resolve(name).resolve("res").toString());
            }
        }
        Path gen = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        // args[0] is the framework APK to link against; R.java goes to target/generated-sources/r
        // and the resource package to target/resources.ap_.
        command.addAll(List.of("-I", args[0], "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // Packages are colon-joined, e.g. a.b and c.d give a.b:c.d.
            command.add(String.join(":", packages));
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    /** Debian's aapt 1 rejects {@code <id name=.../>} and the API 31 attribute android:lStar. */
    private static String forAapt(String xml) {
        StringBuilder out = new StringBuilder();
        // Works line by line: a line containing android:lStar is dropped whole, and <id name="x"/>
        // becomes <item type="id" name="x"/>; the -1 limit keeps trailing empty pieces so blank
        // lines survive.
        for (String line : xml.split("\n", -1)) {
            if (!line.contains("android:lStar")) {
                out.append(line.replaceAll("<id name=", "<item type=\"id\" name=")).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Reads a jar nested in the AAR as a stream and writes each file entry under classes at its
     * entry path, replacing what is there. META-INF entries are skipped so jar manifests and
     * signature files do not land in the class folder.
     */
    private static void unpackJar(InputStream jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
