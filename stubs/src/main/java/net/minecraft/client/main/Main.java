// Stand-in for the game's start: runs the game with the mod in the working folder and reads console lines
// (commands as the player types them); after each line it prints the chat and action-bar lines received and the
// HUD text. End of input stops the game, which saves the world in the working folder.
// Arguments: --tacz loads the TaCZ stand-in as a present mod.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

public class Main {
    public static void main(String[] args) throws Exception {
        boolean tacz = List.of(args).contains("--tacz");
        Game game = Game.start(Path.of("."), tacz);
        game.tick(1);
        print(game);
        System.out.println("Ready. Type commands (/tick step 20, /time set 13000, /solsanor ...); end of input stops the game.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty())
                continue;
            System.out.println("> " + line);
            game.command(line);
            print(game);
        }
        game.stop();
        System.out.println("Stopped.");
        System.exit(0);
    }

    private static void print(Game game) {
        for (String chat : game.newChatLines())
            System.out.println("[chat] " + chat);
        for (String line : game.newActionBarLines())
            System.out.println("[actionbar] " + line);
        System.out.println("[hud] " + String.join(" | ", game.hudText()));
    }
}
