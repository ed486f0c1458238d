// Stand-in for Minecraft's InputConstants: the key codes the mod and the screens use.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_E = 69;
    public static final int KEY_M = 77;
    public static final int KEY_N = 78;
    public static final int KEY_O = 79;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    private InputConstants() {
    }

    public record Key(Type type, int value) {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }
}
