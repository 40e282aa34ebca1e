/*
 * A single mutable static naming one font file, readable and reassignable from anywhere.
 */
package com.talbefen.utils;

/**
 * The font, under assets/fonts, that a frame's captions start with.
 */
public class FontConfig {
    public static String fontFile = "Qarmic-sans-Abridged.ttf";
}
