package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One autocomplete suggestion; output is the suggested query text.
 */
public class QueryResultBean implements Serializable {

    @SerializedName("output")
    private String output;

    public String getOutput() {
        return output;
    }
}
