package com.obbevel.blockouthd;

/**
 * Boosters the header's booster bar can hold.
 */
public enum BoosterType {
    /**
     * The only booster; SavesHandler keeps how many flash boosters the player has.
     */
    Flash
}
