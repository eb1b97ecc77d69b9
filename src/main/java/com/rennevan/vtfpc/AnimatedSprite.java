/*
 * Plays a frame animation from a sprite sheet whose square frames are stacked in one column, each
 * frame as tall as the sheet is wide. Initialize stores the sheet and a mirrored copy, picks scale
 * factors from the GameTest window and base sizes, and sets the frame range and timing. Update or
 * UpdateOneShot then advance the current frame on elapsed time and move the source rectangle to
 * that frame's rows. drawMe maps those rows onto a destination rectangle sized by scale, zoom and
 * rotation. DeActivate and the draw step share a lock on the sprite.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SpriteSheet;

// Supports animation by defining a sub section of a larger bitmap
public class AnimatedSprite
{
    public static final boolean OVERRIDE_INIT_SCALING = true;
    public static final boolean DEFAULT_SCALING = false;
    /**
     * Scale at or below which 52-pixel sprites count as prescaled and are drawn at native size;
     * above it their scaled size is divided by this value.
     */
    public static final float BASELINE_SCALE = 1.625f;
    public static final boolean ALLOW_PRESCALED_SPRITES = true;
    public static final boolean SCALE_SPRITES = false;
    public static final boolean HFLIP_SPRITES = true;
    /**
     * Tile size used when cutting the mirrored copy into a SpriteSheet.
     */
    public static final int BASE_SPRITE_WIDTH = 32;
    // Bitmap to hold all of the frames
    private Image mImage;
    private SpriteSheet mAnimation;
    private SpriteSheet mFlipped; // For horizontally flipped images
    // Engine resource ID
    public int mEngineResID;
    // Which frames are we drawing?
    private Rect mSRectangle = new Rect(0,0,0,0);
    // Where are we drawing the frames?
    private Rect mDest = new Rect(0,0,0,0);

    private int     mFPS;			// Milliseconds per frame
    private int     mStartFrame;	// First frame in animation sequence
    private int     mEndFrame;		// Last frame in animation sequence
    private int     mCurrentFrame;	// Current frame
    private long    mFrameTimer = 0;	// Time of the last frame change

    private int mSpriteHeight;
    private int mSpriteWidth;

    public int mXPos = 0;
    public int mYPos = 0;

    private int mScaledWidth;
    private int mScaledHeight;
    public float mScaleX;
    public float mScaleY;
    /**
     * Static, so shared by every instance: the two-argument constructor and any rescale call
     * overwrite it for all sprites.
     */
    private static float sScaleX;
    private static float sScaleY;
    public boolean mActive;
    public int mPriority;
    public boolean mHFlip;
    /**
     * One full turn is 256 units; drawMe converts with 360*value/256, so 64 rotates by 90 degrees.
     */
    public int mSpriteRotation;
    /**
     * Zoom where 0 disables it and 128 keeps the size; the drawn width is mScaledWidth*128/value,
     * so 64 doubles it and 256 halves it.
     */
    public int mSpriteScale;
    /**
     * True when a 52-pixel sprite is drawn at its own pixel size instead of mScaledWidth by
     * mScaledHeight.
     */
    private boolean mPreScaled;

    /**
     * Leaves the scale factors at 0; Initialize replaces them unless its override flag is set and
     * the sprite is not 8 pixels wide.
     */
    public AnimatedSprite()
    {
        mActive = false;
        mHFlip = false;
        mSpriteRotation = 0;
        mSpriteScale = 0;
        mPreScaled = false;
    }

    public AnimatedSprite(float scalex, float scaley)
    {
        mScaleX = scalex;
        mScaleY = scaley;
        sScaleX = scalex;
        sScaleY = scaley;
        mActive = false;
        mHFlip = false;
        mSpriteRotation = 0;
        mSpriteScale = 0;
    }

    /**
     * Call only while mAnimation is set, after Initialize and before DeActivate, since it reads
     * the sheet height. It recomputes scale and scaled size as Initialize does, except that 8-wide
     * sprites taller than 8 keep the given factors instead of Initialize's 1.5 and 4/3
     * multipliers.
     */
    public void rescale(float scalex, float scaley)
    {
        mScaleX = scalex;
        mScaleY = scaley;
        sScaleX = scalex;
        sScaleY = scaley;
        // Special scaling for 8x8 sprites
        if ((mSpriteWidth == 8) && (mAnimation.getHeight() == 8))
        {
            mScaleX = (GameTest.winx / GameTest.DSBASEWIDTH) * (GameTest.DSBASEWIDTH / 256f);
            mScaleY = (GameTest.winy / GameTest.DSBASEHEIGHT) * (GameTest.DSBASEHEIGHT / 192f);
        }
        else
        {
            mScaleX = sScaleX;
            mScaleY = sScaleY;
        }
        // If we've already prescaled the sprites, reverse the scaling effect here
        if ((mSpriteWidth == 52) && (mScaleX <= BASELINE_SCALE) && ALLOW_PRESCALED_SPRITES)
        {
            mPreScaled = true;
            mScaledWidth = mSpriteWidth;
            mScaledHeight = mSpriteHeight;
        }
        else
        {
            mPreScaled = false;
            if ((mSpriteWidth == 52) && ALLOW_PRESCALED_SPRITES)
            {
                // Example: mScaleX 3.25 gives (3.25*52)/1.625 = 104 pixels, twice the native 52.
                mScaledWidth = (int)((mScaleX*mSpriteWidth)/BASELINE_SCALE);
                mScaledHeight = (int)((mScaleY*mSpriteHeight)/BASELINE_SCALE);
            }
            else
            {
                // A 32-pixel sprite at scale 2.0 becomes 64 pixels; fractions are truncated toward
                // zero.
                mScaledWidth = (int)(mScaleX*mSpriteWidth);
                mScaledHeight = (int)(mScaleY*mSpriteHeight);
            }
        }
    }

    public void Initialize(SpriteSheet theBitmap,
                    Image theImage,
                    int theStartFrame,
                    int theEndFrame,
                    int theFPS,
                    int engine_res_id,
                    boolean override_scaling_flag)
    {
        mAnimation = theBitmap;
        // The sheet is one frame wide, so mirroring it left to right mirrors each frame in place
        // and keeps frame rows where they were, letting the same source rectangle serve both
        // sheets. setBitmap does not rebuild this copy.
        mFlipped = new SpriteSheet(mAnimation.getFlippedCopy(true,false),BASE_SPRITE_WIDTH,BASE_SPRITE_WIDTH);
        mImage = theImage;
        mEngineResID = engine_res_id;

        mSpriteWidth = theBitmap.getWidth();
        // Frames are square, so the height comes from the width and the sheet height only limits
        // how many frames exist.
        mSpriteHeight = mSpriteWidth;

        // Special scaling for 8-pixel-wide sprites
        if (mSpriteWidth == 8)
        {
            // A sheet taller than 8 holds several 8x8 frames; a single 8x8 frame takes the other
            // factors.
            if (mAnimation.getHeight() > 8)
            {
                mScaleX = (GameTest.winx / GameTest.DSBASEWIDTH) * 1.5f;
                mScaleY = (GameTest.winy / GameTest.DSBASEHEIGHT) * (4.0f / 3.0f);
            }
            else
            {
                mScaleX = (GameTest.winx / GameTest.DSBASEWIDTH) * (GameTest.DSBASEWIDTH / 256f);
                mScaleY = (GameTest.winy / GameTest.DSBASEHEIGHT) * (GameTest.DSBASEHEIGHT / 192f);
            }
        }
        else if (!override_scaling_flag)
        {
            // With the override flag set, the factors already in mScaleX and mScaleY, for example
            // from the two-argument constructor, are kept.
            mScaleX = GameTest.winx / GameTest.DSBASEWIDTH;
            mScaleY = GameTest.winy / GameTest.DSBASEHEIGHT;
        }
        mSRectangle.top = 0;
        mSRectangle.bottom = mSpriteHeight;
        mSRectangle.left = 0;
        mSRectangle.right = mSpriteWidth;

        // Integer division: 10 fps gives 100 ms and 3 fps gives 333 ms; 0 throws
        // ArithmeticException.
        mFPS = 1000 / theFPS;
        mStartFrame = theStartFrame;
        mEndFrame = theEndFrame;
        mCurrentFrame = mStartFrame;

        mActive = true;

        // If we've already prescaled the sprites, reverse the scaling effect here
        if ((mSpriteWidth == 52) && (mScaleX <= BASELINE_SCALE) && ALLOW_PRESCALED_SPRITES)
        {
            mPreScaled = true;
            mScaledWidth = mSpriteWidth;
            mScaledHeight = mSpriteHeight;
        }
        else
        {
            mPreScaled = false;
            if ((mSpriteWidth == 52) && ALLOW_PRESCALED_SPRITES)
            {
                mScaledWidth = (int)((mScaleX*mSpriteWidth)/BASELINE_SCALE);
                mScaledHeight = (int)((mScaleY*mSpriteHeight)/BASELINE_SCALE);
            }
            else
            {
                mScaledWidth = (int)(mScaleX*mSpriteWidth);
                mScaledHeight = (int)(mScaleY*mSpriteHeight);
            }
        }
    }

    public void DeActivate()
    {
    	// Same lock as the draw step in drawMe, so the sheet is not cleared between that draw's
    	// null check and its draw call. mFlipped is left as it is.
    	synchronized(this)
    	{
	    	mActive = false;
	    	mAnimation = null;
	    	mImage = null;
	        mHFlip = false;
	        mSpriteRotation = 0;
	        mSpriteScale = 0;
	        mPriority = 0;
    	}
    }

    public void setBitmap(SpriteSheet theBitmap,
                          Image theImage)
    {
        mAnimation = theBitmap;
        mImage = theImage;
    }
    public void setHFlip(int flag)
    {
        // Only 1 turns flipping on; any other value turns it off.
        if (flag==1) mHFlip = true;
        else mHFlip = false;
    }

    public void setFrames(int theStartFrame,
                          int theEndFrame)
    {
        // Keeps the offset within the sequence: current 5 with start 4 moved to start 10 becomes
        // 11. The result is not clamped to the new end frame.
        mCurrentFrame = mCurrentFrame - mStartFrame + theStartFrame;
        mStartFrame = theStartFrame;
        mEndFrame = theEndFrame;
    }

    public void setFramesAndStart(int theStartFrame,
                          int theEndFrame)
    {
        mCurrentFrame = theStartFrame;
        mStartFrame = theStartFrame;
        mEndFrame = theEndFrame;
        // Restarting the timer makes the first frame stay for a full interval instead of advancing
        // on the next update.
        mFrameTimer = System.currentTimeMillis();
    }

    public int getStartFrame()
    {
        return mStartFrame;
    }


    public void setX(int x) { mXPos = x; }
    public void setY(int y) { mYPos = y;  }
    public void setPosition(int x, int y)
    {
        // Unlike setX, setY and moveBy, which take screen pixels, this multiplies base coordinates
        // by the scale, so x 10 at scale 2.5 becomes 25.
        mXPos = (int)(mScaleX*x);
        mYPos = (int)(mScaleY*y);
    }
    public void moveBy(int dx, int dy)
    {
        mXPos += dx;
        mYPos += dy;
    }
    public int getX() { return mXPos; }
    public int getY() { return mYPos; }
    /**
     * Same integer conversion as Initialize: 20 fps stores 50 ms.
     */
    public void setFPS(int newfps) { mFPS = 1000/newfps; } // Set frames per second

    public void Update(long GameTime)
    {

        // Strictly greater, and at most one frame advances per call however much time passed;
        // while mFrameTimer is still 0, the first call with a clock time advances at once.
        if (GameTime > mFrameTimer + (mFPS))
        {

            mFrameTimer = GameTime;

            // Increment the frame
            mCurrentFrame++;
            // The end frame is inclusive: start 2, end 4 shows 2, 3, 4, 2.
            if (mCurrentFrame > mEndFrame)
            {
                mCurrentFrame = mStartFrame;
            }
        }

        // Define the portion of the bitmap to be drawn
        // this frame
        mSRectangle.top = mCurrentFrame * mSpriteHeight;
        // Only the rows change; left and right keep the sprite width from Initialize. Frame 3 of a
        // 32-pixel sprite reads rows 96 to 128.
        mSRectangle.bottom = mSRectangle.top + mSpriteHeight;
    }

    public boolean UpdateOneShot(long GameTime)
    {
        boolean end_reached = false;
        if (GameTime > mFrameTimer + (mFPS))
        {

            mFrameTimer = GameTime;

            // Increment the frame
            mCurrentFrame++;
            // Unlike Update, the end frame is exclusive: start 0, end 3 shows 0, 1, 2 and returns
            // true when the counter reaches 3 and resets to 0.
            if (mCurrentFrame >= mEndFrame)
            {
                mCurrentFrame = mStartFrame;
                end_reached = true;
            }
        }

        // Define the portion of the bitmap to be drawn
        // this frame
        mSRectangle.top = mCurrentFrame * mSpriteHeight;
        mSRectangle.bottom = mSRectangle.top + mSpriteHeight;
        return end_reached;
    }
    // Draw the Sprite to the Canvas

    public void drawMe(Graphics g)
    {
        // Vertical offset added to the source top only in the unflipped draw; at 0 it shifts
        // nothing.
        int fudge = 0;
        // Returns before any rotation is applied when the sprite has no sheet, such as after
        // DeActivate.
        if (mAnimation == null) return;
        // Pre-scaled sprites are drawn at their own pixel size
        if (mPreScaled)
        {
            if (mSpriteScale != 0)
            {
                // Prescaled sprites zoom around a centre taken from the native width, and the
                // zoomed destination is square.
                int cx = mXPos + (mSpriteWidth >> 1);
                int cy = mYPos + (mSpriteWidth >> 1);
                int nw = (int) (mScaledWidth * (128.0f/mSpriteScale));
                int lx = (nw >> 1);
                mDest.set(cx - lx, cy - lx, cx + lx, cy + lx);
            } else
            {
                mDest.set(mXPos, mYPos, mXPos + (mSpriteWidth), mYPos + (mSpriteHeight));
            }
            // If there's a rotation, do that
            if (mSpriteRotation != 0)
            {
                // Rotates the Graphics context about the sprite centre, converting 256 units per
                // turn to degrees.
                g.rotate(mXPos+(mSpriteWidth >> 1), mYPos+(mSpriteWidth >> 1), 360*mSpriteRotation/256.0f);
            } else
            {
                mAnimation.rotate(0.0f);
            }
            // And finally do the horizontal flip if that is set or not
            synchronized (this)
            {
                if (mHFlip)
                {
                    // Rechecked under the lock because DeActivate may have cleared mAnimation
                    // since the early return test.
                    if (mFlipped != null)
                    {
                        // Stretches the current frame's rows from the mirrored sheet onto mDest.
                        mFlipped.draw(mDest.left, mDest.top, mDest.right, mDest.bottom, mSRectangle.left, mSRectangle.top, mSRectangle.right, mSRectangle.bottom);
                    }
                } else
                {
                    if (mAnimation != null)
                    {
                        mAnimation.draw(mDest.left, mDest.top, mDest.right, mDest.bottom, mSRectangle.left, mSRectangle.top + fudge, mSRectangle.right, mSRectangle.bottom);
                    }
                }
            }
        }
        else
        {

            // Calculate the source and destination rectangles
            if (mSpriteScale != 0)
            {
                // Scale the destination around the sprite centre; a scale of 128 keeps the size
                int cx = mXPos + (mScaledWidth >> 1);
                // Example: x 100, scaled width 64 and zoom 64 give centre 132 and drawn width 128,
                // so the square spans 68 to 196 in x.
                int cy = mYPos + (mScaledWidth >> 1);
                int nw = (int) (mScaledWidth * (128.0f / mSpriteScale));
                int lx = (nw >> 1);
                mDest.set(cx - lx, cy - lx, cx + lx, cy + lx);
            } else
            {
                // Draw at the scaled sprite size
                mDest.set(mXPos, mYPos, mXPos + (mScaledWidth), mYPos + (mScaledHeight));
            }
            // If there's a rotation, do that
            if (mSpriteRotation != 0)
            {
                // Same conversion as the prescaled branch, but about the centre of the scaled
                // size.
                g.rotate(mXPos + (mScaledWidth >> 1), mYPos + (mScaledWidth >> 1), 360 * mSpriteRotation / 256.0f);
            } else
            {
                mAnimation.rotate(0.0f);
            }
            // And finally do the horizontal flip if that is set or not
            synchronized (this)
            {
                if (mHFlip)
                {
                    if (mFlipped != null)
                    {
                        mFlipped.draw(mDest.left, mDest.top, mDest.right, mDest.bottom, mSRectangle.left, mSRectangle.top, mSRectangle.right, mSRectangle.bottom);
                    }
                } else
                {
                    if (mAnimation != null)
                    {
                        // Stretches the current frame's rows of the unmirrored sheet onto the
                        // scaled destination.
                        mAnimation.draw(mDest.left, mDest.top, mDest.right, mDest.bottom, mSRectangle.left, mSRectangle.top + fudge, mSRectangle.right, mSRectangle.bottom);
                    }
                }
            }
        }
    }
}
