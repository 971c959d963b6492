// Stand-in for authlib's Property (not the real record): a named profile value, e.g. base64 "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
