/*
 * Part of the stand-in for the PDF-signing SDK (com.almetix), which no registry serves.
 * The OpenGL surface the SDK draws document pages on; overlays such as the app's OpticView keep
 * inside its size.
 */
package com.almetix.iapppdf.ui.viewer.viewers;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLView extends GLSurfaceView {

    public GLView(Context context) {
        super(context);
    }
}
