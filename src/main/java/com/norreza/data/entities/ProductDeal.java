/*
 * Holds one product offer that Gson can fill from JSON and ORMLite stores as a row keyed by
 * productId. Only merchantLogo has a JSON name of its own ("logo"); the other fields match by
 * field name.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ProductDeal implements Serializable {
    @DatabaseField(id = true)
    private String productId;
    @DatabaseField()
    private String title;
    @DatabaseField()
    private String offerPrice;
    @DatabaseField()
    private String maximumRetailPrice;
    @DatabaseField()
    private String image;
    @SerializedName("logo")
    @DatabaseField()
    private String merchantLogo;
    @DatabaseField()
    private String source;
    @DatabaseField
    private String productBrand;
    @DatabaseField
    private String productUrl;

    /**
     * Not a DatabaseField, so the favourite mark is not stored in the table and is false on every
     * row read back until setFavouriteProduct is called.
     */
    private boolean isFavouriteProduct;

    public String getProductId() {
        return productId;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public String getSource() {
        return source;
    }

    /**
     * Setters let source, title and image change after loading; a change reaches the table only if
     * the object is saved again.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFavouriteProduct() {
        return isFavouriteProduct;
    }

    public void setFavouriteProduct(boolean favouriteProduct) {
        isFavouriteProduct = favouriteProduct;
    }
}
