/*
 * Reads the arrow keys, the numpad digits and the KeyMap action keys from a Slick Input and
 * forwards state changes to Hardware. Unlike GamepadHandler, it polls no controller button. Each
 * input keeps its held flag in InputHandler, and a branch runs only when the live key state
 * differs from that flag. Buttons therefore get one true on press and one false on release.
 * Because the flags are shared with GamepadHandler, if both run in the same frame, the second sees
 * the flags the first has already updated.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public class KeyboardHandler {

    /**
     * The input argument must be non-null. Blocks run top to bottom on every call. A key that goes
     * down and comes back up between two calls is never seen, since only the current isKeyDown
     * state is compared with the flag.
     */
    public static void processKeys( Input input ) {
        // The arrow keys come first and map straight onto the four direction buttons.
        if ( InputHandler.STATE_DPAD_DOWN ) {
            if ( !input.isKeyDown( Input.KEY_DOWN ) ) {
                InputHandler.STATE_DPAD_DOWN = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_DOWN ) ) {
                InputHandler.STATE_DPAD_DOWN = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
            }
        }
        
        if ( InputHandler.STATE_DPAD_UP ) {
            if ( !input.isKeyDown( Input.KEY_UP ) ) {
                InputHandler.STATE_DPAD_UP = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_UP ) ) {
                InputHandler.STATE_DPAD_UP = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
            }
        }
            
        if ( InputHandler.STATE_DPAD_LEFT ) {
            if ( !input.isKeyDown( Input.KEY_LEFT ) ) {
                InputHandler.STATE_DPAD_LEFT = false;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_LEFT ) ) {
                InputHandler.STATE_DPAD_LEFT = true;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }
        
        if ( InputHandler.STATE_DPAD_RIGHT) {
            if ( !input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = false;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = true;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }
                
        if ( InputHandler.STATE_DPAD_RIGHT) {
            if ( !input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = false;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = true;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }
        
        // Numpad keys, not top-row digits, feed the digit flags here. Numpad 1 presses DOWN and
        // LEFT together and releases both.
        if ( InputHandler.STATE_1 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD1 ) ) {
                InputHandler.STATE_1 = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD1 ) ) {
                InputHandler.STATE_1 = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }

        // Numpad 2 drives DOWN alone, the same button as the down arrow.
        if ( InputHandler.STATE_2 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD2 ) ) {
                InputHandler.STATE_2 = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD2 ) ) {
                InputHandler.STATE_2 = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
            }
        }

        // Numpad 3 pairs DOWN with RIGHT for the lower-right diagonal.
        if ( InputHandler.STATE_3 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD3 ) ) {
                InputHandler.STATE_3 = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD3 ) ) {
                InputHandler.STATE_3 = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }

        // Numpad 4 and 6 drive LEFT and RIGHT alone.
        if ( InputHandler.STATE_4 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD4 ) ) {
                InputHandler.STATE_4 = false;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD4 ) ) {
                InputHandler.STATE_4 = true;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }

        if ( InputHandler.STATE_6 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD6 ) ) {
                InputHandler.STATE_6 = false;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD6 ) ) {
                InputHandler.STATE_6 = true;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }

        // Numpad 7 pairs UP with LEFT for the upper-left diagonal.
        if ( InputHandler.STATE_7 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD7 ) ) {
                InputHandler.STATE_7 = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD7 ) ) {
                InputHandler.STATE_7 = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }

        // Numpad 8 drives UP alone, the same button as the up arrow.
        if ( InputHandler.STATE_8 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD8 ) ) {
                InputHandler.STATE_8 = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD8 ) ) {
                InputHandler.STATE_8 = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
            }
        }

        // Numpad 9 pairs UP with RIGHT for the upper-right diagonal.
        if ( InputHandler.STATE_9 ) {
            if ( !input.isKeyDown( Input.KEY_NUMPAD9 ) ) {
                InputHandler.STATE_9 = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_NUMPAD9 ) ) {
                InputHandler.STATE_9 = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }
        
        
        // Here attack ends on key release alone, and GameStatePlayingAnim.sConfirming is cleared
        // on the press edge, the moment A first goes down.
        if ( InputHandler.STATE_A ) {
            if ( !input.isKeyDown( KeyMap.KEY_ATTACK.mKey.mKeycode ) ) {
                InputHandler.STATE_A = false;
                Hardware.SetButton( Hardware.DS_A_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_ATTACK.mKey.mKeycode) ) {
                InputHandler.STATE_A = true;
                Hardware.SetButton( Hardware.DS_A_BUTTON, true );
                GameStatePlayingAnim.sConfirming = false;
            }
        }
        
        // The inventory key maps to DS_B_BUTTON.
        if ( InputHandler.STATE_B ) {
            if ( !input.isKeyDown( KeyMap.KEY_INV.mKey.mKeycode ) ) {
                InputHandler.STATE_B = false;
                Hardware.SetButton( Hardware.DS_B_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_INV.mKey.mKeycode)) {
                InputHandler.STATE_B = true;
                Hardware.SetButton( Hardware.DS_B_BUTTON, true );
            }
        }
        
        // The diagonal-restrict key maps to DS_R_BUTTON rather than to a direction.
        if ( InputHandler.STATE_D ) {
            if ( !input.isKeyDown( KeyMap.KEY_DIAG.mKey.mKeycode)) {
                InputHandler.STATE_D = false;
                Hardware.SetButton( Hardware.DS_R_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_DIAG.mKey.mKeycode ) ) {
                InputHandler.STATE_D = true;
                Hardware.SetButton( Hardware.DS_R_BUTTON, true );
            }
        }
        
        // Map toggling happens on release. A held key only keeps STATE_M true, and
        // GameTest.toggleMap runs once when it is let go.
        if ( InputHandler.STATE_M ) {
            if ( !input.isKeyDown( KeyMap.KEY_TOGGLEMAP.mKey.mKeycode )) {
                InputHandler.STATE_M = false;
                GameTest.toggleMap();
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_TOGGLEMAP.mKey.mKeycode )) {
                InputHandler.STATE_M = true;
            }
        }
        
        // The fire key maps to DS_L_BUTTON.
        if ( InputHandler.STATE_F ) {
            if ( !input.isKeyDown( KeyMap.KEY_FIRE.mKey.mKeycode) ) {
                InputHandler.STATE_F = false;
                Hardware.SetButton( Hardware.DS_L_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_FIRE.mKey.mKeycode )) {
                InputHandler.STATE_F = true;
                Hardware.SetButton( Hardware.DS_L_BUTTON, true );
            }
        } 

        // The rotate key maps to DS_Y_BUTTON.
        if ( InputHandler.STATE_R ) {
            if ( !input.isKeyDown( KeyMap.KEY_ROTATE.mKey.mKeycode ) ) {
                InputHandler.STATE_R = false;
                Hardware.SetButton( Hardware.DS_Y_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_ROTATE.mKey.mKeycode ) ) {
                InputHandler.STATE_R = true;
                Hardware.SetButton( Hardware.DS_Y_BUTTON, true );
            }
        } 
        
        // Dash sets Hardware.mDashOn directly, so it tracks the key: on at the press edge and off
        // at the release edge.
        if ( InputHandler.STATE_G ) {
            if ( !input.isKeyDown( KeyMap.KEY_DASH.mKey.mKeycode)) {
                InputHandler.STATE_G = false;
                Hardware.mDashOn = false;
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_DASH.mKey.mKeycode )) {
                InputHandler.STATE_G = true;
                Hardware.mDashOn = true;
            }
        } 

        // The revert key maps to DS_X_BUTTON and is the last input handled on each call.
        if ( InputHandler.STATE_X ) {
            if ( !input.isKeyDown( KeyMap.KEY_REVERT.mKey.mKeycode) ) {
                InputHandler.STATE_X = false;
                Hardware.SetButton( Hardware.DS_X_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_REVERT.mKey.mKeycode )) {
                InputHandler.STATE_X = true;
                Hardware.SetButton( Hardware.DS_X_BUTTON, true );
            }
        }


    }
    // END process keys
}
