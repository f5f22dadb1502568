/*
 * Starts Jeu on a client.jar that only holds text and checks that the quick exit counts as a
 * failure at start. It also checks that the log tail still shows the java error after bytes in a
 * non-UTF-8 encoding are added to the log.
 */
package lanceur;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JeuTest {

    @Test
    void unClientQuiNEstPasUnJarEchoueAuDemarrage(@TempDir Path dossier) throws Exception {
        Path installation = Files.createDirectories(dossier.resolve("installation"));
        // java cannot open this file as a jar, so the process stops at once.
        Files.write(installation.resolve("client.jar"), "pas un jar".getBytes(StandardCharsets.UTF_8));
        Chemins chemins = new Chemins(installation, Files.createDirectories(dossier.resolve("donnees")));

        Jeu jeu = Jeu.lancer(chemins, Reglages.charger(chemins.reglages()));
        int code = jeu.processus.waitFor();
        // The exit code and the current time should both mark this as a failure at start.
        assertTrue(jeu.echecAuDemarrage(code, System.currentTimeMillis()));
        assertTrue(jeu.fin(25).contains("corrupt jarfile"), jeu.fin(25));

        // Un chemin accentue ecrit dans l'encodage du systeme ne fait pas perdre le journal.
        Files.write(jeu.journal, "C:\\Users\\H\u00e9l\u00e8ne\n".getBytes(StandardCharsets.ISO_8859_1),
            StandardOpenOption.APPEND);
        // The appended bytes are not valid UTF-8, yet fin must still return the earlier text.
        assertTrue(jeu.fin(25).contains("corrupt jarfile"), jeu.fin(25));
    }
}
