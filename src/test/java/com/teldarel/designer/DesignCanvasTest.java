/*
 * Checks that the designer's bitmap export keeps the opacity set for the mask plate and for the
 * icon, reading the alpha of the centre pixel of a 64 px render.
 */
package com.teldarel.designer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Path;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The designer kit's canvas, as its export draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignCanvasTest {

    @Test
    public void thePlateAndIconOpacityHoldInSolidColour() {
        DesignState state = new DesignState();
        DesignCanvas canvas = new DesignCanvas(RuntimeEnvironment.getApplication(), state);
        state.maskAlpha = 0x80;
        // With only the mask alpha changed from a fresh state, the alpha at (32, 32) must be
        // exactly 0x80.
        assertEquals(0x80, Color.alpha(canvas.renderToBitmap(64).getPixel(32, 32)));
        Path square = new Path();
        square.addRect(0, 0, 24, 24, Path.Direction.CW);
        // A square filling the whole 24 by 24 box covers the centre, so once the plate is switched
        // off the centre alpha must be the icon's 0x40.
        state.icon = new IconEntry("test", "square", new float[]{0, 0, 24, 24},
                Collections.singletonList(square), Collections.singletonList("M0,0h24v24h-24z"));
        state.maskEnabled = false;
        state.iconAlpha = 0x40;
        assertEquals(0x40, Color.alpha(canvas.renderToBitmap(64).getPixel(32, 32)));
    }
}
