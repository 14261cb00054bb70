package com.prinolor.nocopyrightsounds.entity;

import java.io.Serializable;

/**
 * A user item of a user search. No field of it is read yet, so it maps none.
 */
public class User implements Serializable {
}
