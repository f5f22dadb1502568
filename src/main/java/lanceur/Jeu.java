/*
 * Starts the game client as a child process and helps diagnose it when it does not start. commande
 * builds the command line, using the launcher's own Java, an optional memory limit, macOS dock
 * options, the client jar and the player's config.json. lancer first prunes old client logs, then
 * starts the process with its output sent to a new timestamped log. The returned Jeu keeps the
 * process, that log and the start time. echecAuDemarrage and fin use those to judge and show an
 * early failure.
 */
package lanceur;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Le lancement du jeu, et le diagnostic quand il ne demarre pas.
 */
final class Jeu {

    /**
     * Un code de sortie non nul avant ce delai compte comme un demarrage rate.
     */
    static final long DEMARRAGE_RATE_MS = 30_000;

    /**
     * Nombre de journaux du client gardes, celui de la session qui demarre compris.
     */
    static final int JOURNAUX_GARDES = 10;

    final Process processus;
    final Path journal;
    /**
     * Taken in the constructor, after start() has returned, so it is a few milliseconds later than
     * the real start.
     */
    final long debut;

    private Jeu(Process processus, Path journal) {
        this.processus = processus;
        this.journal = journal;
        this.debut = System.currentTimeMillis();
    }

    /** La commande, sans rien demarrer. */
    static List<String> commande(Chemins chemins, Reglages reglages) {
        List<String> cmd = new ArrayList<>();
        cmd.add(chemins.java().toString());

        // Sans reglage positif, la JVM choisit elle-meme sa limite de memoire.
        if (reglages.memoireMo > 0) {
            // For example 2048 gives -Xmx2048m.
            cmd.add("-Xmx" + reglages.memoireMo + "m");
        }

        if (Chemins.mac()) {
            // -Xdock options are JVM flags read on macOS only. The icon is added only when the
            // file exists.
            cmd.add("-Xdock:name=2009scape Camping Club");
            if (Files.exists(chemins.icone())) {
                cmd.add("-Xdock:icon=" + chemins.icone());
            }
        }

        cmd.add("-jar");
        cmd.add(chemins.clientJar().toString());
        cmd.add("--config");
        cmd.add(chemins.configJoueur().toString());
        return cmd;
    }

    static Jeu lancer(Chemins chemins, Reglages reglages) throws IOException {
        Files.createDirectories(chemins.journaux());
        nettoyerJournaux(chemins.journaux());

        // Un journal horodate par session, sortie standard et erreurs ensemble.
        Path journal = chemins.journaux()
            .resolve("client-" + LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + ".log");

        ProcessBuilder processus = new ProcessBuilder(commande(chemins, reglages));
        // The client runs in the data folder, so any relative path it writes to ends up there
        // rather than in the installation.
        processus.directory(chemins.donnees.toFile());
        processus.redirectErrorStream(true);
        // The log gets stdout and stderr in one stream, in the order the client writes them.
        processus.redirectOutput(journal.toFile());

        Journal.info("Starting the game: " + String.join(" ", processus.command()));
        return new Jeu(processus.start(), journal);
    }

    /**
     * Vrai si le jeu s'est arrete en erreur peu apres son demarrage.
     */
    boolean echecAuDemarrage(int code, long maintenant) {
        // Example: code 1 after 12000 ms gives true, code 1 after 45000 ms gives false, and code 0
        // is never a failure.
        return code != 0 && maintenant - debut < DEMARRAGE_RATE_MS;
    }

    /** Les dernieres lignes du journal de la session, ou une chaine vide s'il ne peut pas
     *  etre lu. */
    String fin(int lignes) {
        try {
            // The client writes in the system's encoding, the launcher's default; new String
            // replaces a byte that does not fit instead of losing the whole log.
            List<String> tout = Arrays.asList(
                new String(Files.readAllBytes(journal), Charset.defaultCharset()).split("\\R"));
            // Asking for 50 lines from a 20-line log gives max(0, -30) = 0, so the whole log is
            // returned.
            return String.join("\n", tout.subList(
                Math.max(0, tout.size() - lignes), tout.size()));
        } catch (Exception ignore) {
            return "";
        }
    }

    /** Supprime les plus anciens journaux du client, en laissant la place du prochain. */
    static void nettoyerJournaux(Path dossier) {
        List<Path> journaux = new ArrayList<>();
        try (DirectoryStream<Path> flux = Files.newDirectoryStream(dossier, "client-*.log")) {
            for (Path journal : flux) {
                journaux.add(journal);
            }
        } catch (IOException ignore) {
            return;
        }
        Collections.sort(journaux); // le nom est horodate : l'ordre est l'ordre
        // Keeps JOURNAUX_GARDES - 1 = 9 logs, so that with the new session's log there are 10.
        // With 12 logs, indices 0 to 2 are deleted.
        for (int i = 0; i < journaux.size() - (JOURNAUX_GARDES - 1); i++) {
            try {
                Files.deleteIfExists(journaux.get(i));
            } catch (IOException ignore) {
                // echec ignore : on reessaiera au prochain lancement
            }
        }
    }
}
