/*
 * Tests the mod end to end: each test writes its inputs into a temporary game directory
 * (now-playing.txt, config/taldatro.json, an art PNG or a powershell.exe script first on PATH),
 * runs the client as a separate process through GameClient with a command script, and checks the
 * printed fill, text, blit and screen: lines and the saved config.
 */
package com.taldatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, driven through the stand-in client in a game directory of its own. */
class TaldaTroJobsTest {
    /**
     * Each GameClient.run within one test reuses this directory, so files that one run saves are
     * seen by the next.
     */
    @TempDir
    Path game;

    private Path config() {
        return game.resolve("config/taldatro.json");
    }

    private void nowPlaying(String... lines) throws IOException {
        Files.writeString(game.resolve("now-playing.txt"), String.join("\n", lines) + "\n");
    }

    /** A PATH whose first powershell.exe is the test's own, printing one line. */
    private String session(String line) throws IOException {
        Path script = Files.createDirectories(game.resolve("bin")).resolve("powershell.exe");
        Files.writeString(script, "#!/bin/sh\necho '" + line + "'\n");
        script.toFile().setExecutable(true);
        // The script's directory goes before the inherited PATH, so a lookup of powershell.exe
        // finds it first.
        return script.getParent() + ":" + System.getenv("PATH");
    }

    private static boolean drawn(String output) {
        return output.lines().anyMatch(line -> line.matches("(fill|text|blit) .*"));
    }

