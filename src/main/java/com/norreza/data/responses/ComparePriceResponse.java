/*
 * Paged reply of product deals: result holds the ProductDeal list, and page_index holds the page
 * position as a string.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.SerializedName;
import com.norreza.data.entities.ProductDeal;

import java.util.List;

public class ComparePriceResponse extends BaseResponse {
    @SerializedName("page_index")
    public String pageIndex;

    private List<ProductDeal> result;

    public List<ProductDeal> getResult() {
        return result;
    }
}
