package com.wellatec.dualphone.model;

public class DialTheme {

    public static final int THEME_WHITE = 0;
    public static final int THEME_RED = 1;
    public static final int THEME_BLACK = 2;
    public static final int THEME_HEXAGON = 3;
    public static final int THEME_SEVEN_STAR = 4;
    public static final int THEME_FOREST_SPECIAL = 5;
    public static final int THEME_FOREST_NORMAL = 6;
    public static final int THEME_PARIS = 7;
    public static final int THEME_RYP = 8;
    public static final int THEME_YELLOWPINK_BAR = 9;
    public static final int THEME_GALAXY = 10;
    public static final int THEME_CLOUD_BUTTON = 11;
    public static final int THEME_CLOUD = 12;
    public static final int THEME_NOEL = 13;
    public static final int THEME_GREEN_NUMBER = 14;
    public static final int THEME_BOLIDE = 15;
    public static final int THEME_FLOWER = 16;
    public static final int THEME_GALAXY_CALL = 17;
    public static final int THEME_COLORFUL_HEART = 18;
    public static final int THEME_BIG_HEART = 19;
    public static final int THEME_RED_LIGHT = 20;
    /**
     * The numbering skips 21 and jumps from 20 to 22.
     */
    public static final int THEME_CLOUD_NUMBER = 22;
    public static final int THEME_CARTOON = 23;

    /**
     * id is compared against the THEME_ constants above, and image is an int because Android
     * resource ids are ints.
     */
    private int id;
    private int image;

    public DialTheme(int id, int image) {
        this.id = id;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
