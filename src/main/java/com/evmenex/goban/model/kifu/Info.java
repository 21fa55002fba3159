/*
 * Empty subclass that makes the models.kifu Info type available under this package.
 */
package com.evmenex.goban.model.kifu;

public class Info extends com.evmenex.goban.models.kifu.Info {
}
