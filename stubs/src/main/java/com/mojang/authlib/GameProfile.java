// Stand-in for Mojang authlib's GameProfile, a record in 26.x.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
