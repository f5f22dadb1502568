/*
 * Static launcher log shared by all classes. ouvrir picks the file once, moving it to
 * lanceur.old.log when it is larger than 1,000,000 bytes. info and erreur format a line and ecrire
 * timestamps it, prints it to stderr and appends it to the file. Before ouvrir, or when it fails,
 * fichier is null and lines go to stderr only. ouvrir and ecrire are synchronized on the class, so
 * lines from different threads do not mix.
 */
package lanceur;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Le journal du lanceur : <code>lanceur.log</code> dans le dossier donne, chaque ligne
 * recopiee aussi sur <code>stderr</code>. Au-dela d'un million d'octets, l'ancien fichier
 * devient <code>lanceur.old.log</code>.
 */
final class Journal {

    private static Path fichier;

    private Journal() {}

    static synchronized void ouvrir(Path dossier) {
        try {
            Files.createDirectories(dossier);
            fichier = dossier.resolve("lanceur.log");
            // Size is checked only when the log is opened, so the file can grow past the limit
            // during a long session; only one older copy is kept.
            if (Files.exists(fichier) && Files.size(fichier) > 1_000_000) {
                Files.move(fichier, dossier.resolve("lanceur.old.log"),
                    StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // Sans fichier, on continue en n'ecrivant que sur stderr.
            fichier = null;
        }
    }

    static void info(String message) {
        ecrire("INFO  " + message);
    }

    static void erreur(String message, Throwable e) {
        StringWriter trace = new StringWriter();
        if (e != null) {
            e.printStackTrace(new PrintWriter(trace));
        }
        // The stack trace follows the message after a newline; with a null Throwable only the
        // message is written.
        ecrire("ERROR " + message + (e != null ? "\n" + trace : ""));
    }

    private static synchronized void ecrire(String ligne) {
        ligne = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            + " " + ligne + "\n";
        System.err.print(ligne); // capturé par un lancement depuis le terminal
        if (fichier == null) {
            return;
        }
        try {
            // The file is opened and closed for each line; CREATE brings it back if it was deleted
            // while the launcher runs.
            Files.write(fichier, ligne.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignore) {
            // pas d'autre endroit où le signaler
        }
    }
}
