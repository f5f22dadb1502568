/*
 * Checks that Reglages.accueillir activates only plugin names never seen before, and that this
 * memory survives a save and reload.
 */
package lanceur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReglagesTest {

    @Test
    void accueillirNActiveQueLesPluginsJamaisVus(@TempDir Path dossier) throws Exception {
        Path fichier = dossier.resolve("lanceur.properties");
        // The file does not exist yet, so charger must start from empty settings.
        Reglages reglages = Reglages.charger(fichier);
        assertTrue(reglages.accueillir(Arrays.asList("A", "B")));
        reglages.actifs.remove("B");
        reglages.enregistrer();

        reglages = Reglages.charger(fichier);
        // C is new, so true; B was seen and turned off, so it stays off, giving A then C.
        assertTrue(reglages.accueillir(Arrays.asList("A", "B", "C")));
        assertEquals(Arrays.asList("A", "C"), Arrays.asList(reglages.actifs.toArray()));
        // No new name, so false.
        assertFalse(reglages.accueillir(Arrays.asList("A", "B", "C")));
    }
}
