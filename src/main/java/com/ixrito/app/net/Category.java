package com.ixrito.app.net;

import java.io.Serializable;

/**
 * A tab of the card list, sent by the server in the settings. The id goes to getItems as sort.
 */
public class Category implements Serializable {
    private String name;
    private int id;
    private String[] keywords;

    public Category() {
    }

    public Category(String _name, int _id) {
        name = _name;
        id = _id;
    }

    /**
     * Sets the search keywords (callers give them all in one call) and returns this category.
     */
    public Category addKeywords(String... _keywords) {
        keywords = _keywords;
        return this;
    }

    @Override
    public String toString() {
        return "Category{" +
                "name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String[] getKeywords() {
        return keywords;
    }
}
