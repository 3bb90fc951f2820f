/*
 * Reply whose result object pairs a list of WinnerDetails entries with a total kept as a string.
 */
package com.norreza.data.responses;

import com.norreza.data.entities.WinnerDetails;

import java.io.Serializable;
import java.util.List;

public class WinnerDetailsResponse extends BaseResponse{

    private WinDetails result;

    public WinDetails getResult() {
        return result;
    }

    public class WinDetails implements Serializable {

        private List<WinnerDetails> details;
        private String total;

        public List<WinnerDetails> getDetails() {
            return details;
        }

        public String getTotal() {
            return total;
        }

    }


}
