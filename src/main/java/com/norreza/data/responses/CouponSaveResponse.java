package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Coupon;

import java.io.Serializable;
import java.util.List;

/**
 * The user's saved coupons, one level inside result.
 */
public class CouponSaveResponse extends BaseResponse {
    @Expose
    public JSONCouponSave result;

    public class JSONCouponSave implements Serializable {
        /**
         * This stays null when the key is absent, because Gson leaves missing fields unset.
         */
        @Expose
        private List<Coupon> coupons;

        public List<Coupon> getCoupons() {
            return coupons;
        }
    }
}
