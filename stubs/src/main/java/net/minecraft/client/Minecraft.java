// Stand-in for Minecraft's client: the fields and calls the mod uses, with plain state. The mod's
// MinecraftMixin is woven into this class by standin.MixinWeaver.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(640, 360);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerData currentServer;
    private int rightClickDelay;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData currentServer) {
        this.currentServer = currentServer;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Queues a task for the game thread; safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: the queued tasks, the level's time, then the mods' end-of-tick listeners. */
    public void tick() {
        if (rightClickDelay > 0) rightClickDelay--;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (level != null) level.tick(() -> true);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Places the held block on the targeted face and takes one from the stack. */
    private void startUseItem() {
        if (player == null || level == null || !(hitResult instanceof BlockHitResult hit)) return;
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) return;
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(pos).isAir()) return;
        // The block is set directly in the client level, with no call to the game mode; Minecraft
        // instead has the game mode use the item on the hit block.
        level.setBlock(pos, blockItem.getBlock().defaultBlockState(), 3);
        stack.shrink(1);
        rightClickDelay = 4;
    }
}
