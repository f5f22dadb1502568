/*
 * Holds a fixed table from plugin name to two descriptions, English at index 0 and French at index
 * 1, filled once by the static initializer. description() returns the text in the requested
 * language, or the caller's fallback when the name is not in the table. connu() lets a caller tell
 * those two cases apart. Names are matched exactly and case-sensitively by the HashMap, so a
 * plugin whose name differs by one letter gets its fallback text.
 */
package lanceur;

import java.util.HashMap;
import java.util.Map;

/**
 * Une description en anglais et en francais pour chaque plugin connu.
 *
 * <p>Un plugin absent de la table garde la description de repli qu'on lui donne, ce qui
 * permet d'ajouter un plugin sans rien risquer.</p>
 */
final class DescriptionsPlugins {

    /**
     * Only ajouter fills this map, so every value is an array of exactly two strings; it is never
     * changed after the static initializer.
     */
    private static final Map<String, String[]> DESCRIPTIONS = new HashMap<>();

    static {
        // { anglais, français }
        ajouter("BasicInputQOL",
            "Zooms with the mouse wheel while Shift or Ctrl is held, and turns and tilts the "
            + "camera with the middle mouse button.",
            "Zoome avec la molette lorsque la touche Maj ou Ctrl est enfoncée, et tourne et "
            + "incline la caméra avec le bouton du milieu.");

        // Commands such as ::bsd appear the same in both languages, since the player types them
        // exactly as written.
        ajouter("BetterShiftDrop",
            "Drops or destroys items with Shift + click. The ::bsd command turns it on or off.",
            "Lâche ou détruit les objets avec Maj + clic. La commande ::bsd l'active ou le "
            + "désactive.");

        // The command name is also kept identical in both texts; only the surrounding sentence is
        // translated.
        ajouter("ChatboxHelmets",
            "Shows the account type icon (ironman, hardcore, ultimate) next to the player's own "
            + "name in the chat input line, from the Camping Club hiscores. The ::chathelm "
            + "command sets it by hand.",
            "Affiche l'icône du type de compte (ironman, hardcore, ultimate) à côté du nom du "
            + "joueur dans la ligne de saisie du clavardage, d'après les classements du Camping "
            + "Club. La commande ::chathelm la règle à la main.");

        // Each entry is a pair of one-sentence texts; a longer text is simply joined with + and
        // stays on one string.
        ajouter("Craftify",
            "Shows name plates above the players' heads.",
            "Affiche le nom des joueurs au-dessus de leur tête.");

        ajouter("EscClose",
            "Closes the open interface or dialogue with the Escape key.",
            "Ferme l'interface ou le dialogue ouvert avec la touche Échap.");

        // The full command list is repeated word for word in both languages, so a renamed or added
        // command must be changed in both strings.
        ajouter("GroundItems",
            "Labels the items on the ground with their name and value, with colours by value. "
            + "Commands: ::setlow, ::setmed, ::sethigh, ::setinsane, ::sethide, ::tagitem, "
            + "::ignoreitem, ::groundconfig, ::resetgroundconfig, ::displayprices, ::displayha, "
            + "::displayge.",
            "Étiquette les objets au sol avec leur nom et leur valeur, en couleurs selon la "
            + "valeur. Commandes : ::setlow, ::setmed, ::sethigh, ::setinsane, ::sethide, "
            + "::tagitem, ::ignoreitem, ::groundconfig, ::resetgroundconfig, ::displayprices, "
            + "::displayha, ::displayge.");

        // The key must match the plugin's name exactly as the caller passes it; a mismatch makes
        // description() fall back silently.
        ajouter("HolidayLoginMusic",
            "Plays seasonal music on the login screen at Halloween and Christmas, and on the "
            + "release dates of RuneScape 2 and of some skills.",
            "Joue une musique de saison à l'écran de connexion à l'Halloween et à Noël, et aux "
            + "dates de sortie de RuneScape 2 et de certaines compétences.");

        // The difficulty words and the Read option stay in English inside the French text, as they
        // are names the game shows.
        ajouter("IdentifyClueScrolls",
            "Adds the level of a clue scroll (easy, medium, hard) to its Read option in the menu.",
            "Ajoute le niveau d'un parchemin d'indice (easy, medium, hard) à son option Read "
            + "dans le menu.");

        ajouter("KondoKit",
            "Adds a side panel with experience trackers, hiscores lookup, loot tracking and the "
            + "settings of the other plugins.",
            "Ajoute un panneau latéral avec le suivi de l'expérience, la recherche dans les "
            + "classements, le suivi du butin et les réglages des autres plugins.");

        // Report Abuse is likewise left untranslated in the French text, as a label shown in the
        // game.
        ajouter("LoginTimer",
            "Replaces the text of the Report Abuse button with the session time or the clock.",
            "Remplace le texte du bouton Report Abuse par la durée de la session ou l'heure.");

        // The 1000-coin figure is only text here; nothing in this table checks it against the
        // plugin.
        ajouter("MiniMenuQOL",
            "Puts Attack on the left click for non-player characters of a higher level, and "
            + "colours in the menu the names of items worth 1000 coins or more. The ::mmdebug "
            + "command shows the identifiers.",
            "Place Attack au clic gauche pour les personnages non joueurs de niveau supérieur, "
            + "et colore dans le menu le nom des objets qui valent 1000 pièces ou plus. La "
            + "commande ::mmdebug affiche les identifiants.");

        // Both languages carry the same warning about the stored password and how it is erased, so
        // they are edited together.
        ajouter("RememberMyLogin",
            "Fills in the username and password of the last login on this server. The password is "
            + "stored unencrypted on this computer; switching the plugin off erases it at the "
            + "next start of the game.",
            "Remplit le nom d'utilisateur et le mot de passe de la dernière connexion sur ce "
            + "serveur. Le mot de passe est enregistré non chiffré sur cet ordinateur ; la "
            + "désactivation du plugin l'efface au démarrage suivant du jeu.");

        // Plain descriptions with no commands need only the two sentences, nothing else.
        ajouter("SDChatForHD",
            "Uses the standard-detail chat box style in HD mode.",
            "Utilise le style de clavardage du mode standard en mode HD.");

        ajouter("SlayerTrackerPlugin",
            "Shows the current slayer task and the number of monsters left.",
            "Affiche la tâche de slayer en cours et le nombre de monstres restants.");

        // A new plugin needs no entry here to work; it just keeps its fallback text until one is
        // added.
        ajouter("SmartRoofs",
            "Hides the roof under the cursor and the roof at the destination marked on the "
            + "minimap.",
            "Masque le toit sous le curseur et celui de la destination marquée sur la minicarte.");

        ajouter("TabReply",
            "Replies to the last private message with the Tab key.",
            "Répond au dernier message privé avec la touche Tab.");

        ajouter("TakeScreenshot",
            "Takes a screenshot with Ctrl + Print Screen.",
            "Prend une capture d'écran avec Ctrl + Impr. écran.");

        // F12 appears in both texts unchanged, as a key name.
        ajouter("ToggleResizableSD",
            "Switches the standard-detail mode between fixed and resizable with F12.",
            "Bascule le mode standard entre taille fixe et redimensionnable avec F12.");

        ajouter("ValUAdd",
            "Adds up the high alchemy value of the inventory with the ::valuadd command.",
            "Additionne la valeur d'alchimie haute de l'inventaire avec la commande ::valuadd.");

        ajouter("XPDropPlugin",
            "Shows the experience gained on the game screen.",
            "Affiche l'expérience gagnée sur l'écran de jeu.");

        // The last entry; order does not matter, as the map keeps no order.
        ajouter("XPGlobesPlugin",
            "Shows a progress globe for each skill that gains experience.",
            "Affiche un globe de progression pour chaque compétence qui gagne de l'expérience.");
    }

    private DescriptionsPlugins() {}

    /**
     * put replaces an earlier pair for the same name, so a duplicate call keeps only its last
     * texts.
     */
    private static void ajouter(String nom, String anglais, String français) {
        DESCRIPTIONS.put(nom, new String[] {anglais, français});
    }

    /**
     * @param repli la description utilisee si le plugin est inconnu ici
     */
    static String description(String nom, String repli, boolean français) {
        // An unknown name returns repli unchanged, even when repli itself is null.
        String[] textes = DESCRIPTIONS.get(nom);
        if (textes == null) {
            return repli;
        }
        // true selects index 1, the French text; false selects the English one.
        return français ? textes[1] : textes[0];
    }

    /** <code>true</code> quand le plugin a une description dans la table. */
    static boolean connu(String nom) {
        // Tells a missing name from a known one, even where the fallback text happens to match.
        return DESCRIPTIONS.containsKey(nom);
    }
}
