/*
 * Holds one Gson-parsed search hit: its kind, the output string, the nested entity and a list of
 * highlights. Every field has a getter and a setter, so callers can also build or change a hit
 * themselves.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResultBean implements Serializable {
    @SerializedName("entity")
    private SearchResultEntity entity;

    @SerializedName("highlights")
    private List<SearchResultHighlight> highlights;

    @SerializedName("kind")
    private String kind;

    /**
     * Read as plain text; Gson does not interpret it further.
     */
    @SerializedName("output")
    private String output;

    public SearchResultEntity getEntity() {
		return entity;
	}

	public void setEntity(SearchResultEntity entity) {
		this.entity = entity;
	}

	public List<SearchResultHighlight> getHighlights() {
		return highlights;
	}

	public void setHighlights(List<SearchResultHighlight> highlights) {
		this.highlights = highlights;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
