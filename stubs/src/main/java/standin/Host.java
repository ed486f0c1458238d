// The stand-in host's own part, no Minecraft or Fabric name: it launches the mod from
// fabric.mod.json, runs ticks and frames, presses keys and buttons, types into boxes and delivers
// messages, and keeps what the mod showed (chat log, drawn text, beams, particles).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class Host implements FabricLoader {
    public static final List<KeyMapping> KEY_MAPPINGS = new CopyOnWriteArrayList<>();
    public static final List<HudElement> HUD_ELEMENTS = new CopyOnWriteArrayList<>();
    public static final List<String> CHAT_LOG = new CopyOnWriteArrayList<>();
    public static final List<String> PARTICLES = new CopyOnWriteArrayList<>();
    private static final List<List<?>> LISTENER_LISTS = new CopyOnWriteArrayList<>();
    private static Host current;

    public static final Block STONE = new Block("stone", 1.5F);
    public static final Block COBBLESTONE = new Block("cobblestone", 2.0F);
    public static final BlockItem STONE_ITEM = new BlockItem(STONE);
    public static final BlockItem COBBLESTONE_ITEM = new BlockItem(COBBLESTONE);
    public static final Item APPLE = new Item("apple", 64, 0);
    public static final Item ENDER_PEARL = new Item("ender_pearl", 16, 0);
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe", 1, 1561);
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet", 1, 363);

    public final Path configDir;
    public final Minecraft minecraft = new Minecraft();
    public final List<String> texts = new ArrayList<>();
    public final List<Beam> beams = new ArrayList<>();
    public int fills;

    private Host(Path configDir) {
        this.configDir = configDir;
    }

    public static Host current() {
        return current;
    }

    @Override
    public Path getConfigDir() {
        // Returns the path given at launch, where Fabric's loader gives the config folder under
        // the game directory.
        return configDir;
    }

    /** Each Event keeps its listeners here, so that a new host starts with none. */
    public static <T> List<T> newListenerList() {
        List<T> listeners = new CopyOnWriteArrayList<>();
        LISTENER_LISTS.add(listeners);
        return listeners;
    }

    /**
     * A fresh host over the given config dir: listeners, key mappings, HUD elements and logs are
     * cleared, then every client entrypoint of fabric.mod.json is created and initialised.
     */
    public static Host launch(Path configDir) throws Exception {
        LISTENER_LISTS.forEach(List::clear);
        KEY_MAPPINGS.clear();
        HUD_ELEMENTS.clear();
        CHAT_LOG.clear();
        PARTICLES.clear();
        current = new Host(configDir);
        try (Reader reader = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Object instance = Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) instance).onInitializeClient();
            }
        }
        return current;
    }

    /** Joins a singleplayer world: the player stands at 0.5 64 0.5 in the overworld. */
    public LocalPlayer joinSingleplayer() {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer player = new LocalPlayer(level, new ClientPacketListener(), new GameProfile(UUID.nameUUIDFromBytes("Bzz".getBytes(StandardCharsets.UTF_8)), "Bzz"));
        player.setPos(0.5D, 64.0D, 0.5D);
        level.players().add(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode();
        return player;
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            minecraft.tick();
        }
    }

    /** Presses and releases the key bound to the key code, as one click. */
    public void pressKey(int keyCode) {
        for (KeyMapping key : KEY_MAPPINGS) {
            if (key.getDefaultKey().value() == keyCode) {
                key.setDown(true);
                key.setDown(false);
            }
        }
    }

    /** A key pressed while a screen is open goes to that screen, not to the key mappings. */
    public void pressScreenKey(int keyCode) {
        minecraft.screen.keyPressed(new KeyEvent(keyCode, 0, 0));
    }

    /** Labels as shown, with colour codes such as "§e" left out. */
    public List<Button> buttons(String label) {
        List<Button> found = new ArrayList<>();
        if (minecraft.screen == null) return found;
        for (Object child : minecraft.screen.children()) {
            if (child instanceof Button button && button.getMessage().getString().replaceAll("§.", "").equals(label)) {
                found.add(button);
            }
        }
        return found;
    }

    public void pressButton(String label) {
        List<Button> found = buttons(label);
        if (found.isEmpty()) throw new IllegalStateException("No button '" + label + "' on " + minecraft.screen);
        found.get(0).onPress();
    }

    /** Types into the screen's first edit box, focused as a click into it leaves it. */
    public void type(String text) {
        for (Object child : minecraft.screen.children()) {
            if (child instanceof EditBox box) {
                box.setFocused(true);
                box.insertText(text);
                return;
            }
        }
        throw new IllegalStateException("No edit box on " + minecraft.screen);
    }

    /** Opens a 27-slot chest, as the server's open-screen packet does. */
    public ChestMenu openChest(SimpleContainer chest) {
        LocalPlayer player = minecraft.player;
        ChestMenu menu = ChestMenu.threeRows(1, player.getInventory(), chest);
        player.containerMenu = menu;
        minecraft.setScreenAndShow(new ContainerScreen(menu, player.getInventory(), Component.literal("Chest")));
        return menu;
    }

    public void lookAtBlock(BlockPos pos, Direction face) {
        minecraft.hitResult = new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D), face, pos, false);
    }

    /** A system message from the server, shown in chat and handed to the GAME listeners. */
    public void receiveSystemMessage(String text) {
        CHAT_LOG.add(text);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal(text), false);
    }

    /**
     * One frame: the HUD elements, level extraction and the main render pass (camera at the
     * player's eyes), then the open screen. What was drawn replaces the last frame's record.
     */
    public void frame() {
        texts.clear();
        beams.clear();
        fills = 0;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor() {
            @Override
            public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
                texts.add(text);
            }

            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                fills++;
            }
        };
        for (HudElement element : HUD_ELEMENTS) {
            // The partial tick is fixed at 1.0; in the game it runs from 0 to 1 within a tick.
            element.extractRenderState(graphics, runsNormally -> 1.0F);
        }
        LocalPlayer player = minecraft.player;
        if (player != null) {
            Vec3 eyes = new Vec3(player.getX(), player.getY() + 1.62D, player.getZ());
            LevelRenderState state = new LevelRenderState();
            Camera camera = new Camera(eyes);
            PoseStack poseStack = new PoseStack();
            SubmitNodeCollector collector = (pose, texture, height, color) -> {
                Vector3f at = pose.last().pose().getTranslation(new Vector3f());
                beams.add(new Beam(eyes.x + at.x, eyes.y + at.y, eyes.z + at.z, height, color));
            };
            LevelExtractionEvents.END_EXTRACTION.invoker().endExtraction(new LevelExtractionContext() {
                @Override
                public LevelRenderState levelState() {
                    return state;
                }

                @Override
                public Camera camera() {
                    return camera;
                }
            });
            LevelRenderEvents.END_MAIN.invoker().endMain(new LevelRenderContext() {
                @Override
                public LevelRenderState levelState() {
                    return state;
                }

                @Override
                public PoseStack poseStack() {
                    return poseStack;
                }

                @Override
                public SubmitNodeCollector submitNodeCollector() {
                    return collector;
                }
            });
        }
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(graphics, 0, 0, 1.0F);
        }
    }

    public List<String> chatLog() {
        return Collections.unmodifiableList(CHAT_LOG);
    }

    /** A beacon beam as submitted: world position of its base, height and colour. */
    public record Beam(double x, double y, double z, int height, int color) {
    }
}
