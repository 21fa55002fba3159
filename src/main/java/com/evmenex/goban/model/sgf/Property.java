/*
 * Empty subclass that makes the models.sgf Property type available under this package.
 */
package com.evmenex.goban.model.sgf;

public class Property extends com.evmenex.goban.models.sgf.Property {
}
