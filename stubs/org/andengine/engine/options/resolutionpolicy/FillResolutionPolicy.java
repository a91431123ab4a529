// Stand-in for AndEngine (GLES2): the render view fills its parent (the camera is stretched).
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
