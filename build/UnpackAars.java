/*
 * Copies the compiled classes of every AAR in one directory into an output tree. main walks each
 * AAR and hands each classes.jar, and each jar under libs/, to unjar. unjar writes every .class
 * entry under the output path, at the entry's own package path.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Build step: unzips the classes.jar (and libs/*.jar) of every AAR in args[0] into args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles returns null when args[0] is not a readable directory, so nothing is unpacked.
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path target = out.resolve(e.getName()).normalize();
            Files.createDirectories(target.getParent());
            // Copies only the current entry's bytes. A class name that turns up in more than one
            // jar keeps whichever copy is written last.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
