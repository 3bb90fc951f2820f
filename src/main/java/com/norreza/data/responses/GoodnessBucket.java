/*
 * BaseResponse subclass carrying a name and an id, both read through getters and left null when
 * the server omits them.
 */
package com.norreza.data.responses;

public class GoodnessBucket extends BaseResponse{

    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
