package com.prinolor.nocopyrightsounds.entity;

import java.io.Serializable;

/**
 * The entity of a SearchResultBean. No field of it is read yet, so it maps none.
 */
public class SearchResultEntity implements Serializable {
}
