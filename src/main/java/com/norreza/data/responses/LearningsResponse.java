package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Category;
import com.norreza.data.entities.Learning;

import java.io.Serializable;
import java.util.List;

/**
 * Help categories and the tips under them.
 */
public class LearningsResponse extends BaseResponse {
    @Expose
    public JSONLearnings result;

    public class JSONLearnings implements Serializable {
        @Expose
        private List<Category> categories;
        /**
         * Tips reach categories through Learning.category_ids. The two lists match by id, not by
         * position.
         */
        @Expose
        private List<Learning> learnings;

        public List<Category> getCategories() {
            return categories;
        }

        public List<Learning> getLearnings() {
            return learnings;
        }
    }
}
