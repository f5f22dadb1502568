/*
 * The plugins bundled with the installation, and their copies in the player's plugins folder.
 * inclus lists one Info per sub-folder of the installation's plugins folder, read from its
 * plugin.properties. synchroniser brings the player's folder in line with the switched-on set. A
 * folder there belongs to the launcher only when it holds the marker file, whose content is the
 * Fichiers.empreinte of the bundled folder it was copied from; any other folder is the player's own
 * and is never touched.
 */
package lanceur;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Les plugins livres avec l'installation.
 */
final class Plugins {

    /** Le marqueur d'une copie faite par le lanceur, efface en dernier par Fichiers.supprimer. */
    static final String MARQUEUR = ".campingclub-plugin";

    private Plugins() {}

    static final class Info {

        /** Le nom du dossier du plugin. */
        final String nom;
        final String version;
        final String auteur;
        final String description;
        /** Le dossier livre d'ou il vient. */
        final Path dossier;

        Info(Path dossier) {
            this.dossier = dossier;
            this.nom = dossier.getFileName().toString();
            Properties proprietes = new Properties();
            Path fichier = dossier.resolve("plugin.properties");
            if (Files.exists(fichier)) {
                try (Reader lecteur = Files.newBufferedReader(fichier, StandardCharsets.UTF_8)) {
                    proprietes.load(lecteur);
                } catch (IOException e) {
                    Journal.erreur("Plugin description not read: " + fichier, e);
                }
            }
            this.version = proprietes.getProperty("VERSION", "");
            this.auteur = proprietes.getProperty("AUTHOR", "");
            this.description = proprietes.getProperty("DESCRIPTION", "");
        }
    }

    /** Un plugin par sous-dossier, tries par nom ; une liste vide sans dossier. */
    static List<Info> inclus(Path dossier) {
        List<Info> plugins = new ArrayList<>();
        if (!Files.isDirectory(dossier)) {
            return plugins;
        }
        try (DirectoryStream<Path> flux = Files.newDirectoryStream(dossier, Files::isDirectory)) {
            for (Path sousDossier : flux) {
                plugins.add(new Info(sousDossier));
            }
        } catch (IOException e) {
            Journal.erreur("Plugins not listed: " + dossier, e);
        }
        plugins.sort((a, b) -> a.nom.compareTo(b.nom));
        return plugins;
    }

    /**
     * @return les noms des plugins qui n'ont pas pu etre mis a jour
     */
    static List<String> synchroniser(List<Info> plugins, Path dossierJoueur, Set<String> actifs) {
        List<String> echecs = new ArrayList<>();
        for (Info plugin : plugins) {
            Path copie = dossierJoueur.resolve(plugin.nom);
            Path marqueur = copie.resolve(MARQUEUR);
            try {
                boolean duLanceur = Files.exists(marqueur);
                if (Files.exists(copie) && !duLanceur) {
                    continue; // le dossier du joueur
                }
                if (!actifs.contains(plugin.nom)) {
                    Fichiers.supprimer(copie);
                    continue;
                }
                String empreinte = Fichiers.empreinte(plugin.dossier);
                if (duLanceur && empreinte.equals(
                    new String(Files.readAllBytes(marqueur), StandardCharsets.UTF_8))) {
                    continue;
                }
                Fichiers.supprimer(copie);
                // The marker is empty until the copy is done, so a copy cut short is redone.
                Files.createDirectories(copie);
                Files.createFile(marqueur);
                Fichiers.copier(plugin.dossier, copie);
                Files.write(marqueur, empreinte.getBytes(StandardCharsets.UTF_8));
                Journal.info("Plugin copied: " + plugin.nom);
            } catch (IOException e) {
                Journal.erreur("Plugin not synchronised: " + plugin.nom, e);
                echecs.add(plugin.nom);
            }
        }
        return echecs;
    }
}
