/*
 * Checks that Textes.choisir follows an explicit "en" or "fr" over the system locale, and follows
 * the default locale for "auto".
 */
package lanceur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TextesTest {

    private final Locale systeme = Locale.getDefault();

    /**
     * Textes keeps its choice across calls, so both the locale and the language are restored to
     * keep later tests unaffected.
     */
    @AfterEach
    void retablir() {
        Locale.setDefault(systeme);
        Textes.choisir("en");
    }

    @Test
    void choisirSuitLeReglagePuisLaLangueDuSysteme() {
        Locale.setDefault(Locale.FRENCH);
        Textes.choisir("en");
        assertFalse(Textes.francais());
        assertEquals("Play", Textes.get("jouer"));
        Textes.choisir("fr");
        assertEquals("Jouer", Textes.get("jouer"));
        Textes.choisir("auto");
        assertTrue(Textes.francais());
        Locale.setDefault(Locale.ENGLISH);
        // "auto" reads the default locale when called, so choisir must run again after it changes.
        Textes.choisir("auto");
        assertFalse(Textes.francais());
    }
}
