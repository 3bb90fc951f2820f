/*
 * Reply whose result is a list of Referral entities; it has only a getter, which returns null when
 * the key is absent.
 */
package com.norreza.data.responses;

import com.norreza.data.entities.Referral;

import java.util.List;

public class ReferralDetailsResponse extends BaseResponse {

    private List<Referral> result;

    public List<Referral> getResult() {
        return result;
    }

}
