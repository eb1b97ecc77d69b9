/*
 * Loads a sprite image on first use and counts users, dropping the image when the last user lets
 * go. UseBitmap looks up the file name by index in Hardware.spr_res_ids. It tries that name under
 * the PVEFC.PACK1 prefix first, then without it, loading with nearest-neighbour filtering and
 * clamped textures.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class SpriteBitmap  {
private Image bit;
private int use_count=0; /* for dynamic load/unload */
private int resid;
    public SpriteBitmap(final int res_id){
    	resid = res_id;
    	bit=null; /* on purpose */
        use_count=0;
    }

    public Image UseBitmap() {
        if (bit == null) {
        	try {
				bit = new FilterableImage(PVEFC.PACK1+Hardware.spr_res_ids[resid], Image.FILTER_NEAREST);
			} catch (final SlickException e) {
				// Both a SlickException and a RuntimeException from the prefixed path lead to the
				// same retry with the bare name.
				if (bit==null) {
					try {
						bit = new FilterableImage(Hardware.spr_res_ids[resid], Image.FILTER_NEAREST);
					} catch (final SlickException e1) {
						e1.printStackTrace();
					}
				}
			} catch (final RuntimeException eb) {
				if (bit==null) {
					try {
						bit = new FilterableImage(Hardware.spr_res_ids[resid], Image.FILTER_NEAREST);
					} catch (final SlickException e1) {
						e1.printStackTrace();
					}
				}	
			}


        	bit.clampTexture();
        }
        use_count++;
        return bit;
    }
    
    /**
     * Drops only the reference and never destroys the image. Calls should pair with UseBitmap;
     * extra calls hold the count at zero.
     */
    public void UnUseBitmap() {
      use_count--;
      if (use_count <1) {
          use_count=0;
          bit=null;
      }
    }
    
    /**
     * Unlike UnUseBitmap, this destroys the image whatever the count is.
     */
    public void DestroyBitmap() {
        try {
			bit.destroy();
		} catch (final SlickException e) {
			e.printStackTrace();
		}
    	use_count=0;
    	bit=null;
    }
    
    
}
