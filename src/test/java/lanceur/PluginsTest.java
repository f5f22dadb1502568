/*
 * Tests how Plugins.inclus lists a folder of bundled plugins and how Plugins.synchroniser copies
 * the active ones into a player folder. Each test gets its own JUnit temporary folder. A copy made
 * by synchroniser carries a marker file holding Fichiers.empreinte of its source, and the tests
 * check how that marker decides what is kept, redone or removed.
 */
package lanceur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginsTest {

    @TempDir
    Path dossier;

    /**
     * Creates the parent folders first, so a nested path such as "Zeta/plugin.properties" takes
     * one call; returns the path, which the last test uses as a file.
     */
    private Path ecrire(Path fichier, String texte) throws Exception {
        Files.createDirectories(fichier.getParent());
        return Files.write(fichier, texte.getBytes(StandardCharsets.UTF_8));
    }

    private String lire(Path fichier) throws Exception {
        return new String(Files.readAllBytes(fichier), StandardCharsets.UTF_8);
    }

    @Test
    void inclusListeLesDossiersParNomAvecLeursProprietes() throws Exception {
        // A missing folder is expected to give an empty list, not an exception.
        assertTrue(Plugins.inclus(dossier.resolve("absent")).isEmpty());
        ecrire(dossier.resolve("Zeta/plugin.properties"), "VERSION=2\nAUTHOR=Sam\n");
        Files.createDirectories(dossier.resolve("Alpha"));
        // A plain file at the top level must not count as a plugin.
        ecrire(dossier.resolve("notes.txt"), "pas un plugin");

        List<Plugins.Info> plugins = Plugins.inclus(dossier);
        assertEquals(2, plugins.size());
        // Entries are expected sorted by name, so Alpha comes before Zeta; Alpha has no properties
        // file, so its version is an empty string rather than null.
        assertEquals("Alpha", plugins.get(0).nom);
        assertEquals("", plugins.get(0).version);
        assertEquals("2", plugins.get(1).version);
        assertEquals("Sam", plugins.get(1).auteur);
    }

    @Test
    void synchroniserSuitLesReglesDuMarqueur() throws Exception {
        Path inclus = dossier.resolve("inclus");
        Path joueur = dossier.resolve("joueur");
        ecrire(inclus.resolve("Garde/code"), "1");
        ecrire(inclus.resolve("Change/code"), "1");
        ecrire(inclus.resolve("Retire/code"), "1");
        ecrire(inclus.resolve("AuJoueur/code"), "du lanceur");
        // The player already has an AuJoueur folder without a marker, so it counts as the player's
        // own.
        ecrire(joueur.resolve("AuJoueur/code"), "du joueur");
        List<Plugins.Info> plugins = Plugins.inclus(inclus);
        HashSet<String> actifs = new HashSet<>(
            Arrays.asList("Garde", "Change", "Retire", "AuJoueur"));
        // An empty list means no plugin failed.
        assertEquals(Collections.emptyList(), Plugins.synchroniser(plugins, joueur, actifs));
        assertEquals(Fichiers.empreinte(inclus.resolve("Garde")),
            lire(joueur.resolve("Garde").resolve(Plugins.MARQUEUR)));

        // Une copie inchangee reste telle quelle ; une copie perimee est refaite.
        ecrire(joueur.resolve("Garde/ajout"), "laisse");
        // Garde's source is unchanged, so its marker still matches and the player's added file
        // survives; Change's new content changes its fingerprint, so its copy is redone.
        ecrire(inclus.resolve("Change/code"), "2");
        // Retire has a marker and is deleted once inactive, while AuJoueur has none and stays
        // untouched across both runs.
        actifs.remove("Retire");
        actifs.remove("AuJoueur");
        assertEquals(Collections.emptyList(), Plugins.synchroniser(plugins, joueur, actifs));

        assertTrue(Files.exists(joueur.resolve("Garde/ajout")));
        assertEquals("2", lire(joueur.resolve("Change/code")));
        assertEquals(Fichiers.empreinte(inclus.resolve("Change")),
            lire(joueur.resolve("Change").resolve(Plugins.MARQUEUR)));
        assertFalse(Files.exists(joueur.resolve("Retire")));
        assertEquals("du joueur", lire(joueur.resolve("AuJoueur/code")));
        assertFalse(Files.exists(joueur.resolve("AuJoueur").resolve(Plugins.MARQUEUR)));
    }

    @Test
    void unPluginQuiNePeutEtreCopieEstNomme() throws Exception {
        Path inclus = dossier.resolve("inclus");
        ecrire(inclus.resolve("Plugin/code"), "1");
        // Le dossier du joueur est un fichier : rien ne peut y etre cree.
        Path joueur = ecrire(dossier.resolve("joueur"), "fichier");
        // The player path is a regular file, so nothing can be created under it; the plugin's name
        // is expected back instead of an exception.
        assertEquals(Collections.singletonList("Plugin"), Plugins.synchroniser(
            Plugins.inclus(inclus), joueur, Collections.singleton("Plugin")));
    }
}
