package com.wellatec.dualphone.model;

/**
 * One dial pad key: its text ("main-sub", e.g. "2-ABC") and its image, -1 when drawn as text.
 */
public class NumberKeyboard {

    private String key;
    private int background;

    public NumberKeyboard(String key, int background) {
        this.key = key;
        this.background = background;
    }

    public String getKey() {
        return key;
    }

    public int getBackground() {
        return background;
    }
}
