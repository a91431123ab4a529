// Stand-in for AndEngine (GLES2): how the render view is sized in its parent.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
