/*
 * Blue portal with red tiles: directions 1 and 3 use tile 125 and all others 126, and everything
 * else matches the parent, including the create() call.
 */
package com.syvivel.bounceball.object;

public class PortalRed extends PortalBlue {

    public PortalRed(int pX, int pY) {
        super(pX, pY);
    }


    @Override
    public void setProperty(String pName, String pVaule) {
        if (pName.equals("direction")) {
            mDirection = Integer.parseInt(pVaule);

            if (mDirection == 1 || mDirection == 3) {
                mTileID = 125;
            } else {
                mTileID = 126;
            }
        }
        create();
    }

}
