/*
 * Rebuilds the player's game config from the config.json shipped with the installation. ecrire
 * reads the template with a small parser for a flat JSON object, replaces two keys and serializes
 * the result with its own writer. It writes the file through Fichiers.ecrireSur only when the text
 * actually changed. A LinkedHashMap keeps the keys in the template's order, so the output follows
 * the template line for line. The parser accepts only strings, booleans, null and numbers as
 * values.
 */
package lanceur;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Le <code>config.json</code> du jeu, lu depuis le modele puis reecrit pour le joueur, avec
 * <code>pluginsFolder</code> et <code>mouseWheelZoom</code> remplaces.
 */
final class ConfigClient {

    private ConfigClient() {}

    /**
     * @param modele le <code>config.json</code> livre avec l'installation
     * @param cible  le fichier du joueur, dans ses donnees
     */
    static void ecrire(Path modele, Path cible, Path dossierPlugins, boolean molette) throws IOException {
        // The template is read again on every call, so a changed template reaches the player's
        // file. A missing template makes readAllBytes throw, and nothing is written.
        Map<String, Object> config = lire(new String(Files.readAllBytes(modele), StandardCharsets.UTF_8));
        // put on an existing key keeps its place in a LinkedHashMap; a key the template lacks is
        // appended at the end.
        config.put("pluginsFolder", dossierPlugins.toAbsolutePath().toString());
        config.put("mouseWheelZoom", molette);

        String nouveau = ecrire(config);
        // Skipping an identical rewrite leaves the file untouched and stops the .bak copy in
        // ecrireSur from being overwritten with the same content.
        if (Files.exists(cible)
            && nouveau.equals(new String(Files.readAllBytes(cible), StandardCharsets.UTF_8))) {
            return;
        }
        Fichiers.ecrireSur(cible, nouveau);
    }

    /** Lit un objet JSON plat dans l'ordre de son fichier. */
    static Map<String, Object> lire(String source) {
        Map<String, Object> objet = new LinkedHashMap<>();
        Lecteur lecteur = new Lecteur(source);
        lecteur.espaces();
        lecteur.attendre('{');
        lecteur.espaces();
        // "{}" with any surrounding whitespace gives an empty map; otherwise the loop reads at
        // least one pair.
        if (lecteur.voir() == '}') {
            return objet;
        }
        while (true) {
            lecteur.espaces();
            String cle = lecteur.chaine();
            lecteur.espaces();
            lecteur.attendre(':');
            lecteur.espaces();
            objet.put(cle, lecteur.valeur());
            lecteur.espaces();
            // suivant consumes the separator. After the closing brace nothing more is read, so
            // trailing text is never looked at.
            char apres = lecteur.suivant();
            if (apres == '}') {
                return objet;
            }
            if (apres != ',') {
                // lecteur.i points just past the character that was rejected.
                throw new IllegalArgumentException("',' or '}' expected at " + lecteur.i);
            }
        }
    }

    /**
     * Ecrit du JSON : deux espaces d'indentation, deux-points suivis d'un espace, les entiers
     * sans point decimal.
     */
    static String ecrire(Map<String, Object> objet) {
        // Example: {a=1, b="x"} gives {, then  "a": 1,, then  "b": "x", then }, one per line,
        // ending with a newline. Non-strings go through StringBuilder.append(Object), so true
        // stays true, null becomes null and 2.5 stays 2.5.
        StringBuilder out = new StringBuilder("{\n");
        int i = 0;
        for (Map.Entry<String, Object> entree : objet.entrySet()) {
            out.append("  ").append(chaine(entree.getKey())).append(": ");
            Object valeur = entree.getValue();
            if (valeur instanceof String) {
                out.append(chaine((String) valeur));
            } else {
                out.append(valeur);
            }
            // i counts the entries written so far, so every entry except the last gets a comma.
            out.append(++i < objet.size() ? ",\n" : "\n");
        }
        return out.append("}\n").toString();
    }

    static String chaine(String texte) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : texte.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }

    private static final class Lecteur {

        final String s;
        /**
         * The read position shared by all methods below; each of them advances it past what it
         * consumed.
         */
        int i;

        Lecteur(String s) {
            this.s = s;
        }

        /**
         * At end of input this throws instead of returning a sentinel, so truncated JSON fails
         * with "unexpected end".
         */
        char voir() {
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return s.charAt(i);
        }

        char suivant() {
            char c = voir();
            i++;
            return c;
        }

        void espaces() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        void attendre(char c) {
            if (suivant() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + (i - 1));
            }
        }

        String chaine() {
            attendre('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = suivant();
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char echappement = suivant();
                switch (echappement) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: out.append(echappement);
                }
            }
        }

        Object valeur() {
            char c = voir();
            if (c == '"') {
                return chaine();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            /*
             * Un nombre : on le rend dans la forme ou il etait, un entier reste un entier.
             */
            int debut = i;
            // Collects the longest run of number characters and leaves checking them to the parse
            // calls below. Something like "1-2" reaches Double.parseDouble and throws
            // NumberFormatException.
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String nombre = s.substring(debut, i);
            if (nombre.isEmpty()) {
                throw new IllegalArgumentException("value expected at " + debut);
            }
            // Whole numbers come back as Integer, or as Long when too big for an int: 3000000000
            // becomes a Long. Anything with a point or an exponent becomes a Double, so 1e3 is
            // written back as 1000.0.
            if (nombre.matches("-?\\d+")) {
                try {
                    return Integer.parseInt(nombre);
                } catch (NumberFormatException trop) {
                    // trop grand pour un int
                }
                return Long.parseLong(nombre);
            }
            return Double.parseDouble(nombre);
        }
    }
}
