/*
 * Draws a panel in the top left of the HUD that describes the block or entity under the crosshair.
 * register attaches a HUD element before the vanilla chat layer, and each frame that element calls
 * render. render checks the config flags and the client's current hit result, then fills a list of
 * text and color Line records through addBlockLines or addEntityLines. renderJadePanel sizes the
 * panel from the widest trimmed line, draws the layered frame and writes the first visibleLines
 * entries. A Throwable during registration or during a frame is swallowed, so a failure shows no
 * panel instead of stopping the client.
 */
package de.privinex.bzzbzzclienthelper.hud;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;
import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class InspectorHud {
    private InspectorHud() {
    }

    /**
     * attachElementBefore is looked up by reflection with an exact signature of two Identifiers
     * and a HudElement; if that lookup or the call throws, the catch below swallows it and the
     * inspector is never shown.
     */
    public static void register(BzzConfig config) {
        try {
            // Wrapping render in its own try means an error in one frame only skips that frame's
            // panel; the element stays registered and tries again next frame.
            HudElement hudElement = (context, tickCounter) -> {
                try {
                    render(context, tickCounter, config);
                } catch (Throwable ignored) {
                }
            };

            Method attachMethod = HudElementRegistry.class.getMethod("attachElementBefore", Identifier.class, Identifier.class, HudElement.class);

            Identifier layer = VanillaHudElements.CHAT;
            Identifier id = Identifier.fromNamespaceAndPath(BzzBzzClientHelperClient.MOD_ID, "inspector_hud");
            // The receiver is null because the reflected method is invoked as a static method.
            attachMethod.invoke(null, layer, id, hudElement);
        } catch (Throwable ignored) {
        }
    }

    private static void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, BzzConfig config) {
        // Both the general HUD switch and the inspector switch must be on.
        if (!config.showHud || !config.showInspectorHud) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Any of these being null, for example before a world is loaded or when nothing is
        // targeted, ends the frame without drawing.
        if (client == null || client.player == null || client.level == null || client.hitResult == null || client.font == null) {
            return;
        }

        HitResult hitResult = client.hitResult;
        List<Line> lines = new ArrayList<>();
        // A hit whose kind has its info flag turned off, or a miss, leaves the list empty and
        // nothing is drawn.
        if (hitResult.getType() == HitResult.Type.BLOCK && config.inspectorShowBlockInfo && hitResult instanceof BlockHitResult blockHit) {
            addBlockLines(client, blockHit, config, lines);
        } else if (hitResult.getType() == HitResult.Type.ENTITY && config.inspectorShowEntityInfo && hitResult instanceof EntityHitResult entityHit) {
            addEntityLines(client, entityHit, config, lines);
        }

        if (lines.isEmpty()) {
            return;
        }

        // The limit never drops below 4 lines, so a configured 2 still allows 4; surplus lines are
        // dropped, not scrolled, e.g. 7 lines with a limit of 4 show the first 4.
        int maxLines = Math.max(4, config.inspectorMaxLines);
        int visibleLines = Math.min(maxLines, lines.size());
        renderJadePanel(context, client, config, lines, visibleLines);
    }

    /**
     * ARGB colors with alpha in the top byte, so 0xD8 in PANEL_BG makes the background partly
     * transparent.
     */
    private static final int PANEL_BG = 0xD80A0C10;
    private static final int PANEL_BG_SOFT = 0xC2141820;
    private static final int PANEL_BORDER_DARK = 0xF0020305;
    private static final int PANEL_BORDER = 0xF05C6777;
    private static final int PANEL_BORDER_HIGHLIGHT = 0xFFE1E8F5;
    private static final int PANEL_SHADOW = 0x76000000;
    private static final int PANEL_GLOW = 0x385A6F8D;
    private static final int TITLE_COLOR = 0xFFFFD45A;
    private static final int TEXT_COLOR = 0xFFE8EDF4;
    private static final int MUTED_COLOR = 0xFFB9C0C9;
    private static final int GOOD_COLOR = 0xFF8CFF8C;
    private static final int WARN_COLOR = 0xFFFF6363;
    private static final int INFO_COLOR = 0xFF9ED5FF;

    private static void renderJadePanel(GuiGraphicsExtractor context, Minecraft client, BzzConfig config, List<Line> lines, int visibleLines) {
        Font font = client.font;
        // 320 by 240 is used only if reading the scaled window size throws.
        int width = 320;
        int height = 240;
        try {
            width = client.getWindow().getGuiScaledWidth();
            height = client.getWindow().getGuiScaledHeight();
        } catch (Throwable ignored) {
        }

        int padding = 10;
        int left = 6;
        // Leaves 18 pixels of screen margin but never less than 120 wide; a 427 wide screen gives
        // 409.
        int maxPanelWidth = Math.max(120, width - 18);

        // Docked in the top left HUD area, moved down when the waypoint compass is shown.
        int top = config.showWaypointCompass ? 48 : 8;

        int contentWidth = 0;
        for (int i = 0; i < visibleLines; i++) {
            // Each line is measured after trimming to the inner width, so one very long line
            // cannot widen the panel past maxPanelWidth.
            contentWidth = Math.max(contentWidth, font.width(trimToWidth(font, lines.get(i).text(), maxPanelWidth - padding * 2)));
        }
        // Width is the content plus 10 pixels each side, at least 118; content 60 wide gives 80,
        // which is raised to 118.
        int panelWidth = Math.max(118, Math.min(maxPanelWidth, contentWidth + padding * 2));
        // Ten pixels per line plus 12 of frame, matching the 10 pixel row step used when writing
        // text; 5 lines give 62.
        int panelHeight = visibleLines * 10 + 12;
        // Keeps the bottom 4 pixels above the screen edge; with height 240, top 48 and panelHeight
        // 200, 248 exceeds 236, so top becomes 36, but never above 4.
        if (top + panelHeight > height - 4) {
            top = Math.max(4, height - panelHeight - 4);
        }

        int right = left + panelWidth;
        int bottom = top + panelHeight;

        drawJadePanel(context, left, top, right, bottom);

        int textX = left + padding;
        int y = top + 7;
        for (int i = 0; i < visibleLines; i++) {
            Line line = lines.get(i);
            // Trimmed again to the final panel width so no text runs past the border; the last
            // argument draws it with a shadow.
            context.text(font, trimToWidth(font, line.text(), panelWidth - padding * 2), textX, y + i * 10, line.color(), true);
        }
    }

    /**
     * Each fill paints over the previous one and is inset one pixel further, so the order builds
     * the shadow, glow, two border rings and two background tones; reordering them would hide
     * inner layers.
     */
    private static void drawJadePanel(GuiGraphicsExtractor context, int left, int top, int right, int bottom) {
        // Soft shadow + glow + double border.
        context.fill(left + 3, top + 3, right + 3, bottom + 3, PANEL_SHADOW);
        context.fill(left - 1, top - 1, right + 1, bottom + 1, PANEL_GLOW);
        context.fill(left, top, right, bottom, PANEL_BORDER_DARK);
        context.fill(left + 1, top + 1, right - 1, bottom - 1, PANEL_BORDER);
        context.fill(left + 2, top + 2, right - 2, bottom - 2, PANEL_BG);
        context.fill(left + 3, top + 3, right - 3, bottom - 3, PANEL_BG_SOFT);

        // Top highlight, bottom shade and side edges.
        context.fill(left + 3, top + 3, right - 3, top + 4, PANEL_BORDER_HIGHLIGHT);
        // Literal colors here are translucent black or white strips that shade the inner edges.
        context.fill(left + 3, bottom - 4, right - 3, bottom - 3, 0xB0000000);
        context.fill(left + 3, top + 4, left + 4, bottom - 4, 0x90FFFFFF);
        context.fill(right - 4, top + 4, right - 3, bottom - 4, 0xA0000000);
    }

    /**
     * One row of panel text with its ARGB color.
     */
    private record Line(String text, int color) {
    }

    private static void addBlockLines(Minecraft client, BlockHitResult hit, BzzConfig config, List<Line> lines) {
        BlockPos pos = hit.getBlockPos();
        // Squared distances avoid a square root; the limit is widened to double before multiplying
        // so a large setting cannot overflow int, e.g. a limit of 8 compares against 64.
        if (distanceSqToPlayer(client, pos) > (double) config.inspectorMaxDistance * config.inspectorMaxDistance) {
            return;
        }

        BlockState state = client.level.getBlockState(pos);
        Block block = state.getBlock();
        // Falls back to Block when the name text is blank.
        String name = safeString(block.getName().getString(), "Block");
        String id = descriptionIdToId(block.getDescriptionId(), "block.minecraft.");
        // A failed light read yields -1, which also disables the spawn line below.
        int lightLevel = safeLight(client, pos);
        float hardness = safeHardness(client, state, pos);

        lines.add(new Line(name, TITLE_COLOR));
        if (config.inspectorShowTechnicalIds) {
            lines.add(new Line(id, MUTED_COLOR));
        }
        lines.add(new Line("Pos: " + pos.getX() + " / " + pos.getY() + " / " + pos.getZ(), TEXT_COLOR));
        lines.add(new Line("Light: " + lightLevel + "   Hardness: " + formatNumber(hardness), TEXT_COLOR));

        if (config.lightLevelHelperEnabled && lightLevel >= 0) {
            // With lightLevel already non-negative, spawning is reported possible only at light
            // exactly 0.
            boolean monsterSpawnPossible = lightLevel <= 0;
            lines.add(new Line("Monster Spawn: " + (monsterSpawnPossible ? "Possible" : "No") + "  (Light " + lightLevel + ")",
                    monsterSpawnPossible ? WARN_COLOR : GOOD_COLOR));
        }

        if (config.inspectorShowTechnicalIds) {
            String raw = state.toString();
            // Long state strings keep 71 characters plus an ellipsis, 72 in total.
            if (raw.length() > 72) {
                raw = raw.substring(0, 71) + "…";
            }
            lines.add(new Line("State: " + raw, MUTED_COLOR));
        }
    }

    private static void addEntityLines(Minecraft client, EntityHitResult hit, BzzConfig config, List<Line> lines) {
        Entity entity = hit.getEntity();
        // Unlike blocks, entity distance uses the real distance from the entity's position, not a
        // block center.
        if (entity == null || entity.distanceTo(client.player) > config.inspectorMaxDistance) {
            return;
        }

        String name = safeString(entity.getDisplayName().getString(), "Entity");
        String id = descriptionIdToId(entity.getType().getDescriptionId(), "entity.minecraft.");
        lines.add(new Line(name, TITLE_COLOR));
        if (config.inspectorShowTechnicalIds) {
            lines.add(new Line(id, MUTED_COLOR));
        }
        // Coordinates are rounded to whole numbers, so 10.5 shows as 11.
        lines.add(new Line("Pos: " + Math.round(entity.getX()) + " / " + Math.round(entity.getY()) + " / " + Math.round(entity.getZ()), TEXT_COLOR));

        if (entity instanceof LivingEntity living) {
            float health = living.getHealth();
            float maxHealth = living.getMaxHealth();
            lines.add(new Line("Health: " + formatNumber(health) + " / " + formatNumber(maxHealth), INFO_COLOR));
            lines.add(new Line("Armor: " + living.getArmorValue(), TEXT_COLOR));
        }

        if (entity instanceof AgeableMob ageable) {
            lines.add(new Line("Age: " + (ageable.isBaby() ? "Baby" : "Adult"), TEXT_COLOR));
        }

        if (entity instanceof AbstractHorse horse) {
            double speed = safeAttribute(horse, Attributes.MOVEMENT_SPEED);
            double jumpStrength = safeAttribute(horse, Attributes.JUMP_STRENGTH);
            // Scales the movement speed attribute by a fixed factor; 0.225 gives 9.486, shown as
            // 9.49.
            double blocksPerSecond = speed * 42.16D;
            double jumpHeight = horseJumpHeightBlocks(jumpStrength);

            lines.add(new Line("Tamed: " + yesNo(horse.isTamed()) + "   Temper: " + horse.getTemper(), TEXT_COLOR));
            lines.add(new Line("Speed: " + formatNumber(blocksPerSecond) + " blocks/s", INFO_COLOR));
            lines.add(new Line("Jump Height: " + formatNumber(jumpHeight) + " blocks", INFO_COLOR));
        }

        if (entity instanceof Villager villager) {
            VillagerData data = villager.getVillagerData();
            // The profession and type values are turned into short ids by cleanRegistryText rather
            // than shown as their full string form.
            lines.add(new Line("Profession: " + cleanRegistryText(data.profession()), TEXT_COLOR));
            lines.add(new Line("Type: " + cleanRegistryText(data.type()) + "   Level: " + data.level(), TEXT_COLOR));
        }
    }

    /**
     * Returns 0 on any failure, which later shows as speed 0 and, after clamping, jump height 0.
     */
    private static double safeAttribute(AbstractHorse horse, Holder<Attribute> attribute) {
        try {
            return horse.getAttributeValue(attribute);
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    private static double horseJumpHeightBlocks(double jumpStrength) {
        if (Double.isNaN(jumpStrength) || Double.isInfinite(jumpStrength)) {
            return 0.0D;
        }
        // A cubic fit of jump strength to height in blocks; 0.7 gives about 2.89, while 0 gives
        // -0.34, which the clamp below raises to 0.
        double value = (-0.1817584952D * jumpStrength * jumpStrength * jumpStrength)
                + (3.689713992D * jumpStrength * jumpStrength)
                + (2.128599134D * jumpStrength)
                - 0.343930367D;
        return Math.max(0.0D, value);
    }

    private static double distanceSqToPlayer(Minecraft client, BlockPos pos) {
        // Measured from the block's center to the player's position.
        double dx = pos.getX() + 0.5D - client.player.getX();
        double dy = pos.getY() + 0.5D - client.player.getY();
        double dz = pos.getZ() + 0.5D - client.player.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private static int safeLight(Minecraft client, BlockPos pos) {
        try {
            return client.level.getMaxLocalRawBrightness(pos);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static float safeHardness(Minecraft client, BlockState state, BlockPos pos) {
        try {
            return state.getDestroySpeed(client.level, pos);
        } catch (Throwable ignored) {
            return -1.0F;
        }
    }

    /**
     * Turns block.minecraft.oak_planks into minecraft:oak_planks; remaining dots become
     * underscores, and ids with another prefix are returned unchanged.
     */
    private static String descriptionIdToId(String descriptionId, String prefix) {
        if (descriptionId == null || descriptionId.isBlank()) {
            return "unknown";
        }
        if (descriptionId.startsWith(prefix)) {
            String path = descriptionId.substring(prefix.length()).replace('.', '_');
            return "minecraft:" + path;
        }
        return descriptionId;
    }

    private static String safeString(Object value, String fallback) {
        if (value == null) {
            return fallback;
        }
        // String.valueOf never returns null here, so only a blank result falls back.
        String result = String.valueOf(value);
        return result == null || result.isBlank() ? fallback : result;
    }

    private static String cleanRegistryText(Object value) {
        if (value == null) {
            return "unknown";
        }

        String raw = String.valueOf(value);

        // Cut out the last "minecraft:..." id from the text, if there is one.
        int minecraftIndex = raw.lastIndexOf("minecraft:");
        // The scan keeps only lowercase letters, digits and the characters : _ / -, so text such
        // as "[x / minecraft:farmer]" stops at the bracket and yields minecraft:farmer.
        if (minecraftIndex >= 0) {
            int end = minecraftIndex;
            while (end < raw.length()) {
                char c = raw.charAt(end);
                if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == ':' || c == '_' || c == '/' || c == '-') {
                    end++;
                } else {
                    break;
                }
            }
            raw = raw.substring(minecraftIndex, end);
        }

        // Text without any minecraft: part is returned whole; otherwise the prefix is dropped,
        // leaving farmer.
        if (raw.startsWith("minecraft:")) {
            raw = raw.substring("minecraft:".length());
        }
        return raw.isBlank() ? "unknown" : raw;
    }

    private static String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    private static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "?";
        }
        // Values within 0.01 of a whole number print as integers, so 20.004 shows 20 and 19.5
        // shows 19.50; Locale.ROOT keeps the dot as the decimal separator.
        if (Math.abs(value - Math.round(value)) < 0.01D) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String trimToWidth(Font font, String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        // Text that already fits is returned as is, with no ellipsis.
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        int length = text.length();
        // Drops one character at a time and remeasures with the ellipsis attached, so the cost
        // grows with text length.
        while (length > 0 && font.width(text.substring(0, length) + ellipsis) > maxWidth) {
            length--;
        }
        // If even a lone ellipsis is too wide, the ellipsis is still returned and may exceed
        // maxWidth.
        return length <= 0 ? ellipsis : text.substring(0, length) + ellipsis;
    }
}
