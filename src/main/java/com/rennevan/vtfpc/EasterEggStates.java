/*
 * Tracks progress through the keys V, T, F typed in that order. Each constant stores the key that
 * moves it on, and nextState returns the following state on a match and NOTHING on anything else.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public enum EasterEggStates {
	NOTHING(Input.KEY_V), GOT_V(Input.KEY_T), GOT_T(Input.KEY_F), GOT_EASTEREGG(0);

	int	mOrd;
	int	mNeed;

	EasterEggStates(int pNeed) {
		mNeed = pNeed;
		mOrd = this.ordinal();
	}

	public EasterEggStates nextState(int pGot) {

		EasterEggStates es;

		int ord = this.ordinal();

		// For example, NOTHING with V gives GOT_V, but GOT_V with F falls back to NOTHING.
		if (ord == EasterEggStates.NOTHING.mOrd) {

			if (pGot == mNeed) {
				es = EasterEggStates.GOT_V;
			} else {
				es = EasterEggStates.NOTHING;
			}

		} else if (ord == EasterEggStates.GOT_V.mOrd) {
			if (pGot == mNeed) {
				es = EasterEggStates.GOT_T;
			} else {
				es = EasterEggStates.NOTHING;
			}

		} else if (ord == EasterEggStates.GOT_T.mOrd) {

			if (pGot == mNeed) {
				es = EasterEggStates.GOT_EASTEREGG;
			} else {
				es = EasterEggStates.NOTHING;
			}

		} else {
			// GOT_EASTEREGG resets to NOTHING on any key.
			es = EasterEggStates.NOTHING;
		}

		return es;
	}

}
