// The stand-in host's example: launches the mod, joins a singleplayer world, presses keys and
// buttons, runs ticks and frames, and prints what a player would see and the files written.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path configDir = Path.of(args.length > 0 ? args[0] : "run/config");
        Host host = Host.launch(configDir);
        LocalPlayer player = host.joinSingleplayer();

        host.pressKey(InputConstants.KEY_N);
        host.tick(1);

        host.pressKey(InputConstants.KEY_M);
        host.tick(1);
        show(host, "Waypoint manager (M)");
        host.pressButton("Share");
        host.pressButton("Close");

        host.pressKey(InputConstants.KEY_O);
        host.tick(1);
        show(host, "Settings (O)");
        host.pressButton("Done");

        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, new ItemStack(Host.APPLE, 5));
        chest.setItem(1, new ItemStack(Host.STONE_ITEM, 10));
        chest.setItem(2, new ItemStack(Host.APPLE, 7));
        host.openChest(chest);
        host.pressButton("S Box");
        host.tick(5);
        host.type("apple");
        show(host, "Chest after S Box, search 'apple'");
        System.out.println("Chest: " + chest.getItem(0) + ", " + chest.getItem(1) + ", " + chest.getItem(2));
        host.minecraft.screen.onClose();

        BlockPos stone = new BlockPos(0, 63, 3);
        host.minecraft.level.setBlock(stone, Host.STONE.defaultBlockState(), 3);
        host.lookAtBlock(stone, Direction.UP);
        player.setPos(40.5D, 64.0D, 0.5D);
        host.tick(1);
        player.setHealth(0.0F);
        host.tick(1);
        player.setHealth(20.0F);
        player.setPos(0.5D, 64.0D, 0.5D);
        host.tick(1);
        show(host, "HUD");
        host.beams.forEach(beam -> System.out.println("Beacon beam: " + beam));

        System.out.println("== Chat ==");
        host.chatLog().forEach(System.out::println);
        System.out.println("Clipboard: " + host.minecraft.keyboardHandler.getClipboard());
        System.out.println("== Files ==");
        try (Stream<Path> files = Files.walk(configDir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                System.out.println("-- " + file + " (" + Files.size(file) + " bytes)");
            }
        }
    }

    private static void show(Host host, String heading) {
        host.frame();
        System.out.println("== " + heading + " ==");
        System.out.println(String.join(" | ", host.texts));
    }
}
