/*
 * STAND-IN for the game client (client.jar), a host program that can't be had here. It only shows
 * what the launcher handed it: its arguments, the config file given with --config, its maximum
 * heap in MB and the plugin folders found in that config's pluginsFolder. Then it keeps running
 * until it is ended, as the game would. Without a readable --config file it says why on stderr and
 * exits with 1.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Client {

    public static void main(String[] args) throws Exception {
        System.out.println("Arguments: " + String.join(" ", args));
        int i = Arrays.asList(args).indexOf("--config");
        String config;
        try {
            config = new String(Files.readAllBytes(Paths.get(args[i + 1])), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("No readable --config file: " + e);
            System.exit(1);
            return;
        }
        System.out.println("Config " + args[i + 1] + ":\n" + config);
        System.out.println("Maximum heap: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");

        Matcher dossier = Pattern.compile("\"pluginsFolder\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
            .matcher(config);
        if (dossier.find()) {
            File plugins = new File(dossier.group(1).replaceAll("\\\\(.)", "$1"));
            String[] noms = plugins.list();
            Arrays.sort(noms == null ? new String[0] : noms);
            System.out.println("Plugins in " + plugins + ": "
                + (noms == null ? "none" : String.join(", ", noms)));
        }
        System.out.flush();
        while (true) {
            Thread.sleep(60_000);
        }
    }
}
