/*
 * Lists eight controller actions, each wrapping a ControllerButton with its label and default
 * button index. Declaration order differs from default-index order: CONTROLLERBTN_TOGGLEMAP has
 * ordinal 2 but default index 7, so mOrd and mBtnIndex are not interchangeable.
 */
package com.rennevan.vtfpc;

public enum ControllerButtonMap {
	CONTROLLERBTN_ATTACK(new ControllerButton("Attack/Talk",ControllerButton.CONTROLLERBTN_DEFAULT_ATTACK)),

	CONTROLLERBTN_INV(new ControllerButton("Inventory/Backout",ControllerButton.CONTROLLERBTN_DEFAULT_INV)),
	
	CONTROLLERBTN_TOGGLEMAP(new ControllerButton("Toggle Map",ControllerButton.CONTROLLERBTN_DEFAULT_TOGGLEMAP)),
	
	CONTROLLERBTN_DASH(new ControllerButton("Dash Mode",ControllerButton.CONTROLLERBTN_DEFAULT_DASH)),
	
	CONTROLLERBTN_DIAG(new ControllerButton("Restrict Movement to Diagonals",ControllerButton.CONTROLLERBTN_DEFAULT_DIAG)),
	
	CONTROLLERBTN_FIRE(new ControllerButton("Fire Projectile/Use Monster Special Attack",ControllerButton.CONTROLLERBTN_DEFAULT_FIRE)),
	
	CONTROLLERBTN_ROTATE(new ControllerButton("Rotate Mode (Change Direction without moving), Sort Items in Inventory",ControllerButton.CONTROLLERBTN_DEFAULT_ROTATE)),
	
	CONTROLLERBTN_REVERT(new ControllerButton("Revert: save & return to start menu / revert from monster form",ControllerButton.CONTROLLERBTN_DEFAULT_REVERT));

	ControllerButton mContBtn;
	int mOrd;
	
	ControllerButtonMap(ControllerButton cb) {
		mContBtn = cb;
		mOrd = ordinal();
	}
	
	/**
	 * (ordinal + 1) % 8 wraps from CONTROLLERBTN_REVERT back to CONTROLLERBTN_ATTACK, so repeated
	 * calls visit every action in declaration order.
	 */
	public ControllerButtonMap nextContBtn() { return ControllerButtonMap.values()[(ordinal()+1) % ControllerButtonMap.values().length]; }
}
