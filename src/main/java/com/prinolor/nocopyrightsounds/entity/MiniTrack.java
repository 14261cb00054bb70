package com.prinolor.nocopyrightsounds.entity;

import java.io.Serializable;

/**
 * A short track item in a CommonScEntity's tracks list. No field of it is read yet, so it maps none.
 */
public class MiniTrack implements Serializable {
}
