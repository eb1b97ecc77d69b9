/*
 * Lists the game actions, each holding a Key whose keycode the input handlers poll, and lets
 * callers step through the actions in declaration order.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public enum KeyMap {
    KEY_ATTACK( new Key("Attack/Talk", Input.KEY_A) ),
    KEY_INV( new Key("Inventory/Backout", Input.KEY_B) ),
    KEY_TOGGLEMAP( new Key("Toggle Map", Input.KEY_M) ),
    KEY_DASH( new Key("Dash Mode", Input.KEY_G) ), 
    KEY_DIAG( new Key("Restrict Movement to Diagonals", Input.KEY_D)),
    KEY_FIRE( new Key("Fire Projectile/Use Monster Special Attack", Input.KEY_F)),
    KEY_ROTATE( new Key("Rotate Mode (Change Direction without moving), Sort Items in Inventory", Input.KEY_R)),
    KEY_REVERT( new Key("Revert: save & return to start menu / revert from monster form", Input.KEY_X));
    
    Key mKey;
    /**
     * Copy of ordinal() taken in the constructor; this is valid because an enum constant's ordinal
     * is set before its constructor body runs.
     */
    int mOrd;
    
    private KeyMap(Key newkey) {
        mKey = newkey;
        mOrd = this.ordinal();

    }
    
    /**
     * Wraps around at the end. From KEY_REVERT (ordinal 7 of 8 entries) it returns KEY_ATTACK,
     * since (7 + 1) % 8 is 0.
     */
    public KeyMap nextKey() { 
        return KeyMap.values()[ ( this.ordinal() + 1 ) % KeyMap.values().length ];
    }

}
