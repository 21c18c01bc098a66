/*
 * Entry MIDlet that hands a new GameCanvas2 to AppMidlet and leaves teardown to it.
 */
package com.ixtatec.vfdemojenga;

import unnamed.AppMidlet;
import unnamed.GameCanvas2;

public class VFDemoJenga extends AppMidlet {

    public VFDemoJenga() {
    	super(new GameCanvas2());
    }

    public void destroyApp(boolean unconditional) {
    	
        super.destroyApp(unconditional);
    }
}
