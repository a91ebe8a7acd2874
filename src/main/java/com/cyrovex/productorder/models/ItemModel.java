package com.cyrovex.productorder.models;

/**
 * One product: its image (a drawable id) and its title.
 */
public class ItemModel {
    private final int image;
    private final String title;

    public ItemModel(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
