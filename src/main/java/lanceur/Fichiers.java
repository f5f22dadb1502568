/*
 * Static file helpers, each independent of the others. ecrireSur replaces a file through a
 * temporary file and keeps a .bak of the old one. supprimer and copier walk a directory tree to
 * delete it or copy it. empreinte hashes a tree with SHA-256 from relative paths and file bytes
 * only, so the same files on any platform give the same 64-character hex string.
 */
package lanceur;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Outils sur le systeme de fichiers.
 */
final class Fichiers {

    private Fichiers() {}

    /**
     * Ecriture par fichier temporaire puis deplacement (atomique quand le systeme le permet) :
     * le fichier cible n'a pas d'etat intermediaire, et sa version precedente est gardee en
     * <code>.bak</code>.
     */
    static void ecrireSur(Path cible, String contenu) throws IOException {
        // toAbsolutePath makes sure getParent is not null for a bare name such as config.json.
        Path dossier = cible.toAbsolutePath().getParent();
        Files.createDirectories(dossier);
        // The temporary file is created in the target's own folder, so the move below is a rename
        // within one file system, which ATOMIC_MOVE needs. Its name is the target name, a random
        // part and .tmp.
        Path temporaire = Files.createTempFile(dossier, cible.getFileName().toString(), ".tmp");
        try {
            Files.write(temporaire, contenu.getBytes(StandardCharsets.UTF_8));
            if (Files.exists(cible)) {
                // config.json is copied to config.json.bak before being replaced. Only the
                // previous version is kept, since REPLACE_EXISTING overwrites the older .bak.
                Files.copy(cible, dossier.resolve(cible.getFileName() + ".bak"),
                    StandardCopyOption.REPLACE_EXISTING);
            }
            try {
                Files.move(temporaire, cible,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignore) {
                // When the file system refuses an atomic move, a plain replacing move is used
                // instead, so the target can briefly be in between.
                Files.move(temporaire, cible, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temporary file no longer exists and this does nothing.
            // After a failure it removes the leftover.
            Files.deleteIfExists(temporaire);
        }
    }

    /**
     * Supprime un dossier entier. Le marqueur <code>.campingclub-plugin</code> d'un dossier
     * est efface en dernier, juste avant le dossier lui-meme.
     */
    static void supprimer(Path dossier) throws IOException {
        if (!Files.exists(dossier)) {
            return;
        }
        Files.walkFileTree(dossier, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path fichier, BasicFileAttributes attrs)
                throws IOException {
                // The marker is not deleted with the other files; postVisitDirectory removes it
                // just before its folder. So if a deletion fails partway, the folder still has its
                // marker.
                if (fichier.getFileName().toString().equals(".campingclub-plugin")) {
                    return FileVisitResult.CONTINUE;
                }
                Files.delete(fichier);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path repertoire, IOException e)
                throws IOException {
                if (e != null) {
                    // An error while listing the folder is passed on, so a folder that could not
                    // be read is never deleted.
                    throw e;
                }
                Files.deleteIfExists(repertoire.resolve(".campingclub-plugin"));
                Files.delete(repertoire);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    static void copier(Path source, Path cible) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dossier, BasicFileAttributes attrs)
                throws IOException {
                // Going through toString lets source and cible belong to different file system
                // providers. For the root itself the relative path is empty, so cible itself is
                // created.
                Files.createDirectories(cible.resolve(source.relativize(dossier).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path fichier, BasicFileAttributes attrs)
                throws IOException {
                // Files in cible that source does not have are left in place; same-named files are
                // overwritten.
                Files.copy(fichier, cible.resolve(source.relativize(fichier).toString()),
                    StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Empreinte SHA-256 d'un dossier, qui ne depend que des chemins relatifs et du contenu
     * de ses fichiers, pris dans l'ordre de leurs noms.
     */
    static String empreinte(Path racine) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            List<Path> fichiers = new ArrayList<>();
            try (Stream<Path> flux = Files.walk(racine)) {
                // Only regular files count, so empty folders do not change the hash.
                flux.filter(Files::isRegularFile).forEach(fichiers::add);
            }
            List<String> relatifs = new ArrayList<>();
            for (Path fichier : fichiers) {
                // Backslashes become '/' so a tree hashed on Windows and on Unix gives the same
                // text.
                relatifs.add(racine.relativize(fichier).toString().replace('\\', '/'));
            }
            Collections.sort(relatifs);
            for (String relatif : relatifs) {
                digest.update(relatif.getBytes(StandardCharsets.UTF_8));
                // The zero byte after the name and after the content keeps the fields apart: file
                // "ab" with content "c" does not hash like file "a" with content "bc".
                digest.update((byte) 0);
                digest.update(Files.readAllBytes(racine.resolve(relatif)));
                digest.update((byte) 0);
            }
            StringBuilder hex = new StringBuilder();
            for (byte octet : digest.digest()) {
                // SHA-256 gives 32 bytes, so the result is always 64 lowercase hex characters.
                hex.append(String.format("%02x", octet));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // tout JRE implemente SHA-256
        }
    }
}
