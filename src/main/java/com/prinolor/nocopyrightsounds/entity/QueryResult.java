/*
 * Holds a Gson-parsed response whose collection array is read into a list of QueryResultBean, with
 * a setter to replace it.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QueryResult implements Serializable {
    @SerializedName("collection")
    private List<QueryResultBean> results;

    public List<QueryResultBean> getResults() {
        return results;
    }

    public void setResults(List<QueryResultBean> results) {
        this.results = results;
    }
}