    private static int count(String output, String part) {
        // Limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences: x Song y
        // Song splits on Song into three pieces, giving 2, where the default split would drop the
        // last and give 1.
        return output.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void loadingRunsBothEntrypointsAttachesTheHudBeforeChatAndBindsB() throws IOException {
        String out = GameClient.run(game, "");
        assertTrue(out.contains("Mod initialized."));
        assertTrue(out.indexOf("Mod initialized.") < out.indexOf("Client initialized."));
        assertTrue(out.contains("Media poller started"));
        assertTrue(out.contains("hud: taldatro:now_playing, minecraft:chat"));
        assertTrue(out.contains("key: key.taldatro.settings 66 MISC"));
    }

    @Test
    void pollingTakesAPlayingLineAndGivesNoneForNoSessionAnEmptyTitleAShortLineOrAFailure() throws IOException {
        // wait 1 lets the poller read the file; frame 20 prints only the last of twenty frames, by
        // when the title is fully opaque.
        String commands = "wait 1\njoin\nframe 20\n";
        nowPlaying("Playing", "Live | Part 1", "The Band");
        assertTrue(GameClient.run(game, commands).contains("text 8 10 #FFFFFFFF \"Live | Part 1\"\ntext 8 22 #D8C8C8C8 \"The Band\""));
        nowPlaying("Playing", "", "Artist");
        assertFalse(drawn(GameClient.run(game, commands)));
        Files.delete(game.resolve("now-playing.txt"));
        assertFalse(drawn(GameClient.run(game, commands)));
        assertFalse(drawn(GameClient.run(game, session("Playing|Song|Artist"), commands)));
        // A PATH of only a missing directory leaves no session command to start, so the poll
        // fails.
        String failed = GameClient.run(game, game.resolve("no-such-dir").toString(), commands);
        assertTrue(failed.contains("Media poll failed"));
        assertFalse(drawn(failed));
    }

    @Test
    void hudFadesTheBoxInAtTheConfiguredPlaceAndFadesItOutWhenPaused() throws IOException {
        Files.createDirectories(config().getParent());
        // Omitted colours keep their defaults, giving a 255,0,0 title and a 0,200,0 artist;
        // bgOpacity 128 is the 80 alpha of the background fill.
        Files.writeString(config(), "{\"hudX\": 100, \"hudY\": 50, \"hudScale\": 2.0, \"colorG\": 0, \"colorB\": 0,"
                + " \"artistColorR\": 0, \"artistColorB\": 0, \"bgOpacity\": 128}");
        nowPlaying("Playing", "Song", "Artist");
        try (GameClient client = new GameClient(game, null)) {
            // The frame before join draws nothing, so the two Song lines are the first fade step
            // at alpha 14 and the last of twenty frames; reading stops at the opaque artist line.
            String in = client.send("wait 1\nframe\njoin\nframe\nframe 20\n", "#D800C800");
            assertEquals(2, count(in, "\"Song\""), "nothing is drawn before the player joins");
            assertTrue(in.contains("text 100 50 #14FF0000 \"Song\""));
            // Scale 2 doubles the offsets: the box corner is 8 px up and left of the title at
            // 100,50, and the artist line is 24 px below it.
            assertTrue(in.contains("fill 92 42 180 102 #80000000"));
            assertTrue(in.contains("text 100 50 #FFFF0000 \"Song\""));
            assertTrue(in.contains("text 100 74 #D800C800 \"Artist\""));

            nowPlaying("Paused", "Song", "Artist");
            // frame 12 prints the twelfth frame of the fade-out, with alpha below F0, and the
            // frame 20 output holds no Song line.
            String out = client.finish("wait 3.5\nframe 12\nframe 20\n");
            assertTrue(out.matches("(?s).*text 100 50 #[0-9A-E][0-9A-F]FF0000 \"Song\".*"));
            assertEquals(1, count(out, "\"Song\""), "faded out");
        }
    }

    @Test
    void albumArtIsDrawnFromThePngAndLeftOutForBadDataOrWhenHidden() throws IOException {
        String commands = "wait 1\njoin\nframe 20\n";
        Files.writeString(game.resolve("art.png"), "not a png");
        nowPlaying("Playing", "Song", "Artist", "art.png");
        for (String out : new String[] {GameClient.run(game, commands),
                GameClient.run(game, session("Playing|U29uZw==|QXJ0aXN0|%%%"), commands)}) {
            assertTrue(out.contains("Failed to load thumbnail"));
            assertTrue(out.contains("text 8 10 #FFFFFFFF \"Song\""));
            assertFalse(out.contains("blit"));
        }

        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB), "png", game.resolve("art.png").toFile());
        // With art shown the 32 px thumbnail is at 8,10 and the title at 44 = 8 + 32 + 4; 320 250
        // hides the art, escape closes the settings, and the last frame puts the title back at 8.
        String out = GameClient.run(game, commands + "key 66\ntick\nclick 320 250\nkey 256\nframe\n");
        assertTrue(out.contains("Registered thumbnail: 16x8"));
        assertTrue(out.contains("blit taldatro:thumbnail 8 10 32 32 #FFFFFFFF\ntext 44 15 #FFFFFFFF \"Song\""));
        assertEquals(1, count(out, "blit"), "hidden art is not drawn");
        assertTrue(out.contains("text 8 10 #FFFFFFFF \"Song\""));
    }

    @Test
    void keyBOpensTheSettingsAtTheNextTickUnlessAScreenIsOpen() throws IOException {
        // The frame between the first key 66 and the tick must hold no widget; the second press
        // comes with the settings open and opens nothing more.
        String out = GameClient.run(game, "join\nkey 66\nframe\ntick\nkey 66\ntick\n");
        assertEquals(1, count(out, "screen: TaldaTro Settings"));
        assertFalse(out.contains("widget"), "opened before the tick");
    }

    @Test
    void settingsScreenSetsColoursTogglesArtResetsAndSavesOnDone() throws IOException {
        try (GameClient client = new GameClient(game, null)) {
            // Slider clicks at x 220, 320 and 419 give 0, 128 and 255; 320 250 toggles the art and
            // 320 340 is Done.
            String out = client.send("key 66\ntick\nclick 220 50\nclick 320 130\nclick 419 210\nclick 320 250\nframe\n"
                    + "click 320 340\n", "screen: none");
            for (String label : new String[] {"Red: 0", "Artist Red: 128", "BG Opacity: 255", "Album Art: Hidden"}) {
                assertTrue(out.contains("\"" + label + "\""), label);
            }
            assertTrue(out.contains("fill 435 48 485 98 #FF00FFFF"), "title swatch");
            assertSaved("\"colorR\": 0,", "\"artistColorR\": 128,", "\"bgOpacity\": 255,", "\"showAlbumArt\": false");

            out = client.finish("key 66\ntick\nclick 320 305\nframe\n");
            assertEquals(2, count(out, "screen: TaldaTro Settings"), "Reset Defaults reopens the screen");
            assertTrue(out.contains("\"Red: 255\"") && out.contains("\"Album Art: Shown\""));
            assertSaved("\"colorR\": 255,", "\"artistColorR\": 200,", "\"bgOpacity\": 0,", "\"showAlbumArt\": true");
        }
    }

    @Test
    void dragScreenMovesAndScalesTheBoxWithinBoundsAndSavesOnEscape() throws IOException {
        // The drag of 1000 right and 1000 up is clamped to x 620, y 0; scroll 100 stops at 3.0x,
        // and 3 steps up from the lower bound save 0.8.
        String out = GameClient.run(game, "key 66\ntick\nclick 320 280\nframe\ndrag 0 0 1000 -1000\nscroll 0 0 100\nframe\n"
                + "scroll 0 0 -100\nscroll 0 0 3\nkey 256\n");
        assertTrue(out.contains("screen: Drag to Position"));
        assertTrue(out.contains("fill 3 5 157 6 #FFFFFF00"), "outline round the box");
        assertTrue(out.contains("(Scale: 1.0x)") && out.contains("(Scale: 3.0x)"));
        assertTrue(out.lastIndexOf("screen: TaldaTro Settings") > out.indexOf("screen: Drag to Position"));
        assertSaved("\"hudX\": 620.0,", "\"hudY\": 0.0,", "\"hudScale\": 0.8,");
    }

    @Test
    void savedSettingsAreReadBackAndAnEmptyOrMalformedFileGivesTheDefaults() throws IOException {
        String commands = "key 66\ntick\nframe\n";
        GameClient.run(game, commands + "click 220 50\nkey 256\n");
        assertTrue(GameClient.run(game, commands).contains("\"Red: 0\""));
        Files.writeString(config(), "");
        assertTrue(GameClient.run(game, commands).contains("\"Red: 255\""));
        // A cut-off JSON object is logged as a failure and falls back to Red 255, like the empty
        // file.
        Files.writeString(config(), "{\"colorR\": 0,");
        String out = GameClient.run(game, commands);
        assertTrue(out.contains("Failed to load config"));
        assertTrue(out.contains("\"Red: 255\""));
    }

    @Test
    void displayStringShowsThePlayStateAndTheArtistOnlyWhenThereIsOne() {
        assertEquals("\u266a Song \u2014 Artist", new MediaPoller.MediaInfo("Playing", "Song", "Artist", "").toDisplayString());
        assertEquals("\u23f8 Song", new MediaPoller.MediaInfo("Paused", "Song", "", "").toDisplayString());
    }

    private void assertSaved(String... fields) throws IOException {
        String saved = Files.readString(config());
        for (String field : fields) assertTrue(saved.contains(field), field + " in " + saved);
    }
}
