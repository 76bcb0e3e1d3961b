/*
 * Cleans up a preview surface once it is no longer needed, in one of two ways fixed by the
 * constructor used. Kind 0 reports failing camera result codes through the handler's dispatcher,
 * and kind 1 also frees a renderer texture.
 */
package camera.plugin;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import camera.core.SurfaceResult;
import camera.internal.PreviewHost;
import render.SurfaceRenderer;
import support.ResultConsumer;

public final class SurfaceCallback implements ResultConsumer {
  // 0: surface handed to the camera preview, 1: surface backed by a renderer texture
  public final int kind;
  public final Object owner;
  public final Surface surface;
  public final Object target;

  public SurfaceCallback(PreviewHost owner, Surface surface, PreviewSurfaceHandler target) {
    this.kind = 0;
    this.owner = owner;
    this.surface = surface;
    this.target = target;
  }

  public SurfaceCallback(SurfaceRenderer owner, SurfaceTexture target, Surface surface) {
    this.kind = 1;
    this.owner = owner;
    this.target = target;
    this.surface = surface;
  }

  @Override
  public final void accept(Object obj) {
    switch (this.kind) {
      case 0: {
        PreviewSurfaceHandler handler = (PreviewSurfaceHandler) this.target;
        SurfaceResult result = (SurfaceResult) obj;
        surface.release();
        int code = result.resultCode;
        // Codes 0, 1, 3 and 4 pass silently. Code 2 yields "2: Provided surface could not be used
        // by the camera.", and any other code, such as 7, yields the unrecognizable-code message.
        if (code != 0 && code != 1 && code != 3 && code != 4) {
          String message = code == 2
              ? code + ": Provided surface could not be used by the camera."
              : code + ": Attempt to provide a surface resulted with unrecognizable code.";
          handler.registrar.dispatcher.dispatch(new ProxyErrorTask(handler, 2, message));
        }
        return;
      }
      default: {
        SurfaceRenderer renderer = (SurfaceRenderer) this.owner;
        SurfaceTexture texture = (SurfaceTexture) this.target;
        // The listener is cleared before release so no frame callback arrives for a released
        // texture. The count drops before releaseIfUnused so that call already sees this surface
        // as gone.
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        renderer.activeSurfaceCount--;
        renderer.releaseIfUnused();
        return;
      }
    }
  }
}
