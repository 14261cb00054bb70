package com.prinolor.nocopyrightsounds.entity;

import java.io.Serializable;

/**
 * One highlight of a SearchResultBean. No field of it is read yet, so it maps none.
 */
public class SearchResultHighlight implements Serializable {
}
