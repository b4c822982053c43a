/*
 * Each AAR is read once, and each entry goes one of three ways: jar classes are unpacked for
 * compiling, res/ files are copied for aapt, and the manifest's package name is kept for R
 * generation. The single aapt command is assembled during that walk and run only after every AAR
 * has been read. Any tool that exits non-zero aborts main through run, so no key store or hosts
 * file is written after a failed aapt.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (JDK only, run as a source file): unpacks the classes of
 * every resolved AAR (main ones into classes/, test-only ones into test-libs/, which surefire adds) and their res/ into
 * aars/, compiles the app's resources with theirs through Debian's aapt (R.java for every package and
 * the resource apk Robolectric reads), and makes the key store and hosts file of the backend stand-in.
 * Arguments: project dir, build dir, framework-res.apk, key store password.
 */
public class AndroidBuild {
    /**
     * The four arguments are read by index without a count check, so a missing one throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        List<String> packages = new ArrayList<>();
        // The app's own res directory comes first among the -S options, so aapt prefers its
        // resources over same-named ones in libraries. --auto-add-overlay lets resources found
        // only in later directories be added.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        // LinkedHashSet keeps the listed order and drops repeats; an AAR named in both lists stays
        // in main and so unpacks into classes/.
        Set<String> main = new LinkedHashSet<>(read(target.resolve("aars-main.txt")));
        Set<String> all = new LinkedHashSet<>(main);
        all.addAll(read(target.resolve("aars-test.txt")));
        for (String aar : all) {
            Path into = target.resolve(main.contains(aar) ? "classes" : "test-libs");
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path res = target.resolve("aars").resolve(name);
            boolean hasRes = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String path = entry.getName();
                    if (entry.isDirectory()) continue;
                    // Only classes.jar and jars directly under libs/ are unpacked; a jar in a
                    // deeper folder does not match the pattern.
                    if (path.equals("classes.jar") || path.matches("libs/[^/]+\\.jar")) {
                        unjar(zip.getInputStream(entry), into);
                    } else if (path.startsWith("res/")) {
                        // The entry path keeps its res/ prefix, so files land in aars/<name>/res/,
                        // the directory later passed with -S.
                        copy(zip.getInputStream(entry), res.resolve(path));
                        hasRes = true;
                    } else if (path.equals("AndroidManifest.xml")) {
                        // The first package="…" in the manifest text is taken as the library's
                        // package.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            if (hasRes) {
                command.add("-S");
                command.add(res.resolve("res").toString());
                // A package is recorded only for an AAR that has resources, and only once, so
                // --extra-packages never repeats a name.
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        // -I supplies the framework resources, -J is where R.java files go, and -F is the resource
        // apk.
        command.addAll(List.of("-I", args[2], "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        run(command);

        Path store = target.resolve("stub.jks");
        // An existing store is kept, so the key stays the same across builds and the password
        // argument is used only on first creation.
        if (!Files.exists(store)) {
            run(List.of("keytool", "-genkeypair", "-keystore", store.toString(), "-storepass", args[3], "-keypass", args[3],
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=functions.example",
                    "-ext", "SAN=dns:functions.example,dns:token-api.example,dns:billing.example"));
        }
        Files.writeString(target.resolve("hosts"), "127.0.0.1 functions.example token-api.example billing.example\n");
    }

    static List<String> read(Path file) throws IOException {
        // A missing or blank list file gives an empty list; entries are split on the platform path
        // separator.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(File.pathSeparator));
    }

    static void unjar(InputStream in, Path into) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            // Entries under META-INF/ are skipped; a class file already written by an earlier jar
            // is overwritten by a later one.
            if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) copy(jar, into.resolve(entry.getName()));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // Files.write truncates, so an existing file is replaced.
        Files.write(to, in.readAllBytes());
    }

    static void run(List<String> command) throws Exception {
        // inheritIO sends the tool's output into the build log.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
