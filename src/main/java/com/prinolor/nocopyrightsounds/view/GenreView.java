/*
 * Empty view contract for the genre screen; it declares no methods.
 */
package com.prinolor.nocopyrightsounds.view;

public interface GenreView {
}
