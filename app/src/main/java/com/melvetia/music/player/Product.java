/*
 * Plain data holder with string fields for sku, name, description and price.
 */
package com.melvetia.music.player;

public class Product {

    public String sku;

    public String name;

    public String description;

    public String price;
}
