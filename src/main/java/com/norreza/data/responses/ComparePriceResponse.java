package com.norreza.data.responses;

import com.google.gson.a.c;
import com.norreza.data.entities.ProductDeal;

import java.util.List;

public class ComparePriceResponse extends BaseResponse {
    /**
     * The page index is a string; parse it before using it to request the next page.
     */
    @c(a="page_index")
    public String pageIndex;

    private List<ProductDeal> result;

    /**
     * May return null when no result list was set.
     */
    public List<ProductDeal> getResult() {
        return result;
    }
}
