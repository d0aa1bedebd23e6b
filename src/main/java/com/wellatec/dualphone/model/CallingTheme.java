package com.wellatec.dualphone.model;

import java.io.Serializable;

/**
 * A calling theme from the theme server: the full image and its thumbnail are file names under
 * the server's image address and under CThemeDetailActivity.PATH_DIR.
 */
public class CallingTheme implements Serializable {

    /**
     * The number the settings store as the calling theme; -1 there means none.
     */
    private int id;
    private String name;
    private String image;
    private String thumb;

    public CallingTheme() {}

    public CallingTheme(int id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
