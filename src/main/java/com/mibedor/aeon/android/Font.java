/*
 * Font choices, each holding the font file name that is passed to FontUtil.getFont.
 */
package com.mibedor.aeon.android;

public enum Font {

    LIGHT ("Univers-Light.otf"),
    BOLD ("Univers-Bold.ttf"),
    FRUTIGER ("Frutiger.ttf");

    public final String fileName;
    Font(String fileName) {
        this.fileName = fileName;
    }
}
