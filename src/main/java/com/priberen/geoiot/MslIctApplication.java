package com.priberen.geoiot;

/**
 * Subclass with no members; all behaviour is inherited from
 * com.calvoria.mslict.MslIctApplication.
 */
public class MslIctApplication extends com.calvoria.mslict.MslIctApplication {
}
