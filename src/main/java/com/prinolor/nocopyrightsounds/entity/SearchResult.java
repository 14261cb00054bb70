package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Autocomplete answer of the v2 API: the JSON collection array of search results. Nothing reads
 * it yet.
 */
public class SearchResult implements Serializable {

    @SerializedName("collection")
    private List<SearchResultBean> results;
}
