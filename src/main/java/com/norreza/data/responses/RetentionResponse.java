/*
 * Reply whose result object wraps a list of Ckpis entries under the ckpis key. Its setter lets
 * callers swap that list after parsing, and getCkpis() returns null when the key is absent.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Ckpis;

import java.io.Serializable;
import java.util.List;

public class RetentionResponse extends BaseResponse {
    @Expose
    public Retention result;

    public class Retention implements Serializable {
        @Expose
        private List<Ckpis> ckpis;

        public List<Ckpis> getCkpis() {
            return ckpis;
        }

        public void setCkpis(List<Ckpis> ckpis) {
            this.ckpis = ckpis;
        }
    }
}
